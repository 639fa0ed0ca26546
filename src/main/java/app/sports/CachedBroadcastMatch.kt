package app.sports

/**
 * Pairs matched channels with the time in milliseconds they were stored.
 */
data class CachedBroadcastMatch(
    val matches: List<ChannelItem3>,
    val storedAtMs: Long
)
