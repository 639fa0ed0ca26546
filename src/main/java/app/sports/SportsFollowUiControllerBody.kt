package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import coroutines.CoroutineLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The "remove follow" action of a follow row in My Follows (SportsFragmentCallback case 3,
 * [kind] 1): every follow of the profile that matches [follow] is deleted (StatefulSuspendLambda
 * variant 0), then the list is refreshed without it.
 */
class SportsFollowUiControllerBody(
    private val viewModel: SportsCenterViewModel,
    private val userId: Long,
    private val follow: SportsFollowUi,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        check(kind == 1) { "SportsFollowUiControllerBody kind $kind" }
        CoroutineLauncher.withContext(Dispatchers.IO, StatefulSuspendLambda(viewModel.repository, userId, follow, null, 0))
        viewModel.refreshEvents()
    }
}
