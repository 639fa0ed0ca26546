package app.sports

import sportsdata.SportsTab
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import java.time.LocalDate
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

    // The follows tab loads its follows, or its follow search (loadFollowsState); follows have no
    // cache key (buildCacheKey), so nothing is cached. The event tabs load the selected day's
    // window from the sports server (fetchSportsWindow) and publish it through
    // UpdateSportsStateLambda, which caches it under the request's key. The recovered body of this
    // load, written for another version of the state, stands in SportsLoadLambda2UnbuiltKinds.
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
        val rows = withContext(Dispatchers.IO) { fetchSportsWindow(settings, viewModel) }
        UpdateSportsStateLambda(viewModel, requestId, query, settings, rows, loadedAny, startDate).invoke()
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

/**
 * The events of [settings]' selected day window (DateSelection.dates, the UTC days the local day
 * spans): each day from the day filter, or from the plain TV list when the filter gives none (as
 * ScheduleLoader.fetchFilteredBySport), kept to the selected sport on the by-sport tab, merged
 * and turned into rows. A failed day throws, which ends the load with the error message.
 */
internal suspend fun fetchSportsWindow(settings: SportsUiState, viewModel: SportsCenterViewModel): ArrayList<EventRow> {
    val repository = viewModel.repository
    val client = repository.sportsDbClient
    val sport = if (settings.mode == SportsTab.BY_SPORT) settings.selectedSport?.key else null
    val loaded = ArrayList<SportsEvent>()
    for (day in DateSelection(settings.selectedDate).dates) {
        var events = EventsLoader(client, day as LocalDate, 0).load()
        if (events.isEmpty()) {
            events = EventsLoader(client, day, 1).load()
        }
        events.filterNotNull().filterTo(loaded) {
            sport == null || SportsMatcher.canonicalSport(it.sport) == SportsMatcher.canonicalSport(sport)
        }
    }
    return EventGuideRepository.mergeDuplicates(loaded).mapTo(ArrayList()) { EventRow(repository.toDisplayEvent(it)) }
}

fun markFirstResults(viewModel: SportsCenterViewModel, loadedAny: Ref.BooleanRef) {
    val state = viewModel.stateLiveData.value as SportsUiState?
    val size = state?.rows?.size ?: 0
    if (!loadedAny.element && size > 0) {
        loadedAny.element = true
    }
}
