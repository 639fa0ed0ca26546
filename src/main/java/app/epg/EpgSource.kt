package app.epg

/**
 * A channel of a playlist: the playlist (internal or external source) and the channel's id in it.
 */
data class EpgSource(
    val sourceId: Long,
    val channelId: Int
)
