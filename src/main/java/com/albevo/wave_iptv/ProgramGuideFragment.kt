/*
 * Base fragment for a TV programme guide: it inflates the guide screen and wires the channel grid,
 * the time row, and the day and part-of-day filters to one shared ProgramGuide model, then moves
 * the screen among loading, content, error and locked children. A subclass's fetchGuideData hands
 * schedules to updateGuideData, which loads them into guideState. guideState calls back through
 * onWindowChanged and onRefresh, and those callbacks decide whether and how far the time row
 * scrolls. The fields scrollAnchor, isUpdatingRange, scrollPending, autoScrollEnabled and
 * suppressUntilMillis coordinate auto-scrolling between those callbacks. Setup runs in order:
 * onCreateView builds filters before components, onViewCreated either starts a fetch or restores
 * content, and onResume subscribes to zone changes and posts the refresh task.
 */
package com.albevo.wave_iptv

import app.callbacks.DispatchingFunction0
import app.callbacks.LazySupplier
import app.callbacks.ScrollDispatcher
import app.callbacks.ViewActionRunnable

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewAnimator
import android.widget.ViewSwitcher

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.leanback.widget.GridFocusOut

import app.ui.ClickDispatcher
import app.ui.DispatchTask

import app.sports.ClickDispatcher as SportsClickDispatcher

import app.support.TimeSource


import com.google.protobuf.ThrowHelper
import com.albevo.wavetvplayer.R

import org.threeten.bp.Instant
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.DateTimeException
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

import androidx.constraintlayout.widget.ConstraintSet

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import org.threeten.bp.format.DateTimeFormatter

import java.util.Locale
import java.util.Objects

import app.dispatch3.TaskDispatcher
import android.os.Trace
import android.view.ViewTreeObserver
import org.threeten.bp.Clock

import app.epg3.runCacheRefresh
import app.epg3.ClickHandler2
import app.epg3.ContentState
import app.epg3.GuideUiState
import app.epg3.ChannelListAdapterRef
import app.epg3.ErrorState
import app.epg3.FilterOption
import app.epg3.GuideScheduleUtils
import app.epg3.KeyEventHandler
import app.epg3.LoadingState
import app.epg3.LockedState
import app.epg3.PendingAnimation
import app.epg3.GuideListener
import app.epg3.Marker
import app.epg3.MarkerInterface
import app.epg3.ProgramGuideSchedule
import app.epg3.SearchPageOrTimelineScrollTask
import app.epg3.GuideChannelItem
import app.epg3.ProgramGuide
import app.epg3.ProgramGuideTask
import app.epg3.TextViewTask
import app.epg3.TimeRowAdapter
import app.epg3.ViewActionListener
import app.epg3.ViewPostCallback

import app.core.AppInitializer
import app.core.AppUtils
import app.core.EpgTimezone
import app.core.DeviceUiUtils

import app.theme2.ThemeUtils
import coroutines.CoroutineLauncher
import org.threeten.bp.LocalDate

/**
 * Klasse base per la guida programmi.
 */
