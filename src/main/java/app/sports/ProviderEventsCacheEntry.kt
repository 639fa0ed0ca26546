/*
 * Pairs a list of SportsEvent values with the Long storedAtMs.
 */
package app.sports

data class ProviderEventsCacheEntry(
    val events: List<SportsEvent>,
    val storedAtMs: Long,
)
