/*
 * Loads channel data for one page or batch by handing LoadGroupsBlock to withContext on
 * Dispatchers.IO and suspending the caller until it finishes. The block gets the channel map, the
 * context, the time bounds, the date, the page index, batchStart and a DispatchingFunction0
 * callback built around viewModel.
 */
package app.epg3

import android.content.Context
import android.os.SystemClock
import app.callbacks.DispatchingFunction0
import app.callbacks2.LoadGroupsBlock
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

object EpgRefreshWorker {
    suspend fun refresh(
        context: Context,
        startTimeMs: Long,
        endTimeMs: Long,
        channels: LocalDate,
        pageIndex: Int,
        channelMap: Map<*, *>,
        batchStart: Int,
        batchEnd: Int,
        viewModel: CacheWriteToken
    ) {
        SystemClock.elapsedRealtime()
        val tempDbDir = EpgSnapshotCache.fallbackProvider
        val callback = DispatchingFunction0(viewModel, 11)

        // The block's result is cast to Boolean, so any other result type throws
        // ClassCastException here.
        val loaded = withContext(
            Dispatchers.IO,
            LoadGroupsBlock(channelMap, callback, context, startTimeMs, endTimeMs, channels, pageIndex, batchStart, null)
        ) as Boolean

        channelMap.size
        SystemClock.elapsedRealtime()
        Objects.toString(channels)
    }

}
