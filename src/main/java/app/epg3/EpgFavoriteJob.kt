/*
 * Removes one channel from favorites in a fixed order: the favorite DAO, FavoritesManager,
 * DeviceUiUtils and then a sync call. After that it refreshes the fragment's favorite data and
 * reloads the affected days. runCatching catches any throwable along the way and turns the result
 * into false.
 */
package app.epg3

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CoroutineScope
import app.sync3.SyncManager
import app.core.DeviceUiUtils

class EpgFavoriteJob(
    val fragment: EpgFragment,
    val viewStateArg: FavoritesPanelScope,
    val timestamp: Long,
    val channel: ChaineTVEntity,
    val context: Context
) {
    suspend fun run(scope: kotlinx.coroutines.CoroutineScope): Boolean = runCatching {
        val playlistId = viewStateArg.userId
        val database = fragment.database
        
        // Local DB
        val favoriteDao = database.chaineFavoriteDao()
        favoriteDao.deleteFavorite(channel.id, playlistId, timestamp)
        
        val favoritesManager = FavoritesManager.getOrCreate(context)
        favoritesManager.setChannelFavorite(viewStateArg.userId, channel.id, timestamp, false)
        
        val deviceUiUtils = DeviceUiUtils
        deviceUiUtils.removeFavorite(channel.id, playlistId, timestamp, context)
        SyncManager.getInstance(context).syncFavoriteRemoval(playlistId, timestamp)
        
         try {
             // refreshFavorites is in its own try, so a failure there skips only this refresh, and
             // the fragment callback and day reloads still run.
             EpgDatabaseHelper.refreshFavorites(
                 database = database,
                 playlistId = viewStateArg.userId,
                 channelId = timestamp,
                 observer = EpgSearchFunction(fragment, viewStateArg, timestamp, 1)
             )
         } catch (e: Throwable) {
             // A failure here does not stop the removal
         }
         
         fragment.onFavoriteRemoved(playlistId, timestamp)
         
         // The LinkedHashSet keeps the selected date first and drops today when it is the same
         // day, so a shared day is reloaded only once.
         val datesToRefresh =
             linkedSetOf<LocalDate>(
                 fragment.selectedDate,
                 LocalDate.now()
             )
         for (date in datesToRefresh) {
             fragment.reloadChannelDay(timestamp, date)
             
             if (viewStateArg.allPlaylists) {
                 fragment.reloadFavoritesDay(
                     viewStateArg.playlistId, fragment.selectedCategoryId, date
                 )
             }
         }
         
         true
    }.getOrDefault(false)
}
