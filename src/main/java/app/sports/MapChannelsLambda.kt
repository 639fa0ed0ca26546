/*
 * Wraps loaded events as rows and registers them with the view model's event source under the
 * query, or an empty string when the query is null. It then publishes them through
 * UpdateSportsStateLambda on the main dispatcher.
 */
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal class MapChannelsLambda(
    private val viewModel: SportsCenterViewModel,
    private val channel: SportsUiState,
    private val query: String?,
    private val requestId: Long,
    private val loadedFlag: Ref.BooleanRef,
    private val timestamp: Long,
) {

    suspend operator fun invoke(groupsResult: List<SportsEventUi>) {
        val items = ArrayList<EventRow>(groupsResult.map { EventRow(it) })
        val cachedQuery = query ?: ""
        viewModel.getOrCreateEventSource(channel, items, cachedQuery)
        // The immediate dispatcher runs the update without re-dispatching when already on the main
        // thread.
        withContext(Dispatchers.Main.immediate) {
            UpdateSportsStateLambda(viewModel, requestId, query, channel, items, loadedFlag, timestamp).invoke()
        }
    }
}
