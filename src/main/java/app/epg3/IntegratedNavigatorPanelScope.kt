/*
 * Holds the user, playlist and favorites-group settings for one navigator panel.
 */
package app.epg3

data class IntegratedNavigatorPanelScope(
    val userId: Long,
    val playlistId: Long,
    val playlistName: String?,
    val favoritesGroupEnabled: Boolean,
    val favoritesGroupLabel: String
)
