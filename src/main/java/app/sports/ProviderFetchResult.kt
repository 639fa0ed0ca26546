package app.sports

/**
 * Events returned by one provider fetch together with how long the fetch took.
 */
data class ProviderFetchResult(
    val events: List<SportsSearchResult>,
    val durationMs: Long
)
