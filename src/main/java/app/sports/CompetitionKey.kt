/*
 * Holds four nullable text fields as one value compared by all four.
 */
package app.sports

data class CompetitionKey(
    val sport: String?,
    val league: String?,
    val category: String?,
    val country: String?,
)
