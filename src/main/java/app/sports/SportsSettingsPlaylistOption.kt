/*
 * Selectable playlist entry for sports settings; playlistId may be null.
 */
package app.sports

data class SportsSettingsPlaylistOption(
    val key: String,
    val playlistId: Long?,
    val title: String
)
