/*
 * Identifies a channel by its source id and channel id string; data-class equality compares both.
 */
package app.epg3

data class SourceChannelAlias(
    val sourceId: Long,
    val channelId: String
)
