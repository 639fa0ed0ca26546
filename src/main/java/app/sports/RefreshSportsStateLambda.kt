/*
 * Refreshes the sports screen state by marking it as loading, loading events on the IO dispatcher,
 * then publishing the fresh state with the user's current choices laid over it. Tab, selected
 * items, key, label and date are taken from the state as it stands after the load, and the league
 * is matched by name. It then releases the view model's refreshJob if it still belongs to this
 * coroutine and calls refreshEvents. A cancellation ends the refresh without rethrowing.
 */
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

suspend fun RefreshSportsStateLambda(viewModel: SportsCenterViewModel, scope: CoroutineScope) {
    val stateLiveData = viewModel.stateLiveData
    val state = stateLiveData.value ?: SportsUiState(false, 65535)
    stateLiveData.setValue(state.copy(isLoading = true))
    try {
        val fresh = withContext(Dispatchers.IO) { CacheStore.loadEvents(viewModel, state) }
        // The state is read again because the user may have changed their selection while the load
        // ran; if it is null, the fresh state's own choices are used.
        val current = stateLiveData.value ?: fresh
        val tab = current.tab
        val selectedItems = current.selectedItems
        val selectedKey = current.selectedKey
        val selectedLabel = current.selectedLabel
        val selectedDate: LocalDate = current.selectedDate
        val selectedLeague = current.selectedLeague
        // Keep the chosen league if the fresh list still has one of the same name
        val league = if (selectedLeague != null) {
            fresh.leagues.firstOrNull { it.name == selectedLeague.name } ?: fresh.selectedLeague
        } else {
            fresh.selectedLeague
        }
        stateLiveData.setValue(
            fresh.copy(
                tab = tab,
                selectedLeague = league,
                selectedDate = selectedDate,
                events = viewModel.filterEvents(fresh.events),
                selectedItems = selectedItems,
                selectedKey = selectedKey,
                selectedLabel = selectedLabel,
            )
        )
        // The job is cleared only when it is this coroutine's job, so a newer refresh that has
        // replaced refreshJob keeps its reference.
        if (viewModel.refreshJob === scope.coroutineContext[Job]) {
            viewModel.refreshJob = null
        }
        viewModel.refreshEvents()
    } catch (e: CancellationException) {
        // A cancelled refresh ends quietly
    }
}
