/*
 * Wraps each sports event in an EventRow, hands the rows and query to getOrCreateEventSource, then
 * applies the refresh on the main thread.
 */
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

private suspend fun SportsCenterViewModel.refreshSportsChannels(
    context: SportsUiState,
    query: String?,
    cutoff: Long,
    isBackground: Ref.BooleanRef,
    requestTime: Long,
    channels: List<SportsEventUi>,
) {
    val eventChannels = channels.map { EventRow(it) }
    getOrCreateEventSource(context, eventChannels, query ?: "")
    // Main.immediate runs the block without a re-dispatch when already on the main thread.
    withContext(
        Dispatchers.Main.immediate
    ) {
        applyChannelRefresh(cutoff, query, context, eventChannels, isBackground, requestTime)
    }
}
