/*
 * Pairs a local playlist's numeric id with the name shown for it.
 */
package app.sports

data class SportsLocalPlaylist(
    val playlistId: Long,
    val displayName: String
)
