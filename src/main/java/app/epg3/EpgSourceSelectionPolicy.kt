package app.epg3

data class EpgSourceSelectionPolicy(
    val enabledSourceOrderById: Map<Int, Int>,
    val overrideByLocalChannelId: Map<String, Int>,
    val aliasesByLocalChannelId: Map<String, List<String>>,
    val enforceTaggedSourceFilter: Boolean,
    val fixedTvgIdsByLocalChannelId: Map<String, String>
) {
    companion object {
        /**
         * No sources, overrides, aliases or fixed ids, and tagged-source filtering off.
         */
        val EMPTY = EpgSourceSelectionPolicy(emptyMap(), emptyMap(), emptyMap(), false, emptyMap())
    }
}
