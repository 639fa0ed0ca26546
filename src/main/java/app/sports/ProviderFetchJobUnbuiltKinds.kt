// Top-level functions of ProviderFetchJob.kt that nothing in this tree calls (providerFetchJob) and that cannot compile here (SportsRepository and its sportsApiProClient, soccersApiClient and defaultClient exist nowhere); set apart as they are, out of the build.
package app.sports

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the events for [id] from the provider named by its prefix; any failure other than
 * cancellation yields an empty list.
 */
fun providerFetchJob(
    id: String,
    repository: SportsRepository,
    forceRefresh: Boolean
): suspend CoroutineScope.() -> List<SportsSearchResult> = {
    try {
        // Prefixes are tested in order. Any other id goes to the default client.
        if (id.startsWith("sportsapipro:")) {
            repository.sportsApiProClient.fetchEvents(id, forceRefresh)
        } else if (id.startsWith("soccersapi:")) {
            repository.soccersApiClient.fetchEvents(id, forceRefresh)
        } else {
            repository.defaultClient.fetchEvents(id, forceRefresh)
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation stops the coroutine rather than looking like an empty result.
        throw e
    } catch (e: Exception) {
        emptyList()
    }
}
