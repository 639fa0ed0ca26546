package sportscenter

import common.LocalChannel

/** One channel of an event's channel group, with its variants (the same channel from several sources). */
data class ChannelGroup(
    val eventId: String,
    val groupName: String,
    val name: String,
    val channels: List<LocalChannel>
)
