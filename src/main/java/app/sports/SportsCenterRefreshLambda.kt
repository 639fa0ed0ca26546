package app.sports

import app.support.AppUtils
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Publishes the given settings with the user's current selections and the sports they show, then
 * refreshes the events.
 */
internal class SportsCenterRefreshLambda(
    val viewModel: SportsCenterViewModel,
    val dateRange: SportsCenterSettings,
    val initialState: SportsUiState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The recovered body loads through another version's SportsCenterViewModel and is set
        // apart in SportsCenterRefreshLambdaUnbuiltKinds. This one keeps the sports the saved
        // settings show, with the user's current mode, sport and queries, as applyFilter's other
        // path does, then starts the events fetch for the new providers.
        val stateData = viewModel.stateLiveData
        val currentState = stateData.value ?: initialState
        val sports = AppUtils.filterByCategories(currentState.allSports, dateRange) as List<NamedItem>
        val currentSport = currentState.selectedSport
        // The current sport is kept while the filtered list still holds it; otherwise the
        // settings' default sport is picked from that list.
        val sport = if (currentSport != null) {
            sports.firstOrNull { it.key == currentSport.key } ?: AppUtils.findCategory(sports, dateRange)
        } else {
            AppUtils.findCategory(sports, dateRange)
        }
        stateData.value = currentState.copy(
            sports = sports,
            selectedSport = sport,
            settings = viewModel.withSavedPreferences(dateRange)
        )
        // filterJob is cleared only if it is this coroutine's job, so a newer job set
        // meanwhile is kept.
        if (viewModel.filterJob === scope.coroutineContext[Job]) {
            viewModel.filterJob = null
        }
        viewModel.refreshEvents()
    }
}
