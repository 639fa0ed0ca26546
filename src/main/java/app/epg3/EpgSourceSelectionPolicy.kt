/*
 * Holds rules for choosing EPG sources, keyed by source id or local channel id; EMPTY has no rules
 * and the tagged filter off.
 */
package app.epg3

data class EpgSourceSelectionPolicy(
    val enabledSourceOrderById: Map<Long, Int>,
    val overrideByLocalChannelId: Map<Int, ChannelSourceOverride>,
    val aliasesByLocalChannelId: Map<Int, Set<SourceChannelAlias>>,
    val enforceTaggedSourceFilter: Boolean,
    val fixedTvgIdsByLocalChannelId: Map<Int, String>
) {
    companion object {
        val EMPTY = EpgSourceSelectionPolicy(emptyMap(), emptyMap(), emptyMap(), false, emptyMap())
    }
}
