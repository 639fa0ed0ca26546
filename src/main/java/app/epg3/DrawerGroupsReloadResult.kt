/*
 * Holds every channel group together with the subset that is visible, as a result of a drawer
 * reload.
 */
package app.epg3

data class DrawerGroupsReloadResult(
    val allGroups: List<ChannelGroup>,
    val visibleGroups: List<ChannelGroup>
)
