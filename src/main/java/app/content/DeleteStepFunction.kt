package app.content

import androidx.sqlite.db.SupportSQLiteDatabase

// kind: 0 = channels, 1 = movies, 2 = series, any other value = EPG
class DeleteStepFunction(private val receiver: StorageManager2, private val kind: Int) : Function3<SupportSQLiteDatabase, Long, Long, kotlin.Unit?> {
    /**
     * Each branch clears one content kind for the given user and playlist.
     */
    override fun invoke(db: SupportSQLiteDatabase, userId: Long, playlistId: Long): kotlin.Unit = when (this.kind) {
        0 -> {
            // DAO deletes go through receiver.db, while the static helpers use the passed db.
            receiver.database.channelDao().deleteOrphans(userId, playlistId)
            StorageManager2.markHistoryDeleted(db, userId, playlistId, listOf("LIVE"))
            StorageManager2.deleteContinueWatching(db, userId, playlistId, listOf("LIVE"))
            receiver.database.historyDao().deleteByType(userId, playlistId, "LIVE")
            receiver.database.favoriteDao().deleteByKind(userId, playlistId, "channel")
            receiver.database.recentDao().deleteForUser(userId, playlistId)
            receiver.database.epgDao().deleteForUser(userId, playlistId)
            receiver.database.watchlistDao().deleteForUser(userId, playlistId)
            receiver.database.mappingDao().deleteForUser(userId, playlistId)
            StorageManager2.deleteGroups(db, userId, playlistId, "LIVE")
            // Sync state is stamped with the current time only after all LIVE data is cleared.
            receiver.database.syncStateDao().markDeleted(userId, playlistId, System.currentTimeMillis(), "LIVE")
            kotlin.Unit
        }
        1 -> {
            receiver.database.movieDao().deleteByGroup(userId, playlistId)
            receiver.database.movieProgressDao().deleteForUser(userId, playlistId)
            StorageManager2.markHistoryDeleted(db, userId, playlistId, listOf("MOVIE"))
            StorageManager2.deleteContinueWatching(db, userId, playlistId, listOf("MOVIE"))
            // History rows use "VOD" here, while the helpers above take "MOVIE". The labels differ
            // per store.
            receiver.database.historyDao().deleteByType(userId, playlistId, "VOD")
            receiver.database.favoriteDao().deleteByKind(userId, playlistId, "film")
            receiver.database.movieWatchDao().deleteForUser(userId, playlistId)
            StorageManager2.deleteGroups(db, userId, playlistId, "VOD")
            receiver.database.syncStateDao().markDeleted(userId, playlistId, System.currentTimeMillis(), "VOD")
            kotlin.Unit
        }
        2 -> {
            receiver.database.seriesDao().deleteForUser(userId, playlistId)
            receiver.database.seriesProgressDao().deleteForUser(userId, playlistId)
            receiver.database.seriesFavoriteDao().deleteForUser(userId, playlistId)
            // Series also clear EPISODE history and continue-watching entries, not just SERIE.
            StorageManager2.markHistoryDeleted(db, userId, playlistId, listOf("SERIE", "EPISODE"))
            StorageManager2.deleteContinueWatching(db, userId, playlistId, listOf("SERIE", "EPISODE"))
            receiver.database.historyDao().deleteByType(userId, playlistId, "SERIE")
            receiver.database.favoriteDao().deleteByKind(userId, playlistId, "serie")
            receiver.database.seriesHistoryDao().deleteForUser(userId, playlistId)
            receiver.database.seriesWatchDao().deleteForUser(userId, playlistId)
            StorageManager2.deleteGroups(db, userId, playlistId, "SERIE")
            receiver.database.syncStateDao().markDeleted(userId, playlistId, System.currentTimeMillis(), "SERIE")
            kotlin.Unit
        }
        else -> {
            // Any kind other than 0, 1 or 2 clears EPG staging data and the EPG cache.
            receiver.database.stagingDao().deleteForPlaylist(playlistId)
            // This raw delete filters by playlist only, not by user.
            db.execSQL("DELETE FROM epg_staging WHERE playlistId = ?", arrayOf(playlistId))
            receiver.clearEpgCache()
            kotlin.Unit
        }
    }
}
