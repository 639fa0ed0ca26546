/*
 * Bundles a channel list with a schedule map that keeps insertion order.
 */
package app.epg3

data class DisplayedProgramGuideSnapshot(
    val channels: ArrayList<*>,
    val schedulesByChannelId: LinkedHashMap<*, *>
)
