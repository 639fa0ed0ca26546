/*
 * Runs the Sports Center tab: a D-pad driven list of sports events with mode buttons, sport and
 * date filters, a search field, a calendar strip and an event details dialog. Screen state lives
 * in SportsCenterViewModel; onViewCreated binds the views and observes its LiveData,
 * setTabActive(true) resets that state and starts loadEvents, and setTabActive(false), onPause and
 * onDestroyView cancel jobs, animations, dialogs and pending focus work. The views are lateinit,
 * so most members need onViewCreated to have run first, and activation is ignored until the view
 * model exists. Focus moves between the modes bar, filters, calendar and list through showModes,
 * hideModes, tryPortalWrap and posted tasks that re-check isViewActive. The companion object holds
 * static helpers for the details dialog's channel and broadcast tabs and for the settings dialog's
 * collapsible sections.
 */
package com.albevo.wave_iptv.tvmywave.sports

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.PostedFollowUp
import androidx.leanback.widget.GeneralHelpers
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.database.dao.DispatchRunnable
import callbacks.ViewCallback
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveHost
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import app.callbacks.DispatchingComparator
import app.callbacks.PostedTask
import app.callbacks.ServiceProvider
import common.FocusDebouncer
import app.callbacks.LazySupplier
import common.LiveDataObserver
import app.callbacks.TvMyWaveItem
import ui.DialogUtils
import helpers.AppSettings
import app.core.FocusAttachListener
import app.core.ChannelBridge
import app.core.TimeFormatUtils
import app.timeshift.DispatchFunction
import kotlinx.coroutines.launch
import app.util.AppUtils
import app.ui.KeyEventRouter
import listeners.CalendarClickListener
import app.ui.ClickDispatcher
import app.expand.AttachScrollListener
import app.expand.PortalWrap
import scrolling.ScrollAnimator
import app.sports.DeferredActionRunnable
import app.sports.SportsBroadcast
import app.sports.SportsBroadcastsData
import app.sports.SportsEventClickHandler
import app.sports.BroadcastSortMode
import app.sports.MatchDialogReturnState
import app.sports.SportsActionClickListener
import app.sports.SportsFocusListener
import app.sports.OptionsAdapter
import sportscenter.CalendarControls
import app.sports.SportsPreviewLambda
import app.sports.HeaderCallback
import app.sports.SportsEventMatchGroup
import app.sports.PlaylistBlock
import app.sports.BroadcastObserver
import app.sports.DayUtils
import app.sports.SportsBrowseCallback
import app.sports.SportsVariantTask
import app.sports.SportsPreviewController
import app.sports.SportsSearchClickListener
import sportscenter.ChannelsTabFocusListener
import app.sports.FocusTask
import app.sports.GuideActionLambda
import app.sports.DialogControlsWiringListener
import app.sports.SportsDismissListener
import app.sports.CaseDispatchRunnable
import sportscenter.DetailsKeyListener
import app.sports.SportsEventMatchResult
import app.sports.EventUpdateHandler
import app.sports.EventRow
import app.sports.FocusedRow
import sportscenter.FollowKeyListener
import app.sports.SportsFragmentAction
import app.sports.SportsCenterClickHandler
import app.sports.SportsActionHandler
import app.sports.SportsKeyListener
import app.sports.SportsFragmentCallback
import sportscenter.FragmentTask
import app.sports.OptionClickListener
import app.sports.KeyNavigationListener
import app.sports.SportsPresentationState
import app.sports.DialogItemClickListener
import app.sports.DismissHandler
import app.sports.ShowFocusListener
import app.sports.SportsLocalPlaylist
import app.sports.SportsOptionAdapter
import sportscenter.PortalWrapController
import app.sports.EditorActionHandler
import app.sports.SearchTextWatcher
import app.sports.ExpandAnimationRunnable
import app.sports.ActionCallback
import sportscenter.SelectionCallback
import app.sports.Section
import app.sports.ChannelSortKeyListener
import app.sports.SportsRowClickListener
import app.sports.KeyComparator
import app.sports.NamedItem
import app.sports.SportsFilterAdapter
import app.sports.SportLocalizer
import app.sports.SportsBackCallback
import app.sports.SportsCenterAdapter
import sportsdata.SportsTab
import app.sports.SportsUiState
import app.sports.SportsPreferences
import app.sports.SportsCenterSettings
import app.sports.SettingsAdapter
import app.sports.SportsDataParser
import app.sports.FocusRequester
import app.sports.FocusRunnable
import app.sports.SportsWindowOptionAdapter
import app.sports.SportsSettingsWindowOption
import ui.ViewStyles
import widgets.ActiveCheck
import app.dispatch.MixedListAdapter
import app.sports.SportsGroupAdapter
import app.dispatch.ClickHandler
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * Every lateinit view below is bound in onViewCreated, so calling a method that touches one before
 * that throws UninitializedPropertyAccessException. The isInitialized checks in setTabActive,
 * onPause, hideKeyboard and cancelPortalWrap exist because those can run before the view is
 * created or after it is gone.
 */
class TvMyWaveSportsFragment : Fragment() {

    lateinit var filtersLayout: LinearLayout
    lateinit var searchLayout: LinearLayout
    lateinit var searchEdit: EditText
    lateinit var searchButton: Button
    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var matchLoadingOverlay: View
    lateinit var messageView: TextView
    /**
     * Set in onViewCreated and cleared in onDestroyView. isViewActive compares it by identity with
     * both the fragment's current view and a caller's captured root, so posted work that still
     * holds an earlier root sees itself as stale and stops.
     */
    var rootView: View? = null
    lateinit var adapter: SportsCenterAdapter
    var lastSportFilter: String? = null
    var lastDateFilter: String? = null
    var pendingRestore = false
    /**
     * A FocusRunnable posted on mainHandler. cancelPendingUpdate removes it before showModes,
     * tryPortalWrap, showSportPicker, tab deactivation or view destruction take over focus, so a
     * delayed update cannot move focus after them.
     */
    var pendingUpdate: FocusRunnable? = null
    /**
     * Registered on the root in onViewCreated and released there again if a previous one is still
     * held, and in onDestroyView. Its attached flag marks it as already released, so the listener
     * is removed and disposed at most once.
     */
    var attachWatcher: FocusAttachListener? = null
    /**
     * The details dialog now open. showEventDetails dismisses any previous one before building a
     * new one, and focusFirstItem acts only while this dialog is showing.
     */
    var eventDetailsDialog: AlertDialog? = null
    var eventDetailsUpdater: EventUpdateHandler? = null
    /**
     * The row captured by saveFocusState. It is cleared when the tab goes inactive, on pause, by
     * clearFocusMemory and when a details dialog opens, so it never outlives the list it was taken
     * from.
     */
    var pendingFocusState: FocusedRow? = null
    /**
     * The event dialog to reopen (its match and the channel it was opened from) once playback
     * started from it returns; read and cleared by the EPG's return task.
     */
    @JvmField var pendingDialogReturnState: MatchDialogReturnState? = null
    /**
     * True while the list shows rows for the current state (set on each state render, cleared with
     * the view); the EPG's return task reopens the saved event dialog only then.
     */
    @JvmField var contentReady = false
    /**
     * True from the moment a details dialog is shown; cleared by tab deactivation and
     * onDestroyView.
     */
    var eventDialogShowing = false
    var overlayBackCallback: SportsBackCallback? = null
    /**
     * Set while hideModes runs its fade so a second call does not restart it; showModes and view
     * creation or destruction reset it to false.
     */
    var modesHiding = false
    /**
     * Changed only inside setTabActive, and only after viewModel is initialized; isReady,
     * isViewActive, submitSearch and the dialog builders check it before acting.
     */
    @JvmField var isTabActive = false
    var backCallback: SportsBackCallback? = null
    var hostFragment: TvMyWaveHost? = null
    /**
     * True only while renderFilters writes the saved query into searchEdit, so the text watcher
     * can tell a programmatic change from typing.
     */
    var updatingSearch = false
    lateinit var viewModel: SportsCenterViewModel
    /**
     * The mode whose saved query renderFilters last wrote into the search field; null after
     * onDestroyView so the next render writes it again.
     */
    var lastMode: SportsTab? = null
    lateinit var modesLayout: LinearLayout
    @JvmField var settingsDialog: AlertDialog? = null
    lateinit var forMeButton: Button
    var filterDialog: AlertDialog? = null
    lateinit var bySportButton: Button
    @JvmField var choiceDialog: AlertDialog? = null
    lateinit var followsButton: Button
    lateinit var sportButton: Button
    lateinit var dateButton: Button
    lateinit var calendarControls: CalendarControls
    lateinit var settingsButton: ImageButton
    lateinit var expandButton: ImageButton
    lateinit var toggleSearchButton: ImageButton
    lateinit var clearSearchButton: ImageButton
    lateinit var summaryLayout: View
    lateinit var summaryCount: TextView
    /**
     * Cancelled whenever focus is taken over elsewhere: portal wrap start, tab deactivation and
     * view destruction.
     */
    val focusTracker = FocusDebouncer()
    /**
     * Holds the wrap targets tryPortalWrap scrolls back to (topTarget first, then fallbackTarget)
     * and the animator that drives the scroll. setTabActive(false) and clearFocusMemory drop the
     * targets; onPause and refreshWithAnimation only cancel the running wrap.
     */
    val scrollController: PortalWrapController = PortalWrapController().apply {
        scrollToPosition = SportsFragmentCallback(this@TvMyWaveSportsFragment, 5)
        requestFocusAt = SportsFragmentCallback(this@TvMyWaveSportsFragment, 6)
        animator = ScrollAnimator(0)
    }
    /**
     * Keeps the list's scroll position while it is rebuilt (ActionRunnable's refresh).
     */
    val scrollHelper = ServiceProvider()
    /**
     * Its state is the generation of the list refresh; release() bumps it and ends the pending
     * focus task.
     */
    val calendarRefresher = ServiceProvider()
    /**
     * Main-thread handler on which pendingUpdate is posted; cancelPendingUpdate removes it from
     * here.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Maps the current mode to its button; with no state yet the mode defaults to FOR_ME, so the
     * result is never null. The when covers all three tabs, so a new SportsTab value fails to
     * compile here.
     */
    fun currentModeButton(): Button {
        val mode = viewModel.stateLiveData.value?.mode ?: SportsTab.FOR_ME
        return when (mode) {
            SportsTab.FOR_ME -> forMeButton
            SportsTab.BY_SPORT -> bySportButton
            SportsTab.MY_FOLLOWS -> followsButton
        }
    }

