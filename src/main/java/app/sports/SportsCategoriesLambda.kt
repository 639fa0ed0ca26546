/*
 * Supplies a fixed one-entry category list that contains only soccer, as a suspend function.
 */
package app.sports

internal class SportsCategoriesLambda : suspend () -> List<SportsLeagueKey> {
    override suspend fun invoke(): List<SportsLeagueKey> = listOf(SportsLeagueKey(id = "soccer", name = "Soccer", subtitle = null))
}
