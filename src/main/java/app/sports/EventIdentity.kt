/*
 * Bundles a sports event with its provider ids and families, sport key, team pair, category and
 * title key.
 */
package app.sports

data class EventIdentity(
    val event: SportsEvent,
    val sourceProviderIds: Set<String>,
    val providerFamily: ProviderFamily,
    val providerFamilies: Set<Any>,
    val sportKey: String?,
    val teamPair: List<String>?,
    val category: String,
    val titleKey: String
)
