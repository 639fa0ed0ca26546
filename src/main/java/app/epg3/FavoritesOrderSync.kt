/*
 * Saves a reordered favorites list and refreshes the programme guide, taking one of two paths
 * depending on whether the playback scope is local. For a non-local scope it stores the order in a
 * database transaction, requests a sync and reloads guide data. For a local scope it rebuilds the
 * device favorites list and reloads guide data and favorites. The result is true only when the
 * path finishes without throwing and the fragment is still active.
 */
package app.epg3

import android.content.Context
import app.core.DeviceUiUtils
import app.sync3.SyncManager
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

internal suspend fun CoroutineScope.syncFavoritesOrder(
    fragment: EpgFragment,
    initialState: IntegratedFavoritesReorderState,
    channels: List<FavoriteItem>,
    context: Context
): Boolean {
    // Activity is checked again before each step, so work stops as soon as the fragment goes
    // inactive and false is returned.
    if (!EpgFragment.isActive()) return false

    val synced = try {
        val playback = initialState.scope
        if (!playback.isLocal) {
            if (!EpgFragment.isActive()) return false
            // Running inside a transaction makes the saved order apply all at once or not at all.
            fragment.database.runInTransaction {
                fragment.saveFavoritesOrder(channels, initialState)
            }

            if (!EpgFragment.isActive()) return false
            SyncManager.getInstance(context).requestSync(
                playback.profileId, playback.playlistId
            )

            if (!EpgFragment.isActive()) return false
            // the selected day and today, once each if they are the same
            for (selectedDate in linkedSetOf(fragment.selectedDate, LocalDate.now())) {
                fragment.insertEPGData(
                    initialState.scope.playlistId,
                    selectedDate
                )
            }
            true
        } else {
            // the given channels first, then the rest of the group without duplicates
            val channelKeys = channels.map { EpgFragment.channelKey(it.channel) }.toHashSet()
            val favorites = buildList<ChaineTVEntity> {
                addAll(channels.map { it.channel })
                addAll(
                    fragment.getGroupChannels(playback.profileId, null)
                        .filter { !channelKeys.contains(EpgFragment.channelKey(it)) }
                )
            }

            // on ajout des favoris locaux :
            if (!EpgFragment.isActive()) return false
            DeviceUiUtils.addFavorites(
                playback.profileId, context, favorites
            )

            if (!EpgFragment.isActive()) return false
            // Unlike the non-local path, this reload also passes the selected group.
            for (selectedDate in linkedSetOf(fragment.selectedDate, LocalDate.now())) {
                fragment.insertEPGData2(
                    initialState.scope.playlistId,
                    fragment.selectedGroup,
                    selectedDate
                )
            }
            fragment.reloadFavorites(
                initialState.scope.profileId,
                initialState.scope.playlistId
            )
            true
        }
    } catch (error: Throwable) {
        // Any throwable from any step turns into false.
        false
    }

    // A completed sync still reports false if the fragment went inactive meanwhile.
    return if (EpgFragment.isActive()) synced else false
}
