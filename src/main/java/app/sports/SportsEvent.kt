/*
 * Holds one sports event's schedule, teams, broadcasts and artwork as an immutable value.
 */
package app.sports

/**
 * sourceProviderIds defaults to a one-element list holding this event's own providerId, and
 * competitionCategory defaults to null.
 */
data class SportsEvent(
    val providerId: String,
    val title: String,
    val sport: String?,
    val league: String?,
    val homeTeam: String?,
    val awayTeam: String?,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val thumbUrl: String?,
    val broadcasts: List<SportsBroadcast>,
    val sourceProviderIds: List<String> = listOf(providerId),
    val artworkUrls: List<String>,
    val homeTeamLogoUrls: List<String>,
    val awayTeamLogoUrls: List<String>,
    val competitionCountry: String?,
    val competitionCategory: String? = null
)
