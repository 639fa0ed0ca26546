package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stores the follow state off the main thread, then refreshes the view model. */
suspend fun refreshSports(
    viewModel: SportsCenterViewModel,
    eventId: Long,
    follow: SportsFollowUi,
) {
    withContext(Dispatchers.IO) {
        viewModel.repository.updateFollow(eventId, follow)
    }
    // This runs only after the write completes and back on the caller's context, so the refresh
    // sees the new follow state.
    viewModel.refreshEvents()
}
