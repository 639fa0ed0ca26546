// The recovered body of loadSportsWindow (SportsLoadLambda2.kt), which cannot compile here: it calls fetchSportsWindow with another version's arguments and result, and publishes another version of SportsUiState and of the sports view model (events, message, selection, focusKey, isLoadingMore, requestId, publishState, rebuildRows, cacheQueryResult); set apart as it is (only the lines that moved), out of the build.
// SportsCenterViewModel.refreshEvents launches loadSportsWindow, so this body is reached; the loadSportsWindow that stays loads the same window through the tree's fetchSportsWindow (the day's events from the sports server) and publishes it with UpdateSportsStateLambda, or loads the follows tab through loadFollowsState.
package app.sports

import androidx.lifecycle.MutableLiveData
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SportsLoadLambda2UnbuiltKinds(
    private val viewModel: SportsCenterViewModel,
    private val requestId: Long,
    private val query: String?,
    private val settings: SportsUiState,
    private val startDate: Long,
    private val endDate: Long,
    private val eventTypeFilter: Long,
    private val settingsLiveData: MutableLiveData<SportsUiState>,
    private val loadedAny: Ref.BooleanRef,
) {
    // The try/catch of loadSportsWindow, after its two locals that stay in SportsLoadLambda2.kt.
    suspend fun loadSportsWindowBody() {
    try {
        val result: SportsUiState = withContext(Dispatchers.IO) {
            fetchSportsWindow(settings, viewModel, endDate, eventTypeFilter, query, requestId, loadedAny, startDate)
        }

        // A newer request has replaced this one
        if (viewModel.requestId != requestId) {
            return
        }

        // Only query results are cached. A plain window load is not.
        if (query != null) {
            SportsCenterViewModel.cacheQueryResult(query, settings.rows, result.events, result.message, true)
        }

        // Selection, rows and focus are taken from the live state rather than the start snapshot,
        // so user changes made during the load survive.
        val current = settingsLiveData.value as SportsUiState? ?: settings
        viewModel.publishState(
            result.copy(
                isLoadingMore = false,
                selection = current.selection,
                rows = current.rows,
                focusKey = current.focusKey
            ),
            result.events,
            false
        )
        markFirstResults(viewModel, loadedAny)
    } catch (e: CancellationException) {
        return
    } catch (e: Exception) {
        // A failure from a superseded request is ignored.
        if (viewModel.requestId != requestId) {
            return
        }
        val latest = settingsLiveData.value as SportsUiState? ?: settings
        settingsLiveData.setValue(
            latest.copy(
                isRefreshing = false,
                isLoadingMore = false,
                rows = SportsCenterViewModel.rebuildRows(viewModel, latest.rows),
                message = if (latest.events.isEmpty()) {
                    // The error message appears only when there are no events to show. Otherwise
                    // the existing events stay visible.
                    R.string.sports_center_error
                } else {
                    null
                }
            )
        )
    }
    }
}
