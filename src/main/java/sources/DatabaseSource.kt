package sources

import android.util.Log
import cache.CacheManager
import com.albevo.wave_iptv.SerieEntity
import database.PlaylistDatabase
import listeners.ChannelListener
import org.json.JSONObject
import playlists.PlaylistStorage
import java.io.IOException

/**
 * The sink e_2.d() gives a profile kept in PlaylistDatabase: each change the writers pass on is kept
 * there, in [playlist] (the profile's store as loadPlaylist read it) and, when [isFileBackup], in the
 * profile's file backup too. Without a loaded store (a failed read) there is nothing to keep it in.
 */
class DatabaseSource(
    @JvmField val database: PlaylistDatabase?,
    @JvmField val playlist: JSONObject?,
    @JvmField val isFileBackup: Boolean,
    @JvmField val kind: Int
) : p5.WatchedChangeSink, ChannelListener {
    /** A reset: a film's progress reset or removal from history. */
    override fun putReset(size: Long, data: Any?, extra: Any?, extra2: Any?) {
        keep(size, data, extra, extra2, false, true)
    }

    /** A new watched state. */
    override fun putWatched(size: Long, data: Any?, extra: Any?, extra2: Any?, flag: Boolean) {
        keep(size, data, extra, extra2, flag, false)
    }

    override fun onWatchedChanged(itemId: Long, serie: SerieEntity?, seasonNumber: Int?, episodeNumber: Int?, watched: Boolean) {
        putWatched(itemId, serie, seasonNumber, episodeNumber, watched)
    }

    override fun onEpisodeWatchedChanged(itemId: Long, serie: SerieEntity?, episodeNumber: Int?, seasonNumber: Int?, watched: Boolean) {
        putWatched(itemId, serie, seasonNumber, episodeNumber, watched)
    }

    override fun onEpisodeUpdated(serieId: Long, serie: SerieEntity?, seasonNumber: Int?, episodeNumber: Int?) {
        putReset(serieId, serie, seasonNumber, episodeNumber)
    }

    private fun keep(playlistId: Long, data: Any?, extra: Any?, extra2: Any?, watched: Boolean, reset: Boolean) {
        val store = database ?: return
        val current = playlist ?: return
        val key = PlaylistStorage.entryKey(playlistId, data, extra, extra2)
        val entry = JSONObject()
            .put("playlist", playlistId)
            .put("watched", watched)
            .put("reset", reset)
            .put("fileBackup", isFileBackup)
            .put("at", System.currentTimeMillis())
        synchronized(current) {
            PlaylistStorage.putEntry(current, key, entry)
        }
        store.save(current.getLong("id"), key, entry)
        if (isFileBackup) {
            try {
                synchronized(current) {
                    CacheManager.getInstance(store.context).save(current)
                }
            } catch (e: IOException) {
                Log.w("DatabaseSource", "File backup not written", e)
            }
        }
    }
}
