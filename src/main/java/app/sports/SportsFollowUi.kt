/*
 * Immutable record of one followed sports entity; the last four fields may be null.
 */
package app.sports

data class SportsFollowUi(
    val id: Long,
    val provider: String,
    val providerType: EntityKind,
    val providerId: String,
    val sport: String,
    val displayName: String,
    val alternateNames: String?,
    val badgeUrl: String?,
    val countryName: String?,
    val leagueName: String?,
)
