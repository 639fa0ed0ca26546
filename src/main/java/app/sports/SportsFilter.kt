/*
 * Sports filter settings: by default majorOnly is false and both country sets are empty.
 */
package app.sports

data class SportsFilter(
    val majorOnly: Boolean = false,
    val competitionCountries: Set<String> = emptySet(),
    val broadcastCountries: Set<String> = emptySet()
)