abstract class ProgramGuideFragment<T> : Fragment(),
    Marker,
    MarkerInterface,
    KeyEventHandler,
    ViewActionListener,
    GuideListener {

    /**
     * Formats each day option's value as ISO local date text, while dayFormatter builds the
     * visible title.
     */
    @JvmField
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    /**
     * Starts from the backend zone with no context, then onViewCreated replaces it with the
     * EpgTimezone zone, and applyZone compares new zones against it.
     */
    @JvmField
    var currentZone: ZoneId = AppInitializer.getBackend(null)

    /**
     * setupDayFilters offers days from -daysBefore up to, but not including, daysAfter, which
     * gives 14 options for 7 and 7.
     */
    @JvmField
    val daysBefore: Int = 7

    @JvmField
    val daysAfter: Int = 7

    @JvmField
    val showRelativeDayNames: Boolean = true

    @JvmField
    val showTimeIndicator: Boolean = true

    @JvmField
    val useHandlerRefresh: Boolean = true

    /**
     * While true, onWindowChanged scrolls without animation, and its first pass clears the flag.
     */
    @JvmField
    var scrollOnFirstLayout: Boolean = true

    /**
     * Index into the 14 day options from setupDayFilters, where offset -7 is index 0, so the
     * default 7 points at today.
     */
    @JvmField
    var selectedDayIndex: Int = 7

    /**
     * 0 is morning, 1 afternoon and 2 evening; -1 means unset until setupDayFilters picks the part
     * of the current hour.
     */
    @JvmField
    var partOfDayIndex: Int = -1

    /**
     * Only changed inside setState, except that onViewCreated's restore path leads into
     * setState(ContentState).
     */
    @JvmField
    var currentState: GuideUiState = LoadingState

    /**
     * Registered with EpgTimezone.listeners in onResume and removed in onPause and onDestroyView,
     * so zone changes arrive only while the fragment is resumed.
     */
    @JvmField
    val zoneChangeListener: ViewPostCallback = ViewPostCallback(this)

    /**
     * Shared model for the grid and the time row; setupComponents registers this fragment as its
     * listener and assigns it as the grid's manager.
     */
    @JvmField
    val guideState: ProgramGuide = ProgramGuide()

    /**
     * Tracks the view-mode switcher's fade: running is set while loading hides it, pinned while
     * the fade-in is in progress, and generation is handed to the fade's end action.
     */
    @JvmField
    val transitionState: PendingAnimation = PendingAnimation()

    // Today's date from the app clock; falls back to the configured offset and zone
    @JvmField
    var currentDate: LocalDate = try {
        // App clock time converted with the clock zone's offset at that instant. On
        // DateTimeException, the system time is shifted by offsetMinutes * 60,000 and read
        // in the configured zone. For example, 90 minutes adds 5,400,000 ms.
        val clock = Clock.systemDefaultZone()
        val instant = clock.instant()
        val offset = clock.zone.rules.getOffset(instant)
        LocalDateTime.ofEpochSecond(instant.epochSecond, instant.nano, offset)
    } catch (e: DateTimeException) {
        val currentTimeMillis = System.currentTimeMillis()
        LocalDateTime.ofInstant(
            Instant.ofEpochMilli(EpgTimezone.getEffectiveOffsetMinutes(MyApplication.appContext()) * 60000L + currentTimeMillis),
            AppInitializer.getBackend(MyApplication.appContext())
        )
    }.toLocalDate()

    /**
     * Main-thread handler used for the refresh task and for updateDateHeader calls made off the
     * main thread.
     */
    @JvmField
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Posted on resume and removed on pause, each time after a removeCallbacks, so at most one
     * copy is queued from here.
     */
    @JvmField
    val refreshRunnable: TaskDispatcher = TaskDispatcher(this, 8)

    /**
     * A date plus an epoch-millisecond focus time; it only applies while its date equals the date
     * being shown or loaded.
     */
    @JvmField
    var scrollAnchor: Pair<LocalDate, Long>? = null

    /**
     * Set after each completed updateGuideData call.
     */
    @JvmField
    var lastLoadedDate: LocalDate? = null

    /**
     * Once true, setupComponents skips setTimeRange and onViewCreated no longer treats a fresh
     * view as a first load.
     */
    @JvmField
    var pendingInitialLoad: Boolean = false

    /**
     * Cached grid, filled by findGridView, gridView or onViewCreated, and cleared in onDestroyView
     * so the old view is not kept.
     */
    @JvmField
    var programGuideGrid: ProgramGuideGridView<*>? = null

    /**
     * Epoch milliseconds of midnight of currentDate in the configured zone; it stays 0 until
     * setTimeRange or refreshGridRange runs, and setupComponents checks for that 0.
     */
    @JvmField
    var gridStartMillis: Long = 0L

    /**
     * Screen width minus the scaled channel column, for example 1920 - 320 = 1600 px of programme
     * area.
     */
    @JvmField
    var contentWidthPx: Int = 0

    /**
     * Scaled pixels per hour of the timeline; it is copied to GuideScheduleUtils.pixelsPerHour and
     * used to turn time spans into scroll targets.
     */
    @JvmField
    var pixelsPerHour: Int = 0

    /**
     * Reset in onViewCreated. The first onRefresh sets it and installs FirstLayoutScroll, and
     * setState treats loading before it is set as the first load.
     */
    @JvmField
    var firstPreDrawDone: Boolean = false

    /**
     * Set before a programmatic scroll to now. It disables the scroll animation and can start the
     * 3-second suppression window in onWindowChanged.
     */
    @JvmField
    var scrollPending: Boolean = false

    /**
     * SystemClock.uptimeMillis deadline; until then, shouldScrollNow may refuse a scroll when the
     * time row sits far right.
     */
    @JvmField
    var suppressUntilMillis: Long = 0L

    /**
     * The delayed job that shows the loading message; it is cancelled by hideLoadingMessage and
     * onDestroyView so a late message does not appear after loading ends.
     */
    @JvmField
    var loadJob: Job? = null

    /**
     * Cache-refresh job started by applyZone; the previous job is cancelled first so only the
     * latest one runs.
     */
    @JvmField
    var secondaryLoadJob: Job? = null

    @JvmField
    var loadingAnimator: ValueAnimator? = null

    @JvmField
    var pendingDate: LocalDate? = null

    /**
     * Row index where the focused channel is held; setupComponents multiplies it by rowHeightPx
     * for the grid's window alignment.
     */
    @JvmField
    var selectionRow: Int = 0

    @JvmField
    var rowHeightPx: Int = 0

    /**
     * Once true, onRefresh and FirstLayoutScroll no longer jump to now. updateGuideData sets it
     * whenever an anchor time exists, so a restored anchor wins over "now".
     */
    @JvmField
    var autoScrollEnabled: Boolean = false

    /**
     * Cached measured width of the time indicator; 0 means it has not been measured yet.
     */
    @JvmField
    var timeIndicatorWidth: Int = 0

    /**
     * Pixels between midnight and the guide's minTime, never below 0. It is subtracted when
     * placing the time indicator and passed to the time row adapter.
     */
    @JvmField
    var timeScrollOffset: Int = 0

    /**
     * Incremented per window change and handed to each posted scroll task with its target.
     */
    @JvmField
    var updateCounter: Long = 0L

    /**
     * Set while the code itself changes the guide range or data, so onWindowChanged does not take
     * the new load start as the user's scroll anchor and does not animate.
     */
    @JvmField
    var isUpdatingRange: Boolean = false

    companion object {

        const val INITIAL_FOCUS_INDEX = 0
        const val DATA_REFRESH_INTERVAL_MS = 5000L
        /**
         * Delay before the loading message appears for loads after the first one; the first load
         * shows it at once.
         */
        const val LOADING_MESSAGE_DELAY_MS = 1000L

        /**
         * Entry point for a finished load; the data is applied as real content, not as a
         * placeholder.
         */
        @JvmStatic
        fun applyGuideData(
            fragment: ProgramGuideFragment<*>,
            programs: List<*>,
            index: Map<*, List<*>>,
            date: LocalDate
        ) {
            fragment.updateGuideData(programs, index, date, false)
        }

        /**
         * Copies the option strings into the CharSequence array the choice dialog takes, keeping
         * their order so the selected index and the callback's index refer to the same item.
         */
        @JvmStatic
        fun showOptionsDialog(
            context: Context,
            title: String,
            options: ArrayList<String>,
            selectedIndex: Int,
            anchor: View,
            onSelected: (Int) -> Unit
        ) {
            val size = options.size
            val items = arrayOfNulls<CharSequence>(size)
            for (i in 0 until size) {
                items[i] = options[i]
            }
            ThemeUtils.showChoiceDialog(context, title, anchor, items, selectedIndex, SportsClickDispatcher(onSelected, 10), false)
        }

        /**
         * Moves the guide window to now when the shown date is today. Otherwise it moves to the
         * first hour of the selected part of day on the shown date, in the configured zone.
         */
        @JvmStatic
        fun scrollToNow(fragment: ProgramGuideFragment<*>, force: Boolean, mask: Int) {
            // Bit 1 of mask turns force off, so the calls with mask 3 never force and behave like
            // a plain scroll-to-now.
            val forceScroll = if ((mask and 1) != 0) false else force
            val guide = fragment.guideState
            val nowMillis = Instant.now().toEpochMilli()
            val date = fragment.currentDate
            val today = LocalDate.now()
            // First hour of the selected part of day
            val hour = when (fragment.partOfDayIndex) {
                1 -> 12
                2 -> 19
                else -> 6
            }
            // For today, the window moves only if now lies inside [minTime, maxTime]; otherwise
            // nothing happens and no part-of-day jump follows.
            if (date == today && !forceScroll) {
                if (guide.minTime <= nowMillis && nowMillis <= guide.maxTime) {
                    guide.shiftWindow(nowMillis)
                }
                return
            }
            // For example, partOfDayIndex 2 on another date targets 19:00 of that date, and an
            // unset or morning index targets 06:00.
            val startOfDay = date.atStartOfDay(fragment.getConfiguredZone())
            val target = startOfDay.withHour(hour).withMinute(0).withSecond(0)
            val targetMillis = target.toInstant().toEpochMilli()
            Objects.toString(target.toLocalTime())
            guide.shiftWindow(targetMillis)
        }

        @JvmStatic
        fun updateTimeIndicatorNow(fragment: ProgramGuideFragment<*>) {
            fragment.updateTimeIndicator(System.currentTimeMillis())
        }
    }

    fun getSelectedDate(): LocalDate = currentDate

    val dateTextView: TextView?
        get() = view?.findViewById<TextView>(R.id.programguide_current_date)

    val timeIndicatorView: FrameLayout?
        get() = view?.findViewById<FrameLayout>(R.id.programguide_current_time_indicator)

    /**
     * Uses "EEE " plus the configured pattern when one is set and not blank. Otherwise it asks the
     * platform for the locale's best pattern for weekday, day and abbreviated month.
     */
    val dayFormatter: DateTimeFormatter
        get() {
            val context = context
            val locale = context?.let { AppUtils.getDateLocale(it) } ?: defaultLocale
            val customPattern = this.context?.let { AppUtils.getDatePattern(2, it) }
            // A configured date pattern is shown after the weekday
            val pattern = if (customPattern != null && !customPattern.isBlank()) {
                "EEE " + customPattern
            } else {
                DateFormat.getBestDateTimePattern(locale, "EEE d MMM")
            }
            return DateTimeFormatter.ofPattern(pattern).withLocale(locale)
        }

    /**
     * A saved language other than empty or "sys_def" wins. Otherwise the system language is used
     * if it is one of the seven listed, and any other falls back to English.
     */
    val defaultLocale: Locale
        get() {
            val sp = requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE)
            val selected = sp.getString("selected_language", "")
            if (selected != null && selected.length != 0 && selected != "sys_def") return Locale(selected)
            val sysLang = Locale.getDefault().language
            if (listOf("fr", "en", "es", "it", "pt", "de", "pl").contains(sysLang)) {
                return Locale(sysLang)
            }
            return Locale("en")
        }

    val loadingMessageView: TextView?
        get() = view?.findViewById<TextView>(R.id.programguide_loading_message)

    val loadingOverlayView: View?
        get() = view?.findViewById(R.id.programguide_loading_overlay)

    /**
     * Same lookup and caching as findGridView, but it calls ThrowHelper.throwIllegalStateMessage
     * when the grid cannot be found.
     */
    val gridView: ProgramGuideGridView<*>?
        get() {
            var grid = programGuideGrid
            if (grid == null) {
                val found = view?.findViewById<ProgramGuideGridView<*>>(R.id.programguide_grid)
                if (found != null) {
                    programGuideGrid = found
                    return found
                }
                ThrowHelper.throwIllegalStateMessage("Program guide grid is not available")
                grid = null
            }
            return grid
        }

    fun getGuide(): ProgramGuide = guideState

    fun getConfiguredZone(): ZoneId = AppInitializer.getBackend(context)

    val timeRowView: ProgramGuideTimelineRow?
        get() = view?.findViewById<ProgramGuideTimelineRow>(R.id.programguide_time_row)

    val viewModeSwitcher: ViewSwitcher?
        get() = view?.findViewById<ViewSwitcher>(R.id.view_mode_switcher)

    /**
     * Re-bases the whole guide on a new time zone: it recomputes the day range, restarts the cache
     * refresh, makes the time labels reformat, refreshes the header, indicator and part-of-day
     * label, and fetches data again.
     */
    fun applyZone(zone: ZoneId, force: Boolean) {
        val owner = viewLifecycleOwnerLiveData.value
        // Does nothing when there is no view lifecycle or it is destroyed, since the later steps
        // touch views and launch in the view's lifecycleScope.
        if (owner == null || owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        // An unchanged zone is skipped unless force is set; onResume calls with force false after
        // its own comparison.
        if (!force && currentZone == zone) return
        currentZone = zone
        setTimeRange()
        // Cancelling before relaunching keeps a single secondary job, even when zones change
        // quickly.
        secondaryLoadJob?.cancel(null)
        secondaryLoadJob = CoroutineLauncher.launch(owner.lifecycleScope, null, { runCacheRefresh(2) }, 3)
        val timeAdapter = timeRowView?.adapter as? TimeRowAdapter
        if (timeAdapter != null) {
            val zoneNow = getConfiguredZone()
            // Clearing the adapter's formatter, zone and locale caches makes bound labels rebuild
            // in the new zone. It uses a range change when items exist and a full change when the
            // adapter is empty.
            if (timeAdapter.zone != zoneNow) {
                timeAdapter.zone = zoneNow
                timeAdapter.formatter = null
                timeAdapter.lastZone = null
                timeAdapter.cachedZone = null
                timeAdapter.lastLocale = null
                val count = timeAdapter.itemCount
                if (count > 0) {
                    timeAdapter.notifyItemRangeChanged(0, count)
                } else {
                    timeAdapter.notifyDataSetChanged()
                }
            }
        } else {
            timeRowView?.adapter = TimeRowAdapter(Objects.requireNonNull(resources), getConfiguredZone())
        }
        updateDateHeader()
        updateTimeIndicatorNow(this)
        updatePartOfDayLabel()
        // A pending schedule belongs to the old zone's times, so it is dropped before the range is
        // refreshed and data is fetched again.
        GuideScheduleUtils.pendingSchedule = null
        refreshGridRange()
        if (isAdded) {
            fetchGuideData()
        }
    }

    /**
     * Hides the loading message with a 150 ms fade, or just normalizes it to gone with alpha 0
     * when it is already invisible.
     */
    fun hideLoadingMessage() {
        // Cancelling the delayed-show job first stops a message queued by setState from appearing
        // after this hide.
        loadJob?.cancel(null)
        loadJob = null
        val loadingMessage = loadingMessageView ?: return
        loadingMessage.animate().cancel()
        // Already hidden: just normalize the state
        if (loadingMessage.visibility != View.VISIBLE && !(loadingMessage.alpha > 0.0f)) {
            loadingMessage.visibility = View.GONE
            loadingMessage.alpha = 0.0f
            return
        }
        loadingMessage.animate()
            .alpha(0.0f)
            .setDuration(150L)
            .withEndAction(TextViewTask(loadingMessage, 3))
            .start()
    }

    /**
     * Stops any overlay animation and animator, then fades the overlay out over 150 ms with a
     * linear curve; the end action is left to ViewActionRunnable.
     */
    fun hideLoadingOverlay() {
        val overlay = loadingOverlayView
        if (overlay != null) {
            overlay.animate().cancel()
            loadingAnimator?.cancel()
            loadingAnimator = null
            overlay.animate().alpha(0.0f).setDuration(150L)
                .setInterpolator(LinearInterpolator())
                .withEndAction(ViewActionRunnable(overlay, 16))
                .start()
        }
    }

    // True while the given view is still this fragment's live view
    fun isViewAttached(viewNow: View): Boolean {
        val owner = viewLifecycleOwnerLiveData.value
        return owner != null && getView() === viewNow && owner.lifecycle.currentState != Lifecycle.State.DESTROYED
    }

    /**
     * A view counts as shown only when it is VISIBLE and its alpha is above 0.01, so a nearly
     * finished fade-out counts as hidden.
     */
    fun isLoadingVisible(): Boolean {
        val ov = loadingOverlayView
        val overlayVisible = ov != null && ov.visibility == View.VISIBLE && ov.alpha > 0.01f
        val msg = loadingMessageView
        val msgVisible = msg != null && msg.visibility == View.VISIBLE && msg.alpha > 0.01f
        return overlayVisible || msgVisible
    }

    /**
     * Despite its name, this reports only whether the switcher transition is running or pinned.
     * setState uses it to choose between fading the content in and simply hiding the loading UI.
     */
    fun shouldLoadData(): Boolean {
        val transition = transitionState
        return transition.running || transition.pinned
    }

    /**
     * The subclass's onDateChanged runs after currentDate already holds the new date.
     */
    open fun setDate(date: LocalDate) {
        Objects.toString(date)
        currentDate = date
        onDateChanged(date)
    }

    open fun onGuideUpdated() {}

    open fun isFilterSupported(): Boolean = false

    /**
     * Carries the focus time over to the new date. An anchor for the current date keeps its time
     * of day through TimeSource.timeOnDate; without one, the guide's loadStart is used, or now if
     * loadStart is not positive.
     */
    fun updateScrollAnchor(date: LocalDate) {
        val anchor = scrollAnchor?.takeIf { it.first == currentDate }
        if (anchor != null) {
            scrollAnchor = Pair(date, TimeSource.timeOnDate(anchor.second, date, getConfiguredZone()))
            return
        }
        val focusedTime = guideState.loadStart
        val baseTime = if (focusedTime > 0L) focusedTime else System.currentTimeMillis()
        scrollAnchor = Pair(date, TimeSource.timeOnDate(baseTime, date, getConfiguredZone()))
    }

    /**
     * Looks the grid up in the current view on first use and caches it. It returns null without
     * the view or the grid.
     */
    fun findGridView(): ProgramGuideGridView<*>? {
        var grid = programGuideGrid
        if (grid == null) {
            val found = view?.findViewById<ProgramGuideGridView<*>>(R.id.programguide_grid)
            if (found != null) {
                programGuideGrid = found
                return found
            }
            grid = null
        }
        return grid
    }

    /**
     * Sets the guide's range to one day of the configured zone plus getTimeWindowExtra, and
     * re-applies the matching scroll anchor so focus lands on it.
     */
    fun setTimeRange() {
        gridStartMillis = currentDate.atStartOfDay(getConfiguredZone()).toInstant().toEpochMilli()
        val hourOffset = getStartHourOffset()
        // The start-hour offset is clamped to 0..23; for example, 30 becomes 23 and -2 becomes 0.
        guideState.dayOffset = hourOffset.coerceIn(0, 23)
        val wasUpdating = isUpdatingRange
        // Saves and restores the previous flag instead of clearing it, so a call nested inside
        // another range update leaves the outer update flagged. While set, onWindowChanged does
        // not overwrite the scroll anchor.
        isUpdatingRange = true
        try {
            val start = gridStartMillis
            // Start plus 86,400,000 ms plus the extra; with extra 0, the range covers exactly 24
            // hours from midnight.
            val end = currentDate.atStartOfDay(getConfiguredZone()).toInstant().toEpochMilli() +
                    86400000L + getTimeWindowExtra()
            val anchorTime = scrollAnchor?.takeIf { it.first == currentDate }?.second
            guideState.setTimeRange(start, end, anchorTime)
        } finally {
            isUpdatingRange = wasUpdating
        }
    }

    /**
     * Guide callback for a window move: it records the user's focus as the scroll anchor, works
     * out the time row scroll for the new load start, and posts the scroll unless the row is
     * already there.
     */
    final override fun onWindowChanged() {
        // The current counter value goes into the posted task, so each scroll task carries the
        // number of the change that created it.
        updateCounter += 1L
        val counter = updateCounter
        val stateNow = guideState
        // The anchor follows the focused time only for user-driven updates, unless it belongs to
        // another date than currentDate; the first scroll to now stores it, so a later load keeps it.
        if (!isUpdatingRange) {
            val anchor = scrollAnchor
            if (anchor == null || anchor.first == currentDate) {
                scrollAnchor = Pair(currentDate, stateNow.loadStart)
            }
        }

        val spanMs = stateNow.loadStart - stateNow.minTime
        // Hours between minTime and loadStart times pixelsPerHour, minus the default offset,
        // floored at 0. For example, 300 px/h and 2.5 h give 750 - 100 = 650 px.
        val target = Math.max(0, (pixelsPerHour * spanMs / 3600000L).toInt() - getDefaultOffsetPx())
        val currentScroll = timeRowView?.currentScrollOffset ?: 0
        // The target counts as near only when it is at most 1000 px and within 50 px of the
        // current scroll.
        val farFromTarget = !(target <= 1000 && Math.abs(currentScroll - target) <= 50)
        val pendingManual = scrollPending
        // A user-driven move that lands within 5 px of the target needs no scroll, only refreshed
        // labels.
        if (!isUpdatingRange && !pendingManual && !farFromTarget && Math.abs(currentScroll - target) <= 5) {
            updatePartOfDayLabel()
            updateDateHeader()
            return
        }
        // Animation is only for user-driven updates after the first layout with no pending
        // programmatic scroll; range changes and the first scroll jump directly.
        val animate = !isUpdatingRange && !scrollOnFirstLayout && !scrollPending
        if (timeRowView?.layoutManager?.childCount == 0 || scrollOnFirstLayout) {
            scrollOnFirstLayout = false
        }
        // A programmatic jump more than 1000 px to the right starts a 3-second window in which
        // shouldScrollNow may ignore scroll-backs, and it consumes the pending flag.
        if (scrollPending && target > 1000) {
            suppressUntilMillis = SystemClock.uptimeMillis() + 3000L
            scrollPending = false
        }
        // The scroll is posted to the time row rather than run directly, so it applies after the
        // current layout pass.
        if (shouldScrollNow(target, currentScroll, spanMs)) {
            val row = timeRowView
            row?.post(SearchPageOrTimelineScrollTask(counter, this, row, target, animate))
        }
        updatePartOfDayLabel()
        updateDateHeader()
    }

    /**
     * Hard-stops all loading visuals at once: it cancels the transition, puts the switcher back to
     * fully visible with no offset, hides the message, and sets the overlay to gone with no fade.
     */
    fun hideLoadingUi() {
        val switcher = viewModeSwitcher
        transitionState.cancel()
        if (switcher != null) {
            switcher.clearAnimation()
            switcher.animate().withEndAction(null).cancel()
            switcher.translationY = 0f
            switcher.alpha = 1f
            switcher.visibility = View.VISIBLE
        }
        hideLoadingMessage()
        loadingAnimator?.cancel()
        loadingAnimator = null
        val loadingOverlay = loadingOverlayView
        if (loadingOverlay != null) {
            loadingOverlay.animate().cancel()
            loadingOverlay.alpha = 0f
            loadingOverlay.visibility = View.GONE
        }
    }

    /**
     * Loads channels and schedules into guideState for date, working out the anchor time the guide
     * should focus on and shielding the scroll anchor from the change.
     */
    fun updateGuideData(
        programs: List<*>,
        index: Map<*, List<*>>,
        date: LocalDate,
        isPlaceholder: Boolean
    ) {
        // Real data is dropped while the subclass refuses content, but an empty list still passes
        // through.
        if (programs.isNotEmpty() && !canShowContent()) return
        SystemClock.elapsedRealtime()
        for (values in index.values) {
            values.size
        }
        programs.size
        index.size
        Objects.toString(date)

        val leftScrollOffset = timeRowView?.currentScrollOffset ?: 0
        // When the time row is more than 480 px in and it is not the case that no scroll is
        // pending with auto-scroll on, scroll-backs are suppressed for 3 seconds.
        if (leftScrollOffset > 480 && !(!scrollPending && autoScrollEnabled)) {
            suppressUntilMillis = SystemClock.uptimeMillis() + 3000L
        }

        GuideScheduleUtils.pendingSchedule = null
        val hasFixed = hasFixedContent(programs)

        var anchorTime: Long? = null
        // A stored anchor for this date wins. Otherwise, content from hasFixedContent is anchored
        // at now's time of day on that date, and with neither, no anchor time is passed.
        val anchor = scrollAnchor?.takeIf { it.first == date }
        if (anchor != null) {
            anchorTime = anchor.second
        } else if (hasFixed) {
            anchorTime = TimeSource.timeOnDate(System.currentTimeMillis(), date, getConfiguredZone())
        }
        if (anchorTime != null) {
            autoScrollEnabled = true
        }

        // Any window change the guide reports during this call sees the flag, so it does not
        // replace the scroll anchor or animate; the flag ends false even if the call throws.
        isUpdatingRange = true
        try {
            @Suppress("UNCHECKED_CAST")
            guideState.setChannelsAndPrograms(
                programs as List<GuideChannelItem>,
                index as Map<String, List<ProgramGuideSchedule>>,
                date,
                getConfiguredZone(),
                isPlaceholder,
                hasFixed,
                anchorTime
            )
            lastLoadedDate = date
        } finally {
            isUpdatingRange = false
        }
        programs.size
        index.size
        SystemClock.elapsedRealtime()
    }

    /**
     * Guide refresh callback: it rebinds grid rows, recomputes the time row range, scrolls to now
     * once, and fades the time row in over 500 ms. It requires the grid to be present.
     */
    override fun onRefresh() {
        (gridView!!.adapter as? ChannelListAdapterRef)?.refreshRows()
        refreshGridRange()
        if (!firstPreDrawDone) {
            firstPreDrawDone = true
            // The first refresh defers scrolling to a one-shot pre-draw listener, but only once
            // setupComponents has published a positive pixels-per-hour.
            if (GuideScheduleUtils.pixelsPerHour > 0) {
                view?.viewTreeObserver?.addOnPreDrawListener(FirstLayoutScroll(this))
            }
        } else if (!autoScrollEnabled) {
            scrollPending = true
            autoScrollEnabled = true
            scrollToNow(this, false, 3)
        }
        timeRowView?.animate()?.alpha(1.0f)?.setDuration(500L)
    }

    fun setScrollPending(pending: Boolean) {
        scrollPending = pending
    }

    /**
     * Another day is chosen: the shown day's programmes are dropped, so a row that the new day's data leaves out
     * is built again for that day (ensureLoaded) instead of keeping the old day's; the grid's paging, a pending
     * schedule and the old day's scroll suppression end with it.
     */
    open fun onContentReset() {
        val guide = guideState
        // programsLock is taken inside channelsLock; other code that holds both should nest them
        // the same way.
        synchronized(guide.channelsLock) {
            synchronized(guide.programsLock) {
                guide.programsByChannel.clear()
            }
        }
        findGridView()?.resetPagingState()
        GuideScheduleUtils.pendingSchedule = null
        suppressUntilMillis = 0L
    }

    override fun onViewAction(view: View, content: String, item: ProgramGuideSchedule): Boolean {
        return false
    }

    fun setJumpToLiveVisible(visible: Boolean) {
        view?.findViewById<TextView>(R.id.programguide_jump_to_live)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Switches the screen among loading, content, error and locked. It runs the switcher fade, the
     * loading overlay and the delayed message, then fades the date, time row and indicator to full
     * for content or loading, and to 0 for error or locked.
     */
    fun setState(state: GuideUiState) {
        // Content and loading are ignored while the subclass refuses content, and content is also
        // ignored while the subclass still wants loading shown.
        if ((state == ContentState || state == LoadingState) && !canShowContent()) return
        if (state == ContentState && shouldShowLoading()) return

        val transition = transitionState
        var targetAlpha = 0.0f
        if (state == ContentState && currentState == ContentState) {
            // A fade-in is still running
            if (transition.pinned) return
            // A repeated ContentState returns early only if the content child (index 3) is fully
            // shown, the header views are opaque, no transition is active, and no overlay, message
            // or loading job remains.
            val animator = contentAnimator
            if (animator != null) {
                val switcher = viewModeSwitcher
                if (switcher != null) {
                    val allElementsVisible = listOf(dateTextView, timeRowView, timeIndicatorView).all {
                        it == null || it.alpha >= 0.99f
                    }
                    if (currentState == ContentState &&
                        animator.displayedChild == 3 &&
                        switcher.visibility == View.VISIBLE &&
                        switcher.alpha >= 0.99f &&
                        switcher.translationY == 0.0f &&
                        allElementsVisible &&
                        !shouldLoadData()
                    ) {
                        val overlay = loadingOverlayView
                        if (overlay == null || overlay.visibility != View.VISIBLE) {
                            val message = loadingMessageView
                            if ((message == null || message.visibility != View.VISIBLE) && loadJob == null) {
                                // Content already fully shown
                                return
                            }
                        }
                    }
                }
            }
        }

        // Loading while playing live keeps the content visible
        if (state == LoadingState && isPlayingLive()) {
            currentState = ContentState
            showContentChild()
            hideLoadingUi()
            for (target in listOf(dateTextView, timeRowView, timeIndicatorView)) {
                if (target != null) {
                    target.animate().cancel()
                    target.animate().alpha(1.0f).setDuration(180L)
                }
            }
            return
        }

        // Error and locked states reach this point directly. Loading while playing live was
        // already turned into content above.
        currentState = state
        val firstLoad = state == LoadingState && !firstPreDrawDone
        // The loading visuals appear only on the first load, during a pending programmatic scroll,
        // or while a transition is already running.
        val showLoadingUi = firstLoad || (state == LoadingState && (scrollPending || transition.running))

        when {
            state == ContentState -> {
                showContentChild()
                if (shouldLoadData()) {
                    val viewNow = view
                    if (viewNow != null && isViewAttached(viewNow)) {
                        val switcher = viewModeSwitcher
                        if (switcher != null) {
                            hideLoadingMessage()
                            hideLoadingOverlay()
                            val onShown = LazySupplier(kind = 17)
                            // A fade already pinned to this switcher is left alone. Otherwise, a
                            // switcher hidden by loading (running, or alpha below 1) fades in, and
                            // a visible one is just set to alpha 1.
                            if (transition.view !== switcher || !transition.pinned) {
                                val animate = transition.running || switcher.alpha < 1.0f
                                transition.cancel()
                                transition.view = switcher
                                switcher.clearAnimation()
                                switcher.animate().withEndAction(null).cancel()
                                switcher.translationY = 0f
                                switcher.visibility = View.VISIBLE
                                if (!animate) {
                                    switcher.alpha = 1.0f
                                } else {
                                    transition.pinned = true
                                    // The generation is captured now and passed to the end action
                                    // together with the transition.
                                    val generation = transition.generation
                                    switcher.animate().alpha(1.0f).setDuration(150L)
                                        .setInterpolator(LinearInterpolator())
                                        .withEndAction(DispatchTask(transition, generation, switcher, onShown, 15))
                                        .start()
                                }
                            }
                        }
                    }
                } else {
                    hideLoadingMessage()
                    hideLoadingOverlay()
                }
                targetAlpha = 1.0f
            }

            state is ErrorState -> {
                val message = state.message
                if (message == null) {
                    view?.findViewById<TextView>(R.id.programguide_error_message)
                        ?.setText(R.string.programguide_error_fetching_content)
                } else {
                    view?.findViewById<TextView>(R.id.programguide_error_message)?.text = message
                }
                contentAnimator?.displayedChild = 1 // Error child
                hideLoadingUi()
            }

            state is LockedState -> {
                view?.findViewById<TextView>(R.id.programguide_locked_message)?.text = state.message
                contentAnimator?.displayedChild = 2 // Locked child
                hideLoadingUi()
            }

            else -> {
                // This branch is only for LoadingState; any other state throws
                // NoWhenBranchMatchedException.
                if (state != LoadingState) {
                    throw NoWhenBranchMatchedException()
                }
                showContentChild()
                if (showLoadingUi) {
                    val viewNow = view
                    if (viewNow != null && isViewAttached(viewNow)) {
                        if (isPlayingLive()) {
                            hideLoadingUi()
                        } else {
                            val switcher = viewModeSwitcher
                            if (switcher != null) {
                                // Only a new loading transition hides the switcher and starts the
                                // overlay; while one is already running, the visuals stay as they
                                // are.
                                val wasLoading = transition.running
                                if (!wasLoading) {
                                    if (transition.view !== switcher || !wasLoading) {
                                        transition.cancel()
                                        transition.view = switcher
                                        transition.running = true
                                        switcher.clearAnimation()
                                        switcher.animate().withEndAction(null).cancel()
                                        switcher.visibility = View.VISIBLE
                                        switcher.translationY = 0f
                                        switcher.alpha = 0f
                                    }
                                    if (isPlayingLive()) {
                                        hideLoadingUi()
                                    } else {
                                        val loadingOverlay = loadingOverlayView
                                        if (loadingOverlay != null) {
                                            loadingOverlay.visibility = View.VISIBLE
                                            loadingOverlay.animate().cancel()
                                            loadingAnimator?.cancel()
                                            loadingAnimator = null
                                            loadingOverlay.alpha = 0f
                                            // The overlay fades from 0 to 0.85 over 150 ms,
                                            // leaving the content faintly visible under it.
                                            loadingOverlay.animate()
                                                .alpha(0.85f)
                                                .setDuration(150L)
                                                .setInterpolator(LinearInterpolator())
                                                .withEndAction(ProgramGuideTask(this, 0))
                                                .start()
                                        }
                                    }
                                    val viewNow2 = view
                                    if (viewNow2 != null) {
                                        val owner = viewLifecycleOwnerLiveData.value
                                        if (owner != null && isViewAttached(viewNow2)) {
                                            if (isPlayingLive()) {
                                                hideLoadingMessage()
                                                hideLoadingOverlay()
                                            } else {
                                                loadJob?.cancel(null)
                                                val showMessage = DispatchingFunction0(this, 14)
                                                // On the first load the message is shown at once
                                                if (firstLoad) {
                                                    showMessage.invoke()
                                                } else {
                                                    // The delayed message shows only if this same view
                                                    // is still attached after the delay; a new loading
                                                    // state or hideLoadingMessage cancels the job first.
                                                    loadJob = CoroutineLauncher.launch(
                                                        owner.lifecycleScope,
                                                        null,
                                                        {
                                                            delay(LOADING_MESSAGE_DELAY_MS)
                                                            if (isViewAttached(viewNow2)) showMessage.invoke()
                                                        },
                                                        3
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    hideLoadingUi()
                }
                targetAlpha = 1.0f
            }
        }
        // Every path that reaches this point, including error and locked, re-targets the header
        // views; for example, ErrorState fades them to 0 over 500 ms.
        for (target in listOf(dateTextView, timeRowView, timeIndicatorView)) {
            if (target != null) {
                target.animate().cancel()
                target.animate().alpha(targetAlpha).setDuration(500L)
            }
        }
    }

    /**
     * Reads sizes and scales them, publishes pixels-per-hour, sets the first time range,
     * configures the grid, registers with the guide, and builds the time row adapter. It runs from
     * onCreateView after setupDayFilters.
     */
    fun setupComponents(view: View) {
        selectionRow = resources.getInteger(R.integer.programguide_selection_row)

        rowHeightPx = DeviceUiUtils.scalePixels(
            view.context,
            resources.getDimensionPixelSize(R.dimen.programguide_program_row_height_with_empty_space),
            1.0f
        )
        // Must run before setTimeRange and onRefresh, which rely on pixelsPerHour and its
        // published copy.
        pixelsPerHour = DeviceUiUtils.scalePixels(
            view.context,
            resources.getDimensionPixelSize(R.dimen.programguide_table_width_per_hour),
            1.0f
        )
        GuideScheduleUtils.pixelsPerHour = pixelsPerHour
        val cachedState = guideState
        // The guide titles its empty slots from this context (the channel's stored placeholder).
        cachedState.context = view.context
        // Rows already in the guide, for example on a recreated view, are rebound so they pick up
        // the new context.
        if (cachedState.channels.size > 0) {
            (findGridView()?.adapter as? ChannelListAdapterRef)?.refreshRows()
        }

        // Width of the content area (excluding channel column)
        val widthPixels = resources.displayMetrics.widthPixels
        contentWidthPx = widthPixels - DeviceUiUtils.scalePixels(
            view.context,
            resources.getDimensionPixelSize(R.dimen.programguide_channel_column_width),
            1.0f
        )

        val onScrollListener = ScrollDispatcher(this, 14)
        val timeRow: RecyclerView = view.findViewById<RecyclerView>(R.id.programguide_time_row)
        // The labels start past the channel column, as each row's programmes do (ChannelRowHolder.setRowHeight).
        timeRow.setPaddingRelative(widthPixels - contentWidthPx, 0, 0, 0)
        timeRow.addOnScrollListener(onScrollListener)

        // On a first creation the range is set here; once an initial load is pending, that load's
        // path sets the range instead.
        if (!pendingInitialLoad) {
            val windowWidthMs = contentWidthPx * 3600000L / pixelsPerHour
            setTimeRange()
        }

        val grid = view.findViewById<ProgramGuideGridView<*>>(R.id.programguide_grid)
        if (grid != null) {
            grid.programGuideManager = cachedState
            grid.setHasFixedSize(true)
            GridFocusOut.setFocusOutSideAllowed(grid.layoutManager, false, false)
            GridFocusOut.setFocusOutAllowed(grid.layoutManager, true, false)
            grid.featureKeepCurrentProgramFocused = true
            grid.featureFocusWrapAround = false
            grid.overlapStart =
                DeviceUiUtils.scalePixels(
                    grid.context,
                    grid.resources.getDimensionPixelOffset(R.dimen.programguide_channel_column_width),
                    1.0f
                )
            grid.childFocusListener = this
            grid.scheduleSelectionListener = this
            grid.setFocusScrollStrategy(0)
            // Holds the focused row at selectionRow rows from the top, for example 2 * 120 = 240
            // px.
            grid.setWindowAlignmentOffset(selectionRow * rowHeightPx)
            grid.setWindowAlignmentOffsetPercent(-1f)
            grid.setItemAlignmentOffset(0)
            grid.setItemAlignmentOffsetPercent(-1f)
            grid.adapter = ChannelListAdapterRef(grid.context, this, this)
        }

        cachedState.addListener(this)

        // The date label starts invisible, and setState fades it in with the time row and
        // indicator.
        view.findViewById<TextView>(R.id.programguide_current_date)?.alpha = 0f

        val timeRowAdapter = TimeRowAdapter(Objects.requireNonNull(resources), getConfiguredZone())
        val start = gridStartMillis
        // A positive start means setTimeRange ran, so the adapter gets the same day-plus-extra
        // range and offset the grid uses.
        if (start > 0L) {
            val offset = timeScrollOffset
            val endOfDay = currentDate.atStartOfDay(getConfiguredZone()).toInstant().toEpochMilli() + 86400000L
            timeRowAdapter.updateTimeRange(offset, start, getTimeWindowExtra() + endOfDay)
        }
        timeRow.adapter = timeRowAdapter
        timeRow.recycledViewPool.setMaxRecycledViews(
            R.layout.programguide_item_time,
            resources.getInteger(R.integer.programguide_max_recycled_view_pool_time_row_item)
        )

        val showLiveButton: View = view.findViewById<View>(R.id.programguide_jump_to_live)
        showLiveButton.setOnClickListener(ClickHandler2(this, view, 6))

        // Shift the date label so it lines up with the page padding; the time row stays over the grid, so that its
        // labels stand over the programmes they name
        val viewResources = view.resources
        val leftPadding = DeviceUiUtils.scalePixels(
            viewResources,
            viewResources.getDimensionPixelSize(R.dimen.programguide_page_left_padding),
            1.0f
        )
        // Scaled 60 dp minus the page padding. For example, 120 px - 96 px = 24 moves the date label
        // 24 px left.
        val shift = DeviceUiUtils.scalePixels(
            viewResources,
            (60 * viewResources.displayMetrics.density).toInt(),
            1.0f
        ) - leftPadding
        if (shift != 0) {
            val translation = -shift.toFloat()
            view.findViewById<TextView>(R.id.programguide_current_date)?.translationX = translation
        }
    }

    /**
     * Builds the 14 day options and the 3 part-of-day options from the current time, shows the
     * selected titles, and hooks each filter to a click dispatcher that receives the options.
     */
    fun setupDayFilters(view: View) {
        val now: ZonedDateTime = try {
            val clock = Clock.systemDefaultZone()
            ZonedDateTime.ofInstant(clock.instant(), clock.zone)
        } catch (e: DateTimeException) {
            val currentTimeMillis = System.currentTimeMillis()
            val instant = Instant.ofEpochMilli(
                EpgTimezone.getEffectiveOffsetMinutes(MyApplication.appContext()) * 60000L + currentTimeMillis
            )
            val zone = AppInitializer.getBackend(MyApplication.appContext())
            ZonedDateTime.ofInstant(instant, zone)
        }
        // The current instant is re-expressed in the configured guide zone, so "today" and the
        // part of day follow that zone rather than the device zone.
        val localNow = now.withZoneSameInstant(getConfiguredZone())

        // Offsets -7 to 6. Yesterday, today and tomorrow get relative names, and only today's
        // option is marked true; the rest use dayFormatter.
        val dayOptions = (-daysBefore until daysAfter).map { dayOffset ->
            val days = dayOffset.toLong()
            if (showRelativeDayNames && dayOffset == -1) {
                FilterOption(
                    Objects.requireNonNull(getString(R.string.programguide_day_yesterday)),
                    timeFormatter.format(localNow.plusDays(days)),
                    false
                )
            } else if (showRelativeDayNames && dayOffset == 0) {
                FilterOption(
                    Objects.requireNonNull(getString(R.string.programguide_day_today)),
                    timeFormatter.format(localNow.plusDays(days)),
                    true
                )
            } else if (showRelativeDayNames && dayOffset == 1) {
                FilterOption(
                    Objects.requireNonNull(getString(R.string.programguide_day_tomorrow)),
                    timeFormatter.format(localNow.plusDays(days)),
                    false
                )
            } else {
                FilterOption(
                    dayFormatter.format(localNow.plusDays(days)),
                    timeFormatter.format(localNow.plusDays(days)),
                    false
                )
            }
        }

        val dayFilterView = view.findViewById<View>(R.id.programguide_day_filter)
        dayFilterView.findViewById<TextView>(R.id.programguide_filter_title).text =
            dayOptions[selectedDayIndex].displayTitle
        dayFilterView.setOnClickListener(ClickDispatcher(this, dayOptions, dayFilterView, 20))

        // Before 12 is morning, 12 to 18 is afternoon, and 19 or later is evening, matching
        // updatePartOfDayLabel and the start hours scrollToNow uses.
        val isMorning = localNow.hour < 12
        val isAfternoon = !isMorning && localNow.hour < 19
        val isEvening = !isMorning && !isAfternoon
        val partOfDayOptions = listOf(
            FilterOption(
                Objects.requireNonNull(getString(R.string.programguide_part_of_day_morning)),
                "time_of_day_morning",
                isMorning
            ),
            FilterOption(
                Objects.requireNonNull(getString(R.string.programguide_part_of_day_afternoon)),
                "time_of_day_afternoon",
                isAfternoon
            ),
            FilterOption(
                Objects.requireNonNull(getString(R.string.programguide_part_of_day_evening)),
                "time_of_day_evening",
                isEvening
            )
        )

        // A part of day already chosen is kept across view recreation; only the unset -1 takes the
        // current time's part.
        if (partOfDayIndex == -1) {
            partOfDayIndex = if (isMorning) 0 else if (isAfternoon) 1 else 2
        }

        val partOfDayFilterView = view.findViewById<View>(R.id.programguide_time_of_day_filter)
        partOfDayFilterView.findViewById<TextView>(R.id.programguide_filter_title).text =
            partOfDayOptions[partOfDayIndex].displayTitle
        partOfDayFilterView.setOnClickListener(ClickDispatcher(this, partOfDayOptions, partOfDayFilterView, 21))
    }

    /**
     * Hook for subclasses; when it returns false, content and loading states and non-empty data
     * updates are ignored.
     */
    open fun canShowContent(): Boolean = true

    /**
     * Refuses a scroll only when all of these hold: no time span, a zero target, the row more than
     * 480 px in, and the suppression deadline not yet passed.
     */
    open fun shouldScrollNow(
        targetScroll: Int,
        currentScroll: Int,
        spanMs: Long
    ): Boolean {
        return spanMs > 0L || targetScroll > 0 || currentScroll <= 480 ||
                SystemClock.uptimeMillis() > suppressUntilMillis
    }

    open fun hasFixedContent(programs: List<*>): Boolean = false

    open fun shouldShowLoading(): Boolean = false

    open fun supportsJumpToLive(): Boolean = true

    /**
     * Wraps inflation, filter setup and component setup in nested trace sections; each inner
     * section ends in its own finally, so the sections stay balanced even when a step throws.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Trace.beginSection("epg.create_view")
        try {
            Trace.beginSection("epg.create_view.inflate")
            val view: View = try {
                inflater.inflate(R.layout.programguide_fragment, container, false)
            } finally {
                Trace.endSection()
            }
            Trace.beginSection("epg.create_view.filters")
            try {
                setupDayFilters(view)
            } finally {
                Trace.endSection()
            }
            Trace.beginSection("epg.create_view.components")
            try {
                setupComponents(view)
            } finally {
                Trace.endSection()
            }
            return view
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Detaches from every shared object that outlives the view (zone listeners, guide listeners,
     * grid callbacks), cancels both jobs, and forces the loading visuals off before the view goes.
     */
    override fun onDestroyView() {
        viewModeSwitcher?.animate()?.withEndAction(null)?.cancel()
        // Stop listening to zone changes
        EpgTimezone.listeners.remove(zoneChangeListener)
        val guide = guideState
        synchronized(guide.listenerLock) {
            guide.listeners.remove(this)
        }
        val grid = programGuideGrid
        if (grid != null) {
            grid.scheduleSelectionListener = null
            grid.childFocusListener = null
        }
        programGuideGrid = null
        loadJob?.cancel(null)
        loadJob = null
        secondaryLoadJob?.cancel(null)
        secondaryLoadJob = null
        transitionState.cancel()
        // Hard-stop loading visuals
        loadingOverlayView?.animate()?.withEndAction(null)?.cancel()
        loadingAnimator?.cancel()
        loadingAnimator = null
        loadingOverlayView?.alpha = 0f
        loadingOverlayView?.visibility = View.GONE
        loadingMessageView?.animate()?.withEndAction(null)?.cancel()
        loadingMessageView?.alpha = 0f
        loadingMessageView?.visibility = View.GONE
        super.onDestroyView()
    }

    /**
     * Zone updates and the periodic refresh stop while the fragment is not resumed.
     */
    override fun onPause() {
        EpgTimezone.listeners.remove(zoneChangeListener)
        super.onPause()
        if (useHandlerRefresh) {
            mainHandler.removeCallbacks(refreshRunnable)
        }
    }

    /**
     * Catches up on a zone change made while paused, resubscribes to zone changes, restarts the
     * refresh task, and clears a loading indicator left on top of data that is already loaded.
     */
    override fun onResume() {
        super.onResume()
        val ctx = context
        val zone = if (ctx == null) {
            AppInitializer.getBackend(null)
        } else {
            try {
                EpgTimezone.getZone(ctx)
            } catch (e: Exception) {
                AppInitializer.getBackend(ctx)
            }
        }
        // applyZone runs only for a changed zone, so a plain resume does not refetch.
        if (zone != currentZone) {
            applyZone(zone, false)
        }
        val ctx1 = context
        if (ctx1 != null) {
            EpgTimezone.getPrefs(ctx1)
            EpgTimezone.listeners.add(zoneChangeListener)
        }
        if (useHandlerRefresh) {
            mainHandler.removeCallbacks(refreshRunnable)
            mainHandler.post(refreshRunnable)
        }

        // If the channel count cannot be read, the method returns without any loading recovery.
        val size = try {
            guideState.channels.size
        } catch (e: Exception) {
            return
        }
        // Data is present but a loading indicator is still showing
        if (size > 0 && isLoadingVisible()) {
            recoverStuckLoading("recoverStuckLoadingUiIfNeeded:onResume")
        }
    }

    /**
     * Caches the grid, reads the zone, then either starts a fetch or, for a view restored while
     * content was showing, pins the top margin and shows content straight away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        programGuideGrid = view.findViewById(R.id.programguide_grid)

        val ctx = context
        currentZone = if (ctx == null) {
            AppInitializer.getBackend(null)
        } else {
            try {
                EpgTimezone.getZone(ctx)
            } catch (e: Exception) {
                AppInitializer.getBackend(ctx)
            }
        }

        firstPreDrawDone = false
        // Reads as (fresh start with no pending load) or (not in ContentState): a first creation,
        // or any state other than content, always fetches and skips the restore steps below.
        if (savedInstanceState == null && !pendingInitialLoad || currentState !is ContentState) {
            pendingInitialLoad = true
            fetchGuideData()
            return
        }

        // Pin the top margin view to the parent top
        val constraintSet = ConstraintSet()
        val constraintLayout = this.view?.findViewById<ConstraintLayout>(R.id.programguide_constraint_root)
        if (constraintLayout != null) {
            val topMargin = this.view?.findViewById<View>(R.id.programguide_top_margin)
            if (topMargin != null &&
                this.view?.findViewById<View>(R.id.programguide_menu_visible_margin) != null
            ) {
                // The top margin view's existing top links are cleared and its top is tied to the
                // parent. This runs only when both margin views exist.
                constraintSet.clone(constraintLayout)
                constraintSet.clear(topMargin.id, ConstraintSet.TOP)
                constraintSet.connect(topMargin.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.applyTo(constraintLayout)
            }
        }

        // Restored content shows the headers at full opacity with no fade, and auto-scroll is
        // reset so the next refresh can jump to now.
        timeRowView?.alpha = 1.0f
        dateTextView?.alpha = 1.0f
        updateDateHeader()
        updateTimeIndicatorNow(this)
        updatePartOfDayLabel()
        autoScrollEnabled = false
        setState(ContentState)
    }

    open fun isPlayingLive(): Boolean = false

    /**
     * Shows the content child (index 3) without its in and out animations; both animations are put
     * back afterwards so later switches still animate.
     */
    fun showContentChild() {
        val animator = contentAnimator ?: return
        if (animator.displayedChild == 3) return

        // Switch to the content child without running the transition animations
        val currentInAnimation = animator.inAnimation
        val currentOutAnimation = animator.outAnimation
        animator.inAnimation = null
        animator.outAnimation = null
        animator.displayedChild = 3
        animator.inAnimation = currentInAnimation
        animator.outAnimation = currentOutAnimation
    }

    /**
     * Scroll targets stop this far short of the focused time, for example 50 dp at density 2 gives
     * 100 px before DeviceUiUtils scaling.
     */
    open fun getDefaultOffsetPx(): Int {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, resources.displayMetrics).toInt()
        return DeviceUiUtils.scalePixels(resources, px, 1.0f)
    }

    /**
     * Shows the focused time's weekday and date, then " - " and the current clock time, both in
     * the configured zone. A call off the main thread is re-posted through mainHandler.
     */
    fun updateDateHeader() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(ProgramGuideTask(this, 1))
            return
        }
        val focusedDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(guideState.loadStart), getConfiguredZone())
        var dateText = dayFormatter.format(focusedDate)
        // Drop the trailing dot of abbreviated forms
        if (dateText.endsWith(".")) {
            dateText = dateText.dropLast(1)
        }
        val nowZoned = ZonedDateTime.ofInstant(Instant.now(), getConfiguredZone())
        val ctx = context
        // The app's time format is used when there is a context; otherwise the pattern falls back
        // to "HH:mm".
        val timeText = DateTimeFormatter.ofPattern(if (ctx != null) AppUtils.getTimeFormatPattern(ctx) else "HH:mm")
            .withLocale(Locale.getDefault())
            .format(nowZoned)
        val locale = defaultLocale
        // Only the first character is title-cased, using defaultLocale; a lowercase weekday
        // abbreviation therefore starts with a capital.
        val capped = dateText.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
        val finalText = "$capped - $timeText"
        dateTextView?.text = finalText
    }

    /**
     * Returns EpgTimezone's effective offset in minutes, or 0 without a context or when the lookup
     * throws.
     */
    fun getTimelineOffsetPx(): Int {
        val ctx = context ?: return 0
        return try {
            EpgTimezone.getEffectiveOffsetMinutes(ctx)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Places the now-indicator over the time row and decides whether the jump-to-live button
     * shows. It does anything only in ContentState with the indicator enabled, and otherwise hides
     * the indicator.
     */
    open fun updateTimeIndicator(time: Long) {
        if (currentState == ContentState && showTimeIndicator) {
            val position = GuideScheduleUtils.rangeWidth(gridStartMillis, time)
            val currentScroll = timeRowView?.currentScrollOffset ?: 0
            var showJump = false
            // Indicator position relative to the visible row start, in pixels: the now position
            // minus the current scroll and minus the offset of minTime.
            val offset = position - currentScroll - timeScrollOffset
            // A negative offset means now has scrolled off to the left; the indicator hides, and
            // jump-to-live shows when now lies inside the guide's range.
            if (offset < 0) {
                timeIndicatorView?.visibility = View.GONE
                if (currentState != LoadingState) {
                    val guide = guideState
                    if (guide.minTime <= time && time <= guide.maxTime) {
                        showJump = true
                    }
                }
                setJumpToLiveVisible(showJump)
                return
            }
            // Measured once with unspecified specs and cached, since the translation needs half
            // the width.
            if (timeIndicatorWidth == 0) {
                timeIndicatorView?.measure(0, 0)
                timeIndicatorWidth = timeIndicatorView?.measuredWidth ?: 0
            }
            // Centres the indicator past the channel column (the time row's start padding), e.g. offset 400 with
            // padding 220 and width 20 gives a translation of 610.
            val translation = offset + (timeRowView?.paddingStart ?: 0) - timeIndicatorWidth / 2.0f
            val indicator = timeIndicatorView
            if (indicator != null && indicator.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                timeIndicatorView?.translationX = translation
            } else {
                timeIndicatorView?.translationX = translation
            }
            timeIndicatorView?.visibility = View.VISIBLE
            // Jump-to-live also shows when now lies past the right edge of the programme area, for
            // example offset 1800 with contentWidthPx 1600.
            setJumpToLiveVisible(if (currentState != LoadingState && offset > contentWidthPx) true else showJump)
            return
        }
        timeIndicatorView?.visibility = View.GONE
    }

    open fun getStartHourOffset(): Int = 0

    open fun getTimeWindowExtra(): Long = 0L

    /**
     * Derives the part of day from the hour of loadStart in the configured zone. The filter title
     * changes only when the part changes, for example hour 18 gives afternoon and 19 gives
     * evening.
     */
    fun updatePartOfDayLabel() {
        val hour = ZonedDateTime.ofInstant(Instant.ofEpochMilli(guideState.loadStart), getConfiguredZone()).hour
        val index = when {
            hour < 12 -> 0
            hour < 19 -> 1
            else -> 2
        }
        if (partOfDayIndex != index) {
            partOfDayIndex = index
            val title = getString(
                listOf(
                    R.string.programguide_part_of_day_morning,
                    R.string.programguide_part_of_day_afternoon,
                    R.string.programguide_part_of_day_evening
                )[index]
            )
            view?.findViewById<View>(R.id.programguide_time_of_day_filter)
                ?.findViewById<TextView>(R.id.programguide_filter_title)?.text = title
        }
    }

    // Ensures the loading indicator doesn't get stuck once data is available
    fun recoverStuckLoading(reason: String) {
        // A subclass that still wants loading shown keeps it; otherwise the state is forced to
        // content.
        if (shouldShowLoading()) return
        try {
            guideState.getChannelCount()
        } catch (e: Exception) {
        }
        val previousState = currentState
        isLoadingVisible()
        transitionState.running
        Objects.toString(previousState)
        // An active switcher transition is left running so setState can fade the content in;
        // otherwise the loading visuals are cut off at once.
        if (!shouldLoadData()) {
            hideLoadingUi()
        }
        setState(ContentState)
    }

    /**
     * Recomputes midnight of currentDate and the pixel offset of the guide's minTime, then passes
     * the day-plus-extra range to the time row adapter.
     */
    fun refreshGridRange() {
        gridStartMillis = currentDate.atStartOfDay(getConfiguredZone()).toInstant().toEpochMilli()
        val start = gridStartMillis
        // A minTime before midnight is clamped to 0, and a later minTime converts through
        // GuideScheduleUtils.toPixels.
        timeScrollOffset = GuideScheduleUtils.toPixels((guideState.minTime - start).coerceAtLeast(0L))
        val endOfDay = currentDate.atStartOfDay(getConfiguredZone()).toInstant().toEpochMilli() + 86400000L
        val rangeEnd = getTimeWindowExtra() + endOfDay
        val timeRowAdapter = timeRowView?.adapter as? TimeRowAdapter
        timeRowAdapter?.updateTimeRange(timeScrollOffset, gridStartMillis, rangeEnd)
    }

    val contentAnimator: ViewAnimator?
        get() = view?.findViewById<ViewAnimator>(R.id.programguide_content_animator)

    abstract fun onScheduleClicked(program: ProgramGuideSchedule)

    abstract fun onScheduleSelected(program: ProgramGuideSchedule?)

    /**
     * Called by applyZone when the fragment is added and by onViewCreated on a first load or a
     * non-content state.
     */
    abstract fun fetchGuideData()

    abstract fun onDateChanged(date: LocalDate)

    abstract fun getInitialFocusPosition(): Int?
}

/**
 * Runs once, before the first frame drawn after the first schedule load, when the time row can be
 * measured: scrolls to now unless a scroll anchor already turned auto-scroll on.
 */
private class FirstLayoutScroll(private val fragment: ProgramGuideFragment<*>) : ViewTreeObserver.OnPreDrawListener {
    /**
     * Removes itself first, so the scroll to now happens at most once, and only if nothing has
     * turned auto-scroll on yet.
     */
    override fun onPreDraw(): Boolean {
        val observer = fragment.view?.viewTreeObserver
        if (observer != null && observer.isAlive) {
            observer.removeOnPreDrawListener(this)
        }
        if (!fragment.autoScrollEnabled) {
            fragment.scrollPending = true
            fragment.autoScrollEnabled = true
            ProgramGuideFragment.scrollToNow(fragment, false, 3)
        }
        // Returning true lets the pending frame draw; the scroll itself is posted and applies
        // afterwards.
        return true
    }
}
