/*
 * Runs one sports-guide match lookup as a suspend lambda, giving the view model's repository the
 * source event, settings, time window and two callbacks built from the page size, view model and
 * cache TTL.
 */
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import app.callbacks.SportsEpgLoader
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class SportsCenterFetchLambda(private val viewModel: SportsCenterViewModel, private val fromTime: Long, private val toTime: Long, private val source: SportsEventUi, private val cache: SportsCenterSettings, private val fallback: SportsEventUi, private val pageSize: Int, private val cacheTtl: Long) : suspend (CoroutineScope) -> SportsEventMatchResult {
    override suspend fun invoke(scope: CoroutineScope): SportsEventMatchResult = fetch()

    // Any failure other than cancellation yields an empty result for the fallback event.
    suspend fun fetch(): SportsEventMatchResult {
        return try {
            val repositoryRef = viewModel.repository
            val eventsForMatch = repositoryRef.matchEventsFromGuide(source, cache, fromTime, toTime, FetchCallbackLambda(pageSize, viewModel), SportsEpgLoader(pageSize, viewModel, source, cacheTtl))
            eventsForMatch
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SportsEventMatchResult(fallback, emptyList())
        }
    }
}
