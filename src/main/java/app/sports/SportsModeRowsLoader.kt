package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import sportsdata.SportsTab

/**
 * Loads the rows for the mode of [requestedState], then hands the resulting
 * state, its rows and the query to `reconcileSnapshotCache`.
 */
internal suspend fun SportsCenterViewModel.loadModeRows(
    requestedState: SportsUiState,
    dayStartUtc: Long,
    dayEndUtc: Long,
    query: String?,
    loadedAtUtc: Long,
    partialPublished: Ref.BooleanRef,
    loadToken: Long,
): SportsUiState {
    return when (requestedState.mode) {
        SportsTab.MY_FOLLOWS -> {
            // Partial results are published before this returns, sharing loadToken and the
            // partialPublished flag with the final state.
            val (mergedEvents, visibleEvents) = repository.loadFollowedEvents(
                dayStartUtc,
                requestedState.selectedDate,
                dayEndUtc,
                requestedState.settings
            ) { partialEvents ->
                publishPartialEvents(requestedState, partialEvents, query, loadedAtUtc, partialPublished, loadToken)
            }
            requestedState.copy(
                isLoading = false,
                rows = visibleEvents.map { EventRow(it) },
                messageResId = when {
                    // Checked first: both lists empty means nothing followed exists for the day;
                    // the next branch means followed events exist but none are visible.
                    visibleEvents.isEmpty() && mergedEvents.isEmpty() -> R.string.sports_center_empty_follows
                    visibleEvents.isEmpty() -> R.string.sports_center_empty_programs
                    else -> null
                }
            )
        }

        SportsTab.BY_SPORT -> {
            // Partial rows go through the same publishPartialEvents path as MY_FOLLOWS.
            val events = repository.loadSportEvents(
                requestedState.selectedDate,
                requestedState.selectedSport,
                requestedState.settings,
                dayStartUtc
            ) { partialEvents ->
                publishPartialEvents(requestedState, partialEvents, query, loadedAtUtc, partialPublished, loadToken)
            }
            requestedState.copy(
                isLoading = false,
                rows = events.map { EventRow(it) },
                messageResId = if (events.isEmpty()) R.string.sports_center_empty_sport_programs else null
            )
        }

        SportsTab.FOR_ME -> {
            loadEvents(dayStartUtc, requestedState)
        }
    }.also {
        // Runs after every mode, including FOR_ME, with the final rows; a null query is passed
        // as an empty string.
        reconcileSnapshotCache(
            requestedState = it,
            results = it.rows,
            query = query ?: ""
        )
    }
}
