package app.sports

/**
 * Defaults: a 72-hour lookahead, all three providers enabled, preview on focus, scores off.
 * showScores comes last, so Java callers that pass the first ten values keep the default.
 */
data class SportsCenterSettings @JvmOverloads constructor(
    val visibleSportNames: Set<String> = emptySet(),
    val lookaheadHours: Int = 72,
    val liveOnly: Boolean = false,
    val localPlaylistIds: Set<Long> = emptySet(),
    val enabledProviderIds: Set<String> = setOf("thesportsdb", "soccersapi", "sportsapipro"),
    val theSportsDbApiKey: String = "",
    val fullscreenByDefault: Boolean = false,
    val defaultSportName: String? = null,
    val previewOnFocus: Boolean = true,
    val sportFilters: Map<String, SportsFilter> = emptyMap(),
    val showScores: Boolean = false
)
