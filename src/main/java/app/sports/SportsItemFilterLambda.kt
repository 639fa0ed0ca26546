/*
 * Loads cached events for a key and date selection while holding the given mutex, so loads that
 * share it run one at a time. Partial batches and the final list pass through the same filter and
 * display conversion.
 */
package app.sports

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Chargement sous verrou via [EventGuideRepository], puis filtrage par [filter] et conversion des éléments retenus. */
internal suspend fun sportsItemFilter(
    onPartialResults: suspend (List<SportsEventUi>) -> Unit,
    filter: ProviderIndex,
    repository: EventGuideRepository,
    config: SportsCenterSettings,
    key: String,
    transform: DateSelection,
    pendingName: Mutex,
): List<SportsEventUi> = pendingName.withLock {
    repository.loadEventsCached(key, transform, config) { partial ->
        onPartialResults(partial.filter { filter.matches(it) }.map { repository.toDisplayEvent(it) })
    }
        .filter { filter.matches(it) }
        .map { repository.toDisplayEvent(it) }
}
