/*
 * Identifies a league by id, name and optional subtitle, and displays only its name.
 */
package app.sports

data class SportsLeagueKey(
    val id: String,
    val name: String,
    val subtitle: String?,
) {
    override fun toString(): String {
        return name
    }
}
