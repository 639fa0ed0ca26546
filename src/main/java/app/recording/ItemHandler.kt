package app.recording

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import java.util.Locale
import app.core.PlaylistUtils

/** Caches the name for the id and persists it when it changed. */
internal fun NameCache.storeNameCallback(id: Long): (String?) -> Unit = { name ->
    if (id > 0L && name != null && !PlaylistUtils.sameText(names.put(id, name), name)) {
        // put has already updated the cache; the store is written only when the previous name
        // differs.
        try {
            store.saveName(id, name)
        } catch (e: RuntimeException) {
            // The cached name stays even when persisting it fails.
        }
    }
}

/** Matches entries of the playlist whose trimmed, upper-cased content type equals [contentType]. */
internal fun customGroupEntryFilter(playlistId: Long, contentType: String): (CustomGroupEntryEntity) -> Boolean =
    { entity ->
        entity.playlistId == playlistId &&
            entity.contentType.trim().uppercase(Locale.ROOT) == contentType
    }

/**
 * Binds the channel so the callback needs only the query text.
 */
internal fun EpgFragment.searchCallback(channelId: Long) =
    { query: String -> searchPrograms(channelId, query) }
