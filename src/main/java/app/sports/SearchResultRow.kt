package app.sports

/**
 * Wraps one search result as a ChannelRow. Equality follows the wrapped result.
 */
data class SearchResultRow(
    val result: SportsSearchResult
) : ChannelRow()
