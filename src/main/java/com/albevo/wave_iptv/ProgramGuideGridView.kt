/*
 * Extends a Leanback vertical grid of program-guide rows with channel-key paging, horizontal focus
 * bounds and custom up/down focus search. Channel up/down presses in dispatchKeyEvent compute a
 * target row and call startPaging. startPaging locks focus onto the grid itself, blocks the static
 * menu, scrolls, and starts runPagingStep. runPagingStep re-posts itself on the main handler until
 * tryFocusPosition lands focus in the target row; resetPagingState then restores the saved focus
 * settings and runs the callback. focusLeftBound and focusRightBound are shared by
 * updateFocusState, updateFocusBoundsFromView, tryFocusPosition and focusSearch to pick the cell
 * under one horizontal window, and programGuideManager must be assigned before the view attaches.
 */
package com.albevo.wave_iptv

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Range
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import androidx.leanback.widget.GridFocusOut
import app.callbacks2.ChildAttachListener
import app.callbacks.ScrollDispatcher
import com.albevo.wavetvplayer.R
import app.epg3.GuideScheduleUtils
import app.epg3.Marker
import app.epg3.MarkerInterface
import app.epg3.NearestValueComparator
import app.epg3.PagingContainerFocusState
import app.epg3.PagingTarget
import app.epg3.ProgramGuide
import app.epg3.ProgramGuideGridCallback
import app.epg3.ProgramGuideKeyListener
import app.epg3.SimpleChannel
import app.epg3.StaticMenuFocusState
import app.expand.PortalWrap
import app.focus.FocusChangeDispatcher
import kotlin.math.max
import kotlin.math.min
import app.core.DeviceUiUtils

/**
 * Passes default style 0 to the Leanback grid and is built from XML attributes. Kotlin runs
 * initializers in textual order, so the fields declared further down exist before the init block
 * calls updateFocusState.
 */
class ProgramGuideGridView<T : Any> constructor(context: Context, attrs: AttributeSet?) : VerticalGridView(context, attrs, 0) {

