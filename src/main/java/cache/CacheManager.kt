package cache

import android.content.Context
import org.json.JSONObject
import playlists.PlaylistStorage
import java.io.File
import java.io.IOException

/** Holds the file backups (CacheStore) under the app's no-backup directory and their versions. */
class CacheManager private constructor(@JvmField val context: Context) {
    @JvmField
    val store = CacheStore(File(context.noBackupFilesDir, "playlist_store"))

    /**
     * Writes [playlist] as its profile's backup and returns the new version: the version is
     * cleared while the file is written, so a write that breaks off leaves the backup invalid.
     */
    @Throws(IOException::class)
    fun save(playlist: JSONObject): Long {
        synchronized(PlaylistStorage.lock) {
            val id = playlist.getLong("id")
            val version = maxOf(PlaylistStorage.getCacheVersion(context, id), 0L) + 1L
            PlaylistStorage.setCacheVersion(context, id, -1L)
            store.savePlaylist(playlist)
            PlaylistStorage.setCacheVersion(context, id, version)
            return version
        }
    }

    companion object {
        @Volatile
        private var instance: CacheManager? = null

        /** One per application context, so a new application (as each test starts) has its own. */
        @JvmStatic
        fun getInstance(context: Context): CacheManager {
            val app = context.applicationContext ?: context
            instance?.takeIf { it.context === app }?.let { return it }
            synchronized(this) {
                return instance?.takeIf { it.context === app } ?: CacheManager(app).also { instance = it }
            }
        }
    }
}
