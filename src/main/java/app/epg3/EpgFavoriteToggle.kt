/*
 * Adds or removes one channel's favourite row for the EPG screen, then tells the user, asks the
 * sync manager for a sync and updates the screen. One suspending run() does this in order: the
 * database change, a message on the main thread, a sync request, then either a plain EPG refresh
 * when sync is off or a favourite sync, a channel mark, day reloads and a final callback. The
 * committed flag and the finally block decide whether the loading state is hidden.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import com.albevo.wavetvplayer.R
import app.core.AppUtils
import app.core.DeviceUiUtils
import app.sync3.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class EpgFavoriteToggle(
    private val fragment: EpgFragment,
    private val removing: Boolean,
    private val channelId: Long,
    private val timestamp: Long,
    private val channelNumber: Int
) {

    suspend fun run() {
        // Set once the database change is stored; until then a failure clears the loading state
        var committed = false
        try {
            val db = fragment.database
            val favoriteDao = db.chaineFavoriteDao()
            if (removing) {
                favoriteDao.deleteFavorite(channelNumber, channelId, timestamp)
                DeviceUiUtils.removeFavorite(channelNumber, channelId, timestamp, MyApplication.appContext())
            } else {
                // The channel is saved only for playlists that fetch their channels on demand, and
                // before the favourite row that refers to it.
                val fetchedOnDemand = AppUtils.isStalkerPlaylistId(db, timestamp)
                if (fetchedOnDemand) {
                    val chaine = fragment.findChannel(channelNumber, channelId, timestamp)
                    if (chaine != null) {
                        EpgFragment.saveChannel(db, channelId, timestamp, chaine)
                    }
                }
                val chaineFav = ChaineFavoriteEntity(channelId, timestamp, channelNumber)
                // The new row is stamped as live, changed now and dirty before it is written.
                chaineFav.updatedAt = System.currentTimeMillis()
                chaineFav.isDeleted = false
                chaineFav.dirty = true
                favoriteDao.insertFavorite(chaineFav)
            }
            committed = true
            val toastRes = if (removing) R.string.favorite_removed else R.string.favorite_added
            withContext(Dispatchers.Main) {
                fragment.showMessage(toastRes)
            }
            SyncManager.getInstance(fragment.requireContext().applicationContext)
                .requestSync(channelId, timestamp)
            // With sync off, the screen is only refreshed and every later step, including
            // onFavoriteChanged, is skipped; loading is not hidden here because committed is
            // already true.
            if (!EpgFragment.isSyncEnabled()) {
                withContext(Dispatchers.Main) {
                    fragment.refreshEpg()
                }
                return
            }
            // A failed favourite sync is swallowed, so marking, reloading and the final callback
            // still run.
            try {
                FavoriteSyncStore.syncFavorite(db, channelId, timestamp) {
                    fragment.onFavoriteSynced(channelId, timestamp)
                }
            } catch (e: Exception) {
                // a failed sync does not abort the toggle
            }
            fragment.markChannelChanged(channelId, timestamp)
            if (!removing) {
                // linkedSetOf drops the duplicate when the selected date is today, so that day is
                // reloaded once, with the selected date first.
                for (date in linkedSetOf(fragment.selectedDate, LocalDate.now())) {
                    EpgFragment.reloadDay(fragment, timestamp, date)
                }
            }
            withContext(Dispatchers.Main) {
                fragment.onFavoriteChanged(removing, channelId, timestamp)
            }
        } catch (e: Exception) {
            // Any exception, even one thrown after the change was stored, resets the flag so the
            // finally block hides the loading state.
            committed = false
        } finally {
            if (!committed) {
                withContext(Dispatchers.Main) {
                    fragment.hideLoading()
                }
            }
        }
    }
}
