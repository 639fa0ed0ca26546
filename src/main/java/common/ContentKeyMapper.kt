package common

import app.callbacks2.ContentKey

/**
 * Kind 22: the snapshot of the selected keys that the bulk toggle receives. Each key is copied with
 * its type trimmed and upper-cased, the form GroupChannelToggler builds its own keys in when it
 * checks which items are members already.
 */
class ContentKeyMapper(private val kind: Int) : (ContentKey) -> ContentKey {
    override fun invoke(key: ContentKey): ContentKey = when (kind) {
        22 -> ContentKey(key.type.trim().uppercase(), key.contentId, key.playlistId)
        // kinds nothing builds
        else -> key
    }
}
