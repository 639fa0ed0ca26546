// Members of StorageManager2 whose recovered bodies cannot compile here; set apart as they are, out of the build.
// deletePlaylistData is called by running code (the playlist delete of PlaylistDeletionEngine, the content-management delete): its recovered body also calls AppDatabase.playlistStateDao() and playlistProgressDao() (clearForPlaylist/pruneForPlaylist), DAOs that AppDatabase and its schema have under no name, so it stands here and StorageManager2.deletePlaylistData does the episode and history deletes that the tree has.
package app.content

import androidx.sqlite.db.SupportSQLiteDatabase

class StorageManager2UnbuiltKinds {
    /**
     * Episode rows are deleted before the history statement because its NOT IN subquery only
     * spares history whose episode row still exists. Run first, it would keep every entry. A
     * failed playlist lookup becomes null, and a null playlist ends the delete.
     */
    fun deletePlaylistData(
        db: SupportSQLiteDatabase,
        userId: Long,
        playlistId: Long
    ) {
        val playlist = runCatching {
            database.playlistDao().findByKey(playlistId)
        }.getOrNull()

        if (playlist == null) return

        database.episodeDao()
            .deleteAll(userId, playlistId)

        db.execSQL(
            """
    DELETE FROM watch_history
    WHERE userId = ?
      AND playlistId = ?
      AND contentType = 'EPISODE'
      AND contentId NOT IN (
          SELECT id
          FROM episodes
          WHERE userId = ?
            AND playlistId = ?
      )
    """.trimIndent(),
            arrayOf(userId, playlistId, userId, playlistId)
        )

        database.playlistStateDao()
            .clearForPlaylist(userId, playlistId)

        database.playlistStateDao()
            .pruneForPlaylist(userId, playlistId)


        database.playlistProgressDao()
            .clearForPlaylist(userId, playlistId)

        database.playlistProgressDao()
            .pruneForPlaylist(userId, playlistId)
    }
}
