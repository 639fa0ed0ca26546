package app.epg3

/**
 * Snapshot kept while channels are reordered. preservedScrollUtcMillis is a UTC epoch time, and
 * selectedChannelId is the only field that can change after creation.
 */
internal data class EpgChannelReorderState(
        val context: ChannelMutationContext,
        val hiddenItems: ArrayList<EpgChannelListItem>,
        val initialVisibleChannelIds: ArrayList<String>,
        val schedulesByChannelId: LinkedHashMap<String, List<EpgProgram>>,
        val preservedScrollUtcMillis: Long,
        var selectedChannelId: String,
        val visibleItems: List<EpgChannelListItem>,
)
