/*
 * Holds one channel-reorder session: hidden and visible items, the starting visible order,
 * schedules per channel id, a scroll time and a selection that can change.
 */
package app.epg3

internal data class EpgChannelReorderState(
        val context: ChannelMutationContext,
        val hiddenItems: ArrayList<EpgChannelMutationItem>,
        val initialVisibleChannelIds: ArrayList<String>,
        val schedulesByChannelId: LinkedHashMap<String, List<ProgramGuideSchedule>>,
        val preservedScrollUtcMillis: Long,
        var selectedChannelId: String,
        val visibleItems: List<EpgChannelMutationItem>,
)