    /**
     * Focuses the first row of a dialog list while the details dialog is open, the list is visible
     * and has items; otherwise it returns false. When the row cannot take focus, up to eight tries
     * (attempt 0 to 7) hand the retry to PostedTask on the next animation frame and report true;
     * at attempt 8 it settles for focusing the list itself and returns that result.
     */
    fun focusFirstItem(view: RecyclerView, attempt: Int): Boolean {
        val itemCount = view.adapter?.itemCount ?: 0
        if (isAdded) {
            val dialog = eventDetailsDialog
            if (dialog != null && dialog.isShowing && itemCount != 0 && view.visibility == View.VISIBLE) {
                view.requestFocus()
                (view.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                // The holder lookup is null before the first layout, so the first attached child
                // is used as the fallback.
                val itemView = view.findViewHolderForAdapterPosition(0)?.itemView ?: view.getChildAt(0)
                if (itemView != null && itemView.requestFocus()) {
                    return true
                }
                if (attempt < 8) {
                    // Items may not be laid out yet; retry on the next animation frame
                    view.postOnAnimation(PostedTask(this, view, attempt, 6))
                    return true
                }
                return view.requestFocus()
            }
        }
        return false
    }

    /**
     * Returns the focused row as its cache key plus adapter position, or null when nothing in the
     * list has focus, the focused view sits outside any item, or the position is -1 (the row is
     * not bound to an adapter position). A position past the end of adapter.items gives a null key
     * with the position kept.
     */
    fun captureFocusState(): FocusedRow? {
        val focused = recyclerView.findFocus() ?: return null
        val list = recyclerView
        val itemView = list.findContainingItemView(focused)
        val holder = if (itemView == null) null else list.getChildViewHolder(itemView)
        if (holder != null) {
            val position = holder.bindingAdapterPosition
            if (position != -1) {
                val item = adapter.items.getOrNull(position)
                val key = if (item != null) GeneralHelpers.toCacheKey(item) else null
                return FocusedRow(key, position)
            }
        }
        return null
    }

    /**
     * Marks whether [section] is the settings dialog's current section; the header's look is
     * left to updateSectionHeader.
     */
    fun setSectionSelected(section: Section, selected: Boolean) {
        section.selected = selected
    }

    /**
     * Times of zero or below return null, which callers replace with the "time unknown" text. A
     * new formatter is built per call from the app's time pattern and locale in the device time
     * zone, and TimeFormatUtils applies the display conversion.
     */
    fun formatTime(time: Long): String? {
        if (time <= 0L) return null
        val format = SimpleDateFormat(AppSettings.timePattern(requireContext()), AppSettings.locale(requireContext()))
        format.timeZone = TimeZone.getDefault()
        return TimeFormatUtils.formatTime(requireContext(), time, format)
    }

    /**
     * Both a resolvable host and the global Sports Center switch are required; almost every entry
     * point checks this first.
     */
    fun isSportsEnabled(): Boolean {
        return resolveHost() != null && EpgFragment.isSportsCenterEnabled()
    }

    /**
     * The mode buttons' click check: Sports Center is available and its tab is the active one,
     * the same check the search and filter clicks make.
     */
    fun isReady(): Boolean {
        return isSportsEnabled() && isTabActive
    }

    /**
     * Acts only on the live root while the bar is visible and not already hiding. Without
     * animation the bar is gone at once and its alpha and offset are reset so the next showModes
     * starts from a known state. With animation it fades out and slides up 8dp over 180 ms (at
     * density 2 that is -16 px), and PostedFollowUp, given the root and the bar, runs at the end.
     */
    fun hideModes(animate: Boolean) {
        val root = rootView
        if (root != null && isViewActive(root)) {
            val modes = modesLayout
            if (!modesHiding && modes.visibility == View.VISIBLE) {
                modesHiding = true
                // Drops the stored end action and stops whatever show or hide animation is running
                // on the bar, so an earlier show's focus handoff does not land after the hide
                // starts.
                modes.animate().withEndAction(null).cancel()
                if (!animate) {
                    modes.visibility = View.GONE
                    modes.alpha = 1.0f
                    modes.translationY = 0.0f
                    return
                }
                modes.animate()
                    .alpha(0.0f)
                    .translationY(-(modes.resources.displayMetrics.density * 8.0f))
                    .setDuration(180L)
                    .withEndAction(PostedFollowUp(this, root, modes, 12))
                    .start()
            }
        }
    }

    /**
     * Does nothing before searchEdit is bound or when no input method manager is available.
     */
    fun hideKeyboard() {
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (::searchEdit.isInitialized && manager != null) {
            manager.hideSoftInputFromWindow(searchEdit.windowToken, 0)
        }
    }

    /**
     * The guard used by posted tasks and dialog callbacks: the caller's root must be both rootView
     * and the fragment's current view, the tab must be active, the fragment added, and its view
     * lifecycle not destroyed. A view kept from before a recreation fails the identity checks.
     */
    fun isViewActive(target: View): Boolean {
        val owner = viewLifecycleOwnerLiveData.value
        return owner != null && isTabActive && isAdded && rootView === target && view === target &&
            owner.lifecycle.currentState != Lifecycle.State.DESTROYED
    }

    /**
     * The first filter focus moves to: the date button when shown, else the sport button when
     * shown and enabled (renderFilters disables it when the sport list is empty), else the follows
     * button.
     */
    fun firstFilterButton(): Button {
        if (dateButton.isShown) {
            return dateButton
        }
        if (sportButton.isShown && sportButton.isEnabled) {
            return sportButton
        }
        return followsButton
    }

    /**
     * The first block runs on every call with false, even when the tab is already inactive,
     * stopping the portal wrap, calendar scrolling, the date picker and the remembered focus.
     * Everything after it runs only when the value changes and the view model exists, so
     * activation before onViewCreated leaves isTabActive false.
     */
    fun setTabActive(active: Boolean) {
        if (!active) {
            cancelPortalWrap()
            if (::calendarControls.isInitialized) {
                val controls = calendarControls
                controls.scrollAnimation?.cancel()
                controls.scrollAnimation = null
                controls.layoutManager.bumpRequestId()
                controls.list.stopScroll()
                val picker = controls.pickerDialog
                controls.pickerDialog = null
                picker?.dismiss()
            }
            val wrap = scrollController
            wrap.cancel()
            wrap.topTarget = null
            wrap.fallbackTarget = null
            wrap.pendingRequest = null
            pendingFocusState = null
        }
        if (::viewModel.isInitialized && isTabActive != active) {
            isTabActive = active
            if (active) {
                // Shows the modes bar without animation or focus; focus is placed later by the
                // host or the focus methods.
                showModes(null, false)
                val model = viewModel
                // Settings are read fresh from preferences on each activation, so changes saved
                // elsewhere take effect here.
                val settings = model.preferences.load()
                model._refreshState.value = SportsPresentationState(settings.fullscreenByDefault, false)
                val stateData = model.stateLiveData
                val state = stateData.value ?: SportsUiState()
                val today = LocalDate.now()
                // In BY_SPORT mode the selected sport is recomputed from the saved default through
                // findCategory; the other modes keep the sport already chosen.
                val sport = if (state.mode == SportsTab.BY_SPORT) {
                    app.support.AppUtils.findCategory(state.sports, settings)
                } else {
                    state.selectedSport
                }
                // Each activation starts on today's date with an empty event search and refreshing
                // cleared; the mode and rows already in the state are carried over.
                stateData.value = state.copy(
                    isRefreshing = false,
                    selectedSport = sport,
                    selectedDate = today,
                    settings = settings,
                    eventSearchQuery = "",
                )
                if ("https://sports-api.example".isBlank()) {
                    stateData.value = SportsUiState(isLoading = false, isEnabled = false)
                    return
                }
                // Both jobs are cancelled before the new load starts, so a load from an earlier
                // activation cannot write its result over the new one.
                model.loadJob?.cancel()
                model.refreshJob?.cancel()
                model.loadJob = model.viewModelScope.launch { model.loadEvents() }
                return
            }
            // Deactivation tears down the UI in place: pending focus work, the modes animation,
            // the keyboard and the filters animation, and the filters are snapped back to full
            // opacity and zero offset.
            cancelPendingUpdate()
            modesLayout.animate().withEndAction(null).cancel()
            hideKeyboard()
            filtersLayout.animate().cancel()
            filtersLayout.alpha = 1.0f
            filtersLayout.translationY = 0.0f
            focusTracker.cancel()
            // The fragment's back callback stops intercepting Back while the tab is inactive.
            backCallback?.isEnabled = false
            eventDialogShowing = false
            // All three dialogs are dismissed and their references dropped, so nothing from this
            // tab stays on screen after it is left.
            choiceDialog?.dismiss()
            choiceDialog = null
            settingsDialog?.dismiss()
            settingsDialog = null
            eventDetailsDialog?.dismiss()
            eventDetailsDialog = null
            val model = viewModel
            model.cancelPendingJobs()
            model._refreshState.value = SportsPresentationState(false, false)
            val stateData = model.stateLiveData
            val state = stateData.value
            // Rows, loading flags, messages and the event search are cleared while mode, sport,
            // date and settings stay; if there is no state yet it stays null.
            stateData.value = state?.copy(
                isLoading = false,
                isSearchingEvents = false,
                isRefreshing = false,
                rows = emptyList(),
                eventSearchQuery = "",
                messageResId = null,
                errorMessage = null,
            )
            (parentFragment as? TvMyWaveFragment)?.setSportsFullScreen(false, false)
        }
    }

    /**
     * Renders the summary and calendar for a state. The summary shows only in expanded,
     * non-follows presentation. In calendar modes the date strip is shown when expanded and the
     * single date button when collapsed; MY_FOLLOWS shows neither. Hidden calendars get the same
     * scroll teardown as tab deactivation.
     */
    fun renderSummary(state: SportsUiState) {
        val panel = viewModel._refreshState.value
        val showSummary = panel != null && panel.expanded && state.mode != SportsTab.MY_FOLLOWS
        summaryLayout.visibility = if (showSummary) View.VISIBLE else View.GONE
        val controls = calendarControls
        val expanded = viewModel._refreshState.value?.expanded == true
        val calendarAdapter = controls.adapter
        val layoutManager = controls.layoutManager
        val list = controls.list
        val button = controls.button
        val items = state.rows
        // contentReady follows whether the state has rows, which is what the EPG's return task
        // waits for before reopening a saved dialog.
        contentReady = items.isNotEmpty()
        val calendarMode = state.mode != SportsTab.MY_FOLLOWS
        list.visibility = if (calendarMode && expanded) View.VISIBLE else View.GONE
        button.visibility = if (calendarMode && !expanded) View.VISIBLE else View.GONE
        if (!calendarMode || !expanded) {
            controls.scrollAnimation?.cancel()
            controls.scrollAnimation = null
            layoutManager.bumpRequestId()
            list.stopScroll()
        }
        val settings = state.settings
        // The day list comes from the lookahead window and the live-only flag, and each day gets
        // its label from the calendar's formatter.
        val dates = SportsDataParser.upcomingDates(settings.lookaheadHours, settings.liveOnly)
        val labels = ArrayList<String>(dates.size)
        for (date in dates) {
            labels.add(controls.formatDate(date))
        }
        val selected = state.selectedDate
        controls.selectedDate = selected
        button.text = controls.formatDate(selected)
        // When both days and labels match what the strip already has, only the selection is
        // updated. Labels are compared too, because the same days can format differently after a
        // settings change.
        if (dates == controls.dates && controls.labels == labels) {
            calendarAdapter.setDays(controls.dates, controls.labels, controls.selectedDate)
        } else {
            // On new days, any running scroll and an open date picker are stopped before the
            // adapter is replaced; if the strip had focus and is shown, it scrolls back to the
            // selected day.
            val hadFocus = list.hasFocus()
            controls.scrollAnimation?.cancel()
            controls.scrollAnimation = null
            layoutManager.bumpRequestId()
            list.stopScroll()
            val picker = controls.pickerDialog
            controls.pickerDialog = null
            picker?.dismiss()
            controls.dates = dates
            controls.labels = labels
            calendarAdapter.setDays(dates, labels, controls.selectedDate)
            if (hadFocus && list.isShown) {
                controls.scrollToSelectedDay()
            }
        }
        // Only EventRow entries count as events; other row types are skipped. For rows [header,
        // event, event] the plural text gets 2.
        val eventCount = items.count { it is EventRow }
        summaryCount.text = resources.getQuantityString(R.plurals.sports_center_event_count, eventCount, eventCount)
        // INVISIBLE rather than GONE keeps the layout from shifting while the first load, search
        // or refresh runs with no rows yet.
        summaryCount.visibility =
            if (items.isEmpty() && (state.isLoading || state.isSearchingEvents || state.isRefreshing)) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Focus order on entry: a pending portal wrap, then the search field when shown, then the
     * list's first row posted as FragmentTask(0) when it has items, otherwise the current mode
     * button with the bar shown animated.
     */
    fun requestInitialFocus(): Boolean {
        if (!isSportsEnabled()) {
            return false
        }
        if (tryPortalWrap()) {
            return true
        }
        if (searchLayout.isShown) {
            return searchEdit.requestFocus()
        }
        if (recyclerView.isShown && adapter.itemCount > 0) {
            recyclerView.post(FragmentTask(this, 0))
            return true
        }
        return showModes(currentModeButton(), true)
    }

    /**
     * Posts the focus task only when the list is shown and non-empty, yet still returns true
     * whenever a root exists, so the key that asked is consumed.
     */
    fun focusList(): Boolean {
        val root = rootView ?: return false
        if (recyclerView.isShown && adapter.itemCount > 0) {
            recyclerView.post(FocusRunnable(this, root, 0))
        }
        return true
    }

    fun focusModes(): Boolean {
        if (!isSportsEnabled()) {
            return false
        }
        return showModes(currentModeButton(), true)
    }

    /**
     * Moves focus to the sports tab in the host's tab bar, but only when the panel is not
     * expanded. The host must be an EpgFragment here, as the cast requires, and its
     * canRequestFocus check decides whether focus may move.
     */
    fun requestSportsTabFocus() {
        val panel = viewModel._refreshState.value
        if (panel == null || !panel.expanded) {
            val host = resolveHost()
            if (host != null) {
                val epg = host as EpgFragment
                if (epg.canRequestFocus("requestSportsTabFocus")) {
                    epg.tabBarView?.findViewById<View>(R.id.tabTvMyWaveSports)?.requestFocus()
                }
            }
        }
    }

    /**
     * Used when moving down from the modes bar: the search field when shown, else the selected
     * calendar day when the strip can take it, else the list.
     */
    fun focusBelowModes(): Boolean {
        if (searchLayout.isShown) {
            return searchEdit.requestFocus()
        }
        if (calendarControls.scrollToSelectedDay()) {
            return true
        }
        return focusList()
    }

    /**
     * The cached host is preferred; otherwise the grandparent is used when it is a host, and the
     * direct parent as the last choice.
     */
    fun resolveHost(): TvMyWaveHost? {
        hostFragment?.let { return it }
        val grandParent = parentFragment?.parentFragment as? TvMyWaveHost
        if (grandParent == null) {
            return parentFragment as? TvMyWaveHost
        }
        return grandParent
    }

    /**
     * Scrolls the list back to the remembered row and focuses it. It returns false when there is
     * no root, no target, no adapter or the view is inactive. A wrap already running is left alone
     * and reports true. With an empty list the request is marked and true is returned without
     * animating.
     */
    fun tryPortalWrap(): Boolean {
        val root = rootView ?: return false
        val list = recyclerView
        // The same activity check is handed to FocusTask, which receives it along with the list,
        // adapter, wrap and target.
        val isActive = ActiveCheck(this, root, 6)
        val wrap = scrollController
        val target = wrap.topTarget ?: wrap.fallbackTarget ?: return false
        val listAdapter = list.adapter
        if (listAdapter != null && isActive.invoke()) {
            if (!wrap.running) {
                wrap.requested = true
                if (listAdapter.itemCount != 0) {
                    // Starting the wrap takes over focus: competing focus work is cancelled and
                    // the modes bar is hidden without animation before the animator runs.
                    focusTracker.cancel()
                    cancelPendingUpdate()
                    hideModes(false)
                    wrap.running = true
                    wrap.animator.start(
                        list,
                        FocusTask(isActive, list, listAdapter, wrap, target, 0),
                        ViewCallback(wrap, list, 1),
                    )
                    return true
                }
            }
            return true
        }
        return false
    }

    /**
     * Scrolls back to the remembered row and focuses it. A wrap already running is restarted, so
     * it lands on its target's position in the current rows.
     */
    fun refreshWithAnimation() {
        scrollController.cancel()
        tryPortalWrap()
    }

    /**
     * Drops the remembered rows (the wrap targets and the pending focus), which belong to the
     * list shown before. A running wrap is not stopped here.
     */
    fun clearFocusMemory() {
        val wrap = scrollController
        wrap.topTarget = null
        wrap.fallbackTarget = null
        wrap.pendingRequest = null
        pendingFocusState = null
    }

    /**
     * The view-ready check of a caller that holds no view: true while the current root is the
     * fragment's live view and the tab is active (isViewActive on the root).
     */
    fun isViewReady(): Boolean {
        val root = rootView ?: return false
        return isViewActive(root)
    }

    /**
     * Remembers the row that has focus now (null when focus is outside the list).
     */
    fun saveFocusState() {
        pendingFocusState = captureFocusState()
    }

    /**
     * With false, the list's rows take no focus until the next draw, so a scroll that keeps the
     * position (ActionRunnable kind 0) cannot hand focus to a row passing by. The rows become
     * focusable again just before that draw, ahead of the first-row focus task scheduled after
     * this call; while the match loading overlay is up (list disabled) they stay blocked.
     */
    fun setItemsFocusable(focusable: Boolean) {
        val list = recyclerView
        if (focusable) {
            if (list.isEnabled) {
                list.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            }
            return
        }
        list.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // The listener removes itself after the first pre-draw, so the rows are unblocked exactly
        // once per call.
        androidx.core.view.OneShotPreDrawListener.add(list) { setItemsFocusable(true) }
    }

    /**
     * Shows or hides the overlay that covers the list while a match opens. While it is up, the
     * list and its adapter stop accepting input, its rows take no focus, and the overlay's back
     * callback is enabled. Nothing happens when Sports Center is unavailable.
     */
    fun setMatchLoading(loading: Boolean) {
        if (isSportsEnabled()) {
            matchLoadingOverlay.animate().cancel()
            overlayBackCallback?.isEnabled = loading
            adapter.ready = !loading
            val enabled = !loading
            recyclerView.isEnabled = enabled
            recyclerView.descendantFocusability =
                if (loading) ViewGroup.FOCUS_BLOCK_DESCENDANTS else ViewGroup.FOCUS_AFTER_DESCENDANTS
            val overlay = matchLoadingOverlay
            if (loading) {
                // Raises the overlay above its siblings so it draws over the list.
                overlay.bringToFront()
                if (overlay.visibility != View.VISIBLE) {
                    // Alpha is reset only when the overlay was hidden, so a fade already in
                    // progress continues from its current value.
                    overlay.alpha = 0.0f
                    overlay.visibility = View.VISIBLE
                }
                overlay.animate().alpha(1.0f).setDuration(180L).start()
                overlay.post(FragmentTask(this, 1))
                return
            }
            // Hiding fades out over 180 ms and hands the end to FragmentTask(2); an overlay that
            // is not visible is left untouched.
            if (overlay.visibility == View.VISIBLE) {
                overlay.animate().alpha(0.0f).setDuration(180L).withEndAction(FragmentTask(this, 2)).start()
            }
        }
    }

    /**
     * Returns false when the view is not active; otherwise the bar is shown and true is returned.
     * A hidden bar starts transparent and 8dp above its place. Without animation it snaps into
     * place, and with a null target no focus moves although true is still returned.
     */
    fun showModes(focusTarget: View?, animate: Boolean): Boolean {
        val root = rootView
        if (root == null || !isViewActive(root)) {
            return false
        }
        val modes = modesLayout
        cancelPendingUpdate()
        modes.animate().withEndAction(null).cancel()
        modesHiding = false
        if (modes.visibility != View.VISIBLE) {
            modes.alpha = 0.0f
            modes.translationY = -(modes.resources.displayMetrics.density * 8.0f)
            modes.visibility = View.VISIBLE
        }
        if (!animate) {
            modes.alpha = 1.0f
            modes.translationY = 0.0f
            if (focusTarget != null) {
                focusTarget.requestFocus()
                return true
            }
        } else {
            // The bar fades and slides in over 180 ms; DispatchRunnable kind 4 receives the root,
            // the bar and the target for when the animation ends.
            modes.animate()
                .alpha(1.0f)
                .translationY(0.0f)
                .setDuration(180L)
                .withEndAction(DispatchRunnable(4, this, root, modes, focusTarget))
                .start()
            // If the bar is already fully visible, focus moves now. Otherwise the end action
            // (DispatchRunnable kind 4) receives the target for the end of the animation.
            if (modes.alpha >= 1.0f && focusTarget != null) {
                focusTarget.requestFocus()
            }
        }
        return true
    }

    /**
     * Builds and shows the event details dialog for one match: header chips and time rows,
     * artwork, a local channels tab and a broadcasts tab with sorting, and a follow button. It
     * returns at once unless Sports Center is available, the fragment is added and the tab is
     * active, and any dialog already open is dismissed first.
     */
    fun showEventDetails(details: SportsEventMatchResult, origin: ChannelBridge, keepChannelsTab: Boolean) {
        if (!isSportsEnabled() || !isAdded || !isTabActive) return
        pendingFocusState = null
        eventDetailsDialog?.dismiss()
        // The Ref holders are shared mutable state: every listener, observer and handler below
        // receives the same objects, so a change made by one (current match, shown tab, loading
        // flags, sort mode) is seen by all of them.
        val detailsRef = Ref.ObjectRef<SportsEventMatchResult>()
        detailsRef.element = details
        setMatchLoading(false)
        val themedContext = DialogUtils.themedContext(0, requireContext())
        val dialogView = LayoutInflater.from(themedContext)
            .inflate(R.layout.dialog_tv_my_wave_sports_event_details, null, false)
        val matchesList = dialogView.findViewById<RecyclerView>(R.id.rvSportsEventDetailsMatches)
        val broadcastsList = dialogView.findViewById<RecyclerView>(R.id.rvSportsEventDetailsBroadcasts)
        val localTab = dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsLocalChannelsTitle)
        val broadcastsTab = dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsBroadcastsTitle)
        val localEmpty = dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsLocalChannelsEmpty)
        val broadcastsEmpty = dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsBroadcastsEmpty)
        val loadingView = dialogView.findViewById<View>(R.id.layoutSportsEventBroadcastSearchLoading)
        val loadingLabel = dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsLoadingLabel)
        val sortLayout = dialogView.findViewById<LinearLayout>(R.id.layoutSportsEventBroadcastSortFilter)
        val sortChannel = dialogView.findViewById<TextView>(R.id.tvSportsEventBroadcastSortChannel)
        val sortCountry = dialogView.findViewById<TextView>(R.id.tvSportsEventBroadcastSortCountry)
        val followButton = dialogView.findViewById<Button>(R.id.btnSportsEventDetailsFollow)
        ViewStyles.applyTabStyle(localTab)
        ViewStyles.applyTabStyle(broadcastsTab)
        ViewStyles.applyTabStyle(sortChannel)
        ViewStyles.applyTabStyle(sortCountry)
        val preferences = SportsPreferences(requireContext())
        val sortModeRef = Ref.ObjectRef<BroadcastSortMode>()
        val storedSort = preferences.prefs.getString("broadcast_sort_mode", null)
        // An unknown or missing stored key falls back to CHANNEL sorting.
        sortModeRef.element = BroadcastSortMode.values().firstOrNull { it.key == storedSort } ?: BroadcastSortMode.CHANNEL
        val broadcastsShown = Ref.BooleanRef()
        val tabLocked = Ref.BooleanRef()
        tabLocked.element = keepChannelsTab
        val broadcastsLoading = Ref.BooleanRef()
        // Both loading flags start from the view model's follows-loading value; the observers
        // registered below keep them current.
        broadcastsLoading.element = viewModel._followsLoading.value == true
        val channelsLoading = Ref.BooleanRef()
        channelsLoading.element = broadcastsLoading.element
        val playbackRequested = Ref.BooleanRef()
        val emptyTextRef = Ref.IntRef()
        emptyTextRef.element = R.string.sports_center_event_details_no_channels
        val channelsRef = Ref.ObjectRef<List<TvMyWaveItem>>()
        channelsRef.element = detailsRef.element.matches
        val broadcastQueryRef = Ref.ObjectRef<String?>()
        // Clearing the result first means the results observer registered below starts from null
        // instead of a result left by an earlier dialog.
        viewModel._followsResult.value = null
        // The preview controller needs the channels adapter, and the adapter's callbacks need the
        // controller, so the adapter is given this Ref and the controller is stored in it once
        // built.
        val playbackHelperRef = Ref.ObjectRef<SportsPreviewController>()
        val channelsAdapter = SportsGroupAdapter(
            themedContext,
            SportsBrowseCallback(this, playbackHelperRef, 1),
            FocusRequester(localTab, 1),
            LazySupplier(10),
            HeaderCallback(playbackHelperRef, 0),
            SportsPreviewLambda(playbackHelperRef, 0),
            SportsPreviewLambda(playbackHelperRef, 1),
        )
        val playbackHelper = SportsPreviewController(
            dialogView,
            ::resolveHost,
            preferences.load().previewOnFocus,
            GuideActionLambda(matchesList, channelsAdapter, localTab, broadcastsTab, 2)::invoke,
            SportsVariantTask(0, this, detailsRef, channelsRef, origin),
            SportsFragmentAction(this, 5),
            SportsActionHandler(this, 2),
            origin,
        )
        playbackHelperRef.element = playbackHelper
        val broadcastsAdapter = MixedListAdapter(
            SportsEventClickHandler(this, playbackRequested, broadcastQueryRef, channelsLoading, emptyTextRef, localEmpty, localTab, detailsRef),
            FocusTask(sortLayout, broadcastsTab, sortModeRef, sortChannel, sortCountry, 1),
            LazySupplier(10),
            FocusRequester(localTab, 0),
        )
        val current = detailsRef.element
        val event = current.event
        val channels = current.matches
        val startTime = event.startUtcMillis
        val league = event.league
        dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsTitle).text = event.title
        dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsEyebrow).text =
            getString(R.string.sports_center_event_details_title)
        val sportChip = dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsSportChip)
        val sportKey = event.sport
        // The sport chip is shown only when the sport key and its localized name are both
        // non-blank.
        val sportLabel = sportKey
            ?.takeIf { !it.isBlank() }
            ?.let { SportLocalizer.localizeSportName(requireContext(), it) }
            ?.takeIf { !it.isBlank() }
        sportChip.text = sportLabel ?: ""
        sportChip.visibility = if (sportLabel == null) View.GONE else View.VISIBLE
        val leagueChip = dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsLeagueChip)
        val leagueLabel = league?.takeIf { !it.isBlank() }
        leagueChip.text = leagueLabel ?: ""
        leagueChip.visibility = if (leagueLabel == null) View.GONE else View.VISIBLE
        dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsLiveBadge).visibility =
            if (event.isLive) View.VISIBLE else View.GONE
        val dateRow = dialogView.findViewById<View>(R.id.rowSportsEventDetailsDate)
        var dateText: String? = null
        // A start time of zero or below leaves the date unknown, and the row shows the "time
        // unknown" text.
        if (startTime > 0L) {
            val locale = AppSettings.locale(requireContext())
            val pattern = AppSettings.datePattern(1, requireContext())
            val format = SimpleDateFormat(pattern, locale)
            format.timeZone = TimeZone.getDefault()
            dateText = format.format(Date(TimeFormatUtils.toDisplayTime(requireContext(), startTime)))
        }
        bindDetailRow(
            dateRow,
            R.string.sports_center_event_details_date,
            dateText ?: getString(R.string.reminder_time_unknown),
        )
        val startRow = dialogView.findViewById<View>(R.id.rowSportsEventDetailsStart)
        bindDetailRow(
            startRow,
            R.string.sports_center_event_details_start,
            formatTime(startTime) ?: getString(R.string.reminder_time_unknown),
        )
        val endRow = dialogView.findViewById<View>(R.id.rowSportsEventDetailsEnd)
        bindDetailRow(
            endRow,
            R.string.sports_center_event_details_end,
            formatTime(event.endUtcMillis) ?: getString(R.string.reminder_time_unknown),
        )
        val competitionRow = dialogView.findViewById<View>(R.id.rowSportsEventDetailsCompetition)
        // The competition row shows the league, or the localized sport when the league is blank;
        // with neither, bindDetailRow hides the row.
        val competition = league?.takeIf { !it.isBlank() }
            ?: sportKey?.takeIf { !it.isBlank() }?.let { SportLocalizer.localizeSportName(requireContext(), it) }
        bindDetailRow(competitionRow, R.string.sports_center_event_details_competition, competition)
        // The tab title counts distinct channels by channel key: three items where two share a key
        // give 2.
        val distinctChannels = channels.distinctBy { DayUtils.channelKey(it) }
        dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsLocalChannelsTitle).text =
            getString(R.string.sports_center_event_details_channels_tab, distinctChannels.size)
        dialogView.findViewById<TextView>(R.id.tvSportsEventDetailsBroadcastsTitle).text =
            getString(R.string.sports_center_event_details_broadcasts_tab, cleanBroadcasts(event.broadcasts).size)
        val preview = dialogView.findViewById<View>(R.id.layoutSportsEventDetailsPreview)
        val backdrop = dialogView.findViewById<ImageView>(R.id.ivSportsEventDetailsBackdrop)
        val teamLogos = dialogView.findViewById<View>(R.id.layoutSportsEventTeamLogos)
        val homeLogo = dialogView.findViewById<ImageView>(R.id.ivSportsEventHomeLogo)
        val awayLogo = dialogView.findViewById<ImageView>(R.id.ivSportsEventAwayLogo)
        // Non-blank channel logos, deduplicated, go to the artwork binder along with the event's
        // own images and the placeholder.
        val channelLogos = channels.mapNotNull { channel -> channel.channelLogoUrl?.takeIf { !it.isBlank() } }.distinct()
        SportsDataParser.bindSportsArtwork(
            preview,
            backdrop,
            teamLogos,
            homeLogo,
            awayLogo,
            event.thumbUrl,
            event.artworkUrls,
            event.homeTeamLogoUrls,
            event.awayTeamLogoUrls,
            R.drawable.placeholder_sports,
            channelLogos,
        )
        // The app's text scale is applied to the whole dialog tree once all texts are set.
        app.core.AppUtils.applyTextSizeToTree(dialogView, AppSettings.textScale(requireContext()))
        // The sort tabs are marked from the stored mode before the listeners are attached.
        sortChannel.isSelected = sortModeRef.element == BroadcastSortMode.CHANNEL
        sortCountry.isSelected = sortModeRef.element == BroadcastSortMode.COUNTRY
        updateFollowButton(this, detailsRef, followButton)
        // Focus listeners, click listeners and key listeners on the two tabs, the two sort tabs
        // and the follow button all share the same Refs and views, so focus, a click or a key on
        // either tab updates the same flags and visibilities.
        localTab.onFocusChangeListener = ChannelsTabFocusListener(
            loadingView, sortLayout, loadingLabel, localTab, broadcastsTab, localEmpty, broadcastsEmpty,
            matchesList, broadcastsList, channelsAdapter, this, broadcastsLoading, broadcastsShown,
            channelsLoading, emptyTextRef,
        )
        broadcastsTab.onFocusChangeListener = SportsFocusListener(
            loadingLabel, broadcastsShown, localTab, broadcastsTab, sortLayout, broadcastsAdapter, matchesList,
            localEmpty, loadingView, broadcastsLoading, broadcastsList, broadcastsEmpty, this,
        )
        localTab.setOnClickListener(
            SportsSearchClickListener(
                tabLocked, loadingLabel, broadcastsLoading, broadcastsShown, localTab, broadcastsTab, sortLayout,
                channelsLoading, channelsAdapter, loadingView, matchesList, localEmpty, emptyTextRef,
                broadcastsList, broadcastsEmpty, this,
            ),
        )
        broadcastsTab.setOnClickListener(
            SportsActionClickListener(
                tabLocked, loadingLabel, broadcastsShown, localTab, broadcastsTab, sortLayout, broadcastsAdapter,
                matchesList, localEmpty, loadingView, broadcastsLoading, broadcastsList, broadcastsEmpty, this,
            ),
        )
        sortChannel.setOnClickListener(
            SportsRowClickListener(
                sortModeRef, preferences, broadcastsAdapter, this, detailsRef, broadcastsList, broadcastsShown,
                sortChannel, sortCountry, loadingLabel, localTab, broadcastsTab, sortLayout, matchesList,
                localEmpty, loadingView, broadcastsLoading, broadcastsEmpty, 0,
            ),
        )
        sortCountry.setOnClickListener(
            SportsRowClickListener(
                sortModeRef, preferences, broadcastsAdapter, this, detailsRef, broadcastsList, broadcastsShown,
                sortChannel, sortCountry, loadingLabel, localTab, broadcastsTab, sortLayout, matchesList,
                localEmpty, loadingView, broadcastsLoading, broadcastsEmpty, 1,
            ),
        )
        followButton.setOnClickListener(ClickDispatcher(this, detailsRef, followButton, 4))
        followButton.setOnKeyListener(FollowKeyListener(broadcastsShown, broadcastsTab, localTab, 4))
        localTab.setOnKeyListener(
            DetailsKeyListener(
                followButton, tabLocked, broadcastsTab, localTab, loadingLabel, broadcastsShown, sortLayout,
                broadcastsAdapter, matchesList, localEmpty, loadingView, broadcastsLoading, broadcastsList,
                broadcastsEmpty, this, channelsLoading, channelsAdapter, emptyTextRef, 0,
            ),
        )
        broadcastsTab.setOnKeyListener(
            DetailsKeyListener(
                followButton, tabLocked, broadcastsTab, localTab, loadingLabel, broadcastsShown, sortLayout,
                broadcastsAdapter, matchesList, localEmpty, loadingView, broadcastsLoading, broadcastsList,
                broadcastsEmpty, this, channelsLoading, channelsAdapter, emptyTextRef, 1,
            ),
        )
        sortChannel.setOnKeyListener(
            ChannelSortKeyListener(
                sortCountry, broadcastsTab, tabLocked, localTab, loadingLabel, broadcastsShown, sortLayout,
                broadcastsAdapter, matchesList, localEmpty, loadingView, broadcastsLoading, broadcastsList,
                broadcastsEmpty, this, channelsLoading, channelsAdapter, emptyTextRef, sortModeRef, preferences,
                detailsRef, sortChannel,
            ),
        )
        sortCountry.setOnKeyListener(
            DetailsKeyListener(
                sortChannel, broadcastsTab, this, broadcastsList, loadingLabel, broadcastsShown, localTab,
                sortLayout, broadcastsAdapter, matchesList, localEmpty, loadingView, broadcastsLoading,
                broadcastsEmpty, sortModeRef, preferences, detailsRef, sortCountry,
            ),
        )
        // Two observers, one for the loading flag and one for search results; both are tied to the
        // view lifecycle and handed to the dismiss listener along with the lists.
        val matchesObserver = BroadcastObserver(
            loadingView, sortLayout, localEmpty, localTab, loadingLabel, broadcastsTab, broadcastsEmpty,
            matchesList, broadcastsList, channelsAdapter, this, channelsLoading, broadcastsLoading,
            broadcastsShown, emptyTextRef,
        )
        val resultsObserver = SportsBroadcastsData(
            this, detailsRef, broadcastQueryRef, channelsLoading, channelsRef, emptyTextRef, localEmpty,
            channelsAdapter, localTab, loadingLabel, broadcastsLoading, broadcastsShown, broadcastsTab,
            sortLayout, loadingView, matchesList, broadcastsList, broadcastsEmpty,
        )
        viewModel._followsLoading.observe(viewLifecycleOwner, matchesObserver)
        viewModel._followsResult.observe(viewLifecycleOwner, resultsObserver)
        // Both lists use the same sticky focus layout (anchor at 0.46 of the height, one edge
        // item) with no smooth scroll on focus and no item animator.
        val matchesManager = StickyFocusLinearLayoutManager()
        matchesManager.setAnchorRatio(0.46f)
        matchesManager.setEdgeItemCount(1)
        matchesManager.smoothScrollWhenFocused = false
        matchesList.layoutManager = matchesManager
        matchesList.adapter = channelsAdapter
        matchesList.itemAnimator = null
        matchesList.setHasFixedSize(false)
        // Fills the channels tab from the match's own channels before deciding which tab opens.
        updateLocalChannels(
            channelsRef, emptyTextRef, localEmpty, channelsAdapter, localTab, channelsLoading, this,
            detailsRef.element.matches, R.string.sports_center_event_details_no_channels,
        )
        val broadcastsManager = StickyFocusLinearLayoutManager()
        broadcastsManager.setAnchorRatio(0.46f)
        broadcastsManager.setEdgeItemCount(1)
        broadcastsManager.smoothScrollWhenFocused = false
        broadcastsList.layoutManager = broadcastsManager
        broadcastsList.adapter = broadcastsAdapter
        broadcastsList.itemAnimator = null
        broadcastsList.setHasFixedSize(false)
        broadcastsAdapter.setDedupedItems(sortBroadcasts(detailsRef.element.event.broadcasts, sortModeRef.element))
        // Open on broadcasts only when there are no local channels but broadcasts exist
        if (!keepChannelsTab && channelsAdapter.rows.size == 0 && broadcastsAdapter.items.size > 0) {
            showBroadcastsTab(
                loadingLabel, broadcastsShown, localTab, broadcastsTab, sortLayout, broadcastsAdapter, matchesList,
                localEmpty, loadingView, broadcastsLoading, broadcastsList, broadcastsEmpty, this, false,
            )
        } else {
            showChannelsTab(
                loadingLabel, broadcastsLoading, broadcastsShown, localTab, broadcastsTab, sortLayout,
                channelsLoading, channelsAdapter, loadingView, matchesList, localEmpty, emptyTextRef,
                broadcastsList, broadcastsEmpty, this, false,
            )
        }
        // The dialog is built through DialogUtils, which is also handed
        // DialogControlsWiringListener with the preview Ref, the shown-tab flag and both tabs.
        val dialog = DialogUtils.create(
            DialogUtils.builder(requireContext()).setView(dialogView),
            DialogControlsWiringListener(this, playbackHelperRef, broadcastsShown, broadcastsTab, localTab, 0),
        )
        eventDialogShowing = true
        // Kept on the fragment so updates for this match can reach the open dialog through the
        // shared Refs.
        eventDetailsUpdater = EventUpdateHandler(
            detailsRef, broadcastsLoading, this, playbackRequested, channelsLoading, broadcastsAdapter,
            sortModeRef, broadcastsTab, tabLocked, channelsAdapter, localTab, broadcastsShown, channelsRef,
            emptyTextRef, localEmpty, loadingLabel, sortLayout, matchesList, loadingView, broadcastsList,
            broadcastsEmpty,
        )
        DialogUtils.setOnDismiss(
            dialog,
            SportsDismissListener(this, playbackHelperRef, matchesObserver, resultsObserver, matchesList, broadcastsList, 0),
        )
        eventDetailsDialog = dialog
        // Shown before styleDialogWindow sets size, dim and gravity on the window.
        dialog.show()
        styleDialogWindow(dialog.window)
        // Posted to the decor view so it runs after the show has been handled, with the preview
        // Ref, the shown-tab flag and both tabs.
        dialog.window?.decorView?.post(CaseDispatchRunnable(dialog, playbackHelperRef, broadcastsShown, broadcastsTab, localTab, 0))
    }

    /**
     * Shows a one-choice sport picker next to an anchor. Nothing happens unless the activity is
     * alive, the view is active, Sports Center is available and the anchor is shown and attached,
     * or while another choice dialog is showing. An empty sport list shows no dialog.
     */
    fun showSportPicker(
        anchor: View,
        titleRes: Int,
        sports: List<NamedItem>,
        selectedKey: String?,
        useCustomLayout: Boolean,
        onSelected: (NamedItem) -> Any?,
    ) {
        val root = rootView ?: return
        val activity = activity
        if (activity != null && !activity.isFinishing && !activity.isDestroyed && isViewActive(root) &&
            isSportsEnabled() && anchor.isShown && anchor.isAttachedToWindow
        ) {
            val current = choiceDialog
            if (current == null || !current.isShowing) {
                cancelPendingUpdate()
                hideKeyboard()
                val context = anchor.context
                val onPick = SelectionCallback(this, root, anchor, onSelected, 0)
                var filterAdapter: SportsFilterAdapter? = null
                var dialog: AlertDialog? = null
                if (sports.isNotEmpty()) {
                    val options = sports.toList()
                    // The checked row is found by key ignoring case; with no match it is -1 and no
                    // item starts checked.
                    val checked = options.indexOfFirst { it.key.equals(selectedKey, ignoreCase = true) }
                    val labels = options.map { SportLocalizer.localizeSportName(context, it.name) }.toTypedArray()
                    val themedContext = DialogUtils.themedContext(0, context)
                    // With the custom layout the sports go through SportsFilterAdapter and a plain
                    // item list; otherwise the built-in single-choice list marks the checked row.
                    if (useCustomLayout) {
                        filterAdapter = SportsFilterAdapter(
                            themedContext,
                            R.layout.item_sports_filter_sport,
                            android.R.id.text1,
                            labels,
                            0,
                        )
                    }
                    val builder = AlertDialog.Builder(themedContext, R.style.TransparentDialogTheme)
                    builder.setTitle(titleRes)
                    if (filterAdapter != null) {
                        builder.setAdapter(filterAdapter, DialogItemClickListener(options, onPick, 0))
                    } else {
                        builder.setSingleChoiceItems(labels, checked, DialogItemClickListener(options, onPick, 1))
                    }
                    val onShow = ShowFocusListener(filterAdapter, checked, 0)
                    dialog = builder.create()
                    DialogUtils.setOnShow(dialog, onShow)
                }
                if (dialog != null) {
                    // The dismiss handler gets the dialog, the anchor and the root; choiceDialog
                    // holds the dialog while it is open.
                    DialogUtils.setOnDismiss(dialog, DismissHandler(0, this, dialog, anchor, root))
                    choiceDialog = dialog
                    dialog.show()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tv_my_wave_sports, container, false)
    }

    /**
     * Tears down in order: deactivation first, while views and the view model are still set, then
     * the references, the attach watcher, pending work and the dialog. Detaching the adapter from
     * the list comes last before super.
     */
    override fun onDestroyView() {
        setTabActive(false)
        contentReady = false
        backCallback = null
        lastMode = null
        rootView = null
        val watcher = attachWatcher
        // attached is set once the watcher is released, so it is not removed and disposed twice.
        if (watcher != null && !watcher.attached) {
            watcher.attached = true
            watcher.view.removeOnAttachStateChangeListener(watcher)
            watcher.detachObserver()
        }
        attachWatcher = null
        cancelPendingUpdate()
        modesLayout.animate().withEndAction(null).cancel()
        modesHiding = false
        focusTracker.cancel()
        if (::viewModel.isInitialized) {
            viewModel.cancelPendingJobs()
        }
        eventDialogShowing = false
        eventDetailsDialog?.dismiss()
        eventDetailsDialog = null
        overlayBackCallback = null
        recyclerView.adapter = null
        hostFragment = null
        super.onDestroyView()
    }

    /**
     * Leaving the screen stops the portal wrap, the calendar scroll and picker, and the wrap
     * animator, and forgets the pending focus; unlike deactivation, the wrap targets stay.
     */
    override fun onPause() {
        cancelPortalWrap()
        if (::calendarControls.isInitialized) {
            val controls = calendarControls
            controls.scrollAnimation?.cancel()
            controls.scrollAnimation = null
            controls.layoutManager.bumpRequestId()
            controls.list.stopScroll()
            val picker = controls.pickerDialog
            controls.pickerDialog = null
            picker?.dismiss()
        }
        scrollController.cancel()
        pendingFocusState = null
        super.onPause()
    }

    /**
     * Binds every view, builds the calendar controls and the main adapter, wires listeners, then
     * obtains the view model and observes its LiveData. Observers and back callbacks use
     * viewLifecycleOwner, so they are removed with this view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        modesHiding = false
        hostFragment = resolveHost()
        modesLayout = view.findViewById(R.id.layoutSportsCenterModes)
        forMeButton = view.findViewById(R.id.btnSportsCenterForMe)
        bySportButton = view.findViewById(R.id.btnSportsCenterBySport)
        followsButton = view.findViewById(R.id.btnSportsCenterFollows)
        sportButton = view.findViewById(R.id.btnSportsCenterSport)
        val button = view.findViewById<Button>(R.id.btnSportsCenterDate)
        dateButton = button
        val calendarList = view.findViewById<RecyclerView>(R.id.scrollSportsCalendar)
        val onDateSelected = SportsFragmentCallback(this, 0)
        val onDateFocused = SportsFragmentAction(this, 7)
        val onCalendarLeft = SportsFragmentAction(this, 0)
        val onCalendarRight = SportsFragmentAction(this, 1)
        // The calendar controls bundle the date button, the strip and its adapter; they start with
        // no days and today selected until renderSummary fills them.
        val controls = CalendarControls()
        controls.button = button
        controls.list = calendarList
        controls.onDateSelected = onDateSelected
        val calendarManager = AppUtils.createStickyLayoutManager(0.5f, calendarList.context)
        controls.layoutManager = calendarManager
        val calendarAdapter = OptionsAdapter(onDateSelected, onDateFocused, onCalendarLeft, onCalendarRight)
        controls.adapter = calendarAdapter
        controls.dates = emptyList()
        controls.selectedDate = LocalDate.now()
        controls.labels = emptyList()
        calendarList.layoutManager = calendarManager
        calendarList.adapter = calendarAdapter
        calendarList.itemAnimator = null
        button.setOnClickListener(CalendarClickListener(controls, 3))
        calendarControls = controls
        settingsButton = view.findViewById(R.id.btnSportsCenterSettings)
        expandButton = view.findViewById(R.id.btnSportsCenterExpand)
        toggleSearchButton = view.findViewById(R.id.btnSportsCenterToggleSearch)
        clearSearchButton = view.findViewById(R.id.btnSportsCenterClearSearch)
        summaryLayout = view.findViewById(R.id.layoutSportsCenterSummary)
        summaryCount = view.findViewById(R.id.tvSportsCenterSummaryCount)
        filtersLayout = view.findViewById(R.id.layoutSportsCenterFilters)
        searchLayout = view.findViewById(R.id.layoutSportsCenterSearch)
        searchEdit = view.findViewById(R.id.editSportsCenterSearch)
        searchButton = view.findViewById(R.id.btnSportsCenterSearch)
        recyclerView = view.findViewById(R.id.rvSportsCenter)
        progressBar = view.findViewById(R.id.progressSportsCenter)
        matchLoadingOverlay = view.findViewById(R.id.layoutSportsCenterMatchLoading)
        messageView = view.findViewById(R.id.tvSportsCenterMessage)
        adapter = SportsCenterAdapter(
            SportsActionHandler(this, 0),
            SportsActionHandler(this, 1),
            SportsFragmentCallback(this, 2),
            SportsFragmentCallback(this, 3),
            SportsFragmentCallback(this, 4),
            SportsFragmentAction(this, 2),
            SportsFragmentAction(this, 3),
            SportsFragmentAction(this, 4),
        )
        requireContext()
        val listManager = AppUtils.newFocusLayoutManager()
        listManager.alignFirstItem = true
        recyclerView.layoutManager = listManager
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
        recyclerView.isVerticalFadingEdgeEnabled = true
        // A 48dp fading edge, converted to pixels by density (96 px at density 2).
        recyclerView.setFadingEdgeLength((resources.displayMetrics.density * 48.0f).toInt())
        recyclerView.setOnKeyListener(SportsKeyListener(this, 3))
        bindModeButton(forMeButton, SportsTab.FOR_ME)
        bindModeButton(bySportButton, SportsTab.BY_SPORT)
        dateButton.setOnKeyListener(SportsKeyListener(this, 2))
        bindModeButton(followsButton, SportsTab.MY_FOLLOWS)
        sportButton.setOnClickListener(SportsCenterClickHandler(this, 1))
        sportButton.setOnKeyListener(SportsKeyListener(this, 1))
        settingsButton.setOnClickListener(SportsCenterClickHandler(this, 0))
        settingsButton.setOnKeyListener(SportsKeyListener(this, 0))
        searchEdit.addTextChangedListener(SearchTextWatcher(this, 0))
        searchEdit.setOnEditorActionListener(EditorActionHandler(this, 0))
        searchButton.setOnClickListener(SportsCenterClickHandler(this, 4))
        clearSearchButton.setOnClickListener(SportsCenterClickHandler(this, 5))
        clearSearchButton.nextFocusLeftId = searchEdit.id
        clearSearchButton.nextFocusRightId = searchButton.id
        val searchKeyListener = SportsKeyListener(this, 4)
        searchEdit.setOnKeyListener(searchKeyListener)
        searchButton.setOnKeyListener(searchKeyListener)
        clearSearchButton.setOnKeyListener(searchKeyListener)
        matchLoadingOverlay.setOnClickListener(OptionClickListener(0))
        matchLoadingOverlay.setOnKeyListener(KeyNavigationListener(0))
        // A watcher left from an earlier view is released before the new one is created, so only
        // one is ever registered.
        val watcher = attachWatcher
        if (watcher != null && !watcher.attached) {
            watcher.attached = true
            watcher.view.removeOnAttachStateChangeListener(watcher)
            watcher.detachObserver()
        }
        attachWatcher = FocusAttachListener(view, DispatchFunction(this, view, 3))
        app.core.AppUtils.applyTextSizeToTree(view, AppSettings.textScale(requireContext()))
        // Scoped to this fragment's own store, so the view model and its state outlive view
        // recreation.
        viewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras,
        )[SportsCenterViewModel::class.java]
        expandButton.setOnClickListener(SportsCenterClickHandler(this, 2))
        toggleSearchButton.setOnClickListener(SportsCenterClickHandler(this, 3))
        for (toggle in listOf(expandButton, toggleSearchButton)) {
            toggle.setOnKeyListener(KeyEventRouter(this, toggle, 6))
        }
        // The main back callback is added first and the overlay one second; the dispatcher tries
        // later-added enabled callbacks first, and the overlay one is enabled only while the match
        // overlay is up.
        val callback = SportsBackCallback(this, 1)
        backCallback = callback
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        viewModel._refreshState.observe(viewLifecycleOwner, LiveDataObserver(1, SportsFragmentCallback(this, 7)))
        viewModel.stateLiveData.observe(viewLifecycleOwner, LiveDataObserver(1, SportsFragmentCallback(this, 8)))
        viewModel.followsLiveData.observe(viewLifecycleOwner, LiveDataObserver(1, SportsFragmentCallback(this, 9)))
        viewModel._searchingLiveData.observe(viewLifecycleOwner, LiveDataObserver(1, SportsFragmentCallback(this, 10)))
        viewModel.searchLiveData.observe(viewLifecycleOwner, LiveDataObserver(1, SportsFragmentCallback(this, 11)))
        val overlayCallback = SportsBackCallback(this, 0)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, overlayCallback)
        overlayBackCallback = overlayCallback
        // With Sports Center unavailable the whole view stays hidden, though it is still bound and
        // observed.
        if (!isSportsEnabled()) {
            view.visibility = View.GONE
        }
        // The host's showSportsContent activates the tab before this view exists (the fragment is
        // committed, not yet created), which setTabActive ignores; once the view model is set, the
        // host activates it while sports is selected and its panel shows.
        val host = parentFragment as? TvMyWaveFragment
        if (host?.view?.isShown == true) host.setSportsPanelVisible(true)
    }

    /**
     * Sends the typed query to the view model only while available and active; a null text becomes
     * an empty query.
     */
    fun submitSearch(hideKeyboard: Boolean) {
        if (isSportsEnabled() && isTabActive) {
            if (hideKeyboard) {
                hideKeyboard()
            }
            val model = viewModel
            val query = searchEdit.text?.toString()
            model.setSearchQuery(query ?: "", true)
        }
    }

    /**
     * Each mode button gets a ClickHandler for its mode and a KeyEventRouter holding the button.
     */
    fun bindModeButton(button: Button, mode: SportsTab) {
        button.setOnClickListener(ClickHandler(this, mode, 19))
        button.setOnKeyListener(KeyEventRouter(this, button, 5))
    }

    /**
     * True only when the list should take focus now: no portal wrap marked as running on it, the
     * fragment added, the list shown with rows, no row focused, and the window focused with either
     * nothing focused or the list itself.
     */
    fun needsListFocus(): Boolean {
        val list = recyclerView
        if (list.getTag(R.id.tag_portal_wrap_running) != true && isAdded) {
            if (adapter.itemCount > 0 && recyclerView.isShown && captureFocusState() == null) {
                val root = rootView
                if (root != null && root.hasWindowFocus()) {
                    val focused = root.findFocus()
                    if (focused != null && focused !== recyclerView) {
                        return false
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Safe to call with nothing pending; the handler and the field are both cleared.
     */
    fun cancelPendingUpdate() {
        pendingUpdate?.let { mainHandler.removeCallbacks(it) }
        pendingUpdate = null
    }

    /**
     * Does nothing before recyclerView is initialized. A running portal wrap of the list is ended
     * the way its detach listener ends it: cancelled when it has a portal view, otherwise its saved
     * state is restored.
     */
    fun cancelPortalWrap() {
        if (::recyclerView.isInitialized) {
            // The attach listener is looked up by the list itself.
            val state = PortalWrap.attachListeners[recyclerView] as AttachScrollListener?
            if (state != null) {
                val token = state.token
                val anchor = state.anchor
                val list = state.recyclerView
                if (anchor != null) {
                    PortalWrap.cancelPortal(token, anchor, list)
                    return
                }
                PortalWrap.restorePortalState(list, token)
            }
        }
    }

    /**
     * Sizes the dialog window: width is 84% of the screen capped at 1480dp; height is the smallest
     * of 88% of the screen, 900dp, and the screen minus 56dp (never below 480dp). On a 1920x1080
     * screen at density 2: width min(1612, 2960) = 1612; available max(968, 960) = 968; height
     * min(950, 1800, 968) = 950.
     */
    fun styleDialogWindow(window: Window?) {
        if (window == null) {
            return
        }
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.decorView?.setPadding(0, 0, 0, 0)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.82f)
        window.setGravity(Gravity.CENTER)
        val metrics = resources.displayMetrics
        val density = metrics.density
        val width = min((metrics.widthPixels * 0.84f).toInt(), (1480.0f * density).toInt())
        val availableHeight = (metrics.heightPixels - (56.0f * density).toInt()).coerceAtLeast((density * 480.0f).toInt())
        window.setLayout(
            width,
            min((metrics.heightPixels * 0.88f).toInt(), min((900.0f * density).toInt(), availableHeight)),
        )
    }

    /**
     * Sets filter visibility from mode and panel state. The sport button shows in BY_SPORT and
     * MY_FOLLOWS and is disabled with no sports. Filters and search always show in MY_FOLLOWS,
     * elsewhere only when expanded with search toggled on. The search toggle shows only when
     * expanded outside MY_FOLLOWS.
     */
    fun renderFilters(state: SportsUiState) {
        val panel = viewModel._refreshState.value ?: SportsPresentationState(false, false)
        val expanded = panel.expanded
        val searchVisible = panel.eventSearchVisible
        val mode = state.mode
        val showSport = mode == SportsTab.BY_SPORT || mode == SportsTab.MY_FOLLOWS
        val showFilters = mode == SportsTab.MY_FOLLOWS || (expanded && searchVisible)
        val showSearchToggle = expanded && mode != SportsTab.MY_FOLLOWS
        toggleSearchButton.visibility = if (showSearchToggle) View.VISIBLE else View.GONE
        toggleSearchButton.isSelected = searchVisible
        toggleSearchButton.contentDescription =
            getString(if (searchVisible) R.string.sports_center_hide_search else R.string.ui_search)
        filtersLayout.visibility = if (showFilters) View.VISIBLE else View.GONE
        sportButton.visibility = if (showSport) View.VISIBLE else View.GONE
        sportButton.isEnabled = state.sports.isNotEmpty()
        val selectedSport = state.selectedSport
        sportButton.text = if (selectedSport != null) {
            SportLocalizer.localizeSportName(requireContext(), selectedSport.name)
        } else {
            getString(R.string.sports_center_sport_label)
        }
        searchLayout.visibility = if (showFilters) View.VISIBLE else View.GONE
        searchEdit.setHint(
            if (mode == SportsTab.MY_FOLLOWS) R.string.sports_center_search_hint else R.string.sports_browse_search,
        )
        // With the mode unchanged and the field visible, the text is left as the user typed it.
        // Otherwise the mode's saved query is written: MY_FOLLOWS restores searchQuery and the
        // other modes eventSearchQuery, so switching FOR_ME to MY_FOLLOWS shows the follows query.
        // A hidden field is rewritten on every render.
        if (lastMode == mode && (showFilters || mode == SportsTab.MY_FOLLOWS)) {
            return
        }
        // Suppress the text watcher while restoring the mode's saved query
        updatingSearch = true
        searchEdit.setText(if (mode == SportsTab.MY_FOLLOWS) state.searchQuery else state.eventSearchQuery)
        // The caret goes to the end of the restored text.
        searchEdit.setSelection(searchEdit.length())
        updatingSearch = false
        lastMode = mode
    }

    companion object {
        /**
         * Window choices for the settings dialog; their ids match what windowKey returns. "7d" is
         * 168 hours, and "live" keeps 72 hours with the live-only flag set.
         */
        @JvmField
        val WINDOW_OPTIONS: List<SportsSettingsWindowOption> = listOf(
            SportsSettingsWindowOption("24h", R.string.sports_center_settings_window_24h, 24, false),
            SportsSettingsWindowOption("48h", R.string.sports_center_settings_window_48h, 48, false),
            SportsSettingsWindowOption("72h", R.string.sports_center_settings_window_72h, 72, false),
            SportsSettingsWindowOption("7d", R.string.sports_center_settings_window_7d, 168, false),
            SportsSettingsWindowOption("live", R.string.sports_center_settings_live_only, 72, true),
        )

        /** Drops malformed channel names and duplicate channel/country pairs. */
        @JvmStatic
        fun cleanBroadcasts(broadcasts: List<SportsBroadcast>): ArrayList<SportsBroadcast> {
            val valid = broadcasts.filter {
                // A name passes when it is at least two characters once trimmed and does not look
                // like JSON: no leading brace or bracket, no trailing one, and no quote-colon
                // pair. "A" and {"x":1} are dropped; "TV1" is kept.
                val name = it.channelName.trim().toString()
                name.length >= 2 && !name.startsWith("{") && !name.startsWith("[") &&
                    !name.endsWith("}") && !name.endsWith("]") && !name.contains("\":")
            }
            val seen = HashSet<String>()
            val result = ArrayList<SportsBroadcast>()
            for (broadcast in valid) {
                // Names and countries are compared trimmed and lower-cased, with a null country
                // treated as empty, so "TV1"/"France" and " tv1 "/"FRANCE" keep only the first;
                // broadcastKey builds the same key.
                val name = broadcast.channelName.trim().toString().lowercase(Locale.ROOT)
                val country = (broadcast.countryName ?: "").trim().toString().lowercase(Locale.ROOT)
                if (seen.add("$name:$country")) {
                    result.add(broadcast)
                }
            }
            return result
        }

        @JvmStatic
        fun focusedPosition(view: RecyclerView, fallback: Int): Int {
            val focused = view.findFocus()
            val child = if (focused == null || focused === view) view.focusedChild else view.findContainingItemView(focused)
            val position = if (child != null) (child.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition else -1
            if (position != -1) {
                return position
            }
            return fallback
        }

        @JvmStatic
        fun handleKeyUp(event: KeyEvent?, action: () -> Boolean): Boolean {
            if (event?.action == KeyEvent.ACTION_UP) {
                return action()
            }
            return true
        }

        @JvmStatic
        fun isSelectKey(keyCode: Int): Boolean {
            return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_BUTTON_A
        }

        @JvmStatic
        fun isDescendantOf(view: View?, ancestor: View?): Boolean {
            if (view != null && ancestor != null) {
                var current: View? = view
                while (current != null) {
                    if (current === ancestor) {
                        return true
                    }
                    current = current.parent as? View
                }
            }
            return false
        }

        /** Keeps only selections that still exist; selecting every sport is stored as no filter. */
        @JvmStatic
        fun sanitizeSettings(settings: SportsCenterSettings, sports: List<NamedItem>, playlists: List<SportsLocalPlaylist>): SportsCenterSettings {
            // Saved sports are matched to current keys ignoring case and replaced by the current
            // spelling. With sports [football, tennis]: saved [FOOTBALL, golf] gives {football},
            // and saved [football, tennis] equals every sport and becomes the empty "no filter"
            // set.
            val sportKeys = sports.map { it.key }
            val savedPlaylists = settings.localPlaylistIds
            var selectedSports: Set<String> = if (settings.visibleSportNames.isEmpty()) {
                emptySet()
            } else {
                settings.visibleSportNames.mapNotNull { saved ->
                    sportKeys.firstOrNull { it.equals(saved, ignoreCase = true) }
                }.toSet()
            }
            if (selectedSports.size == sportKeys.size) {
                selectedSports = emptySet()
            }
            // Playlist ids of zero or below are never kept; when nothing was saved or no playlist
            // is available the selection becomes empty, otherwise only saved ids still present
            // stay.
            val availableIds = playlists.map { it.playlistId }.filter { it > 0L }.toSet()
            val selectedPlaylists: Set<Long> = if (savedPlaylists.isNotEmpty() && availableIds.isNotEmpty()) {
                savedPlaylists.filter { availableIds.contains(it) }.toSet()
            } else {
                emptySet()
            }
            // Whatever was saved, the enabled providers always go back to the defaults and scores
            // are always turned off. The window length passes through AppUtils.validOrDefaultCode.
            return settings.copy(
                visibleSportNames = selectedSports,
                lookaheadHours = app.support.AppUtils.validOrDefaultCode(settings.lookaheadHours),
                localPlaylistIds = selectedPlaylists,
                enabledProviderIds = SportsPreferences.DEFAULT_PROVIDERS as Set<String>,
                showScores = false,
            )
        }

        @JvmStatic
        fun windowKey(settings: SportsCenterSettings): String {
            if (settings.liveOnly) {
                return "live"
            }
            return when (settings.lookaheadHours) {
                24 -> "24h"
                48 -> "48h"
                168 -> "7d"
                else -> "72h"
            }
        }

        @JvmStatic
        fun applyBroadcastSort(
            sortModeRef: Ref.ObjectRef<BroadcastSortMode>,
            preferences: SportsPreferences,
            broadcastsAdapter: MixedListAdapter,
            fragment: TvMyWaveSportsFragment,
            detailsRef: Ref.ObjectRef<SportsEventMatchResult>,
            broadcastsList: RecyclerView,
            broadcastsShown: Ref.BooleanRef,
            sortChannel: TextView,
            sortCountry: TextView,
            label: TextView,
            localTab: TextView,
            broadcastsTab: TextView,
            sortLayout: LinearLayout,
            matchesList: RecyclerView,
            localEmpty: TextView,
            loadingView: View,
            broadcastsLoading: Ref.BooleanRef,
            broadcastsEmpty: TextView,
            mode: BroadcastSortMode,
        ) {
            val changed = sortModeRef.element != mode
            sortModeRef.element = mode
            if (changed) {
                preferences.prefs.edit().putString("broadcast_sort_mode", mode.key).apply()
            }
            sortChannel.isSelected = sortModeRef.element == BroadcastSortMode.CHANNEL
            sortCountry.isSelected = sortModeRef.element == BroadcastSortMode.COUNTRY
            val broadcasts = detailsRef.element.event.broadcasts
            broadcastsAdapter.setDedupedItems(sortBroadcasts(broadcasts, sortModeRef.element))
            if (broadcastsAdapter.items.size > 0) {
                broadcastsList.scrollToPosition(0)
            }
            if (broadcastsShown.element) {
                showBroadcastsTab(
                    label, broadcastsShown, localTab, broadcastsTab, sortLayout, broadcastsAdapter, matchesList,
                    localEmpty, loadingView, broadcastsLoading, broadcastsList, broadcastsEmpty, fragment, false,
                )
            }
        }

        @JvmStatic
        fun broadcastKey(broadcast: SportsBroadcast): String {
            val name = broadcast.channelName.trim().toString().lowercase(Locale.ROOT)
            val country = (broadcast.countryName ?: "").trim().toString().lowercase(Locale.ROOT)
            return "$name:$country"
        }

        /**
         * Switches the details dialog to the broadcasts or the channels tab on request and moves
         * focus to that tab's header, returning whether focus was taken; the tab contents are
         * rendered without focusing a row.
         */
        @JvmStatic
        fun switchDetailsTab(
            tabLocked: Ref.BooleanRef,
            broadcastsTab: TextView,
            localTab: TextView,
            label: TextView,
            broadcastsShown: Ref.BooleanRef,
            sortLayout: LinearLayout,
            broadcastsAdapter: MixedListAdapter,
            matchesList: RecyclerView,
            localEmpty: TextView,
            loadingView: View,
            broadcastsLoading: Ref.BooleanRef,
            broadcastsList: RecyclerView,
            broadcastsEmpty: TextView,
            fragment: TvMyWaveSportsFragment,
            channelsLoading: Ref.BooleanRef,
            channelsAdapter: SportsGroupAdapter,
            emptyTextRef: Ref.IntRef,
            toBroadcasts: Boolean,
        ): Boolean {
            // An explicit tab switch sets tabLocked. The same flag starts as keepChannelsTab when
            // the dialog opens, and it is shared with the tab listeners and EventUpdateHandler.
            tabLocked.element = true
            if (toBroadcasts) {
                showBroadcastsTab(
                    label, broadcastsShown, localTab, broadcastsTab, sortLayout, broadcastsAdapter, matchesList,
                    localEmpty, loadingView, broadcastsLoading, broadcastsList, broadcastsEmpty, fragment, false,
                )
                return broadcastsTab.requestFocus()
            }
            showChannelsTab(
                label, broadcastsLoading, broadcastsShown, localTab, broadcastsTab, sortLayout, channelsLoading,
                channelsAdapter, loadingView, matchesList, localEmpty, emptyTextRef, broadcastsList, broadcastsEmpty,
                fragment, false,
            )
            return localTab.requestFocus()
        }

        @JvmStatic
        fun showBroadcastsTab(
            label: TextView,
            broadcastsShown: Ref.BooleanRef,
            localTab: TextView,
            broadcastsTab: TextView,
            sortLayout: LinearLayout,
            broadcastsAdapter: MixedListAdapter,
            matchesList: RecyclerView,
            localEmpty: TextView,
            loadingView: View,
            broadcastsLoading: Ref.BooleanRef,
            broadcastsList: RecyclerView,
            broadcastsEmpty: TextView,
            fragment: TvMyWaveSportsFragment,
            focus: Boolean,
        ) {
            // The loading label is set for this tab whether or not the loading view becomes
            // visible.
            label.setText(R.string.splash_loading_message)
            broadcastsShown.element = true
            localTab.isSelected = false
            broadcastsTab.isSelected = true
            sortLayout.visibility = View.VISIBLE
            val hasItems = broadcastsAdapter.items.size > 0
            matchesList.visibility = View.GONE
            localEmpty.visibility = View.GONE
            loadingView.visibility = if (broadcastsLoading.element && !hasItems) View.VISIBLE else View.GONE
            broadcastsList.visibility = if (hasItems) View.VISIBLE else View.GONE
            broadcastsEmpty.visibility = if (!hasItems && !broadcastsLoading.element) View.VISIBLE else View.GONE
            if (focus) {
                fragment.focusFirstItem(broadcastsList, 0)
            }
        }

        @JvmStatic
        fun showChannelsTab(
            label: TextView,
            broadcastsLoading: Ref.BooleanRef,
            broadcastsShown: Ref.BooleanRef,
            localTab: TextView,
            broadcastsTab: TextView,
            sortLayout: LinearLayout,
            channelsLoading: Ref.BooleanRef,
            channelsAdapter: SportsGroupAdapter,
            loadingView: View,
            matchesList: RecyclerView,
            localEmpty: TextView,
            emptyTextRef: Ref.IntRef,
            broadcastsList: RecyclerView,
            broadcastsEmpty: TextView,
            fragment: TvMyWaveSportsFragment,
            focus: Boolean,
        ) {
            // The label depends on the broadcasts loading flag, not the channels flag.
            label.setText(
                if (broadcastsLoading.element) {
                    R.string.splash_loading_message
                } else {
                    R.string.sports_center_event_details_broadcast_search_loading
                },
            )
            broadcastsShown.element = false
            localTab.isSelected = true
            broadcastsTab.isSelected = false
            sortLayout.visibility = View.GONE
            val hasItems = !channelsLoading.element && channelsAdapter.rows.size > 0
            loadingView.visibility = if (channelsLoading.element) View.VISIBLE else View.GONE
            matchesList.visibility = if (hasItems) View.VISIBLE else View.GONE
            // The empty text comes from emptyTextRef, so it matches what updateLocalChannels last
            // set.
            localEmpty.setText(emptyTextRef.element)
            localEmpty.visibility = if (!channelsLoading.element && !hasItems) View.VISIBLE else View.GONE
            broadcastsList.visibility = View.GONE
            broadcastsEmpty.visibility = View.GONE
            if (focus) {
                if (hasItems) {
                    fragment.focusFirstItem(matchesList, 0)
                    return
                }
                localTab.requestFocus()
            }
        }

        @JvmStatic
        fun updateLocalChannels(
            channelsRef: Ref.ObjectRef<List<TvMyWaveItem>>,
            emptyTextRef: Ref.IntRef,
            localEmpty: TextView,
            channelsAdapter: SportsGroupAdapter,
            localTab: TextView,
            channelsLoading: Ref.BooleanRef,
            fragment: TvMyWaveSportsFragment,
            channels: List<TvMyWaveItem>,
            emptyTextRes: Int,
        ) {
            channelsRef.element = channels
            emptyTextRef.element = emptyTextRes
            localEmpty.setText(emptyTextRes)
            val sections = channelsAdapter.sourceGroups
            val collapsedKeys = channelsAdapter.collapsedKeys
            val context = channelsAdapter.context
            // Group by playlist, then by channel within each playlist
            val grouped = LinkedHashMap<String, MutableList<TvMyWaveItem>>()
            for (channel in channels) {
                // The section key joins the playlist id and its title, so two playlists with the
                // same title stay apart. Sections keep the order in which their first channel
                // appears.
                val key = "${channel.playlistId}:${DayUtils.playlistTitle(context, channel)}"
                grouped.getOrPut(key) { ArrayList() }.add(channel)
            }
            val newSections = ArrayList<PlaylistBlock>(grouped.size)
            for ((_, group) in grouped) {
                val first = group.first()
                val groupName = DayUtils.playlistTitle(context, first)
                val byChannel = LinkedHashMap<String, MutableList<TvMyWaveItem>>()
                for (channel in group) {
                    // Inside a section, variants of one channel are grouped by channel key; the
                    // entry takes its name from the first variant after dedupeAndSort, or an empty
                    // name.
                    byChannel.getOrPut(DayUtils.channelKey(channel)) { ArrayList() }.add(channel)
                }
                val entries = ArrayList<SportsEventMatchGroup>(byChannel.size)
                for ((_, variants) in byChannel) {
                    val sorted = DayUtils.dedupeAndSort(context, variants)
                    val name = DayUtils.dedupeAndSort(context, sorted).firstOrNull()?.channelName ?: ""
                    entries.add(SportsEventMatchGroup(first.playlistId, groupName, name, sorted))
                }
                // Entries inside a section are ordered by KeyComparator(8). The sections
                // themselves keep their first-seen order.
                val sortedEntries = entries.sortedWith(KeyComparator(8))
                newSections.add(PlaylistBlock("${first.playlistId}:$groupName", groupName, sortedEntries))
            }
            // Collapsed keys that no longer match any section are dropped.
            val keys = newSections.map { it.key }.toSet()
            val previousCollapsed = collapsedKeys.toSet()
            collapsedKeys.retainAll(keys)
            // The adapter is rebuilt only when the sections or the collapsed set actually changed.
            // An identical update causes no rebuild.
            if (sections != newSections || previousCollapsed != collapsedKeys) {
                sections.clear()
                sections.addAll(newSections)
                channelsAdapter.rebuildRows()
            }
            val distinctCount = channels.distinctBy { DayUtils.channelKey(it) }.size
            // While channels are still loading and none are known, the title shows the plain
            // channels label instead of a count of zero.
            localTab.text = if (channelsLoading.element && channels.isEmpty()) {
                fragment.getString(R.string.ui_chaines)
            } else {
                fragment.getString(R.string.sports_center_event_details_channels_tab, distinctCount)
            }
        }

        @JvmStatic
        fun updateFollowButton(fragment: TvMyWaveSportsFragment, detailsRef: Ref.ObjectRef<SportsEventMatchResult>, button: Button) {
            val followed = fragment.viewModel.isFollowed(detailsRef.element.event)
            val textRes = if (followed) {
                R.string.sports_center_action_followed
            } else {
                R.string.sports_center_action_follow_event
            }
            button.isSelected = followed
            button.setText(textRes)
            button.contentDescription = button.text
        }

        @JvmStatic
        fun animateSectionRows(
            offset: Float,
            decelerate: DecelerateInterpolator,
            accelerate: AccelerateInterpolator,
            generationRef: Ref.IntRef,
            section: Section,
            show: Boolean,
            generation: Int,
            onEnd: (() -> Unit)?,
        ) {
            val rows = section.rows
            if (rows.isEmpty()) {
                onEnd?.invoke()
                return
            }
            val remaining = Ref.IntRef()
            remaining.element = rows.size
            for (row in rows) {
                row.animate().cancel()
                if (show) {
                    row.visibility = View.VISIBLE
                    row.alpha = 0.0f
                    row.translationY = -offset
                }
                row.animate()
                    .alpha(if (show) 1.0f else 0.0f)
                    .translationY(if (show) 0.0f else -offset)
                    .setDuration(if (show) 150L else 110L)
                    .setInterpolator(if (show) decelerate else accelerate)
                    .withEndAction(DeferredActionRunnable(generation, generationRef, show, row, remaining, onEnd))
                    .start()
            }
        }

        @JvmStatic
        fun applySettings(
            fragment: TvMyWaveSportsFragment,
            settingsRef: Ref.ObjectRef<SportsCenterSettings>,
            sports: List<NamedItem>,
            playlists: List<SportsLocalPlaylist>,
            windowAdapterRef: Ref.ObjectRef<SportsWindowOptionAdapter>,
            playlistAdapterRef: Ref.ObjectRef<SportsOptionAdapter>,
            settingsAdapterRef: Ref.ObjectRef<SettingsAdapter>,
            defaultSportButton: Button,
            context: Context,
            settings: SportsCenterSettings,
            focusedSportKey: String? = null,
            focusedWindowKey: String? = null,
            focusedPlaylistKey: String? = null,
        ) {
            if (!fragment.isSportsEnabled() || !fragment.isTabActive) {
                return
            }
            val sanitized = sanitizeSettings(settings, sports, playlists)
            settingsRef.element = sanitized
            if (focusedPlaylistKey != null) {
                Objects.toString(sanitized.localPlaylistIds)
            }
            fragment.viewModel.applyFilter(settingsRef.element)

            val windowAdapter = windowAdapterRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property windowAdapter has not been initialized")
            val newWindowKey = windowKey(settingsRef.element)
            val oldWindowKey = windowAdapter.selectedValue
            windowAdapter.selectedValue = newWindowKey
            windowAdapter.pendingFocusValue = focusedWindowKey
            val options = windowAdapter.items
            // Only the old, new and focused window rows are redrawn, each once: old "24h" at 0,
            // new "48h" at 1 and focus on "48h" redraw rows 0 and 1.
            val oldIndex = options.indexOfFirst { it.id == oldWindowKey }
            val newIndex = options.indexOfFirst { it.id == newWindowKey }
            val focusIndex = options.indexOfFirst { it.id == focusedWindowKey }
            if (focusIndex != -1) {
                windowAdapter.selectedIndex = focusIndex
            }
            for (index in setOf(oldIndex, newIndex, focusIndex).filter { it != -1 }) {
                windowAdapter.notifyItemChanged(index)
            }

            val playlistAdapter = playlistAdapterRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property playlistAdapter has not been initialized")
            val selectedIds = settingsRef.element.localPlaylistIds
            val playlistItems = playlistAdapter.items
            val previousIds = playlistAdapter.selectedIds
            // Playlist ids of zero or below are dropped; a row is redrawn when it is focused or
            // its selected state differs between the old and new sets.
            playlistAdapter.selectedIds = selectedIds.filter { it > 0L }.toSet()
            playlistAdapter.pendingFocusId = focusedPlaylistKey
            if (focusedPlaylistKey != null) {
                val playlistIndex = playlistItems.indexOfFirst { it.key == focusedPlaylistKey }
                if (playlistIndex != -1) {
                    playlistAdapter.selectedPosition = playlistIndex
                }
            }
            playlistItems.forEachIndexed { index, item ->
                if (item.key == focusedPlaylistKey ||
                    SportsOptionAdapter.isSelected(item, previousIds) != SportsOptionAdapter.isSelected(item, playlistAdapter.selectedIds)
                ) {
                    playlistAdapter.notifyItemChanged(index)
                }
            }

            val settingsAdapter = settingsAdapterRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property settingsAdapter has not been initialized")
            val selectedSports = settingsRef.element.visibleSportNames
            val sportItems = settingsAdapter.items
            val previousSports = settingsAdapter.selectedSet
            settingsAdapter.selectedSet = selectedSports
            settingsAdapter.focusedKey = focusedSportKey
            val sportFocusIndex = if (focusedSportKey != null) {
                sportItems.indexOfFirst { it.key.equals(focusedSportKey, ignoreCase = true) }
            } else {
                -1
            }
            val changed = sportItems.indices.filter {
                SettingsAdapter.isChecked(sportItems[it], previousSports) !=
                    SettingsAdapter.isChecked(sportItems[it], selectedSports)
            }
            // Sport rows whose checked state changed are redrawn; the focused row is redrawn as
            // well if it is not among them, and alone when nothing changed.
            if (changed.isEmpty() && sportFocusIndex != -1) {
                settingsAdapter.notifyItemChanged(sportFocusIndex)
            } else {
                for (index in changed) {
                    settingsAdapter.notifyItemChanged(index)
                }
                if (sportFocusIndex != -1 && !changed.contains(sportFocusIndex)) {
                    settingsAdapter.notifyItemChanged(sportFocusIndex)
                }
            }
            updateDefaultSportButton(fragment, defaultSportButton, context)
        }

        @JvmStatic
        fun focusNextSection(sectionsRef: Ref.ObjectRef<List<Section>?>, section: Section): Boolean {
            val sections = sectionsRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property settingsSections has not been initialized")
            val index = sections.indexOf(section)
            val next = sections.getOrNull(index + 1)
            return next?.header?.requestFocus() ?: true
        }

        @JvmStatic
        fun focusSectionHeader(section: Section) {
            section.header.requestFocus()
        }

        @JvmStatic
        fun resetSectionRows(section: Section, visible: Boolean) {
            for (row in section.rows) {
                row.animate().cancel()
                row.alpha = 1.0f
                row.translationY = 0.0f
                row.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }

        @JvmStatic
        fun toggleSection(
            generationRef: Ref.IntRef,
            sectionsRef: Ref.ObjectRef<List<Section>?>,
            offset: Float,
            decelerate: DecelerateInterpolator,
            accelerate: AccelerateInterpolator,
            section: Section,
            expand: Boolean,
        ) {
            val header = section.header
            val generation = generationRef.element + 1
            generationRef.element = generation
            val sections = sectionsRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property settingsSections has not been initialized")
            for (other in sections) {
                resetSectionRows(other, other.expanded)
            }
            if (!expand) {
                if (!section.expanded) {
                    resetSectionRows(section, false)
                    updateSectionHeader(section)
                    header.requestFocus()
                    return
                }
                header.requestFocus()
                section.expanded = false
                updateSectionHeader(section)
                animateSectionRows(
                    offset, decelerate, accelerate, generationRef, section, false, generation,
                    ActionCallback(section, 0),
                )
                return
            }
            val currentSections = sectionsRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property settingsSections has not been initialized")
            // Other open sections are collapsed with animation under the same generation before
            // this one expands.
            val expandedOthers = currentSections.filter { it != section && it.expanded }
            var collapsedAny = false
            for (other in expandedOthers) {
                other.expanded = false
                updateSectionHeader(other)
                animateSectionRows(offset, decelerate, accelerate, generationRef, other, false, generation, null)
                collapsedAny = true
            }
            // Let the collapse animation finish before expanding the new section
            val delay = if (collapsedAny) 110L else 0L
            // An already expanded section is handed to PostedTask; a closed one to
            // ExpandAnimationRunnable; both run after the delay with this call's generation.
            if (section.expanded) {
                header.postDelayed(PostedTask(generation, generationRef, section, 5), delay)
                return
            }
            header.postDelayed(ExpandAnimationRunnable(generation, generationRef, section, offset, decelerate, accelerate), delay)
        }

        /**
         * Runs when the settings dialog shows: the window (dates) section opens with the same row
         * animation as ExpandAnimationRunnable, shifted by the dialog's 8dp section offset. Focus
         * is left to the header task posted after show().
         */
        @JvmStatic
        fun animateExpandDates(section: Section) {
            section.expanded = true
            updateSectionHeader(section)
            val offset = section.header.resources.displayMetrics.density * 8.0f
            // A fresh IntRef at generation 0 is used, so this animation does not share
            // toggleSection's generation counter.
            animateSectionRows(offset, DecelerateInterpolator(), AccelerateInterpolator(), Ref.IntRef(), section, true, 0, null)
        }

        @JvmStatic
        fun updateDefaultSportButton(fragment: TvMyWaveSportsFragment, button: Button, context: Context) {
            val state = fragment.viewModel.stateLiveData.value ?: return
            val sport = app.support.AppUtils.findCategory(state.sports, state.settings)
            button.isEnabled = sport != null
            button.text = if (sport == null) {
                fragment.getString(R.string.sports_center_default_sport_title)
            } else {
                fragment.getString(R.string.sports_center_default_sport_value, SportLocalizer.localizeSportName(context, sport.name))
            }
        }

        @JvmStatic
        fun updateSectionHeader(section: Section) {
            val header = section.header
            header.isSelected = section.expanded
            header.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (section.expanded) R.drawable.baseline_expand_less_24 else R.drawable.baseline_expand_more_24,
                0,
            )
        }

        @JvmStatic
        fun sortBroadcasts(broadcasts: List<SportsBroadcast>, mode: BroadcastSortMode): List<SportsBroadcast> {
            val cleaned = cleanBroadcasts(broadcasts)
            return when (mode) {
                BroadcastSortMode.CHANNEL -> cleaned.sortedWith(DispatchingComparator(KeyComparator(17), 18))
                BroadcastSortMode.COUNTRY -> {
                    val byCountry = DispatchingComparator(KeyComparator(18), 19)
                    cleaned.sortedWith(DispatchingComparator(byCountry, 20))
                }
            }
        }

        @JvmStatic
        fun bindDetailRow(row: View, labelRes: Int, value: String?) {
            val text = if (value == null || value.isBlank()) null else value
            row.visibility = if (text == null) View.GONE else View.VISIBLE
            if (text == null) {
                return
            }
            row.findViewById<TextView>(R.id.tvSportsEventDetailsRowLabel).setText(labelRes)
            row.findViewById<TextView>(R.id.tvSportsEventDetailsRowValue).text = text
        }
    }
}
