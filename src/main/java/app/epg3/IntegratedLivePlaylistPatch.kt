package app.epg3

/**
 * counts is a LinkedHashMap, so its keys keep insertion order.
 */
data class IntegratedLivePlaylistPatch(
    val playlistId: Long,
    val playlistTitle: String,
    val groups: List<ChannelGroup>,
    val counts: LinkedHashMap<String, Int>,
    val expanded: Boolean
)
