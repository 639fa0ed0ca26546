/*
 * One suspend function type runs many unrelated jobs, picked by kind. Each branch casts receiver
 * to the type it expects, so a mismatched receiver fails with ClassCastException. Kinds 0 to 8
 * have their own branches. Return values differ: several branches return Unit, kind 5 returns
 * true, and kinds 2, 4, 6 and 7 pass on whatever their call returns.
 */
package app.timeshift

import androidx.work.CoroutineWorker
import androidx.work.CoroutineWorkerAccess
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.epg3.RecyclerScrollTracker
import app.update.UpdateManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

// Coroutine body whose task is chosen by [kind] and run against [receiver].
class TaskSuspendLambda (
    val receiver: Any?,
    val kind: Int,
) : suspend (Any?) -> Any? {

    override suspend fun invoke(scope: Any?): Any? = when (kind) {
        0 -> {
            HlsTimeshiftCache.runPollLoop(receiver as LiveStreamCache)
            Unit
        }
        1 -> {
            // Waits 350 ms, then clears refreshJob before calling refreshEvents.
            delay(350)
            (receiver as SportsCenterViewModel).apply {
                refreshJob = null
                refreshEvents()
            }
            Unit
        }
        2 -> @Suppress("UNCHECKED_CAST") (receiver as suspend () -> Any?).invoke()
        3 -> {
            val activity = receiver as CustomGroupManagementActivity
            if (activity.sessionManager.getActivePlaylistId() != -1L) {
                activity.loadSelectedKeys(activity.selectedGroupId)
            } else {
                activity.selectedKeys = emptySet()
                activity.refreshSelectionBar()
            }
            Unit
        }
        // Collects the flow to completion and discards every value, so this suspends until the
        // flow finishes or fails.
        4 -> (receiver as Flow<*>).collect()
        5 -> {
            (receiver as Job).join()
            // join returns once the job finishes, whether it completed or was cancelled, so true
            // is returned in both cases.
            true
        }
        6 -> (receiver as RecyclerScrollTracker).run {
            // paused and the scheduler are checked after the 200 ms wait, since either can change
            // while suspended.
            delay(200)
            if (!paused && scheduler.invoke() as Boolean) RecyclerScrollTracker.dispatchIdle(this@run)
        }
        7 -> (receiver as TvRecordingEditorActivity).loadEditorState()
        8 -> {
            (receiver as UpdateManager).syncServiceState()
            Unit
        }
        else -> {
            // Any kind outside 0 to 8 lands here and treats receiver as a CoroutineWorker.
            val worker = receiver as CoroutineWorker
            val future = CoroutineWorkerAccess.future(worker)
            // Catching Throwable routes every failure, cancellation included, into the worker's
            // future instead of rethrowing, and the lambda returns Unit either way.
            try {
                future.set(worker.doWork())
            } catch (e: Throwable) {
                future.setException(e)
            }
            Unit
        }
    }
}
