/*
 * Holds one sports entry with its competition, broadcast flag and countries.
 */
package app.sports

data class Entry(
    val value: Any?,
    val sport: String?,
    val text: String,
    val competition: Competition,
    val hasBroadcasts: Boolean,
    val broadcastCountries: Set<String>
)
