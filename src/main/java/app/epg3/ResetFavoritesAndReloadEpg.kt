/*
 * Clears favorite flags for the channels of one playlist, or of all a user's playlists, and then
 * reloads their EPG. It returns true on success and false if any step throws. The steps run in
 * order: resolve the playlist ids and collect their channels, run FilmsUpdateTask in a database
 * transaction, and reset favorites. Then, for each playlist, it sets the sync target, loads the
 * EPG database, refreshes, and loads each date.
 */
package app.epg3

import android.content.Context
import app.core.DeviceUiUtils
import stalker.StalkerUtils
import app.sync3.SyncManager
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

internal suspend fun CoroutineScope.resetFavoritesAndReloadEpg(
    state: PlaybackState,
    fragment: EpgFragment,
    context: Context
): Boolean {
    return try {
        val userId = state.userId
        val playlistId = state.playlistId
        val allPlaylists = state.allPlaylists
        val database: AppDatabase = fragment.database

        // 1. Resolve set of playlist IDs to load
        val playlistIds: List<Long> = if (allPlaylists) {
            // Keeps real ids that own channels. For example, ids [3, -1, 7] where playlist 7 has
            // no channels become [3].
            database.playlistDao().findByUser(userId).map { it.playlistId }
                .filter { it != (-1).toLong() }
                .filter { id -> database.channelDao().countForPlaylist(userId, id) > 0 }
        } else {
            listOf(playlistId)
        }

        // 2. Collect channels across the selected playlists
        val channels = mutableListOf<ChaineTVEntity>()
        playlistIds.forEach { pid ->
            channels += if (fragment.isArchived(pid))
                // A throw or a null result from the archive load becomes an empty list, so one
                // playlist does not abort the whole reset.
                try { StalkerUtils.loadArchiveStreams(0, userId, pid, context) } catch (_: Throwable) { null } ?: emptyList()
            else database.channelDao().getChannels(userId, pid)
        }

        // 3. Run the database update and reset favorite flags of the collected channels
        database.runInTransaction(FilmsUpdateTask(playlistIds, fragment, state, 1))
        FavoritesManager.getOrCreate(context).apply {
            reset()
            channels.forEach { ch -> setChannelFavorite(userId, ch.id, ch.sourceId, false) }
        }
        // All-playlists mode replaces the whole favorites list with an empty one. Single-playlist
        // mode removes only the collected channels, one by one.
        if (allPlaylists) DeviceUiUtils.setFavorites(userId, context, emptyList())
        else channels.forEach { ch -> DeviceUiUtils.removeFavorite(ch.id, userId, ch.sourceId, context) }

        // 4. Determine dates and load EPG for each playlist
        val dates = linkedSetOf(fragment.channelSet, LocalDate.now())
        playlistIds.forEach { pid ->
            SyncManager.getInstance(context).setActive(userId, pid)
            // A failed load is ignored
            runCatching { EpgDatabaseHelper.load(database, userId, pid, EpgRetryJob(fragment, state, pid, 0)) }
            fragment.refreshPlaylist(userId, pid)
            for (date in dates) {
                EpgFragment.loadEpgForDate(fragment, pid, date)
            }
        }

        // 5. In all-playlists mode, also reload the selected playlist for each date
        if (allPlaylists) for (date in dates) {
            EpgFragment.reloadEpgForDate(fragment, playlistId, fragment.selectedItemId, date)
        }

        true
    } catch (_: Throwable) { false }
}
