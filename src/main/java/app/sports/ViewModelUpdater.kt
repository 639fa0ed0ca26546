/*
 * Applies a finished events load to the view model only while its request id still equals the
 * refresh token, so a superseded load is dropped.
 */
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlin.jvm.internal.Ref

internal class ViewModelUpdater(
    private val viewModel: SportsCenterViewModel,
    private val requestId: Long,
    private val sportName: String?,
    private val state: SportsUiState,
    private val items: ArrayList<SportsEvent?>,
    private val changed: Ref.BooleanRef,
    private val stamp: Long
) {
    fun update() {
        if (viewModel.refreshToken == requestId) {
            val eventsMessage = items as List<SportsEvent?>
            val announcementItems = state
            if (sportName != null) {
                // Results are cached under the sport name only when one was given.
                SportsCenterViewModel.cacheResult(sportName, announcementItems.settings, items, null, false)
            }
            // The live state is preferred over the captured one, and in both cases it is marked
            // loaded with loading, error and notice cleared.
            val currentState = viewModel.stateLiveData.value ?: announcementItems
            viewModel.updateEvents(
                currentState.copy(loaded = true, loading = false, error = null, notice = null),
                eventsMessage,
                false
            )
            markFirstResults(viewModel, changed)
        }
    }
}
