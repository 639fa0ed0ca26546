package app.sports

/**
 * Pairs one channel record with the items matched to it.
 */
data class SportsEventMatchResult(
    val event: ChannelRecord,
    val matches: List<Any>
)
