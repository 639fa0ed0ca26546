package app.sports

/**
 * Wraps one search result as a ListRow. Equality follows the wrapped result.
 */
data class SearchResultRow(
    val result: SportsSearchResult
) : ListRow()
