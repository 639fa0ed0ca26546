/*
 * Holds a remembered sports event with its display text, artwork, teams, broadcasts and time
 * range, and decides from its times whether the event has ended.
 */
package app.sports

/**
 * isExpiredAt ignores expireAtUtcMillis. For example, with start 1000 and end 1000, the end counts
 * as 7201000, so the check is true from that millisecond on.
 */
data class RememberedEventRecord(
    val key: String,
    val providerId: String,
    val title: String,
    val metaText: String,
    val broadcastText: String?,
    val artworkUrls: List<String>,
    val homeTeamLogoUrls: List<String>,
    val awayTeamLogoUrls: List<String>,
    val sport: String?,
    val league: String?,
    val homeTeam: String?,
    val awayTeam: String?,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val broadcasts: List<SportsBroadcast>,
    val sourceProviderIds: List<String>,
    val expireAtUtcMillis: Long
) {
    // Without an end after the start, the event is taken to last two hours
    fun isExpiredAt(nowUtcMillis: Long): Boolean =
        (endUtcMillis.takeIf { it > startUtcMillis } ?: (startUtcMillis + 7200000L)) <= nowUtcMillis
}
