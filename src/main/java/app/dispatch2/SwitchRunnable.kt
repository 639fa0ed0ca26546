/*
 * Runs one small UI, background or data action chosen by an integer kind against an untyped target
 * object. Each kind casts the target to the type it expects, so a target of the wrong type makes
 * run throw ClassCastException. Unlisted kinds, such as 9, 18 or 20, fall to the final branch,
 * which treats the target as a DirectUrlFragment and focuses its URL input. Kind 6 starts a
 * constraint-tracked inner worker and registers a kind 7 instance on the outer future, so the
 * constraint-listening job is cancelled when that future completes.
 */
package app.dispatch2

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import work.ConstraintTrackingWorker
import com.airbnb.lottie.LottieDrawable
import app.anim.LoadResult
import com.airbnb.lottie.utils.Logger
import com.airbnb.lottie.utils.Utils
import app.callbacks.ScrollDispatcher
import app.callbacks2.ChildAttachListener
import app.callbacks2.DispatchRunnable
import androidx.work.impl.constraints.listen
import app.core.AppInitializer
import app.core.DatabaseLocks
import app.core.EpgTimezone
import app.core.StorageMaintenance
import app.epg3.ChannelHistoryManager
import app.epg3.ChannelProgramBinder
import app.epg3.runServiceTask
import androidx.work.impl.utils.SynchronousExecutor
import app.grid.RowGridOverlay
import app.groupmenu.GroupMenuCache
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.jalmevan.CloneEvent
import app.jalmevan.CloneManager
import app.sidesheet.ValidationResult
import wave.epg.EpgRoomDao
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.Instant
import app.ui2.BackupSelectionDialog
import app.ui2.DialogLayoutWaiter
import ui.DialogUtils
import app.ui2.WeakViewRef
import app.cache2.ChannelLoader
import androidx.work.impl.WorkManagerImpl
import androidx.work.ListenableWorker
import androidx.work.impl.constraints.WorkConstraintsTracker
import com.google.android.material.sidesheet.SideSheetAccess
import com.google.android.material.sidesheet.SideSheetBehavior
import com.albevo.wave_iptv.AutoScrollTextView
import com.albevo.wave_iptv.DirectUrlFragment
import com.albevo.wave_iptv.onboarding.slides.WelcomeSlideFragment
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity
import com.albevo.wave_iptv.jalmevan.JalmeVanViewModel
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment
import com.albevo.wave_iptv.ui.views.VodMetadataTitleRow
import com.albevo.wavetvplayer.R
import java.io.ByteArrayInputStream
import java.util.Objects
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

/**
 * Both fields are fixed at construction; kind alone selects the branch, and the same instance does
 * the same thing each time it runs.
 */
class SwitchRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                val ic = target as ImageView
                // Animates both scale axes back to 1 over 200 ms, undoing any earlier scaling of
                // the icon.
                ic.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
            }

            2 -> {
                val fragment = target as WelcomeSlideFragment
                // A detached fragment has no activity, so the lookup is skipped; a missing next
                // button is tolerated by the safe call.
                if (fragment.activity != null) {
                    val btn = fragment.activity!!.findViewById<View>(com.github.appintro.R.id.next)
                    btn?.requestFocus()
                }
            }

            3 -> {
                // The cast only checks the target; the work is on CloneManager's shared state. The
                // compareAndSet from 0 to 1 posts the cancelling event at most once while the
                // counter stays at 1, even if this runs repeatedly during one clone.
                target as JalmeVanViewModel
                if (CloneManager.running.get() &&
                    (CloneManager.tracker.target as AtomicInteger).compareAndSet(0, 1)
                ) {
                    CloneManager.state.postValue(
                        CloneEvent(
                            3,
                            R.string.clone_cancelling
                        )
                    )
                }
            }

            4 -> {
                val activity = target as JalmeVanActivity
                // Drops the activity's reference to its dialog.
                activity.dialog = null
            }

            5 -> {
                val ev = target as CloneEvent
                // Passes the event on to CloneManager.finish.
                CloneManager.finish(ev)
            }

            6 -> {
                val worker = target as ConstraintTrackingWorker
                // A future already cancelled returns before any worker is created.
                if (worker.s.isCancelled) {
                    return
                }
                // The worker class to delegate to comes from the input data; a null or empty name
                // makes the work fail at once.
                val workerClassName = worker.inputData.getString(
                    "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"
                )
                androidx.work.Logger.get()
                if (!workerClassName.isNullOrEmpty()) {
                    // The created inner worker is kept in worker.t so later steps and the
                    // completion listener can reach it.
                    worker.t = worker.e.workerFactory.createWorkerWithDefaultFallback(worker.applicationContext, workerClassName, worker.e)
                    // When the factory returns null, the work fails and nothing is tracked.
                    if (worker.t == null) {
                        val log = androidx.work.Logger.get()
                        worker.s.set(ListenableWorker.Result.failure())
                    } else {
                        val manager = WorkManagerImpl.getInstance(worker.applicationContext)
                        val workSpecDao = manager.workDatabase.workSpecDao()
                        // The WorkSpec is looked up by this worker's id; without it, no
                        // constraints can be tracked and the work fails.
                        val workSpec =
                            workSpecDao.getWorkSpec(worker.id.toString())
                        if (workSpec == null) {
                            val log = androidx.work.Logger.get()
                            worker.s.set(ListenableWorker.Result.failure())
                        } else {
                            val trackers = WorkConstraintsTracker(Objects.requireNonNull(manager.trackers))
                            val dispatcher = manager.workTaskExecutor.taskCoroutineDispatcher
                            // The returned job listens for constraint changes with this worker as
                            // the callback.
                            val wce = trackers.listen(
                                workSpec,
                                dispatcher, worker
                            )
                            // A SynchronousExecutor runs the kind 7 cancel on whichever thread
                            // completes the outer future, whether it succeeds, fails or is
                            // cancelled.
                            worker.s.addListener(
                                SwitchRunnable(wce, 7),
                                SynchronousExecutor()
                            )
                            // When the constraints are not met, the inner worker is never started
                            // and the result is set to retry.
                            if (trackers.areAllConstraintsMet(workSpec)) {
                                val log = androidx.work.Logger.get()
                                try {
                                    // The inner worker's future is handled by a kind 12
                                    // DispatchRunnable on the background executor once it
                                    // finishes.
                                    val innerFuture = worker.t!!.startWork()
                                    innerFuture.addListener(
                                        DispatchRunnable(worker, innerFuture, 12),
                                        worker.backgroundExecutor
                                    )
                                } catch (ignored: Throwable) {
                                    val log2 = androidx.work.Logger.get()
                                    // If startWork throws, the worker.n flag, read under the
                                    // worker.f lock, decides between retry and failure.
                                    synchronized(worker.f) {
                                        if (worker.n) {
                                            worker.s.set(ListenableWorker.Result.retry())
                                        } else {
                                            worker.s.set(ListenableWorker.Result.failure())
                                        }
                                    }
                                }
                            } else {
                                val log = androidx.work.Logger.get()
                                worker.s.set(ListenableWorker.Result.retry())
                            }
                        }
                    }
                } else {
                    val log = androidx.work.Logger.get()
                    worker.s.set(ListenableWorker.Result.failure())
                }
            }

            // Cancels the job without a cause.
            7 -> (target as Job).cancel(null)

            // Closes the stream through Lottie's Utils.closeQuietly.
            8 -> Utils.closeQuietly(target as ByteArrayInputStream)

            10 -> {
                val loadResult = target as LoadResult
                val successResult = loadResult.result
                // With no result yet, nothing is delivered; a null value means the load failed, so
                // the exception goes to the failure listeners.
                if (successResult != null) {
                    val simpleCacheAnimatable = successResult.value
                    val simpleBadFuture = successResult.exception
                    if (simpleCacheAnimatable == null) {
                        synchronized(loadResult) {
                            // Listeners are copied while the lock is held, so a callback that
                            // changes the listener set does not disturb the loop.
                            val arrayList = ArrayList(loadResult.failureListeners)
                            if (arrayList.isEmpty()) {
                                Logger.warning("Lottie encountered an error but no failure listener was added:")
                                // With no failure listener, the error is only logged and run ends.
                                return
                            }
                            for (currentListener in arrayList) {
                                currentListener.onResult(
                                    simpleBadFuture
                                )
                            }
                        }
                    } else {
                        synchronized(loadResult) {
                            val arrayList2 = ArrayList(loadResult.successListeners)
                            for (currentListener2 in arrayList2) {
                                currentListener2.onResult(
                                    simpleCacheAnimatable
                                )
                            }
                        }
                    }
                }
            }

            11 -> {
                // The weak reference may be cleared; focus is requested only when
                // DialogUtils.isFocusableAndVisible accepts the view it returns.
                val view = (target as WeakViewRef).viewRef.get() as View?
                if (DialogUtils.isFocusableAndVisible(view)) {
                    view!!.requestFocus()
                }
            }

            12 -> {
                val waiter = target as DialogLayoutWaiter
                val dialog = waiter.dialogRef.get() as android.app.Dialog?
                val root =
                    waiter.viewRef.get() as View?
                if (!waiter.dismissed && dialog != null && dialog.isShowing && root != null) {
                    root.invalidate()
                }
            }

            13 -> {
                val frag2 = target as EpgSourceQrDialogFragment
                // On timeout, pending work is cleared before the timeout status is shown.
                frag2.clearPendingWork()
                frag2.setStatus(R.string.qr_status_timeout)
            }

            14 -> {
                val da = target as ServerUrlEditorDialogFragment
                // Focus moves only while the input is attached; the cursor is then hidden.
                if (da.urlInput?.isAttachedToWindow == true) {
                    da.urlInput?.requestFocus()
                    da.urlInput?.isCursorVisible = false
                }
            }

            15 -> (target as BackupSelectionDialog).rebuild()

            // Completes the future held in the DAO's primary field with null, releasing anything
            // waiting on it.
            16 -> ((target as EpgRoomDao).primary as CompletableFuture<Any?>).complete(null)

            // Completes the target future with null.
            17 -> (target as CompletableFuture<Any?>).complete(null)

            19 -> {
                val cache = target as GroupMenuCache
                val refreshScheduled = cache.refreshScheduled
                var write = false
                DatabaseLocks.acquireReadLock()
                // flushPending runs under the shared read lock; the finally block clears
                // refreshScheduled even if it throws, so a later refresh can still be scheduled.
                try {
                    write = cache.flushPending()
                } finally {
                    DatabaseLocks.releaseReadLock()
                    refreshScheduled.set(false)
                }
                // A new refresh is scheduled only if the flush wrote something and pendingFlags is
                // still nonzero afterwards.
                if (write && cache.pendingFlags.get() != 0) {
                    cache.scheduleRefresh()
                }
            }

            21 -> (target as VodMetadataTitleRow).updateNewBadge()

            // Reaches the RowGridOverlay through the dispatcher's target field.
            22 -> ((target as ScrollDispatcher).target as RowGridOverlay).restoreFocus()

            // Reaches the RowGridOverlay through the listener's field.
            23 -> ((target as ChildAttachListener).onChildViewAttachedToWindow as RowGridOverlay).restoreFocus()

            24 -> {
                val launcher = target as ValidationResult
                // The posted flag is cleared first so another settle step can be posted.
                launcher.continueSettlingPosted = false
                val sideSheet = launcher.behavior as SideSheetBehavior<*>
                val viewDragHelper = SideSheetAccess.getViewDragHelper(sideSheet)
                // While the drag helper is still moving, another step is posted; once it stops and
                // the sheet is in state 2, the settling state, the target state is applied.
                if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                    launcher.continueSettlingToState(launcher.targetState)
                } else if (sideSheet.state == 2) {
                    SideSheetAccess.setStateInternal(sideSheet, launcher.targetState)
                }
            }

            25 -> {
                val launcher2 = target as ChannelLoader
                try {
                    // Exceptions from cleaning the database are swallowed, so run ends quietly.
                    StorageMaintenance.cleanDatabase(launcher2.database)
                } catch (ignored: Exception) {
                }
            }

            // Starts scrolling once the view has been laid out.
            26 -> (target as AutoScrollTextView).startWhenLaidOut()

            // Loads any pending channel history.
            27 -> (target as ChannelHistoryManager).loadPendingHistory()

            28 -> {
                val runnable = target as ChannelProgramBinder
                // The posted flag is cleared first so a later tick can post again; without a
                // RecyclerView the tick stops here.
                runnable.updatePosted = false
                val adapter = runnable.dataSource
                val recyclerView = runnable.recyclerView ?: return
                runnable.updateTicking()
                // The refresh runs only while the binder is visible and the list is idle, scroll
                // state 0.
                if (runnable.visible && recyclerView.scrollState == 0) {
                    if (recyclerView.isComputingLayout) {
                        // Adapter positions are unreliable during layout, so the refresh is posted
                        // again instead.
                        runnable.postRefresh()
                    } else {
                        runnable.offsetMinutes = EpgTimezone.getEffectiveOffsetMinutes(
                            runnable.context
                        )
                        val nowMillis = System.currentTimeMillis()
                        val nowDt = Instant.ofEpochMilli(nowMillis)
                        val tz = ZonedDateTime.ofInstant(
                            nowDt,
                            AppInitializer.getBackend(null)
                        ).toLocalDate()
                        // Despite the field name, it holds today's date in the backend's zone.
                        runnable.timeZone = tz
                        runnable.refreshVisibleItems()
                        // Only one refresh job runs at a time; while one is active, the tick is
                        // only marked pending.
                        if (runnable.refreshJob?.isActive == true) {
                            runnable.tickPending = true
                            return
                        }
                        val positions = (0 until recyclerView.childCount).map {
                            (recyclerView.getChildAt(it).layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                        }
                        // Children not yet bound to an adapter position report NO_POSITION and are
                        // dropped.
                        val validPositions = positions.filter { it != RecyclerView.NO_POSITION }
                        if (validPositions.isEmpty()) {
                            return
                        }
                        val minPos = validPositions.minOrNull()!!
                        val maxPos = validPositions.maxOrNull()!!
                        val buffer = 6
                        // Up to 6 positions on each side of the visible range are added. For
                        // visible 10..15 with 18 items, the targets are 4..9, 10..15 and 16..17.
                        // Near the start the range is clamped at 0, and past the last item it is
                        // empty.
                        val firstBuffer = max(0, minPos - buffer) until minPos
                        val lastBuffer = (maxPos + 1)..min(adapter.itemCount - 1, maxPos + buffer)
                        val targets = (validPositions + firstBuffer + lastBuffer)
                            .distinct()
                            .mapNotNull(adapter::getChannelAt)
                        // Time and offset are copied into locals so the launched task uses this
                        // tick's values; with no scope, refreshJob becomes null.
                        val offsetMinutes = runnable.offsetMinutes
                        runnable.refreshJob =
                            runnable.scope?.launch {
                                runnable.runServiceTask(ArrayList(targets), offsetMinutes, nowMillis)
                            }
                    }
                }
            }

            else -> (target as DirectUrlFragment).urlInput.requestFocus()
        }
    }
}
