// Top-level functions of ItemHandler.kt that nothing in this tree calls and that cannot compile here (NameCache and PlaylistUtils.sameText exist nowhere); set apart as they are, out of the build.
package app.recording

import com.albevo.wave_iptv.EpgFragment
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

/**
 * Binds the channel so the callback needs only the query text.
 */
internal fun EpgFragment.searchCallback(channelId: Long) =
    { query: String -> searchPrograms(channelId, query) }
