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

    try {
        val result: SportsUiState = withContext(Dispatchers.IO) {
            fetchSportsWindow(settings, viewModel, endDate, eventTypeFilter, query, requestId, loadedAny, startDate)
        }

        // A newer request has replaced this one
        if (viewModel.refreshToken != requestId) {
            return
        }

        // Only query results are cached. A plain window load is not.
        if (query != null) {
            SportsCenterViewModel.cacheResult(query, settings.settings, result.rows, result.messageResId, true)
        }

        // Selection, rows and focus are taken from the live state rather than the start snapshot,
        // so user changes made during the load survive.
        val current = settingsLiveData.value as SportsUiState? ?: settings
        viewModel.updateEvents(
            result.copy(
                isLoading = false,
                selectedSport = current.selectedSport,
                settings = current.settings,
                eventSearchQuery = current.eventSearchQuery
            ),
            result.rows,
            false
        )
        markFirstResults(viewModel, loadedAny)
    } catch (e: CancellationException) {
        return
    } catch (e: Exception) {
        // A failure from a superseded request is ignored.
        if (viewModel.refreshToken != requestId) {
            return
        }
        val latest = settingsLiveData.value as SportsUiState? ?: settings
        settingsLiveData.setValue(
            latest.copy(
                isRefreshing = false,
                isLoading = false,
                settings = viewModel.withSavedPreferences(latest.settings),
                messageResId = if (latest.rows.isEmpty()) {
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

/**
 * The state that [settings]' load gives: the follows tab loads its follows, or its follow search
 * (loadFollowsState, for [userId]); the event tabs load the selected day's window (DateSelection.dates,
 * the UTC days the local day spans): each day from the day filter, or from the plain TV list when the
 * filter gives none (as ScheduleLoader.fetchFilteredBySport), kept to the selected sport on the
 * by-sport tab, merged, kept to the window and marked where [userId]'s follows hold them
 * (filterAndSortEvents; the follows are kept per user, so [profileId], the active playlist, doesn't
 * change the window). While days remain, the events so far are published (MapChannelsLambda,
 * cached as incomplete under [query]). A failed day throws, which ends the load with the error message.
 */
internal suspend fun fetchSportsWindow(
    settings: SportsUiState,
    viewModel: SportsCenterViewModel,
    userId: Long,
    profileId: Long,
    query: String?,
    requestId: Long,
    loadedAny: Ref.BooleanRef,
    startedAt: Long
): SportsUiState {
    if (settings.mode == SportsTab.MY_FOLLOWS) {
        return viewModel.loadFollowsState(userId, settings).copy(isRefreshing = false)
    }
    val repository = viewModel.repository
    val client = repository.sportsDbClient
    val sport = if (settings.mode == SportsTab.BY_SPORT) settings.selectedSport?.key else null
    val window = DateSelection(settings.selectedDate)
    val days = window.dates
    val loaded = ArrayList<SportsEvent>()
    var events: List<SportsEventUi> = emptyList()
    for ((index, day) in days.withIndex()) {
        var dayEvents = EventsLoader(client, day as LocalDate, 0).load()
        if (dayEvents.isEmpty()) {
            dayEvents = EventsLoader(client, day, 1).load()
        }
        dayEvents.filterNotNull().filterTo(loaded) {
            sport == null || SportsMatcher.canonicalSport(it.sport) == SportsMatcher.canonicalSport(sport)
        }
        events = repository.filterAndSortEvents(userId, window, settings.settings, EventGuideRepository.mergeDuplicates(loaded))
        if (index < days.size - 1 && events.isNotEmpty()) {
            MapChannelsLambda(viewModel, settings, query, requestId, loadedAny, startedAt).invoke(events)
        }
    }
    return settings.copy(
        isLoading = false,
        isRefreshing = false,
        rows = events.map { EventRow(it) },
        messageResId = when {
            events.isNotEmpty() -> null
            sport != null -> R.string.sports_center_empty_sport_programs
            else -> R.string.sports_center_empty_programs
        }
    )
}

fun markFirstResults(viewModel: SportsCenterViewModel, loadedAny: Ref.BooleanRef) {
    val state = viewModel.stateLiveData.value as SportsUiState?
    val size = state?.rows?.size ?: 0
    if (!loadedAny.element && size > 0) {
        loadedAny.element = true
    }
}
