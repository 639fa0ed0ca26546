/*
 * Reads the view model's repository and runs SharedSuspendLambda with the settings and that
 * repository on the IO dispatcher, suspending until it finishes and returning its result.
 */
package app.sports

import androidx.lifecycle.SharedSuspendLambda
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel

internal class SportsLoadLambda(
    val viewModel: SportsCenterViewModel,
    val state: SportsCenterSettings,
    val kind: Int
) {
    suspend fun invokeSuspend(): Any? {
        val repository = viewModel.repository
        return coroutines.CoroutineLauncher.withContext(kotlinx.coroutines.Dispatchers.IO, SharedSuspendLambda(state, repository, null, 5))
    }
}
