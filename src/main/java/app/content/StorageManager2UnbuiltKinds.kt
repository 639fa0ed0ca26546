// Members of StorageManager2 whose recovered bodies cannot compile here; set apart as they are, out of the build.
// deletePlaylistData is called by running code (the playlist delete of PlaylistDeletionEngine, the content-management delete): its recovered body also calls AppDatabase.playlistStateDao() and playlistProgressDao() (clearForPlaylist/pruneForPlaylist), DAOs that AppDatabase and its schema have under no name, so those statements stand here (only the lines that moved) and StorageManager2.deletePlaylistData does the episode and history deletes that the tree has.
package app.content

class StorageManager2UnbuiltKinds {
    // The end of deletePlaylistData, after the episode and history deletes that stay in StorageManager2.
    fun deletePlaylistDataTail(
        userId: Long,
        playlistId: Long
    ) {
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
