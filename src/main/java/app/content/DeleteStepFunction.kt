/*
 * Deletes one content kind's data for a playlist, chosen by kind, and serves as a delete step
 * action. The channel, movie and series branches each clear favorites, watch history,
 * continue-watching rows and groups for that kind, plus progress for movies and series.
 */
package app.content

import androidx.sqlite.db.SupportSQLiteDatabase

// kind: 0 = channels, 1 = movies, 2 = series, any other value = EPG
class DeleteStepFunction(private val receiver: ContentStorageManager, private val kind: Int) : Function3<SupportSQLiteDatabase, Long, Long, kotlin.Unit?> {
    /**
     * Every branch ends with Unit, so the nullable Unit? of the Function3 type is never null from
     * this class.
     */
    override fun invoke(db: SupportSQLiteDatabase, userId: Long, playlistId: Long): kotlin.Unit = when (this.kind) {
        0 -> {
            // DAO deletes go through receiver.database, while the static helpers use the passed db.
            receiver.database.channelDao().deleteOrphans(userId, playlistId)
            ContentStorageManager.markHistoryDeleted(db, userId, playlistId, listOf("LIVE"))
            ContentStorageManager.deleteContinueWatching(db, userId, playlistId, listOf("LIVE"))
            receiver.database.watchHistoryDao().deleteWatch(playlistId, userId, "LIVE")
            receiver.database.chaineFavoriteDao().deleteFavoritesByPlaylist(userId, playlistId)
            // Only the channel branch removes EPG entries and manual channel mappings.
            receiver.database.epgDao().deleteEntriesForPlaylist(playlistId)
            receiver.database.epgManualChannelMapDao().deleteMappings(userId, playlistId)
            ContentStorageManager.deleteGroups(db, userId, playlistId, "LIVE")
            kotlin.Unit
        }
        1 -> {
            receiver.database.movieDao().deleteByPlaylist(userId, playlistId)
            receiver.database.filmProgressDao().deleteProgress(userId, playlistId)
            // The history and continue-watching helpers take MOVIE, while deleteWatch and
            // deleteGroups below take VOD.
            ContentStorageManager.markHistoryDeleted(db, userId, playlistId, listOf("MOVIE"))
            ContentStorageManager.deleteContinueWatching(db, userId, playlistId, listOf("MOVIE"))
            receiver.database.watchHistoryDao().deleteWatch(playlistId, userId, "VOD")
            receiver.database.movieFavoriteDao().removeAllFavorites(userId, playlistId)
            ContentStorageManager.deleteGroups(db, userId, playlistId, "VOD")
            kotlin.Unit
        }
        2 -> {
            receiver.database.seriesDao().deleteForUser(userId, playlistId)
            receiver.database.serieProgressDao().deleteProgress(userId, playlistId)
            receiver.database.serieFavoriteDao().removeAllFavorites(userId, playlistId)
            // Both SERIE and EPISODE are passed so episode rows are cleared along with series
            // rows.
            ContentStorageManager.markHistoryDeleted(db, userId, playlistId, listOf("SERIE", "EPISODE"))
            ContentStorageManager.deleteContinueWatching(db, userId, playlistId, listOf("SERIE", "EPISODE"))
            // Watch history and groups use the single SERIE tag.
            receiver.database.watchHistoryDao().deleteWatch(playlistId, userId, "SERIE")
            // Episode progress is cleared here as well as series progress.
            receiver.database.episodeProgressDao().deleteProgress(userId, playlistId)
            ContentStorageManager.deleteGroups(db, userId, playlistId, "SERIE")
            kotlin.Unit
        }
        else -> {
            // Any kind other than 0, 1 or 2 clears EPG staging data and the EPG cache.
            // This raw delete filters by playlist only, not by user.
            db.execSQL("DELETE FROM epg_staging WHERE playlistId = ?", arrayOf<Any>(playlistId))
            // The EPG cache is cleared after the staging rows are deleted.
            receiver.clearEpgCache()
            kotlin.Unit
        }
    }
}
