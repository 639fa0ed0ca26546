/*
 * Three suspend helpers keyed by a user id. The first reads that user's playlists from the
 * database into id and title pairs. The second switches on every allowed and update content flag
 * for the user, then refreshes the settings store. The third holds EpgSnapshotCache.writeLock
 * while it clears that user's prepared EPG cache entries and files.
 */
package app.callbacks2

import android.content.Context
import app.content.ContentStorageManager
import app.content.PlaylistContentPolicy
import app.epg3.EpgSnapshotCache
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R

/**
 * Builds the playlist filter entries: an "all" entry followed by the user's playlists,
 * with a fallback title for playlists without a name.
 */
suspend fun ActivityTaskCoroutine(
    activity: CustomGroupManagementActivity,
    userId: Long
): ArrayList<Pair<Long?, String>> {
    val db = AppDatabase.getInstance(activity.applicationContext)
    val playlists = db.playlistDao().findByUser(userId)
    val result = ArrayList<Pair<Long?, String>>()
    result.add(null to activity.getString(R.string.custom_groups_playlist_filter_all))
    for (playlist in playlists) {
        // A null, empty or whitespace-only name gets the fallback title; for example, a name of "
        // " yields the unknown string.
        val title = playlist.name.takeIf { it?.isNotBlank() == true }
            ?: activity.getString(R.string.custom_groups_playlist_filter_unknown)
        result.add(playlist.playlistId to title)
    }
    return result
}

suspend fun SportsUpdateCoroutine(app: ContentStorageManager, userId: Long) {
    val settingsStore = app.settingsStore
    val policyPrefs = settingsStore.policyPrefs
    // A zero or negative id skips every write and the refresh.
    if (userId > 0L) {
        policyPrefs.edit()
            .putBoolean(PlaylistContentPolicy.prefKey(userId, "allowed_films_"), true)
            .putBoolean(PlaylistContentPolicy.prefKey(userId, "allowed_series_"), true)
            .putBoolean(PlaylistContentPolicy.prefKey(userId, "allowed_channels_"), true)
            .putBoolean(PlaylistContentPolicy.prefKey(userId, "allowed_epg_"), true)
            .apply()
        policyPrefs.edit()
            .putBoolean(PlaylistContentPolicy.prefKey(userId, "update_films_"), true)
            .putBoolean(PlaylistContentPolicy.prefKey(userId, "update_series_"), true)
            .putBoolean(PlaylistContentPolicy.prefKey(userId, "update_channels_"), true)
            .putBoolean(PlaylistContentPolicy.prefKey(userId, "update_epg_"), true)
            .apply()
        // Runs after both edits; apply() updates the in-memory preferences at once, so the refresh
        // sees the new flags.
        settingsStore.refreshIfActive(userId)
    }
}

/**
 * Drops cached entries and files whose names carry the given id; returns null when the
 * cache directory cannot be listed.
 */
internal suspend fun PreparedEpgCache(context: Context, userId: Long): Unit? {
    // The trailing underscore keeps id 1 from also matching names containing _p12_.
    val marker = "_p${userId}_"
    // Keeps the in-memory invalidation and the file deletion together against other holders of the
    // same lock.
    return synchronized(EpgSnapshotCache.writeLock) {
        EpgSnapshotCache.invalidateMatching { it.contains(marker) }
        EpgSnapshotCache.preparedCacheDir(context)
            .listFiles()
            ?.forEach { file ->
                if (file.name.contains(marker)) {
                    EpgSnapshotCache.deleteRecursively(file)
                }
            }
    }
}
