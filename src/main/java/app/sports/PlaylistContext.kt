/*
 * Pairs a playlist's numeric id with its name.
 */
package app.sports

data class PlaylistContext(
    val playlistId: Long,
    val playlistName: String
)
