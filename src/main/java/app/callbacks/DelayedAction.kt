/*
 * Runs one of many unrelated deferred actions, chosen by an integer kind and applied to a target
 * object that the chosen branch casts to the type it expects. A target and kind that do not match
 * fail with a ClassCastException only when run() executes, not at construction. Only the secondary
 * constructor schedules its own instance, posting it on the fragment's view. Kind 0 re-posts the
 * same instance to keep a refresh loop going. Kind 26 can queue the observer's own update runnable
 * for the next animation frame, and kind 7 loops on a reference queue until its thread is
 * interrupted.
 */
package app.callbacks

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.ScrollView

import androidx.core.widget.NestedScrollView
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.widget.picker.DatePicker
import androidx.leanback.widget.picker.DatePickerAccess
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.appbar.ToolbarMenuHost
import app.backoff.BackoffIncrease
import app.common.TrackedReference
import app.common.ValueHolder
import app.core.CallListener
import io.grpc.Status
import app.dragging.DragHelper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.leanback.widget.picker.PickerColumn
import app.polling.Poller
import app.playback.BooleanPair
import app.ui2.ScrollAffordanceState
import app.tracking.ReferenceTracker
import app.transport.Backoff
import app.transport.CallbackTask
import app.transport.ChannelTask
import app.transport.DeferredStart
import app.transport.ManagedChannel
import app.transport.ReadyTask
import app.transport.ReconnectScheduler
import app.transport.ShutdownTask
import app.transport.StreamController
import app.transport.Subchannel
import app.transport.SubchannelShutdown
import app.transport.SubchannelTask
import app.transport.SubstreamTask
import app.transport.TimeoutTask
import app.wire.SocketTransport
import app.wire.SocketWriter

import com.github.appintro.internal.AppIntroViewPager
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wavetvplayer.R

import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.logging.Level

/**
 * Holds the receiver for the action, sometimes wrapped in a WeakReference or a small holder object
 * that the branch unwraps. kind selects the branch in run(), and any value that no numbered branch
 * matches falls through to the Poller branch at the end.
 */
