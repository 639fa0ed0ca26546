/*
 * Preloads programme data for a chunk of channels over a day window and refreshes the visible
 * items, rethrowing cancellation and ignoring other errors.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.Job
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

internal suspend fun ChannelProgramBinder.runServiceTask(channels: ArrayList<ChaineTVEntity>, daysBefore: Int, daysAfter: Long) {
    val snapshot = coroutineContext[Job]
    try {
        ChannelCacheHelper.preloadChunk(appContext, channels, daysBefore, daysAfter)
        if (visible) refreshVisibleItems()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Other failures are ignored.
    }
    finally {
        // Only the job still stored in refreshJob clears it, so a newer job is kept, and a pending
        // tick is then replayed.
        if (refreshJob === snapshot) {
            refreshJob = null
            if (tickPending) {
                tickPending = false
                postRefresh()
            }
        }
    }
}
