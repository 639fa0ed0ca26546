package app.epg3

import com.albevo.wave_iptv.AppDatabase

/**
 * Brings the process-wide channel favourites cache (FavoritesManager) in line with the stored
 * channel favourites of one user and playlist after a favourite changed, then tells the caller.
 * Runs the database read on the calling thread.
 */
object FavoriteSyncStore {

    @JvmStatic
    fun syncFavorite(database: AppDatabase, userId: Long, playlistId: Long, onSynced: () -> Unit) {
        val storedIds = database.chaineFavoriteDao().getFavoriteIds(userId, playlistId)
        val manager = FavoritesManager.getInstance()
        // As in FavoritesManager.setChannelFavorite, the cached set is touched only when it was
        // loaded for this exact user and playlist.
        if (manager != null && manager.channelsLoaded &&
            manager.cachedFirstKey == userId && manager.cachedSecondKey == playlistId
        ) {
            val ids = storedIds.filterNotNull()
            manager.favoriteChannelIds.retainAll(ids.toSet())
            manager.favoriteChannelIds.addAll(ids)
        }
        onSynced()
    }
}
