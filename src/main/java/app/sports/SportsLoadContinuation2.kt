package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

/**
 * Loads the rows for the mode of [requestedState], then hands the resulting
 * state, its rows and the query to `reconcileSnapshotCache`.
 */
internal suspend fun SportsCenterViewModel.sportsLoadContinuation2(
    requestedState: SportsUiState,
    dayStartUtc: Long,
    dayEndUtc: Long,
    query: String?,
    loadedAtUtc: Long,
    partialPublished: Ref.BooleanRef,
    loadToken: Long,
): SportsUiState {
    return when (requestedState.mode) {
        SportsMode.FAVORITES -> {
            // Partial results are published before this returns, sharing loadToken and the
            // partialPublished flag with the final state.
            val (mergedEvents, visibleEvents) = repository.loadFollowedEvents(
                dayStartUtc,
                requestedState.selectedDay,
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

        SportsMode.SPORTS -> {
            // Partial rows go through the same publishPartialEvents path as FAVORITES.
            val events = repository.loadSportEvents(
                requestedState.selectedDay,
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

        SportsMode.PROGRAMS -> {
            loadEvents(dayStartUtc, requestedState)
        }
    }.also {
        // Runs after every mode, including PROGRAMS, with the final rows; a null query is passed
        // as an empty string.
        reconcileSnapshotCache(
            requestedState = it,
            results = it.rows,
            query = query ?: ""
        )
    }
}
