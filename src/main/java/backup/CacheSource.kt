package backup

import android.util.Log
import cache.CacheException
import cache.CacheManager
import org.json.JSONObject
import playlists.PlaylistStorage
import java.io.IOException

/**
 * The source e_2.d() gives a profile that only its file backup holds: each change the writers pass on
 * is kept in that backup. [version] is the backup's version when [playlist] was read; -1 with no
 * backup loaded, when there is no store to keep the change in.
 */
class CacheSource(
    @JvmField val cacheManager: CacheManager,
    @JvmField var playlist: JSONObject?,
    @JvmField var version: Long
) : bb.WatchedChangeStore {
    /** [flag] is the new watched state; [insert] marks a reset (progress reset, removal from history, episode update). */
    override fun put(size: Long, data: Any?, extra: Any?, extra2: Any?, flag: Boolean, insert: Boolean) {
        synchronized(PlaylistStorage.lock) {
            var current = playlist ?: return
            val id = current.getLong("id")
            try {
                // Another source wrote the backup since this one read it: its changes are read first.
                if (PlaylistStorage.getCacheVersion(cacheManager.context, id) != version) {
                    current = cacheManager.store.loadPlaylist(id)
                }
                PlaylistStorage.putEntry(
                    current, PlaylistStorage.entryKey(size, data, extra, extra2), JSONObject()
                        .put("playlist", size)
                        .put("watched", flag)
                        .put("reset", insert)
                        .put("at", System.currentTimeMillis())
                )
                version = cacheManager.save(current)
                playlist = current
            } catch (e: CacheException) {
                Log.w("CacheSource", "Backup of $id unreadable", e)
            } catch (e: IOException) {
                Log.w("CacheSource", "Backup of $id not written", e)
            }
        }
    }
}
