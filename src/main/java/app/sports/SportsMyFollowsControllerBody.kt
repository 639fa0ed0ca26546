package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The follow change of a search row in My Follows (SportsFragmentCallback case 2, [kind] 1): a
 * result that is not followed yet is followed, a followed one is unfollowed (SportsFollowUpdate).
 * A follow refused because the profile already has five posts a SportsActionMessage on
 * followsLiveData, which the fragment shows as the limit toast (case 9). The list is then
 * refreshed, so the rows show the new follow state. Kind 3 (case 4, the adapter's onMoreClick,
 * which no row invokes) has no body here.
 */
class SportsMyFollowsControllerBody(
    private val viewModel: SportsCenterViewModel,
    private val userId: Long,
    private val result: SportsSearchResult,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        check(kind == 1) { "SportsMyFollowsControllerBody kind $kind" }
        val update = SportsFollowUpdate(viewModel.repository, userId, result)
        val followed = withContext(Dispatchers.IO) {
            if (result.alreadyFollowed) {
                update.unfollow()
                true
            } else {
                update.follow()
            }
        }
        if (!followed) {
            viewModel.followsLiveData.value = SportsActionMessage(System.nanoTime())
        }
        viewModel.refreshEvents()
    }
}
