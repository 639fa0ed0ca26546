package app.sports

import app.callbacks.TvMyWaveItem
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

/**
 * The follows panel's load (SportsLoadCoroutine, transferTitle 0): the channels that show one
 * [broadcast] of [event], looked up in the playlists of profile [profileId] (see
 * EventGuideRepository.matchBroadcast). Any failure other than cancellation yields an empty list,
 * so the panel shows "no channel" instead of failing the request.
 */
class EpgSuspendLambda(
    private val viewModel: SportsCenterViewModel,
    private val profileId: Long,
    private val playlistId: Long,
    private val event: SportsEventUi,
    private val broadcast: SportsBroadcast,
    private val settings: SportsCenterSettings,
    // The completion a compiled suspend lambda takes; callers pass null.
    private val completion: Continuation<*>?,
) : suspend (CoroutineScope) -> List<TvMyWaveItem> {
    override suspend fun invoke(scope: CoroutineScope): List<TvMyWaveItem> =
        try {
            viewModel.repository.matchBroadcast(event, broadcast, settings, profileId, playlistId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
}
