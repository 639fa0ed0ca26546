package app.epg3

import com.albevo.wave_iptv.entity.GroupEntity

/**
 * The navigator's groups after a load: every group, the selected one and its position (-1 and
 * null when there is none), the list loaded for the selected group (null when it was not loaded,
 * unlike an empty list), and whether the requested group was found and kept as the selection.
 */
data class IntegratedNavigatorFavoritesData(
    @JvmField val groups: List<GroupEntity>,
    @JvmField val selectedGroup: GroupEntity?,
    @JvmField val selectedGroupPosition: Int,
    @JvmField val channelsForSelectedGroup: List<*>?,
    @JvmField val retainedSelectedGroup: Boolean,
)
