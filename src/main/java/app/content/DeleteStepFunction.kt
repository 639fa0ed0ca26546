package app.content

import app.storage.DatabaseWrapper

// kind: 0 = channels, 1 = movies, 2 = series, any other value = EPG
class DeleteStepFunction(private val receiver: PlaylistDeleter, private val kind: Int) : Function3<DatabaseWrapper, Long, Long, kotlin.Unit?> {
    /**
     * Each branch clears one content kind for the given user and playlist.
     */
    override fun invoke(db: DatabaseWrapper, userId: Long, playlistId: Long): kotlin.Unit = when (this.kind) {
        0 -> {
            // DAO deletes go through receiver.db, while the static helpers use the passed db.
            receiver.db.channelDao().deleteForUser(userId, playlistId)
            PlaylistDeleter.markHistoryDeleted(db, userId, playlistId, listOf("LIVE"))
            PlaylistDeleter.deleteContinueWatching(db, userId, playlistId, listOf("LIVE"))
            receiver.db.historyDao().deleteByType(userId, playlistId, "LIVE")
            receiver.db.favoriteDao().deleteByKind(userId, playlistId, "channel")
            receiver.db.recentDao().deleteForUser(userId, playlistId)
            receiver.db.epgDao().deleteForUser(userId, playlistId)
            receiver.db.watchlistDao().deleteForUser(userId, playlistId)
            receiver.db.mappingDao().deleteForUser(userId, playlistId)
            PlaylistDeleter.deleteGroups(db, userId, playlistId, "LIVE")
            // Sync state is stamped with the current time only after all LIVE data is cleared.
            receiver.db.syncStateDao().markDeleted(userId, playlistId, System.currentTimeMillis(), "LIVE")
            kotlin.Unit
        }
        1 -> {
            receiver.db.movieDao().deleteForUser(userId, playlistId)
            receiver.db.movieProgressDao().deleteForUser(userId, playlistId)
            PlaylistDeleter.markHistoryDeleted(db, userId, playlistId, listOf("MOVIE"))
            PlaylistDeleter.deleteContinueWatching(db, userId, playlistId, listOf("MOVIE"))
            // History rows use "VOD" here, while the helpers above take "MOVIE". The labels differ
            // per store.
            receiver.db.historyDao().deleteByType(userId, playlistId, "VOD")
            receiver.db.favoriteDao().deleteByKind(userId, playlistId, "film")
            receiver.db.movieWatchDao().deleteForUser(userId, playlistId)
            PlaylistDeleter.deleteGroups(db, userId, playlistId, "VOD")
            receiver.db.syncStateDao().markDeleted(userId, playlistId, System.currentTimeMillis(), "VOD")
            kotlin.Unit
        }
        2 -> {
            receiver.db.seriesDao().deleteForUser(userId, playlistId)
            receiver.db.seriesProgressDao().deleteForUser(userId, playlistId)
            receiver.db.seriesFavoriteDao().deleteForUser(userId, playlistId)
            // Series also clear EPISODE history and continue-watching entries, not just SERIE.
            PlaylistDeleter.markHistoryDeleted(db, userId, playlistId, listOf("SERIE", "EPISODE"))
            PlaylistDeleter.deleteContinueWatching(db, userId, playlistId, listOf("SERIE", "EPISODE"))
            receiver.db.historyDao().deleteByType(userId, playlistId, "SERIE")
            receiver.db.favoriteDao().deleteByKind(userId, playlistId, "serie")
            receiver.db.seriesHistoryDao().deleteForUser(userId, playlistId)
            receiver.db.seriesWatchDao().deleteForUser(userId, playlistId)
            PlaylistDeleter.deleteGroups(db, userId, playlistId, "SERIE")
            receiver.db.syncStateDao().markDeleted(userId, playlistId, System.currentTimeMillis(), "SERIE")
            kotlin.Unit
        }
        else -> {
            // Any kind other than 0, 1 or 2 clears EPG staging data and the EPG cache.
            receiver.db.stagingDao().deleteForPlaylist(playlistId)
            // This raw delete filters by playlist only, not by user.
            db.execute("DELETE FROM epg_staging WHERE playlistId = ?", arrayOf(playlistId))
            receiver.clearEpgCache()
            kotlin.Unit
        }
    }
}
