/*
 * Pairs the favorites panel's action buttons with a list of complete channels.
 */
package app.epg3

data class IntegratedFavoritesPanelData(
    val items: List<PanelActionButton>,
    val completeChannels: List<Channel>,
)
