/*
 * A search result from an external sports provider, by default thesportsdb, with optional artwork,
 * country and league, plus follow state.
 */
package app.sports

data class SportsSearchResult(
    val provider: String = "thesportsdb",
    val providerType: EntityKind,
    val providerId: String,
    val sport: String,
    val displayName: String,
    val alternateNames: String?,
    val badgeUrl: String?,
    val countryName: String?,
    val leagueName: String?,
    val alreadyFollowed: Boolean = false,
    val followedId: Long? = null
)
