package playlists

import android.content.Context
import cache.CacheManager
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import database.PlaylistDatabase
import org.json.JSONObject

/**
 * Where e_2.d() finds the store of a profile: PlaylistDatabase holds it once a change was written
 * there; a profile that the database lacks but whose file backup (CacheStore) is whole is read from
 * that backup. The backup's version is kept here, cleared while a write is under way.
 */
object PlaylistStorage {
    /** Held by every cache check, load and write. */
    @JvmField
    val lock = Any()

    private const val PREFS = "playlist_storage"

    @JvmStatic
    fun isDatabasePlaylist(context: Context, id: Long): Boolean =
        PlaylistDatabase.getInstance(context).hasPlaylist(id) || !hasCache(context, id) || isCacheInvalid(context, id)

    @JvmStatic
    fun hasCache(context: Context, id: Long): Boolean = CacheManager.getInstance(context).store.file(id).isFile

    /** A backup whose write did not finish has no version. */
    @JvmStatic
    fun isCacheInvalid(context: Context, id: Long): Boolean = getCacheVersion(context, id) < 0L

    @JvmStatic
    fun getCacheVersion(context: Context, id: Long): Long =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("cache_version_$id", -1L)

    @JvmStatic
    fun setCacheVersion(context: Context, id: Long, version: Long) {
        val editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        if (version < 0L) editor.remove("cache_version_$id") else editor.putLong("cache_version_$id", version)
        editor.commit()
    }

    /**
     * The key of one change in a store: its playlist, the film or series, then the season and
     * episode numbers as the writer passed them, e.g. "7/serie:45:2:3".
     */
    @JvmStatic
    fun entryKey(playlistId: Long, data: Any?, extra: Any?, extra2: Any?): String {
        val content = when (data) {
            is FilmEntity -> "film:" + data.type
            is SerieEntity -> "serie:" + data.providerId
            else -> data.toString()
        }
        return "$playlistId/$content" + (if (extra != null) ":$extra" else "") + (if (extra2 != null) ":$extra2" else "")
    }

    /** Writes [entry] under [key] into a store read by loadPlaylist: {"id": profile, "entries": {key: entry}}. */
    @JvmStatic
    fun putEntry(playlist: JSONObject, key: String, entry: JSONObject) {
        var entries = playlist.optJSONObject("entries")
        if (entries == null) {
            entries = JSONObject()
            playlist.put("entries", entries)
        }
        entries.put(key, entry)
    }
}
