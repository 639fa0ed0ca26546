/*
 * Applies loaded event rows to the view model state, clearing the loading and refreshing flags.
 * When a query is present it also caches the rows under that query. It then records that first
 * results arrived.
 */
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlin.jvm.internal.Ref

internal class UpdateSportsStateLambda(
    private val viewModel: SportsCenterViewModel,
    private val requestId: Long,
    private val query: String?,
    private val channel: SportsUiState,
    private val items: ArrayList<EventRow>,
    private val loadedFlag: Ref.BooleanRef,
    private val timestamp: Long,
) {

    suspend operator fun invoke() {
        // Results whose request id no longer equals refreshToken are dropped, so a newer refresh
        // is never overwritten by an older one.
        if (viewModel.refreshToken != requestId) return

        val eventRows = items
        val uiState = channel
        query?.let { cachedQuery ->
            SportsCenterViewModel.cacheResult(
                cacheKey = cachedQuery,
                settings = uiState.settings,
                events = eventRows,
                playCallback = null,
                refreshType = false
            )
        }
        // Builds on the live state when it has a value, otherwise on the state captured with the
        // request.
        val current = viewModel.stateLiveData.value ?: uiState
        viewModel.updateEvents(
            request = current.copy(
                isRefreshing = false,
                isLoading = false
            ),
            events = eventRows,
            fromSyncShow = false
        )
        markFirstResults(viewModel, loadedFlag)
    }
}
