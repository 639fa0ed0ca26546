/*
 * Carries a sports event in display form, pairing its event fields with ready-made meta and
 * broadcast text plus live and remembered flags.
 */
package app.sports

import app.callbacks.TvMyWaveItem

/**
 * Unlike SportsEvent, sourceProviderIds has no default here, so every caller must supply it;
 * isRemembered defaults to false.
 */
data class SportsEventUi(
    val providerId: String,
    val title: String,
    val metaText: String,
    val broadcastText: String?,
    val thumbUrl: String?,
    val isLive: Boolean,
    val localItem: TvMyWaveItem? = null,
    val sport: String?,
    val league: String?,
    val homeTeam: String?,
    val awayTeam: String?,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val broadcasts: List<SportsBroadcast>,
    val isRemembered: Boolean = false,
    val sourceProviderIds: List<String>,
    val artworkUrls: List<String>,
    val homeTeamLogoUrls: List<String>,
    val awayTeamLogoUrls: List<String>,
    val competitionCountry: String? = null,
    val competitionCategory: String? = null
)
