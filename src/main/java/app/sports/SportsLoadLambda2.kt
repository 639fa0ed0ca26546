package app.sports

import sportsdata.SportsTab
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

    // The recovered load (fetchSportsWindow, then a publish of another version's state) stands in
    // SportsLoadLambda2UnbuiltKinds: the tree has no fetch of a date window's events. What stays
    // loads what the tree has: the follows tab's follows, or its follow search (loadFollowsState);
    // the event tabs end their load as the recovered failure path does, with the error message
    // when no events are shown. Follows have no cache key (buildCacheKey), so nothing is cached.
    try {
        val result: SportsUiState? = if (settings.mode == SportsTab.MY_FOLLOWS) {
            // refreshEvents passes the active user id in endDate's place.
            viewModel.loadFollowsState(endDate, settings)
        } else {
            null
        }

        // A newer request has replaced this one
        if (viewModel.refreshToken != requestId) {
            return
        }

        if (result != null) {
            // The tab, sport and queries are taken from the live state rather than the start
            // snapshot, so user changes made during the load survive.
            val current = settingsLiveData.value ?: settings
            viewModel.updateEvents(current.copy(isLoading = false, isRefreshing = false), result.rows, false)
            markFirstResults(viewModel, loadedAny)
            return
        }
        val latest = settingsLiveData.value ?: settings
        settingsLiveData.value = latest.copy(
            isLoading = false,
            isRefreshing = false,
            messageResId = if (latest.rows.isEmpty()) R.string.sports_center_error else null
        )
    } catch (e: CancellationException) {
        return
    } catch (e: Exception) {
        // A failure from a superseded request is ignored.
        if (viewModel.refreshToken != requestId) {
            return
        }
        val latest = settingsLiveData.value ?: settings
        settingsLiveData.value = latest.copy(
            isLoading = false,
            isRefreshing = false,
            // The error message appears only when there are no rows to show. Otherwise the
            // existing rows stay visible.
            messageResId = if (latest.rows.isEmpty()) R.string.sports_center_error else null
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