    /**
     * Together with channelKeyDownTime, identifies the channel-key press being handled. 0 means no
     * press is held; ACTION_UP or a cancel of the same press resets it.
     */
    var heldKeyCode: Int = 0
    /**
     * Down time of the tracked press. A different down time or key code counts as a new press and
     * fires onChannelNavigationStarted.
     */
    var channelKeyDownTime: Long = 0L
    /**
     * Set once a held (repeating or long-pressed) channel key has started its jump to the first or
     * last row. Later repeats of that same press are then consumed without paging again.
     */
    var channelKeyPagingStarted: Boolean = false
    /**
     * Rows moved per single channel-key press. It is also the wrap threshold, for example UP from
     * any index below 6 jumps to the last row.
     */
    val pageStepSize = 6
    /**
     * Adapter index runPagingStep is trying to focus. null means nothing is pending, and
     * runPagingStep then returns without re-posting.
     */
    @JvmField var pendingPagingTarget: Int? = null
    /**
     * While non-null, runPagingStep aborts as soon as it returns false, and focusNearestItem
     * refuses to fall back to rows other than the exact target.
     */
    var pagingCondition: (() -> Boolean)? = null
    /**
     * Run exactly once by resetPagingState, after every paging field has been cleared, so it can
     * start a new paging itself.
     */
    var pagingCallback: (() -> Unit)? = null
    /**
     * Channel id of the target row captured when paging started. findPendingPagingIndex uses it to
     * follow the channel if rows shift while paging runs.
     */
    var pendingProgramId: String? = null
    /**
     * Counts only failed focus tries made while scrolling is idle. It is reset when a phase
     * restarts.
     */
    var pagingAttemptCount: Int = 0
    /**
     * At a 32 ms retry delay, 32 idle failures take about 1 s, so this limit usually ends a phase
     * before pagingTimeoutMs unless scrolling keeps the loop waiting.
     */
    val maxRetryCount = 32
    val retryDelayMs = 32L
    val pagingTimeoutMs = 1500L
    var pagingStartTime: Long = 0L
    /**
     * false during the first phase. runPagingStep sets it when it re-issues
     * smoothScrollToPosition, and the next expiry then ends paging.
     */
    var pagingInProgress: Boolean = false
    /**
     * Adapter index of the last row tryFocusPosition focused. It is the fast-path guess and cache
     * for findTargetProgramIndex.
     */
    var lastPagedIndex = RecyclerView.NO_POSITION
    var targetProgramId: String? = null
    /**
     * True from startPaging until resetPagingState. While set, the grid holds focus itself with
     * descendants blocked, focusSearch returns the grid, and onRequestFocusInDescendants refuses.
     */
    var focusLockedForPaging: Boolean = false
    /**
     * Grid focus settings from before the lock. resetPagingState restores them, and requestFocusOn
     * briefly reapplies their descendant focusability so a cell can take focus.
     */
    var savedFocusState: PagingContainerFocusState? = null
    /**
     * Saved focus settings of the static menu, paired with staticMenuView. Both are cleared
     * together once restored.
     */
    var savedStaticMenuState: StaticMenuFocusState? = null
    var staticMenuView: View? = null
    /**
     * Every retry goes through this handler with the single pagingRunnable. Each postDelayed is
     * preceded by removeCallbacks, so at most one step is queued.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pagingRunnable = Runnable { runPagingStep() }
    private val globalFocusChangeListener = FocusChangeDispatcher(this, 4)

    /**
     * Returns the layout child index, not the adapter position, of the attached child containing
     * focus. Returns NO_POSITION if none does.
     */
    private fun getFocusedChildIndex(): Int {
        val count = childCount
        for (i in 0 until count) {
            if (getChildAt(i).hasFocus()) return i
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Grid's on-screen left edge plus the pixel width GuideScheduleUtils.toPixels gives for a
     * fixed span. When the grid is not visible it returns Int.MIN_VALUE, so the bound is open. It
     * overwrites the shared visibleRect.
     */
    private fun getLeftMostFocusablePosition(): Int {
        val visibleRect = visibleRect
        if (getGlobalVisibleRect(visibleRect)) {
            return visibleRect.left + GuideScheduleUtils.toPixels(900000L)
        }
        return Int.MIN_VALUE
    }

    /**
     * Mirror of the left helper: on-screen right edge minus the same span. Returns Int.MAX_VALUE
     * when the grid is not visible.
     */
    private fun getRightMostFocusablePosition(): Int {
        val visibleRect = visibleRect
        if (getGlobalVisibleRect(visibleRect)) {
            return visibleRect.right - GuideScheduleUtils.toPixels(900000L)
        }
        return Int.MAX_VALUE
    }

    /**
     * Records the target and its channel id, restarts the clock and attempt count, and cancels any
     * queued step. It does not post a step, so the caller must. If the channel lookup throws,
     * runCatching yields a null id; findPendingPagingIndex then returns NO_POSITION and
     * runPagingStep takes its nearest-row fallback path.
     */
    private fun setPendingPagingTarget(target: Int) {
        pendingPagingTarget = target
        val savedTarget =
                runCatching {
                    (programGuideManager.getChannel(target) as SimpleChannel?)?.channelId
                }.getOrNull()
        pendingProgramId = savedTarget
        pagingAttemptCount = 0
        pagingStartTime = SystemClock.uptimeMillis()
        pagingInProgress = false
        mainHandler.removeCallbacks(pagingRunnable)
    }

    fun resetPagingState() {
        // The callback is captured before clearing so it runs last, after all state, focus
        // settings and queued steps have been reset.
        val callback = pagingCallback
        pagingCallback = null
        pagingCondition = null
        pendingPagingTarget = null
        pendingProgramId = null
        pagingAttemptCount = 0
        pagingStartTime = 0L
        pagingInProgress = false
        mainHandler.removeCallbacks(pagingRunnable)
        // Restoration happens only if startPaging took the lock, so calling this when no paging
        // ran just clears fields and runs any callback.
        if (focusLockedForPaging) {
            focusLockedForPaging = false
            savedFocusState?.let { state ->
                descendantFocusability = state.descendantFocusability
                isFocusable = state.focusable
                isFocusableInTouchMode = state.focusableInTouchMode
            }
            savedFocusState = null
            // The menu is restored only when both the view and its saved state exist. Its
            // descendant focusability is applied back only to a ViewGroup, matching what
            // startPaging changed.
            staticMenuView?.let { view ->
                savedStaticMenuState?.let { state ->
                    view.isFocusable = state.focusable
                    view.isFocusableInTouchMode = state.focusableInTouchMode
                    if (view is ViewGroup) {
                        view.descendantFocusability = state.descendantFocusability
                    }
                    staticMenuView = null
                    savedStaticMenuState = null
                }
            }
            // Turns back on the GridFocusOut setting that startPaging switched off; the side
            // setting stays off, as startPaging also set it.
            GridFocusOut.setFocusOutAllowed(layoutManager, true, false)
            GridFocusOut.setFocusOutSideAllowed(layoutManager, false, false)
        }
        callback?.invoke()
    }

    /**
     * Sets the horizontal focus window. In LTR it runs from overlapStart to the grid's global
     * right edge minus the span. In RTL it runs from the global left plus the span to the visible
     * width minus overlapStart. A sentinel is used when the grid is not visible.
     */
    fun updateFocusState(view: View?) {
        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            focusLeftBound = overlapStart
            focusRightBound = getRightMostFocusablePosition()
        } else {
            focusLeftBound = getLeftMostFocusablePosition()
            val visibleRect = visibleRect
            focusRightBound =
                    if (getGlobalVisibleRect(visibleRect)) {
                        visibleRect.width() - overlapStart
                    } else {
                        Int.MAX_VALUE
                    }
        }
        // Discards any cell chosen by an earlier focusSearch, since the bounds it was chosen under
        // have changed.
        pendingFocusView = null
        // True only if the feature is on and the view is either not a program cell (null included)
        // or a cell whose schedule is airing now.
        currentProgramFocusable =
                featureKeepCurrentProgramFocused &&
                        (view !is ProgramGuideItemView<*> || view.schedule?.isCurrentlyAiring() == true)
    }

    /**
     * Paging loop run on the main thread, re-posted every retryDelayMs until it focuses the target
     * or gives up. A false pagingCondition aborts it, and a null target means nothing is pending.
     * Each phase lasts pagingTimeoutMs or maxRetryCount failed tries. The first expiry calls smoothScrollToPosition
     * again and restarts the clock; the second falls back to the nearest focusable row. So the
     * worst case is about 2 × 1500 ms.
     */
    fun runPagingStep() {
        // Checked first, so cancelled paging stops before the adapter or layout is touched.
        // resetPagingState still runs the callback.
        val conditionCheck = pagingCondition
        if (conditionCheck != null && !conditionCheck.invoke()) {
            resetPagingState()
            return
        }
        val target = findPendingPagingIndex()
        // Returns without reset or re-post, so a step left queued after paging ended is a no-op.
        if (target == null) return
        val adapter = adapter ?: run {
            resetPagingState()
            return
        }
        val itemCount = adapter.itemCount
        if (itemCount <= 0) {
            resetPagingState()
            return
        }

        // Reached when findPendingPagingIndex gives NO_POSITION (no channel id, or the id is no
        // longer loaded) or the rows shrank below the target. The fallback row is the last focused
        // target if still in range, else the first attached child's position, else 0.
        if (target < 0 || target >= itemCount) {
            val firstAttachedPosition = if (childCount > 0) {
                (getChildAt(0).layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition.takeUnless { it == RecyclerView.NO_POSITION }
            } else {
                null
            }
            val fallbackTargetIndex =
                    findTargetProgramIndex()?.takeIf { it in 0 until itemCount }
                            ?: (firstAttachedPosition ?: 0)

            // Focus is attempted only once scrolling is idle and layout is not running. With
            // allowExactPosition false, focusNearestItem returns false at once while
            // pagingCondition is set, so with a condition this branch can end only through the
            // timeout.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE &&
                    !isComputingLayout() &&
                    focusNearestItem(fallbackTargetIndex, allowExactPosition = false)
            ) {
                resetPagingState()
                return
            }

            // This branch has a single phase: at pagingTimeoutMs it makes one last attempt and
            // ends, with no second scroll.
            val elapsed = SystemClock.uptimeMillis() - pagingStartTime
            if (elapsed >= pagingTimeoutMs) {
                // The condition is read before resetPagingState clears it. Only when there was no
                // condition and focus failed is one more attempt posted to the view's queue. That
                // attempt runs only if pagingCondition is still null, so a paging started later
                // with a condition is left alone.
                val callback = pagingCondition
                val succeeded = focusNearestItem(fallbackTargetIndex, allowExactPosition = false)
                resetPagingState()
                if (!succeeded && callback == null) {
                    post {
                        if (pagingCondition == callback) focusNearestItem(fallbackTargetIndex, allowExactPosition = false)
                    }
                }
                return
            }

            mainHandler.removeCallbacks(pagingRunnable)
            mainHandler.postDelayed(pagingRunnable, retryDelayMs)
            return
        }

        // Target is a valid adapter index from here on.
        val targetIndex = target.coerceIn(0, itemCount - 1)
        val elapsed = SystemClock.uptimeMillis() - pagingStartTime
        // Timeout path. The first expiry only restarts the clock and the attempt count and calls
        // smoothScrollToPosition again. The second expiry ends paging with exact-then-nearest focus.
        if (elapsed >= pagingTimeoutMs) {
            if (!pagingInProgress) {
                pagingInProgress = true
                pagingStartTime = SystemClock.uptimeMillis()
                pagingAttemptCount = 0
                // stopScroll cancels any running smooth scroll before the same index is requested
                // again.
                stopScroll()
                smoothScrollToPosition(targetIndex)
                mainHandler.removeCallbacks(pagingRunnable)
                mainHandler.postDelayed(pagingRunnable, retryDelayMs)
                return
            }
            val callback = pagingCondition
            val succeeded = focusNearestItem(targetIndex, allowExactPosition = true)
            resetPagingState()
            if (!succeeded && callback == null) {
                post {
                    if (pagingCondition == callback) focusNearestItem(targetIndex, allowExactPosition = true)
                }
            }
            return
        }
        // While scrolling or laying out, the loop waits without counting an attempt, so
        // pagingAttemptCount measures only idle failures.
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE || isComputingLayout()) {
            mainHandler.removeCallbacks(pagingRunnable)
            mainHandler.postDelayed(pagingRunnable, retryDelayMs)
            return
        }

        // tryFocusPosition also stores the row as the target program, and resetPagingState then
        // releases the lock and runs the callback.
        if (tryFocusPosition(targetIndex)) {
            resetPagingState()
            return
        }

        pagingAttemptCount++
        if (pagingAttemptCount < maxRetryCount) {
            mainHandler.removeCallbacks(pagingRunnable)
            mainHandler.postDelayed(pagingRunnable, retryDelayMs)
            return
        }

        // Attempt limit reached: the same two phases as the timeout path. The first time, the
        // scroll is re-issued and the counters restart; the second time, paging ends with
        // exact-then-nearest focus.
        if (!pagingInProgress) {
            pagingInProgress = true
            pagingStartTime = SystemClock.uptimeMillis()
            pagingAttemptCount = 0
            stopScroll()
            smoothScrollToPosition(targetIndex)
            mainHandler.removeCallbacks(pagingRunnable)
            mainHandler.postDelayed(pagingRunnable, retryDelayMs)
            return
        }
        val callback = pagingCondition
        val succeeded = focusNearestItem(targetIndex, allowExactPosition = true)
        resetPagingState()
        if (!succeeded && callback == null) {
            post {
                if (pagingCondition == callback) focusNearestItem(targetIndex, allowExactPosition = true)
            }
        }
    }

