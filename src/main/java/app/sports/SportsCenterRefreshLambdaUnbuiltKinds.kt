// Members of SportsCenterRefreshLambda whose recovered bodies cannot compile here (they read members another version of SportsCenterViewModel has); set apart as they are, out of the build.
// SportsCenterViewModel.applyFilter launches SportsCenterRefreshLambda only when the event providers or the SportsDB key change, and no path of this tree changes them: SportsPreferences.load answers DEFAULT_PROVIDERS and "", TvMyWaveSportsFragment.sanitizeSettings and applyFilterSelection put DEFAULT_PROVIDERS back and pass the key through, and no copy or constructor sets another key (the default-sport pick, GuideActionLambda kind 1, copies the sport's name into defaultSportName). So the launch never runs. Its recovered body also loads through SportsCenterViewModel.Companion.load(preferences, cache, events, session, ...), a first load of the sports list and local playlists (with the view model's cache, eventsRepository and sessionRepository) that this tree's view model has under no name (its loadSports, run by the tab's first load, fills allSports, sports and localPlaylists, the latter with SportsFeedLoader.loadLocalPlaylists): nothing writes sportsCache's BootstrapCacheEntry, whose playlists are GroupEntity rows; so it stays here; the invoke that stays publishes the saved settings with the view model's own members.
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Loads sports data with the given settings and initialState's mode, sport and queries, then
 * publishes it with the user's current selections.
 */
internal class SportsCenterRefreshLambdaUnbuiltKinds(
    val viewModel: SportsCenterViewModel,
    val dateRange: SportsCenterSettings,
    val initialState: SportsUiState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val stateData = viewModel.stateLiveData

        try {
            // The load runs on IO. The stateData writes after it run back in the caller's context,
            // which LiveData's setValue requires to be the main thread.
            val state = withContext(Dispatchers.IO) {
                SportsCenterViewModel.Companion.load(
                    preferences = viewModel.preferences,
                    cache = viewModel.cache,
                    events = viewModel.eventsRepository,
                    session = viewModel.sessionRepository,
                    cancellable = true,
                    notifyChange = null,
                    progress = null,
                    settings = dateRange,
                    mode = initialState.mode,
                    selectedSport = initialState.selectedSport,
                    searchQuery = initialState.searchQuery,
                    eventSearchQuery = initialState.eventSearchQuery
                )
            }

            // Keep the mode, sport and queries the user has now over the loaded ones
            val currentState = stateData.value ?: state
            val currentSport = currentState.selectedSport
            // The current sport is looked up again by name in the loaded list, falling back to the
            // loaded selection when that name is gone.
            val animation = if (currentSport != null) {
                state.sports.firstOrNull { it.name == currentSport.name } ?: state.selectedSport
            } else {
                state.selectedSport
            }

            val newState = state.copy(
                mode = currentState.mode,
                selectedSport = animation,
                settings = viewModel.withSavedPreferences(state.settings),
                searchQuery = currentState.searchQuery,
                eventSearchQuery = currentState.eventSearchQuery
            )

            stateData.value = newState
            // filterJob is cleared only if it is this coroutine's job, so a newer job set
            // meanwhile is kept.
            if (viewModel.filterJob === scope.coroutineContext[Job]) {
                viewModel.filterJob = null
            }
            viewModel.refreshEvents()
        } catch (e: CancellationException) {
            return
        } catch (_: Exception) {
            stateData.value = initialState.copy(
                isLoading = false,
                settings = viewModel.withSavedPreferences(dateRange),
                rows = emptyList(),
                errorMessage = null,
                messageResId = R.string.sports_center_error
            )
        }
    }
}
