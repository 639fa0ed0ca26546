package app.epg3

import com.albevo.wave_iptv.entity.GroupEntity

/** The groups of one load: every group of the playlist, and those the guide shows. */
class GroupLists(
    @JvmField val allGroups: List<GroupEntity>,
    @JvmField val visibleGroups: List<GroupEntity>,
)
