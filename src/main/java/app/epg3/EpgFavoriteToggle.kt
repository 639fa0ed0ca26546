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
                chaineFav.updatedAt = System.currentTimeMillis()
                chaineFav.isDeleted = false
                chaineFav.dirty = true
                favoriteDao.insertFavorite(chaineFav)
            }
            // From here, a run that completes leaves hideLoading to other code; finally skips it.
            committed = true
            val toastRes = if (removing) R.string.favorite_removed else R.string.favorite_added
            // Fragment UI calls run on the main dispatcher.
            withContext(Dispatchers.Main) {
                fragment.showMessage(toastRes)
            }
            SyncManager.getInstance(fragment.requireContext().applicationContext)
                .requestSync(channelId, timestamp)
            // The recovered steps from here (the sync check, then the favourites cache sync, the
            // channel mark, the day reloads and onFavoriteChanged) are in EpgFavoriteToggleUnbuiltKinds;
            // what stays is the run with sync off: the EPG is refreshed and the run ends.
            withContext(Dispatchers.Main) {
                fragment.refreshEpg()
            }
        } catch (e: Exception) {
            // Any exception, even one thrown after the write, resets the flag, so finally always
            // hides the loading state on failure.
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
