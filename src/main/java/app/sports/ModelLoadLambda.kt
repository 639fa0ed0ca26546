/*
 * Runs a SuspendTask built from the sport id, view model and given bundle on the main dispatcher,
 * suspending the caller until it completes.
 */
package app.sports

import app.callbacks.SuspendTask
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ModelLoadLambda(
    private val sportId: Int,
    private val viewModel: SportsCenterViewModel
) {

    suspend operator fun invoke(data: SportsUiBundle) {
        withContext(Dispatchers.Main.immediate, SuspendTask(sportId, viewModel, data))
    }
}
