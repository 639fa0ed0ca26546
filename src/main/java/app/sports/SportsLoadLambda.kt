package app.sports

import androidx.lifecycle.q0_2
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import hf.g0_2
import qf.d_2

internal class SportsLoadLambda(
    val viewModel: SportsCenterViewModel,
    val state: SportsCenterSettings,
    val kind: Int
) {
    suspend fun invokeSuspend(): Any? {
        // The repository is read from viewModel on each call, not at construction.
        val repository = viewModel.repository
        return g0_2.p(d_2.b, q0_2(state, repository, null, 5))
    }
}
