package app.sports

import android.os.SystemClock
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import coroutines.CoroutineLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.CancellationException

/**
 * With [transferTitle] 0 loads the follows for a broadcast, otherwise runs a search.
 * Results are applied only while [nextIndex] is still the view model's current request;
 * cancellation is swallowed after the loading flag and job are reset.
 */
class SportsLoadCoroutine(
    val transferTitle: Int,
    val nextIndex: Int,
    val viewModel: SportsCenterViewModel,
    val key: String,
    val record: SportsEventUi,
    val extraMillis: Long,
    val startMillis: Long,
    val endMillis: Long,
    val seq: SportsCenterSettings,
    val target: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    suspend fun run(scope: CoroutineScope) {
        if (transferTitle == 0) {
        val loading = viewModel._followsLoading
        try {
            val result = CoroutineLauncher.withContext(
                Dispatchers.IO,
                EpgSuspendLambda(viewModel, startMillis, endMillis, record, target as SportsBroadcast, seq, null),
            )
            // A newer follows request changes followsCounter, so a stale result is dropped here
            // and never touches the newer request's loading flag or job.
            if (nextIndex == viewModel.followsCounter) {
                // Empty results are not cached, so a later request for the same key fetches again.
                if (result.isNotEmpty()) {
                    // elapsedRealtime is monotonic, so cache age is not thrown off by wall-clock
                    // changes.
                    viewModel.metaCache[key] = CachedBroadcastMatch(result, SystemClock.elapsedRealtime())
                }
                loading.setValue(false)
                viewModel.followsJob = null
                viewModel._followsResult.setValue(SportsBroadcastMatchResult(record, target as SportsBroadcast, result))
            }
        } catch (e: CancellationException) {
            // Only the current request clears the flag and job, so a cancelled stale request
            // leaves the newer request's state alone.
            if (nextIndex == viewModel.followsCounter) {
                loading.setValue(false)
                viewModel.followsJob = null
            }
        }
            // Keeps the follows path from falling through into the search below.
            return
        }
        val searching = viewModel._searchingLiveData
        try {
            val searchResult = CoroutineLauncher.withContext(
                Dispatchers.IO,
                SportsCenterFetchLambda(viewModel, startMillis, endMillis, record, seq, target as SportsEventUi, nextIndex, extraMillis),
            )
            // Same rule as for follows: only the request matching searchCounter may publish or
            // reset state.
            if (nextIndex == viewModel.searchCounter) {
                if (searchResult.matches.isNotEmpty()) {
                    viewModel.filterCache[key] = CachedMatch(searchResult, SystemClock.elapsedRealtime())
                }
                searching.setValue(false)
                viewModel.searchJob = null
                viewModel.searchLiveData.setValue(searchResult)
                viewModel.refreshFollowedEvent(searchResult.event)
            }
        } catch (e: CancellationException) {
            if (nextIndex == viewModel.searchCounter) {
                searching.setValue(false)
                viewModel.searchJob = null
            }
        }
    }
}