    /**
     * Starts or retargets paging. With no adapter or no rows it returns at once and the callback
     * is never run. The index is clamped, for example 50 with 40 rows becomes 39. A callback from
     * a paging still in progress is replaced without being run.
     */
    fun startPaging(index: Int, immediate: Boolean, condition: (() -> Boolean)?, callback: (() -> Unit)?) {
        val adapter = adapter ?: return
        if (adapter.itemCount <= 0) {
            return
        }
        val targetIndex = index.coerceIn(0, adapter.itemCount - 1)
        pagingCondition = condition
        pagingCallback = callback
        setPendingPagingTarget(targetIndex)

        // The lock and saved settings are taken only once. A second startPaging while locked keeps
        // the original pre-paging state, so resetPagingState returns to it.
        if (!focusLockedForPaging) {
            focusLockedForPaging = true
            savedFocusState =
                    PagingContainerFocusState(descendantFocusability, isFocusable, isFocusableInTouchMode)
            // Stops the layout manager from letting focus leave the grid while it is locked.
            GridFocusOut.setFocusOutAllowed(layoutManager, false, false)
            GridFocusOut.setFocusOutSideAllowed(layoutManager, false, false)
            // The menu is captured at most once, and not at all if it already carries a value
            // under tag_portal_wrap_static_menu_state.
            if (savedStaticMenuState == null) {
                rootView?.findViewById<View>(R.id.static_menu)?.let { menuView ->
                    if (menuView.getTag(R.id.tag_portal_wrap_static_menu_state) == null) {
                        val isViewGroup = menuView is ViewGroup
                        // A non-ViewGroup records FOCUS_AFTER_DESCENDANTS only to fill the state
                        // object. resetPagingState never applies it back to such a view.
                        val menuDescendantFocusability =
                                if (isViewGroup) (menuView as ViewGroup).descendantFocusability else ViewGroup.FOCUS_AFTER_DESCENDANTS
                        savedStaticMenuState =
                                StaticMenuFocusState(menuDescendantFocusability, menuView.isFocusable, menuView.isFocusableInTouchMode)
                        staticMenuView = menuView
                        menuView.isFocusable = false
                        menuView.isFocusableInTouchMode = false
                        if (isViewGroup) {
                            (menuView as ViewGroup).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                            // Blocking descendants does not move existing focus, so a focused view
                            // found inside the menu, by walking up its parents, has its focus
                            // cleared.
                            val focusedView = rootView?.findFocus()
                            if (focusedView != null) {
                                var parent = focusedView.parent
                                while (parent != null) {
                                    if (parent === menuView) {
                                        focusedView.clearFocus()
                                        break
                                    }
                                    parent = parent.parent
                                }
                            }
                        }
                    }
                }
            }
            // The grid itself becomes focusable, blocks its descendants and takes focus, so no
            // cell holds focus while rows are scrolled and rebound.
            isFocusable = true
            isFocusableInTouchMode = true
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            requestFocus()
        }

        stopScroll()
        // immediate jumps with scrollToPosition; otherwise the grid smooth-scrolls.
        if (immediate) {
            scrollToPosition(targetIndex)
        } else {
            smoothScrollToPosition(targetIndex)
        }
        // The first step waits for the next animation frame so the scroll's layout can run. Later
        // steps are timed by mainHandler.
        postOnAnimation { runPagingStep() }
    }

