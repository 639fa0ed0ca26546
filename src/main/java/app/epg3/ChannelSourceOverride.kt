package app.epg3

/**
 * A local channel's preferred EPG source. With strictMode only that source's programmes are kept.
 */
data class ChannelSourceOverride(
    val preferredSourceId: Long,
    val strictMode: Boolean
)
