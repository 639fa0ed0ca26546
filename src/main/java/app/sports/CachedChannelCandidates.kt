package app.sports

/** Channel candidates together with the time they were stored. */
data class CachedChannelCandidates(
    val channels: List<ScoredChannel>,
    val storedAtMs: Long,
)
