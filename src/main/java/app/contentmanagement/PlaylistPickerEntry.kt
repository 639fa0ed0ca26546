/*
 * Pairs a playlist id with its display name for choosing playlists.
 */
package app.contentmanagement

data class PlaylistPickerEntry(
    val playlistId: Long,
    val name: String
)
