/*
 * Loads one request's channels and programs, then applies them to the fragment's program guide,
 * channel list and grid. On IO it may first run a recording step, depending on the fragment's
 * access status and the cache. Then it loads channels and programs, checking for cancellation
 * after each load. Results are applied only while requestId still equals fragment.groupNames and
 * the filter is still active. The local flags giveUp and retry record the outcome, and the finally
 * block acts on them for the current request only.
 */
package app.epg3

import android.content.Context
import androidx.lifecycle.Lifecycle
import app.core.AppInitializer
import com.albevo.wave_iptv.EpgFragment
import app.recording.RecordingActionCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

class EpgLoader(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val filter: ManualEpgAssignmentReturnState,
    private val position: Int,
    private val requestId: Long,
    private val context: Context,
    private val filterSet: Set<Any?>,
    private val entries: ArrayList<Any?>,
    private val items: List<Any?>,
    private val searchText: String,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Outcome for the current request, applied once the load ends
        var giveUp = false
        var retry = false
        try {
            val rawStatus = fragment.accessStatus
            val cacheReady = rawStatus != null && !EpgCache.isSnapshotValid(rawStatus)
            if (!cacheReady) {
                withContext(
                    Dispatchers.IO,
                    RecordingActionCoroutine(
                        startTime,
                        filterSet,
                        entries,
                        items
                    )
                )
            }
            val channelResult = withContext(
                Dispatchers.IO,
                ChannelLoadLambda(items, entries, fragment, filter, startTime, context, searchText)
            ) as Pair<List<SimpleChannel>, List<*>>
            var (channels, json) = channelResult
            // ensureActive throws CancellationException if the scope was cancelled, sending
            // control to the cancellation handler before any later work runs.
            coroutineScope.coroutineContext.ensureActive()

            val usageSnapshot = EpgCache.getUsageSnapshot(startTime)
            val programs = EpgFragment.loadPrograms(
                fragment,
                startTime,
                endTime,
                filter.date,
                channels,
                fragment.pageSize(),
                position,
                usageSnapshot
            ) as Map<String, List<*>>
            // After this point, if a newer request has changed groupNames, the early return leaves
            // both flags false, so the finally block does nothing for this stale job.
            coroutineScope.coroutineContext.ensureActive()

            // stale job guard (same requestId check)
            if (requestId != fragment.groupNames) return

            if (!fragment.isFilterActive(filter)) {
                // When the filter is no longer active, giveUp is set only if the view is resumed,
                // and the finally block then calls onLoadFinished.
                giveUp = isViewResumed()
                return
            }

            // Map channels that have data; provide empty list for channels without EPG
            val complete = channels.associate { ch ->
                ch.channelId to (programs[ch.channelId] ?: emptyList<Any>())
            }
            // Guide channels with a freshly loaded match are swapped in by id, and loaded channels
            // absent from the guide are not added. For example, guide A,B,C with loaded B' gives
            // A,B',C.
            val chById = channels.associateBy { it.channelId }
            // Replace guide channels with the freshly loaded versions by channel id.
            val fullList = fragment.programGuide.channels.mapTo(ArrayList()) {
                val channel = it as SimpleChannel
                chById[channel.channelId] ?: channel
            }
            ChannelState.mergeDuplicates(json)
            fragment.programGuide.setChannels(fullList)
            fragment.programGuide.updatePrograms(complete, filter.date, AppInitializer.getBackend(context))
            (fragment.channelRecycler?.adapter as? ChannelListAdapterRef)?.refreshRows()
            (fragment.channelRecycler?.adapter as? ChannelListAdapterRef)?.updateLoadedChannels(complete.keys, null)
            val grid = fragment.gridAdapter
            if (grid != null) {
                grid.updateChannels(fullList)
                fragment.refreshGridChannels(complete.keys)
            }
            EpgFragment.onProgramsApplied(fragment, filter, complete.keys)
            fragment.refreshGuide()
            // A successful apply also sets giveUp, so the finally block calls onLoadFinished.
            giveUp = true
        } catch (e: CancellationException) {
            // The exception is always rethrown to keep cancellation cooperative. Retry is set here
            // without touching retryCount.
            if (requestId == fragment.groupNames && fragment.retryAllowed && isViewResumed()) {
                if (fragment.isFilterActive(filter)) {
                    retry = true
                } else {
                    giveUp = true
                }
            }
            throw e
        } catch (e: Exception) {
            if (requestId == fragment.groupNames && fragment.retryAllowed && isViewResumed()) {
                if (fragment.isFilterActive(filter)) {
                    // A retryCount of 0 or 1 allows a retry and increments it, so after two
                    // retries a third failure sets giveUp instead.
                    if (fragment.retryCount < 2) {
                        fragment.retryCount++
                        retry = true
                    } else {
                        giveUp = true
                    }
                } else {
                    giveUp = true
                }
            }
        } finally {
            // This runs on success, failure and cancellation. Only the job whose requestId still
            // matches clears pendingRequest and acts on the flags.
            val isCurrentJob = requestId == fragment.groupNames
            if (isCurrentJob) {
                fragment.pendingRequest = null
                if (giveUp) {
                    fragment.onLoadFinished(filter)
                } else if (retry) {
                    // The retry is posted to the view's message queue, so it runs after this
                    // coroutine has unwound. If there is no view, no retry is scheduled.
                    fragment.getView()?.post(GuideRefreshRunnable(fragment, 1))
                }
            }
        }
    }

    /**
     * This returns false when there is no view lifecycle owner, and true only when its state is at
     * least RESUMED.
     */
    private fun isViewResumed(): Boolean {
        val state = fragment.viewLifecycleOwnerLiveData.value?.lifecycle?.currentState
        return state != null && state.isAtLeast(Lifecycle.State.RESUMED)
    }
}