class DelayedAction(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {

    /**
     * The fragment is wrapped in a WeakReference so the 200 ms post does not keep a destroyed
     * fragment alive, and kind 2 unwraps it. The view!! call throws if the fragment has no view
     * yet.
     */
    constructor(fragment: DetailsSupportFragment) : this(WeakReference(fragment), 2) {
        fragment.view!!.postDelayed(this, 200L)
    }

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as TvMyWaveFragment
                // Each run refreshes without forcing a reload and then schedules itself 5000 ms
                // later. When either check fails, nothing is re-posted and the loop stops.
                if (fragment.isHostActive() && fragment.isShownAndResumed()) {
                    fragment.viewModel.refresh(false)
                    fragment.mainHandler.postDelayed(this, 5000L)
                }
            }
            1 -> (target as DetailsSupportFragment).rowsSupportFragment.setEntranceTransitionState(true)
            2 -> {
                // If the fragment has been collected in the 200 ms before this runs, the branch
                // does nothing.
                val fragment = (target as WeakReference<*>).get() as DetailsSupportFragment?
                if (fragment != null) {
                    androidx.leanback.app.DetailsFragmentAccess.fireEnterTransitionDone(fragment)
                }
            }
            3 -> {
                val fragment = target as androidx.leanback.app.ProgressBarManagerState
                // The new bar is stored in the same field that the condition checks for null, so
                // running this again after success adds no second bar.
                if (fragment.e && fragment.b != null && fragment.f && fragment.c == null) {
                    fragment.c = ProgressBar(fragment.b.getContext(), null, android.R.attr.progressBarStyleLarge)
                    val params = FrameLayout.LayoutParams(-2, -2)
                    params.gravity = Gravity.CENTER
                    fragment.b.addView(fragment.c, params)
                }
            }
            4 -> (target as androidx.leanback.widget.GridLayoutManagerBase)
                .onScrollStopped()
            5 -> {
                val liveData = target as androidx.lifecycle.LiveData<Any?>
                // The pending value is read and reset to NOT_SET in one step while holding the
                // lock, and setValue is called only after the lock is released.
                var pending: Any?
                synchronized(androidx.lifecycle.LiveDataAccess.lock(liveData)) {
                    pending = androidx.lifecycle.LiveDataAccess.getPendingData(liveData)
                    androidx.lifecycle.LiveDataAccess.setPendingData(liveData, androidx.lifecycle.LiveDataAccess.NOT_SET)
                }
                androidx.lifecycle.LiveDataAccess.setValue(liveData, pending)
            }
            6 -> {
                val viewPager = target as AppIntroViewPager
                androidx.viewpager.widget.ViewPagerAccess.setScrollState(viewPager, 0)
                androidx.viewpager.widget.ViewPagerAccess.populate(viewPager)
            }
            7 -> {
                // Drains released references for as long as the thread lives
                val engine = target as ReferenceTracker
                while (true) {
                    try {
                        // Blocks until a reference is enqueued. The loop ends only when the
                        // thread is interrupted.
                        engine.onEntryReleased((engine.tertiary as ReferenceQueue<*>).remove() as TrackedReference)
                    } catch (e: InterruptedException) {
                        // Restores the interrupt flag and ends the loop.
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
            8 -> {
                val target1 = target as com.bumptech.glide.RequestManager
                com.bumptech.glide.RequestManagerAccess.addSelfToLifecycle(target1)
            }
            9 -> {
                val activity = target as SubscriptionActivity
                // The post can arrive after a redeem has started or the activity has been
                // destroyed, so focus moves only when neither is true.
                if (!activity.redeemInProgress && !activity.destroyed) {
                    activity.focusFirstAction()
                }
            }
            10 -> {
                (target as ReadyTask).listener.onReady()
            }
            11 -> {
                (target as DeferredStart).stream.start()
            }
            12 -> {
                // The pending transport is read before both fields are cleared, and only then is
                // it shut down with an UNAVAILABLE status. This leaves the subchannel with no
                // active or pending transport.
                val transport = (target as SubchannelTask).subchannel as Subchannel
                val error = transport.pendingTransport
                transport.activeTransport = null
                transport.pendingTransport = null
                error.shutdown(Status.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change"))
            }
            13 -> {
                val transport = (target as ValueHolder).value as ManagedChannel
                transport.exitIdleMode()
            }
            14 -> {
                val manager = (target as ChannelTask).channel
                // Must run on the channel's synchronization context; throwIfNotInThisSynchronizationContext
                // enforces this.
                manager.syncContext.throwIfNotInThisSynchronizationContext()
                // When idle mode is disabled, the timer is left as it is.
                if (manager.idleModeEnabled) {
                    manager.idleTimer.cancel()
                }
            }
            15 -> {
                val engine = (target as SubchannelShutdown).subchannel
                // The shutdown is handed to the subchannel's synchronization context instead of
                // running on the thread that calls run().
                engine.syncContext.execute(ShutdownTask(engine, ManagedChannel.SHUTDOWN_STATUS, 0))
            }
            16 -> {
                val manager = target as ReconnectScheduler
                // The stored task handle is cleared first so the scheduler no longer records this
                // task as pending. A reconnect starts only while the gate reports open.
                manager.scheduledTask = null
                if (manager.gate.isOpen()) {
                    manager.reconnect()
                }
            }
            17 -> {
                ((target as CallbackTask).callback as CallListener).onComplete()
            }
            18 -> {
                val transport = target as StreamController
                // If the stream has been cancelled, buffered data is not flushed.
                if (!transport.isCancelled) {
                    transport.pending.flush()
                }
            }
            19 -> {
                val task = target as SubstreamTask
                // The parent's controller is cast to StreamController, which then commits the
                // task's substream.
                val synchronizationContext = task.parent.controller as StreamController
                val dispatcher = task.substream
                synchronizationContext.commit(dispatcher)
            }
            20 -> {
                (target as TimeoutTask).onTimeout()
            }
            21 -> {
                throw NullPointerException()
            }
            22 -> {
                // Updates each column's range from the largest field down, following the min/max dates
                val datePicker = target as DatePicker
                // The indices are ordered day, month, year, and the reversed loop walks them year
                // first. For example, while the current year equals the minimum date's year, the
                // month column's lower bound comes from the minimum date. Once a year differs, the
                // month and day columns use the calendar's full range.
                val values = intArrayOf(
                    DatePickerAccess.dayIndex(datePicker),
                    DatePickerAccess.monthIndex(datePicker),
                    DatePickerAccess.yearIndex(datePicker)
                )
                var atMinimum = true
                var atMaximum = true
                for (i in values.indices.reversed()) {
                    val index = values[i]
                    // A negative index means that field has no column, so it is skipped and leaves
                    // atMinimum and atMaximum unchanged.
                    if (index >= 0) {
                        val field = DatePickerAccess.DATE_FIELDS[i]
                        val columns = DatePickerAccess.columns(datePicker)
                        // If the column list is null, data is null and the data!! below throws.
                        val data = if (columns == null) null else columns.get(index) as PickerColumn?
                        val minChanged: Boolean
                        // While every field walked so far equals the minimum date, this column's minimum comes
                        // from it; after the first difference it falls back to the current date's full range.
                        if (atMinimum) {
                            val min = DatePickerAccess.minDate(datePicker).get(field)
                            minChanged = min != data!!.minValue
                            if (minChanged) {
                                data.minValue = min
                            }
                        } else {
                            val min = DatePickerAccess.currentDate(datePicker).getActualMinimum(field)
                            minChanged = min != data!!.minValue
                            if (minChanged) {
                                data.minValue = min
                            }
                        }
                        val maxChanged: Boolean
                        if (atMaximum) {
                            val max = DatePickerAccess.maxDate(datePicker).get(field)
                            maxChanged = max != data!!.maxValue
                            if (maxChanged) {
                                data.maxValue = max
                            }
                        } else {
                            val max = DatePickerAccess.currentDate(datePicker).getActualMaximum(field)
                            maxChanged = max != data!!.maxValue
                            if (maxChanged) {
                                data.maxValue = max
                            }
                        }
                        val changed = minChanged or maxChanged
                        // The two flags are updated only after this column has used them. The
                        // next, smaller field is therefore bounded by the min or max date only if
                        // this field also equals it.
                        atMinimum = atMinimum and (DatePickerAccess.currentDate(datePicker).get(field) == DatePickerAccess.minDate(datePicker).get(field))
                        atMaximum = atMaximum and (DatePickerAccess.currentDate(datePicker).get(field) == DatePickerAccess.maxDate(datePicker).get(field))
                        // The column is replaced only when a bound changed. The current value is
                        // set on every pass, without animation.
                        if (changed) {
                            datePicker.setColumnAt(values[i], data)
                        }
                        datePicker.setColumnValue(values[i], DatePickerAccess.currentDate(datePicker).get(field), false)
                    }
                }
            }
            23 -> {
                val client = target as SocketWriter
                // Every IOException from the three steps below goes to the transport's
                // onException, and the steps still go on.
                val log = client.transport
                try {
                    val sink = client.sink
                    if (sink != null) {
                        val buffer = client.buffer
                        // A sink that exists but has an empty buffer gets no write call, and the
                        // branch goes straight to closing.
                        if (buffer.size > 0L) {
                            sink.write(buffer, buffer.size)
                        }
                    }
                } catch (e: IOException) {
                    log.onException(e)
                }
                // Sink and socket are closed in separate try blocks, so a failed flush or sink
                // close still lets the socket close.
                try {
                    client.sink?.close()
                } catch (e: IOException) {
                    log.onException(e)
                }
                try {
                    client.socket?.close()
                } catch (e: IOException) {
                    log.onException(e)
                }
            }
            24 -> {
                val probe = target as BackoffIncrease
                val costSample = probe.current
                // For example, a current value of 100 becomes 200. If doubling overflows to a
                // negative number, maxOf keeps the current value, so the value never decreases.
                val newSigma = maxOf(2L * costSample, costSample)
                val synchronizingExecutor = probe.backoff as Backoff
                // The swap succeeds only if no other thread changed the value after it was read. A
                // lost race therefore neither stores nor logs.
                if (synchronizingExecutor.value.compareAndSet(costSample, newSigma)) {
                    Backoff.logger.log(Level.WARNING, "Increased {0} to {1}", arrayOf<Any?>(synchronizingExecutor.name, newSigma))
                }
            }
            25 -> {
                val transport = target as SocketTransport
                // The reader task is handed to the executor before the lock is taken. Inside the
                // lock, the stream limit is lifted to Int.MAX_VALUE and the streams waiting for
                // capacity are started.
                transport.executor.execute(transport.readerTask)
                synchronized((target as SocketTransport).lock) {
                    val outer = target as SocketTransport
                    outer.maxStreams = Int.MAX_VALUE
                    outer.startPendingStreams()
                }
            }
            26 -> {
                val observer = target as ScrollAffordanceState
                val viewRef = observer.viewRef
                // The flag is cleared first so the scheduling code below can queue another frame.
                observer.updateScheduled = false
                if (observer.released) {
                    // After release, the pending frame count is zeroed and nothing is measured or
                    // re-posted.
                    observer.pendingLevel = 0
                } else {
                    // Each run uses up one pending frame. The count decides at the end whether
                    // another frame is posted.
                    if (observer.pendingLevel > 0) observer.pendingLevel--

                    var newState = BooleanPair.EMPTY
                    val drawable = observer.drawable
                    val view = viewRef.get() as View?
                    if (view != null && !observer.released) {
                        if (view is RecyclerView) {
                            observer.updateAdapterObserver(view)
                        }
                        // The view's own padding is saved only while the affordance padding is not
                        // applied. This lets the values be restored later instead of stacking.
                        if (!observer.attached) {
                            observer.paddingStart = view.paddingStart
                            observer.paddingTop = view.paddingTop
                            observer.paddingEnd = view.paddingEnd
                            observer.paddingBottom = view.paddingBottom
                        }
                        // Measured against the saved padding. For example, a height of 600 with
                        // top and bottom padding of 20 each gives 560.
                        val viewportHeight = view.height - observer.paddingTop - observer.paddingBottom
                        var needScrollIndicator = false
                        if (viewportHeight > 0) {
                            if (view is RecyclerView) {
                                val recyclerView = view as RecyclerView
                                val adapter = recyclerView.adapter
                                val layoutManager = recyclerView.layoutManager
                                val itemCount = adapter?.itemCount ?: 0
                                val childCount = recyclerView.childCount
                                // Only when every item has a child view can the laid-out span
                                // decide. Example: children spanning 0 to 700 against a viewport
                                // of 560 need the indicator. Fewer children than items means
                                // content lies off screen.
                                needScrollIndicator = if (itemCount == 0 || layoutManager == null || childCount == 0) {
                                    false
                                } else if (childCount >= itemCount) {
                                    var overallTop = Int.MAX_VALUE
                                    var overallBottom = Int.MIN_VALUE
                                    for (index in 0 until childCount) {
                                        val child = recyclerView.getChildAt(index)
                                        val temp = Rect()
                                        layoutManager.getDecoratedBoundsWithMargins(child, temp)
                                        overallTop = minOf(overallTop, temp.top)
                                        overallBottom = maxOf(overallBottom, temp.bottom)
                                    }
                                    overallBottom > overallTop && overallBottom - overallTop > viewportHeight
                                } else {
                                    true
                                }
                            } else if (view is ListView) {
                                val listView = view as ListView
                                val adapter = listView.adapter
                                val itemCount = adapter?.count ?: 0
                                val childCount = listView.childCount
                                needScrollIndicator = if (itemCount == 0 || childCount == 0) {
                                    false
                                } else if (childCount >= itemCount) {
                                    val firstChild = listView.getChildAt(0)
                                    val lastChild = listView.getChildAt(childCount - 1)
                                    lastChild.bottom - firstChild.top > viewportHeight
                                } else {
                                    true
                                }
                            } else if (view is ScrollView || view is NestedScrollView) {
                                // The scrolling child's height includes its vertical margins
                                // before it is compared with the viewport.
                                val group = view as? ViewGroup
                                needScrollIndicator = if (group != null && group.childCount != 0) {
                                    val child = group.getChildAt(0)
                                    var childHeight = child.height
                                    val layoutParams = child.layoutParams
                                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                                        childHeight += layoutParams.topMargin + layoutParams.bottomMargin
                                    }
                                    childHeight > viewportHeight
                                } else {
                                    false
                                }
                            } else {
                                needScrollIndicator = view.canScrollVertically(-1) || view.canScrollVertically(1)
                            }
                        }
                        // When the need for the indicator changes, the top and bottom padding are
                        // raised to at least the dimension value, or restored to the saved
                        // padding, and layout is requested.
                        val scrollDepsChanged = observer.attached != needScrollIndicator
                        if (scrollDepsChanged) {
                            observer.attached = needScrollIndicator
                            val padding = view.resources.getDimensionPixelSize(R.dimen.dialog_scroll_affordance_padding)
                            view.setPaddingRelative(
                                observer.paddingStart,
                                if (needScrollIndicator) maxOf(observer.paddingTop, padding) else observer.paddingTop,
                                observer.paddingEnd,
                                if (needScrollIndicator) maxOf(observer.paddingBottom, padding) else observer.paddingBottom
                            )
                            view.requestLayout()
                        }
                        // Edge state is computed only on a pass that did not change padding, since
                        // layout is still pending after such a change.
                        if (!scrollDepsChanged && observer.attached) {
                            if (view is RecyclerView) {
                                val rec = view as RecyclerView
                                val adapter = rec.adapter
                                val layoutManager = rec.layoutManager
                                val itemCount = adapter?.itemCount ?: 0
                                if (itemCount != 0 && layoutManager != null && rec.childCount != 0) {
                                    var minTopVisiblePos = -1
                                    var minTop: Rect? = null
                                    var maxBottomVisiblePos = -1
                                    var maxBottom: Rect? = null
                                    // Finds the child with the smallest decorated top and the
                                    // child with the largest decorated bottom, and keeps their
                                    // adapter positions.
                                    for (index in 0 until rec.childCount) {
                                        val child = rec.getChildAt(index)
                                        var pos = (child.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                                        // A child with no absolute adapter position falls back to its
                                        // holder's layout position, and children with neither are
                                        // skipped.
                                        if (pos == -1) {
                                            val holder = rec.getChildViewHolder(child)
                                            pos = if (holder != null) holder.layoutPosition else -1
                                        }
                                        if (pos != -1) {
                                            val bounds = Rect()
                                            layoutManager.getDecoratedBoundsWithMargins(child, bounds)
                                            if (minTop == null || bounds.top < minTop.top) {
                                                minTop = bounds
                                                minTopVisiblePos = pos
                                            }
                                            if (maxBottom == null || bounds.bottom > maxBottom.bottom) {
                                                maxBottom = bounds
                                                maxBottomVisiblePos = pos
                                            }
                                        }
                                    }
                                    newState = if (minTop != null && maxBottom != null) {
                                        val paddedTop = rec.paddingTop
                                        val paddedBottom = rec.height - rec.paddingBottom
                                        val isReverse = layoutManager is LinearLayoutManager && (layoutManager as LinearLayoutManager).reverseLayout
                                        // With reverse layout, position 0 sits at the bottom, so
                                        // more content below means a position above 0. For
                                        // example, with itemCount 10, not reversed, and a bottom
                                        // position of 6, scrolling down is possible.
                                        val canScrollDownLogically = if (isReverse) maxBottomVisiblePos > 0 else maxBottomVisiblePos < itemCount - 1
                                        // An edge counts as scrollable if items lie beyond it or
                                        // the outermost child passes the padding edge by more than
                                        // edgeThreshold.
                                        val canScrollUp = (if (isReverse) minTopVisiblePos < itemCount - 1 else minTopVisiblePos > 0) || minTop.top < paddedTop - observer.edgeThreshold
                                        val canScrollDown = canScrollDownLogically || maxBottom.bottom > paddedBottom + observer.edgeThreshold
                                        BooleanPair(canScrollUp, canScrollDown)
                                    } else {
                                        // If no child had a usable position, the view's own
                                        // canScrollVertically answers instead.
                                        BooleanPair(rec.canScrollVertically(-1), rec.canScrollVertically(1))
                                    }
                                }
                            } else if (view is ListView) {
                                val listView = view as ListView
                                val adapter = listView.adapter
                                val itemCount = adapter?.count ?: 0
                                val childCount = listView.childCount
                                if (itemCount != 0 && childCount != 0) {
                                    val firstChild = listView.getChildAt(0)
                                    val lastChild = listView.getChildAt(childCount - 1)
                                    // Positions beyond the first and last visible ones, or a first
                                    // or last child past the padding edge by more than
                                    // edgeThreshold, mark that edge as scrollable.
                                    newState = BooleanPair(
                                        listView.firstVisiblePosition > 0 || firstChild.top < listView.paddingTop - observer.edgeThreshold,
                                        listView.lastVisiblePosition < itemCount - 1 || lastChild.bottom > listView.height - listView.paddingBottom + observer.edgeThreshold
                                    )
                                }
                            } else if (view is ScrollView || view is NestedScrollView) {
                                val group = view as ViewGroup
                                if (group.childCount != 0) {
                                    val child = group.getChildAt(0)
                                    var childHeight = child.height
                                    val layoutParams = child.layoutParams
                                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                                        childHeight += layoutParams.topMargin + layoutParams.bottomMargin
                                    }
                                    // Example: a child 1200 px tall with a viewport of 800 px
                                    // gives maxScroll 400. With edgeThreshold 10, scrollY 395 shows no
                                    // bottom edge, since 395 < 390 is false.
                                    val maxScroll = maxOf(0, childHeight - maxOf(0, group.height - group.paddingTop - group.paddingBottom))
                                    val scrollY = maxOf(0, group.scrollY)
                                    newState = BooleanPair(scrollY > observer.edgeThreshold, scrollY < maxScroll - observer.edgeThreshold)
                                }
                            } else {
                                newState = BooleanPair(view.canScrollVertically(-1), view.canScrollVertically(1))
                            }
                        }
                        // The drawable's flags change only when the computed pair differs. Its
                        // bounds are reset and the view is invalidated on every pass.
                        val stateChanged = newState.first != drawable.topVisible || newState.second != drawable.bottomVisible
                        if (stateChanged) {
                            drawable.topVisible = newState.first
                            drawable.bottomVisible = newState.second
                            drawable.invalidateSelf()
                        }
                        drawable.setBounds(0, 0, view.width, view.height)
                        drawable.invalidateSelf()
                        view.invalidate()
                        if (scrollDepsChanged) {
                            // After a padding change, two more frames are requested so edge state
                            // is computed once the new layout has taken effect.
                            observer.scheduleUpdate(2)
                        }
                    }
                    // Re-posts on the next animation frame while frames remain. updateScheduled stops a
                    // second post being queued.
                    if (observer.pendingLevel > 0) {
                        val view = viewRef.get() as View?
                        if (view != null && !observer.updateScheduled && !observer.released) {
                            observer.updateScheduled = true
                            view.postOnAnimation(observer.updateRunnable)
                        }
                    }
                }
            }
            27 -> {
                (target as DragHelper).setDragState(0)
            }
            28 -> {
                val delegate = target as ToolbarMenuHost
                val windowCallback = delegate.windowCallback
                val menu = delegate.obtainMenu()
                val menuBuilder = menu as? MenuBuilder
                // Item-change dispatch is paused while the menu is rebuilt. The finally block
                // resumes it even if a callback throws.
                menuBuilder?.stopDispatchingItemsChanged()
                try {
                    menu.clear()
                    // If onCreatePanelMenu returns false, onPreparePanel is not called. In either
                    // failure case the menu is left empty.
                    if (!windowCallback.onCreatePanelMenu(0, menu) ||
                        !windowCallback.onPreparePanel(0, null, menu)
                    ) {
                        menu.clear()
                    }
                } finally {
                    menuBuilder?.startDispatchingItemsChanged()
                }
            }
            else -> {
                val techController = target as Poller
                // The scheduled flag is cleared before update() runs.
                techController.isScheduled = false
                techController.update()
            }
        }
    }
}
