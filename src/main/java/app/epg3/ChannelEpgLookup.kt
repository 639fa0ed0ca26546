/*
 * Pairs looked-up guide data, possibly null, with a flag marking it expired.
 */
package app.epg3

data class ChannelEpgLookup(
    val data: List<Any?>?,
    val wasExpired: Boolean,
)
