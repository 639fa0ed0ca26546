package app.sports

import app.misc.DispatchHolder

/**
 * Search entries of a broadcast: the name signatures that EventGuideRepository.loadChannels looks
 * channels up by (TeamNameMatcher.collectKeys) and scores them against (ChannelMatchFunction).
 */
object BroadcastChannelMatcher {
    /** Entries per (channel name, country name) pair, so a broadcast is parsed once. */
    @JvmField
    val entriesCache = EntriesCache()

    /**
     * The signatures of [channelName]. When the name ends with its country ("sky sports uk" with
     * country "UK"), the name without that trailing country is parsed too, so a channel listed
     * without the country still matches. Entries with the same lookup key are kept once, the
     * first one winning.
     */
    @JvmStatic
    fun buildEntries(channelName: String, countryName: String?): List<Signature> {
        val entries = ArrayList<Signature>(TeamNameMatcher.parseCandidates(channelName))
        val country = countryName?.let { with(TeamNameMatcher) { it.normalizeName() } }.orEmpty()
        if (country.isNotBlank()) {
            val name = with(TeamNameMatcher) { channelName.normalizeName() }
            val suffix = " $country"
            if (name.endsWith(suffix)) {
                entries.addAll(TeamNameMatcher.parseCandidates(name.removeSuffix(suffix)))
            }
        }
        return entries.distinctBy { it.lookupKey }
    }

    /**
     * The entries memo, kept in a DispatchHolder memo (kind 5) as SportsEntryMerger.sportKeyFactory
     * and TeamNameMatcher.variantCache keep theirs; this only types its values.
     */
    class EntriesCache {
        private val holder = DispatchHolder(5, 0.toByte())

        @Suppress("UNCHECKED_CAST")
        fun getOrCompute(key: Pair<String, String?>, factory: () -> List<Signature>): List<Signature> =
            holder.getOrCompute(key, factory) as List<Signature>
    }
}
