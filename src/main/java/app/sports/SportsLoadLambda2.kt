package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads events for a date window off the main thread. The result is published only if this request
 * is still the latest.
 */
internal suspend fun loadSportsWindow(
    viewModel: SportsCenterViewModel,
    requestId: Long,
    query: String?,
    settings: SportsUiState,
    startDate: Long,
    endDate: Long,
    eventTypeFilter: Long
) {
    val settingsLiveData = viewModel.stateLiveData
    // The fetch and markFirstResults set this flag. It only moves from false to true.
    val loadedAny = Ref.BooleanRef()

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

fun markFirstResults(viewModel: SportsCenterViewModel, loadedAny: Ref.BooleanRef) {
    val state = viewModel.stateLiveData.value as SportsUiState?
    val size = state?.rows?.size ?: 0
    if (!loadedAny.element && size > 0) {
        loadedAny.element = true
    }
}