    /**
     * With allowExactPosition it first tries the target, then leaves the target out of the
     * candidates. While pagingCondition is set, nothing beyond that exact try is attempted.
     * Otherwise the attached rows are tried in the order NearestValueComparator(target) gives, and
     * finally lastFocusedItemView.
     */
    fun focusNearestItem(target: Int, allowExactPosition: Boolean): Boolean {
        if (allowExactPosition && tryFocusPosition(target)) {
            return true
        }

        if (pagingCondition != null) {
            return false
        }

        val candidates = ArrayList<Int>()
        for (viewIndex in 0 until childCount) {
            val childView = getChildAt(viewIndex)
            val position = (childView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
            if (position == RecyclerView.NO_POSITION || (allowExactPosition && position == target)) {
                continue
            }
            candidates.add(position)
        }

        if (candidates.size > 1) {
            candidates.sortWith(NearestValueComparator(target))
        }

        for (position in candidates) {
            if (tryFocusPosition(position)) {
                return true
            }
        }

        return requestFocusOn(lastFocusedItemView as? ProgramGuideItemView<*>)
    }

    /**
     * Remembers the focused row by index and by channel id, so findTargetProgramIndex can find it
     * again after rows move. A failed lookup stores a null id.
     */
    fun storeTargetProgramId(index: Int) {
        lastPagedIndex = index
        targetProgramId =
                runCatching {
                    (programGuideManager.getChannel(index) as SimpleChannel?)?.channelId
                }.getOrNull()
    }

    fun tryFocusPosition(i: Int): Boolean {
        // Returns false when the row is not bound, for example before the scroll's layout has run.
        val itemView = findViewHolderForAdapterPosition(i)?.itemView ?: return false
        val currentFocus = findFocus() as? ProgramGuideItemView<*>
        val currentSchedule = currentFocus?.schedule
        val now = System.currentTimeMillis()
        // The end is exclusive: a schedule from 1000 to 2000 counts as airing at 1999 but not at
        // 2000.
        val isCurrentlyAiring =
                currentSchedule != null &&
                        now >= currentSchedule.startsAtMillis &&
                        now < currentSchedule.endsAtMillis
        // GuideScheduleUtils.findBestView picks the cell in the row for the current focus window
        // and load range. Success also records the row via storeTargetProgramId.
        val candidate =
                GuideScheduleUtils.findBestView(
                        itemView,
                        focusLeftBound,
                        focusRightBound,
                        currentProgramFocusable,
                        programGuideManager.loadStart,
                        programGuideManager.loadEnd,
                        isCurrentlyAiring
                )
        if (candidate != null && requestFocusOn(candidate)) {
            storeTargetProgramId(i)
            return true
        }

        // Second pass when findBestView gives nothing or the view refuses focus. It collects the
        // row's focusables for the down and right directions and takes the first program cell,
        // other than the rejected candidate, that accepts focus.
        val focusables = ArrayList<View>()
        itemView.addFocusables(focusables, View.FOCUS_DOWN, 0)
        itemView.addFocusables(focusables, View.FOCUS_RIGHT, 0)
        for (focusableView in focusables) {
            if (focusableView !== candidate &&
                    focusableView is ProgramGuideItemView<*> &&
                    requestFocusOn(focusableView)
            ) {
                storeTargetProgramId(i)
                return true
            }
        }
        return false
    }

    /**
     * Refuses null, hidden and non-focusable views. While locked, it restores the saved descendant
     * focusability so the cell can take focus. If the cell still refuses, it re-blocks descendants
     * and puts focus back on the grid, so the lock holds. On success, descendants stay unblocked.
     */
    fun requestFocusOn(view: View?): Boolean {
        if (view == null || !view.isShown || !view.isFocusable) {
            return false
        }
        val containerState = savedFocusState
        if (focusLockedForPaging && containerState != null) {
            // Restore the saved descendant focusability so the target can take focus.
            descendantFocusability = containerState.descendantFocusability
        }
        val focused = view.requestFocus() || view.hasFocus()
        if (!focused && focusLockedForPaging) {
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            requestFocus()
        }
        return focused
    }

    /**
     * With no stored id, returns lastPagedIndex if it is within the loaded channels. Otherwise it
     * checks lastPagedIndex first, then scans every channel for the id and caches the match in
     * lastPagedIndex. If channels.size throws, the count is 0 and the result is null.
     */
    fun findTargetProgramIndex(): Int? {
        val targetId = targetProgramId
        val loadedChannelCount = runCatching { programGuideManager.channels.size }.getOrDefault(0)
        val pagedIndex = lastPagedIndex

        if (targetId == null) {
            return pagedIndex.takeIf { it in 0 until loadedChannelCount }
        }
        if (pagedIndex in 0 until loadedChannelCount &&
                        (programGuideManager.getChannel(pagedIndex) as SimpleChannel?)?.channelId == targetId
        ) {
            return pagedIndex
        }

        for (index in 0 until loadedChannelCount) {
            if ((programGuideManager.getChannel(index) as SimpleChannel?)?.channelId == targetId) {
                lastPagedIndex = index
                return index
            }
        }
        return null
    }

    /**
     * Returns three kinds of result: null when nothing is pending, NO_POSITION when the id is
     * missing or not found, or an index. Example: a target of 5 whose channel moved to 7 returns 7
     * and stores 7 as the new target.
     */
    fun findPendingPagingIndex(): Int? {
        val targetIndex = pendingPagingTarget ?: return null
        val targetId = pendingProgramId ?: return RecyclerView.NO_POSITION
        val loadedChannelCount = runCatching { programGuideManager.channels.size }.getOrDefault(0)

        if (targetIndex in 0 until loadedChannelCount &&
                        (programGuideManager.getChannel(targetIndex) as SimpleChannel?)?.channelId == targetId
        ) {
            return targetIndex
        }
        for (index in 0 until loadedChannelCount) {
            if ((programGuideManager.getChannel(index) as SimpleChannel?)?.channelId == targetId) {
                pendingPagingTarget = index
                return index
            }
        }

        return RecyclerView.NO_POSITION
    }

    fun updateFocusBoundsFromView(view: View) {
        // Must run before view.getGlobalVisibleRect, because both write into the shared
        // visibleRect and the view's rectangle has to be the one left in it.
        val rightMostFocusablePos = getRightMostFocusablePosition()
        val visibleRect = visibleRect
        view.getGlobalVisibleRect(visibleRect)
        focusLeftBound = min(focusLeftBound, rightMostFocusablePos)
        focusRightBound = min(focusRightBound, rightMostFocusablePos)
        visibleRect.left = min(visibleRect.left, rightMostFocusablePos)
        visibleRect.right = min(visibleRect.right, rightMostFocusablePos)
        // Clamps everything to the right limit. If the view's span overlaps the window, the window
        // shrinks to their intersection; otherwise it becomes the view's span. Example: window
        // 100..900, limit 1000, view 850..1200 → view 850..1000, overlap, window becomes 850..900.
        if (visibleRect.left <= focusRightBound && visibleRect.right >= focusLeftBound) {
            focusLeftBound = max(focusLeftBound, visibleRect.left)
            focusRightBound = min(focusRightBound, visibleRect.right)
        } else {
            focusLeftBound = visibleRect.left
            focusRightBound = visibleRect.right
        }
    }

    // Checked before the default key dispatch; returning true consumes the key event.
    // The closure runs for every dispatched key event, so keep this check lightweight.
    var externalKeyEventInterceptor: ((KeyEvent) -> Boolean)? = null

    /**
     * Run once per new channel-key press, before its target row is computed.
     */
    var onChannelNavigationStarted: (() -> Unit)? = null

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The external interceptor sees every non-null event before anything else.
        if (event != null && externalKeyEventInterceptor?.invoke(event) == true) {
            return true
        }

        // When the feature is on, every channel up/down event is consumed, whatever its action,
        // and never reaches the default dispatch.
        if (featureNavigateWithChannelKeys && event != null &&
                        (event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                                event.keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)
        ) {
            // A cancelled event only clears the tracked press if it is that same press.
            if (event.isCanceled) {
                if (event.getDownTime() == channelKeyDownTime &&
                                event.keyCode == heldKeyCode
                ) {
                    channelKeyDownTime = 0L
                    heldKeyCode = 0
                    channelKeyPagingStarted = false
                }
                return true
            }
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    val adapter = adapter
                    // With no rows the press is consumed without being tracked.
                    if (adapter == null || adapter.itemCount == 0) {
                        return true
                    }
                    if (event.getDownTime() != channelKeyDownTime ||
                                    event.keyCode != heldKeyCode
                    ) {
                        channelKeyDownTime = event.getDownTime()
                        heldKeyCode = event.keyCode
                        channelKeyPagingStarted = false
                        onChannelNavigationStarted?.invoke()
                    }

                    val direction =
                            if (event.keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                                FOCUS_UP
                            } else {
                                FOCUS_DOWN
                            }
                    // A repeat or long press means the key is held, and the grid then jumps to the
                    // first or last row once per press. Example: holding CHANNEL_DOWN over 40 rows
                    // targets 39, and later repeats are swallowed.
                    val waitForScrollEnd = event.repeatCount > 0 || event.isLongPress

                    // The pending target comes first, so a press during paging steps on from where
                    // paging is heading. Then come the focused child, the row containing focus,
                    // selectedPosition and the stored target program.
                    val pendingIndex = findPendingPagingIndex()
                    val pendingTargetIndex =
                            if (pendingIndex == RecyclerView.NO_POSITION) {
                                null
                            } else {
                                pendingIndex
                            }
                    val currentIndex =
                            pendingTargetIndex
                                    ?: focusedChild?.let { (it.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition }
                                            ?.takeUnless { it == RecyclerView.NO_POSITION }
                                    ?: findFocus()?.let { focused ->
                                                findContainingItemView(focused)
                                            }
                                            ?.let { (it.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition }
                                            ?.takeUnless { it == RecyclerView.NO_POSITION }
                                    ?: selectedPosition.takeUnless { it == RecyclerView.NO_POSITION }
                                    ?: findTargetProgramIndex()
                    // A single press with no known position is consumed and ignored.
                    if (currentIndex == null && !waitForScrollEnd) {
                        return true
                    }

                    val target =
                            if (waitForScrollEnd) {
                                if (channelKeyPagingStarted) {
                                    return true
                                }
                                channelKeyPagingStarted = true
                                PagingTarget(if (direction == FOCUS_UP) 0 else adapter.itemCount - 1, false)
                            } else {
                                val fromIndex =
                                        currentIndex
                                                ?: if (direction == FOCUS_UP) adapter.itemCount - 1 else 0
                                // Wrap example with 40 rows: UP from 4 goes to 39, DOWN from 34
                                // (34 ≥ 40 − 6) goes to 0, DOWN from 33 goes to 39, and UP from 6
                                // goes to 0. Both wraps are marked wrapped.
                                if (direction == FOCUS_UP && fromIndex < pageStepSize) {
                                    PagingTarget(adapter.itemCount - 1, true)
                                } else if (direction == FOCUS_DOWN &&
                                                fromIndex >= adapter.itemCount - pageStepSize
                                ) {
                                    PagingTarget(0, true)
                                } else {
                                    val stepDelta =
                                            if (direction == FOCUS_UP) {
                                                -pageStepSize
                                            } else {
                                                pageStepSize
                                            }
                                    val next = fromIndex + stepDelta
                                    PagingTarget(next.coerceIn(0, adapter.itemCount - 1), false)
                                }
                            }

                    // Narrows the focus window to the focused cell, so tryFocusPosition picks a
                    // cell at the same horizontal place in the target row.
                    val focusView = findFocus() ?: focusedChild
                    if (focusView != null && focusView !== this) {
                        updateFocusBoundsFromView(focusView)
                    }
                    // Wrapped jumps, held keys and presses made while focus is already locked take
                    // the smooth-scroll path; only a plain step in an unlocked grid scrolls at once.
                    val immediate = !waitForScrollEnd && !target.wrapped && !focusLockedForPaging
                    startPaging(
                            index = target.targetPosition,
                            immediate = immediate,
                            condition = null,
                            callback = null
                    )
                    return true
                }
                KeyEvent.ACTION_UP -> {
                    // Only the release of the tracked press clears the tracking, so a stale key-up
                    // cannot reset a newer press.
                    if (event.getDownTime() == channelKeyDownTime &&
                                    event.keyCode == heldKeyCode
                    ) {
                        channelKeyDownTime = 0L
                        heldKeyCode = 0
                        channelKeyPagingStarted = false
                    }
                    return true
                }
                else -> return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun focusSearch(view: View?, direction: Int): View? {
        // Any cell an earlier search chose is discarded at the start of every search.
        var newFocus: View? = null
        pendingFocusView = null
        if (view == null) {
            return super.focusSearch(view, direction)
        }
        if (view !== this) {
            // Only handle views that live inside this grid.
            var parent: ViewParent? = view.parent
            while (parent !== this) {
                if (parent == null) {
                    return super.focusSearch(view, direction)
                }
                parent = parent.parent
            }
        }
        // While paging holds the lock, focus stays on the grid in every direction.
        if (focusLockedForPaging) {
            return this
        }
        // Up/down pick a neighbour among the attached children by layout index. findBestView then
        // chooses the cell within the window narrowed to the current view, and the choice is kept
        // in pendingFocusView with its rectangle in visibleRect.
        if (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) {
            updateFocusBoundsFromView(view)
            val currentIndex = getFocusedChildIndex()
            if (currentIndex != RecyclerView.NO_POSITION) {
                val targetIndex = if (direction == View.FOCUS_UP) currentIndex - 1 else currentIndex + 1
                if (targetIndex >= 0 && targetIndex < childCount) {
                    val currentSchedule = (view as? ProgramGuideItemView<*>)?.schedule
                    val isCurrentlyAiring =
                            currentSchedule != null &&
                                    System.currentTimeMillis().let { now ->
                                        now >= currentSchedule.startsAtMillis &&
                                                now < currentSchedule.endsAtMillis
                                    }

                    val anchor = getChildAt(targetIndex)!!
                    val candidate =
                            GuideScheduleUtils.findBestView(
                                    anchor,
                                    focusLeftBound,
                                    focusRightBound,
                                    currentProgramFocusable,
                                    programGuideManager.loadStart,
                                    programGuideManager.loadEnd,
                                    isCurrentlyAiring
                            )
                    newFocus = candidate
                    if (candidate != null) {
                        candidate.getGlobalVisibleRect(visibleRect)
                        pendingFocusView = candidate
                    }
                } else {
                    // The current view is at the edge of the attached children, and lineIndex is
                    // its adapter position.
                    val containingItemView = findContainingItemView(view)
                    val lineIndex: Int? =
                            if (containingItemView != null) {
                                (containingItemView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                            } else {
                                null
                            }
                    // With wrap-to-top on, DOWN keeps focus in place only on the last adapter row.
                    // Otherwise null hands the search to the default.
                    if (direction == View.FOCUS_DOWN && featureWrapToTopOnDown) {
                        val maxIndex = (adapter?.itemCount ?: 0) - 1
                        newFocus = if (lineIndex == maxIndex) view else null
                    } else if (direction == View.FOCUS_UP &&
                                    featureWrapToTopOnDown &&
                                    lineIndex == 0 ||
                                    !featureFocusWrapAround
                    ) {
                        newFocus = null
                    } else if (lineIndex == 0) {
                        adapter?.let { adapter ->
                            smoothScrollToPosition(adapter.itemCount - 1)
                        }
                        newFocus = null
                    } else {
                        // Last row: DOWN starts PortalWrap and keeps focus in place, while UP
                        // scrolls to the top and returns null. Any other row, or a missing
                        // adapter, keeps focus on the current view.
                        adapter?.let { adapter ->
                            if (lineIndex == adapter.itemCount - 1) {
                                if (direction == View.FOCUS_DOWN) {
                                    PortalWrap.startPortal(this)
                                    newFocus = view
                                } else {
                                    smoothScrollToPosition(0)
                                    newFocus = null
                                }
                            } else {
                                newFocus = view
                            }
                        }
                                ?: run { newFocus = view }
                    }
                }
            }
            if (newFocus != null) {
                return newFocus
            }
            // UP with no result goes to the nextFocusUp view if one is set and found in the root.
            if (direction == View.FOCUS_UP) {
                val nextFocusUpId: Int = getNextFocusUpId()
                if (nextFocusUpId != View.NO_ID) {
                    rootView?.findViewById<View>(nextFocusUpId)?.let { nextView ->
                        return nextView
                    }
                }
            }
        }
        return super.focusSearch(view, direction)
    }

    internal fun getFocusRange(): Range<Int> {
        // Both sentinels mean the grid was not visible when the bounds were last set, so they are
        // recomputed. android.util.Range throws IllegalArgumentException if the lower bound
        // exceeds the upper.
        if (focusLeftBound == Int.MIN_VALUE && focusRightBound == Int.MAX_VALUE) {
            updateFocusState(null)
        }
        return Range(focusLeftBound, focusRightBound)
    }

    var anchorView: View? = null
    /**
     * Final fallback in focusNearestItem and first choice in onRequestFocusInDescendants.
     */
    var lastFocusedItemView: View? = null
    /**
     * Scaled row height in pixels, set in init and by setRowHeightPx. It sets the scroll limits in
     * onScrollChanged.
     */
    private var rowHeightPx = 0
    /**
     * Row index, read from resources, that onScrollChanged keeps the focused row near.
     */
    private val selectionRow: Int
    val keyInterceptor = ProgramGuideKeyListener(this)
    /**
     * One Rect reused by the bound helpers, updateFocusBoundsFromView and focusSearch. Each call
     * overwrites it, so read it straight after the call that filled it.
     */
    private val visibleRect = Rect()
    var currentProgramFocusable = false
    /**
     * Global-pixel horizontal window used to choose which cell in a row takes focus.
     */
    var focusRightBound = 0
    var focusLeftBound = 0
    var pendingFocusView: View? = null
    var overlapStart = 0
    /**
     * Must be assigned before the view attaches outside edit mode, and before paging or focus
     * search. Reads outside runCatching throw UninitializedPropertyAccessException otherwise.
     */
    lateinit var programGuideManager: ProgramGuide
    var childFocusListener: Marker?  = null
    var scheduleSelectionListener: MarkerInterface? = null
    private val programGuideListener = ProgramGuideGridCallback(this)

    var featureKeepCurrentProgramFocused: Boolean = true
        set(value) {
            field = value
            currentProgramFocusable = currentProgramFocusable && value
        }
    var featureFocusWrapAround: Boolean = true
    var featureWrapToTopOnDown: Boolean = false
    var featureNavigateWithChannelKeys: Boolean = false

    init {
        updateFocusState(null)
        // With no view cache, rows scrolled off screen are rebound when they return instead of
        // being reused as they were.
        setItemViewCacheSize(0)
        val resources = context.resources
        rowHeightPx =
                DeviceUiUtils.scalePixels(
                        resources,
                        resources.getDimensionPixelSize(R.dimen.programguide_program_row_height),
                        1.0f
                )
        selectionRow = resources.getInteger(R.integer.programguide_selection_row)
        setOnKeyInterceptListener(keyInterceptor)
        addOnScrollListener(ScrollDispatcher(this, 15))
        addOnChildAttachStateChangeListener(ChildAttachListener(this, 5))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener registered here is removed in onDetachedFromWindow, so attach and detach
        // must stay paired.
        viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusChangeListener)
        if (!isInEditMode) {
            programGuideManager.addListener(programGuideListener)
        }
    }

    override fun onDetachedFromWindow() {
        // Detaching removes the guide listener under listenerLock, and resetPagingState runs any
        // pending callback.
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusChangeListener)
        if (!isInEditMode) {
            synchronized(programGuideManager.listenerLock) {
                programGuideManager.listeners.remove(programGuideListener)
            }
        }
        resetPagingState()
        updateFocusState(null)
    }

    /**
     * While locked it refuses, so focus cannot drop into a row. Otherwise it prefers the last
     * focused cell if it is shown, then the default search.
     */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (focusLockedForPaging) {
            return false
        }
        val anchorView = lastFocusedItemView
        val focused =
                if (anchorView != null && anchorView.isShown) {
                    lastFocusedItemView?.requestFocus() == true
                } else {
                    false
                }
        return focused || super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    /**
     * Only acts while the key interceptor reports a fired long press. It scrolls so the focused
     * view's top stays within rows selectionRow − 1 to selectionRow + 1 from the grid top.
     * Example: selectionRow 3 and rows of 100 px give limits 200 and 400, so a top at 150 scrolls
     * by −50.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        findFocus()?.let { focusedView ->
            if (keyInterceptor.longPressFired) {
                val gridOrigin = IntArray(2)
                getLocationOnScreen(gridOrigin)
                val viewOrigin = IntArray(2)
                focusedView.getLocationOnScreen(viewOrigin)
                val delta = viewOrigin[1] - gridOrigin[1]
                val topLimit = (selectionRow - 1) * rowHeightPx
                if (delta < topLimit) {
                    scrollBy(0, delta - topLimit)
                }
                val bottomLimit = (selectionRow + 1) * rowHeightPx
                if (delta > bottomLimit) {
                    scrollBy(0, delta - bottomLimit)
                }
            }
        }
    }

    /**
     * Moving down aligns the new row's bottom to the offset below the selection row; moving up
     * aligns its top to the selection row. Example: selectionRow 3 and 100 px rows give 400 at
     * 100% or 300 at 0%, so either way the row sits at 300..400.
     */
    override fun requestChildFocus(child: View, focused: View) {
        val selectionListener = childFocusListener
        if (selectionListener != null) {
            val oldChild = getFocusedChild()
            val listener = selectionListener as ProgramGuideFragment<*>
            if (oldChild != null && child != null) {
                val topOfRow = listener.selectionRow * listener.rowHeightPx
                if (oldChild.top < child.top) {
                    listener.gridView!!.setWindowAlignmentOffset(topOfRow + listener.rowHeightPx)
                    listener.gridView!!.setItemAlignmentOffsetPercent(100.0f)
                } else if (oldChild.top > child.top) {
                    listener.gridView!!.setWindowAlignmentOffset(topOfRow)
                    listener.gridView!!.setItemAlignmentOffsetPercent(0.0f)
                }
            }
        }
        super.requestChildFocus(child, focused)
    }

    /**
     * Ignores heights of zero or less and unchanged values; a new height triggers a layout.
     */
    internal fun setRowHeightPx(rowHeightPx: Int) {
        if (rowHeightPx > 0 && this.rowHeightPx != rowHeightPx) {
            this.rowHeightPx = rowHeightPx
            requestLayout()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
