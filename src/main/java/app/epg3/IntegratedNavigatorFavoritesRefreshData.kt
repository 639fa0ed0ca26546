/*
 * Immutable value bundling groups, a selected group with its position, that group's channels and a
 * retention flag.
 */
package app.epg3

import com.albevo.wave_iptv.entity.GroupEntity

data class IntegratedNavigatorFavoritesRefreshData(
    val groups: List<GroupEntity>,
    val selectedGroup: GroupEntity?,
    val selectedGroupPosition: Int,
    val channelsForSelectedGroup: List<Any?>?,
    val retainedSelectedGroup: Boolean,
)
