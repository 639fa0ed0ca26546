/*
 * Runs a TV "My Wave" page: a strip of top tabs (favorites, history, reminders, recordings with
 * three sub-tabs, and sports), a horizontal RecyclerView of the active section's cards,
 * create-recording buttons for the planned list, a playlist quick switch and an embedded sports
 * child fragment. Section data arrives through TvMyWaveViewModel.uiState, which a TvMyWaveActions
 * wrapper hands back to this fragment; broadcasts and onResume ask the view model to refresh. Most
 * of the code moves D-pad focus: applyTabSelection records what had focus, swaps the adapter's
 * items and then puts focus back on the matching view, while restoreFocus and pendingFocusKey
 * carry focus to one item once it has loaded. The lateinit views are only assigned in
 * onViewCreated, so many methods check isInitialized before touching them. A view model refresh or
 * a sports switch can come before or after layout, so focus requests that may run too early are
 * posted to the view instead of made at once.
 */
package com.albevo.wave_iptv.tvmywave

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.KeyListener as CreateButtonKeyListener
import callbacks.DeferredAction
import callbacks.PageLoadCallback
import callbacks.SectionFailedCallback
import com.bumptech.glide.e_2
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import com.albevo.wavetvplayer.R
import app.epg3.EpgFragmentCallback
import app.core.AppUtils
import app.core.FontApplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.callbacks.BackPressCallback
import app.callbacks.ScrollDispatcher as ContentScrollListener
import app.callbacks.FocusRestorer as FocusGuard
import app.callbacks.ViewActionRunnable as FocusRequestRunnable
import app.callbacks.FocusSnapshot
import app.callbacks.PostedTask as FocusSnapshotRunnable
import mywave.FocusTargetKind
import app.callbacks.FragmentSupplier as FragmentCallback
import app.callbacks.TvMyWaveClickListener as FragmentClickListener
import app.callbacks.FocusChangeListener as FragmentFocusListener
import app.callbacks.TvMyWaveActions as FragmentFunction
import app.callbacks.FragmentActionHandler
import app.callbacks.TvKeyListener as FragmentKeyListener
import mywave.FunctionObserver
import common.HideViewRunnable
import app.callbacks.ValueMapper as ItemCallback
import app.callbacks.DispatchingFunction3 as ItemSelectionListener
import app.callbacks.AnimatorUpdateHandler as MarginAnimatorListener
import app.callbacks.AnimationCallbacks as PanelAnimatorListener
import mywave.PollRunnable
import app.callbacks.DelayedFocusTask as RestoreItemFocusRunnable
import app.callbacks.WaveFocusListener as RowGridVisibilityListener
import app.callbacks.UiFocusTask as ScrollFocusRunnable
import mywave.ScrollRestorer
import app.callbacks.ChannelTabClickListener as SectionClickListener
import app.callbacks.TvMyWaveFocusListener as SectionFocusListener
import app.callbacks.TvMyWaveItem as SectionItem
import app.callbacks.TabKeyListener as SectionKeyListener
import mywave.SectionLoadFailure
import app.callbacks.ActionCallback as SectionLoadedCallback
import app.callbacks.TvMyWaveSection as SectionState
import app.callbacks.ChannelTab as SectionType
import app.callbacks.CardAdapter as SectionsAdapter
import app.callbacks.ActionRunnable as SportsFocusRunnable
import app.callbacks.FocusOverlay as SportsPanelPresentation
import app.callbacks.TabScrollRunnable as TabFocusRunnable
import app.callbacks.ButtonKeyListener as TabKeyListener
import app.callbacks.LibrarySection as TopTab
import app.callbacks.TvMyWaveTask
import app.grid.RowGridOverlay
import account.ParentalLockManager
import account.SessionManager

class TvMyWaveFragment : Fragment() {

    /**
     * Set in onAttach from the parent fragment and cleared at the very end of onDestroyView.
     * isHostActive needs it non-null, and several methods cast it to EpgFragment for the preview
     * and the sports panel.
     */
    var parentHost: TvMyWaveHost? = null
    /**
     * Assigned in onViewCreated. Because of that, reloadContent, refreshPage and onDestroyView
     * check isInitialized before they use it.
     */
    lateinit var viewModel: TvMyWaveViewModel
    lateinit var sessionManager: SessionManager
    lateinit var database: AppDatabase

    /**
     * This is the top tab strip. setSportsFullScreen and updateTabVisibility hide it while the
     * sports panel fills the screen, and updateJaldaVik shows the quick switch only while this
     * strip is visible.
     */
    lateinit var tabScrollView: HorizontalScrollView
    lateinit var tabContainer: ViewGroup
    lateinit var playlistQuickSwitchButton: View
    lateinit var playlistQuickSwitchTitle: TextView
    lateinit var recordingSubTabScrollView: HorizontalScrollView
    lateinit var recyclerView: RecyclerView
    lateinit var standardContentLayout: View
    var sportsTabButton: Button? = null
    var sportsContainer: FrameLayout? = null
    @JvmField var sportsFragment: TvMyWaveSportsFragment? = null

    lateinit var loadingView: View
    lateinit var errorView: TextView
    lateinit var emptyCreateLayout: View
    lateinit var emptyCreateMessageView: TextView
    lateinit var emptyCreateButton: Button
    lateinit var footerCreateButton: Button
    var rowGridOpenButton: View? = null
    lateinit var adapter: SectionsAdapter
    lateinit var contentLayoutManager: StickyLinearLayoutManager
    /**
     * Released whenever the shown list changes to another tab, is reset, is entered for sports, or
     * the view is destroyed. Posted focus runnables take its state at the moment they are posted.
     */
    val scrollRestorer = ScrollRestorer()
    var scrollListener: ContentScrollListener? = null
    var rowGridOverlay: RowGridOverlay? = null
    var backPressCallback: BackPressCallback? = null
    /**
     * True when the current section has items (set by updateEmptyState) and false in sports mode.
     * updateRowGridButton hides the grid button while it is false, and isShowingGrid reads it too.
     */
    @JvmField var contentVisible = false
    var pendingRefresh = false
    /**
     * Insertion-ordered maps, so loops over them visit the tabs in a fixed order.
     * applyTabSelection matches the focused view against these buttons by identity, and
     * onDestroyView clears both maps after detaching their listeners.
     */
    lateinit var topTabButtons: LinkedHashMap<TopTab, Button>
    lateinit var recordingSubTabButtons: LinkedHashMap<SectionType, Button>

    var sections: List<SectionState> = emptyList()
    /**
     * The top tabs to show, in order. updateTabs lays the buttons out in this order and hides the
     * rest. A section whose top tab is missing here cannot be selected, and restoreFocus drops a
     * pending key that points into one.
     */
    var visibleSections: List<TopTab> = e_2.x()
    var playlists: List<PlaylistEntity> = emptyList()
    /**
     * -1 means no playlist is selected. updateJaldaVik sets it and setSportsFullScreen passes it
     * back in when leaving full screen, so the quick switch shows the same playlist again.
     */
    var selectedPlaylistId: Long = -1L
    var quickSwitchAllowed: Boolean = true
    /**
     * The section whose items the adapter shows. It is null in sports mode or when
     * loadVisibleSections hides its top tab, and then currentSection returns null.
     */
    var activeTab: SectionType? = null
    /**
     * The recordings sub-tab that was last shown. tabTypeFor maps the RECORDINGS top tab to it,
     * and updateFocusChains sends DOWN from the recordings tab to its button.
     */
    var recordingSubTab: SectionType = SectionType.RECORDINGS_PLANNED
    var sportsSelected = false
    /**
     * When set, loadVisibleSections adds SPORTS to the tabs even if the list it reads lacks it.
     * setSportsPanelVisible(false) clears it.
     */
    var forceSportsTab = false
    var focusRestorer: FocusGuard? = null
    /**
     * True while the sports panel fills the screen. setSportsFullScreen compares against it so
     * repeated calls change nothing, and focusCurrentTab and restoreFocusSafely send focus to the
     * sports modes while it is set.
     */
    var sportsPanelShown = false
    /**
     * The content frame's layout params from before full screen. They are copied back on leaving
     * full screen and dropped in onDestroyView.
     */
    var savedLayout: ConstraintLayout.LayoutParams? = null
    /**
     * savedTabPositions holds the last item index per section, read by restoreFocus and
     * previewFirst. pendingTabPositions holds an index whose page is still loading (set by
     * loadMoreSection). applyTabSelection moves an index from the pending map to the saved map
     * once that index exists in the items.
     */
    val savedTabPositions = LinkedHashMap<SectionType, Int>()
    val pendingTabPositions = LinkedHashMap<SectionType, Int>()
    /**
     * currentItemKey is the stable id of the card last focused or chosen. pendingFocusKey is an
     * item that restoreFocus should move to once some section contains it. pendingFocusRecording
     * marks the wait that showRecording starts and refreshPage checks.
     */
    var currentItemKey: String? = null
    var pendingFocusKey: String? = null
    var pendingFocusRecording = false
    /** The view model's loadsDone when an awaited recording's wait began (refreshPage); -1 while none waits. */
    var recordingWaitLoads = -1
    // The tab the state observer selects once it has items, cleared when every section failed.
    // Nothing in this version requests one yet, so the observer falls back to the visible order.
    var pendingTab: SectionType? = null
    // The query the state observer keeps the list on instead of a focused item. This version has
    // no search field on this screen, so nothing sets it yet.
    var searchQuery: String? = null
    /**
     * Set when restoreFocusSafely could not focus a tab yet, because tabs were not ready, none was
     * shown, or requestFocus failed. Cleared on success and in resetState and onDestroyView.
     */
    var focusFallbackPending = false
    var wrapPending = false
    var topTabsReady = false
    var quickSwitchFocusPending = false
    /**
     * Each refreshPlaylists call takes the next number. A database result is applied only if no
     * later call has started since.
     */
    var sessionRequestCounter = 0
    var destroyCounter = 0
    /**
     * Both handlers use the main looper. They are kept apart so that removing pollTask from one
     * never cancels the scroll-settle preview on the other.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val delayHandler = Handler(Looper.getMainLooper())
    var pendingItem: SectionItem? = null
    /**
     * True only after registerReceiver succeeded, so unregisterContentReceiver never unregisters a
     * receiver that was not registered. It is cleared in onPause and onDestroyView and registered
     * again in onResume.
     */
    var receiverRegistered = false

    /**
     * Refreshes the sections for EPG, recording and reminder broadcasts, but only while the page
     * is shown and resumed and the broadcast concerns the active user or playlist.
     */
    val contentChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!isHostActive()) return
            if (intent == null) return
            val action = intent.action
            // getLongExtra returns -1 when the extra is missing, so an EPG update without a
            // playlist id refreshes any page. For example, with active playlist 5, an update for 5
            // or with no id refreshes, and an update for 9 is ignored.
            if (action == "com.albevo.wave_iptv.ACTION_EPG_UPDATED") {
                if (isShownAndResumed()) {
                    val session = SessionManager.getInstance(requireContext().applicationContext)
                    val playlistId = intent.getLongExtra("extra_epg_playlist_id", -1L)
                    if (playlistId == -1L || playlistId == session.getActivePlaylistId()) {
                        // A false argument reloads without the spinner, as refreshPage's
                        // description of forceReload puts it; the rows already shown stay up while
                        // the load runs.
                        viewModel.refresh(false)
                    }
                }
            } else if ((action == "com.albevo.wave_iptv.action.RECORDINGS_CHANGED" ||
                    action == "com.albevo.wave_iptv.action.REMINDERS_CHANGED") &&
                isShownAndResumed()
            ) {
                val session = SessionManager.getInstance(requireContext().applicationContext)
                // Recording changes are scoped to a playlist, reminder changes only to the user.
                if (intent.getLongExtra("extra_user_id", -1L) == session.getActiveUserId() &&
                    (action != "com.albevo.wave_iptv.action.RECORDINGS_CHANGED" ||
                        intent.getLongExtra("extra_playlist_id", -1L) == session.getActivePlaylistId())
                ) {
                    viewModel.refresh(false)
                }
            }
        }
    }

    /**
     * scrollSettleTask is posted on delayHandler 250 ms after a pending index is focused and is
     * removed by cancelScrollSettle. pollTask is posted on mainHandler 5 s after onResume and
     * removed in onPause, onDestroyView and when the host is inactive.
     */
    val scrollSettleTask = TvMyWaveTask(this, 0)
    val pollTask = PollRunnable(this, 0)
    /**
     * A snapshot of the parental-lock counter. onResume compares it with the current value and
     * drops the cached sections when the two differ.
     */
    var lastStateVersion = ParentalLockManager.counter.get()

    fun isRecordingSection(type: SectionType): Boolean =
        type == SectionType.RECORDINGS_PLANNED ||
            type == SectionType.RECORDINGS_ACTIVE ||
            type == SectionType.RECORDINGS_COMPLETED

    /**
     * Walks up from view through its parents and also matches view itself. The walk stops at the
     * first parent that is not a View, such as the window root, and returns false there.
     */
    fun isDescendantOf(view: View?, ancestor: View): Boolean {
        var current = view
        while (current != null) {
            if (current === ancestor) return true
            current = current.parent as? View
        }
        return false
    }

    /**
     * Asks the view model for the next page of a section and returns true only when one was
     * requested. It returns false when the host is inactive, the section is unknown, or the
     * section has no more items. In that last case onLoaded still hears at once, with the
     * section's total and no new items.
     */
    fun loadMoreSection(
        type: SectionType,
        focusIndex: Int? = null,
        onLoaded: PageLoadCallback? = null,
        onFailed: SectionLoadFailure? = null,
    ): Boolean {
        if (isHostActive()) {
            val section = sectionFor(type)
            if (section != null) {
                if (section.hasMore) {
                    if (focusIndex != null) {
                        // The focus index waits here until applyTabSelection sees a list long
                        // enough to hold it. For example, focusIndex 20 with 15 items loaded is
                        // focused after the next page brings the list to 40.
                        pendingTabPositions[type] = focusIndex
                    }
                    // With nothing to report back, the request passes null callbacks. Otherwise
                    // both wrappers are built, even if only one of the arguments was given.
                    if (focusIndex == null && onLoaded == null && onFailed == null) {
                        viewModel.loadMoreChannel(type, null, null)
                    } else {
                        viewModel.loadMoreChannel(
                            type,
                            SectionLoadedCallback(this, type, onLoaded, 0),
                            SectionFailedCallback(this, type, onFailed, 1),
                        )
                    }
                    return true
                }
                if (onLoaded != null) {
                    onLoaded.listener.dispatchResults(section.totalCount, emptyList<Any?>(), false)
                }
            }
        }
        return false
    }

    /**
     * Shows tab's section in the card row and then puts focus back where it was before. It first
     * records which kind of view had focus, leaves sports mode, and updates the selection flags,
     * sub-tabs, adapter and empty state. It then focuses either a pending item index, the reset
     * start, or the view that matches the recorded snapshot.
     */
    fun applyTabSelection(
        tab: SectionType,
        scrollToStart: Boolean,
        previewFirst: Boolean,
        revealTab: Boolean,
        reset: Boolean = false,
        restoreFocus: Boolean = true,
    ) {
        val pending = pendingTabPositions
        val saved = savedTabPositions
        val restorer = scrollRestorer
        // A section whose top tab is hidden is ignored. For example, RECORDINGS_ACTIVE does
        // nothing while RECORDINGS is missing from visibleSections.
        if (!visibleSections.contains(sectionOf(tab))) return

        // Remember what had focus so it can be restored after the tab switch.
        val focused = view?.findFocus()
        // The checks run in a fixed order and the first match wins: quick switch, top tab,
        // recording sub-tab, card row, grid button, the two create buttons, and sports content. A
        // focused view that matches none of them gives an empty snapshot, and no focus is restored
        // for it.
        val snapshot: FocusSnapshot = if (focused == null) {
            FocusSnapshot()
        } else if (::playlistQuickSwitchButton.isInitialized && isDescendantOf(focused, playlistQuickSwitchButton)) {
            FocusSnapshot(FocusTargetKind.PLAYLIST_SWITCHER)
        } else {
            val topEntry = topTabButtons.entries.firstOrNull { focused === it.value }
            if (topEntry != null) {
                FocusSnapshot(FocusTargetKind.TOP_TAB, topTab = topEntry.key)
            } else {
                val subEntry = recordingSubTabButtons.entries.firstOrNull { focused === it.value }
                if (subEntry != null) {
                    FocusSnapshot(FocusTargetKind.RECORDING_SUB_TAB, section = subEntry.key)
                } else if (isDescendantOf(focused, recyclerView)) {
                    val itemView = recyclerView.findContainingItemView(focused)
                    val holder = if (itemView == null) null else recyclerView.getChildViewHolder(itemView)
                    // When the focused view is not inside a bound item, position is -1, getOrNull
                    // returns null, and the key falls back to currentItemKey.
                    val position = holder?.bindingAdapterPosition ?: -1
                    val current = currentSection()
                    val key = current?.items?.getOrNull(position)?.stableId ?: currentItemKey
                    FocusSnapshot(
                        FocusTargetKind.RECYCLER_ITEM,
                        section = current?.section ?: activeTab,
                        stableId = key,
                        position = position,
                    )
                } else if (rowGridOpenButton?.let { isDescendantOf(focused, it) } == true) {
                    FocusSnapshot(FocusTargetKind.GRID_BUTTON)
                } else if (isDescendantOf(focused, emptyCreateButton)) {
                    FocusSnapshot(FocusTargetKind.EMPTY_CREATE)
                } else if (isDescendantOf(focused, footerCreateButton)) {
                    FocusSnapshot(FocusTargetKind.FOOTER_CREATE)
                } else if (sportsContainer?.let { isDescendantOf(focused, it) } == true) {
                    FocusSnapshot(FocusTargetKind.SPORTS_CONTENT)
                } else {
                    FocusSnapshot()
                }
            }
        }

        // This runs before the section lookup, so a tab missing from sections still leaves sports
        // mode but changes nothing else.
        exitSportsMode()
        val section = sections.firstOrNull { it.section == tab } ?: return
        val hasMore = section.hasMore
        val type = section.section
        val items = section.items
        if (isRecordingSection(tab)) {
            recordingSubTab = tab
        }
        val tabChanged = activeTab != tab
        // The restorer is released only when the list really changes. Selecting the tab that is
        // already active, without reset, keeps its state.
        if (tabChanged || reset) {
            restorer.release()
        }
        // A reset forgets the tab's scroll state and any pending focus and starts it at its first
        // item. Here currentItemKey becomes null when the section is empty.
        if (reset) {
            cancelScrollSettle()
            pendingFocusKey = null
            pendingFocusRecording = false
            pending.remove(tab)
            saved[tab] = 0
            currentItemKey = items.firstOrNull()?.stableId
        }
        activeTab = tab
        // The tab picked stays the page's choice when a later load arrives (TvMyWaveActions kind 2).
        pendingTab = tab
        // A top tab is selected when it owns the active section. For example, RECORDINGS_COMPLETED
        // selects the RECORDINGS button in the top strip and the completed button in the sub-tab
        // strip. Neither strip shows a selection while sports is selected.
        for ((key, button) in topTabButtons) {
            button.isSelected = !sportsSelected && activeTab?.let { sectionOf(it) } == key
        }
        for ((key, button) in recordingSubTabButtons) {
            button.isSelected = !sportsSelected && key == activeTab
        }
        sportsTabButton?.isSelected = sportsSelected
        updateRecordingSubTabs()
        // UP from the cards goes to the button currentFocusButton returns, which is the sub-tab
        // while the sub-tab strip shows and the top tab otherwise.
        currentFocusButton()?.let { recyclerView.nextFocusUpId = it.id }
        adapter.updateItems(type, 0, items, hasMore)
        updateEmptyState(section)
        if (revealTab) {
            currentFocusButton()?.let { scrollTabIntoView(it) }
        }
        // A reset does not restore the earlier focus. An empty section sends focus to a create
        // button; otherwise restoreWhenReady gets this tab and the rest of the method is skipped.
        if (reset) {
            if (items.isEmpty()) {
                focusEmptyCreateButton()
                return
            }
            restorer.restoreWhenReady(recyclerView, DeferredAction(this, tab, 1), FragmentCallback(this, 5))
            return
        }

        var focusRestored = false
        val pendingIndex = pending[type]
        // A pending index inside the loaded items is used now. For example, index 20 with 40 items
        // saves 20, previews that item after 250 ms and posts the focus request. An index beyond
        // the items is kept while more pages can come and dropped once hasMore is false.
        if (pendingIndex != null) {
            if (pendingIndex >= 0 && pendingIndex < items.size) {
                pending.remove(type)
                val item = items[pendingIndex]
                saved[type] = pendingIndex
                currentItemKey = item.stableId
                pendingItem = item
                // The callback is removed before it is posted again, so only one delayed preview
                // waits at a time and it fires 250 ms after the last focused index.
                delayHandler.removeCallbacks(scrollSettleTask)
                delayHandler.postDelayed(scrollSettleTask, 250L)
                val state = restorer.state
                recyclerView.post(RestoreItemFocusRunnable(state, this, section, pendingIndex))
                focusRestored = true
            } else if (!hasMore) {
                pending.remove(type)
            }
        }
        // The row goes back to its first card only on a real tab change, so selecting the current
        // tab again keeps its scroll position.
        if (tabChanged && scrollToStart) {
            contentLayoutManager.scrollToPositionSticky(recyclerView, 0)
            recyclerView.post(TvMyWaveTask(this, 5))
        }
        // The preview shows the saved card of the section, clamped into range. For example, saved
        // 12 with 5 items previews index 4, and no saved value previews index 0. A preview still
        // waiting for its scroll to settle is cancelled first so it cannot replace this one.
        if (previewFirst) {
            val current = currentSection()
            if (current != null) {
                val currentItems = current.items
                if (currentItems.isNotEmpty()) {
                    val savedIndex = saved[current.section]
                    val item = currentItems.getOrNull(savedIndex?.coerceIn(0, currentItems.lastIndex) ?: 0)
                    if (item != null) {
                        cancelScrollSettle()
                        parentHost?.let { (it as EpgFragment).previewItem(item) }
                    }
                }
            }
        }
        // When the focus guard is attached it restores focus itself, so the snapshot is not used.
        // A card is refocused only if the same tab is still shown and the row is visible, because
        // positions belong to that tab.
        if (!focusRestored && restoreFocus) {
            if (focusRestorer?.attached == true) return
            val snapshotSection = snapshot.section
            when (snapshot.kind) {
                FocusTargetKind.PLAYLIST_SWITCHER -> focusJaldaVik()
                FocusTargetKind.TOP_TAB -> {
                    snapshot.topTab
                        ?.let { topTabButtons[it] }
                        ?.takeIf { it.isShown && it.isFocusable }
                        ?.requestFocus()
                }
                FocusTargetKind.RECORDING_SUB_TAB -> {
                    snapshotSection
                        ?.let { recordingSubTabButtons[it] }
                        ?.takeIf { it.isShown && it.isFocusable }
                        ?.requestFocus()
                }
                FocusTargetKind.RECYCLER_ITEM -> {
                    if (!sportsSelected && snapshotSection == activeTab) {
                        if (recyclerView.visibility != View.VISIBLE) return
                        val state = restorer.state
                        recyclerView.post(FocusSnapshotRunnable(state, this, snapshot, 0))
                    }
                }
                FocusTargetKind.GRID_BUTTON -> {
                    if (rowGridOpenButton?.isShown == true && rowGridOpenButton?.isFocusable == true) {
                        rowGridOpenButton?.requestFocus()
                    }
                }
                FocusTargetKind.EMPTY_CREATE -> {
                    if (emptyCreateButton.isShown && emptyCreateButton.isFocusable) {
                        emptyCreateButton.requestFocus()
                    }
                }
                FocusTargetKind.FOOTER_CREATE -> {
                    if (footerCreateButton.isShown && footerCreateButton.isFocusable) {
                        footerCreateButton.requestFocus()
                    }
                }
                FocusTargetKind.SPORTS_CONTENT -> {
                    // Sports content gets focus back only when nothing else in the view has taken
                    // it in the meantime.
                    if (sportsSelected && sportsContainer?.isShown == true && view?.findFocus() == null) {
                        val sports = sportsFragment
                        if (sports != null) {
                            sports.requestInitialFocus()
                        } else {
                            sportsContainer?.requestFocus()
                        }
                    }
                }
                else -> Unit
            }
        }
    }

    fun sectionTitleRes(type: SectionType): Int = when (type) {
        SectionType.FAVORITES -> R.string.tv_my_wave_section_favorites
        SectionType.HISTORY -> R.string.tv_my_wave_section_history
        SectionType.REMINDERS -> R.string.tv_my_wave_section_reminders
        SectionType.RECORDINGS_PLANNED -> R.string.tv_my_wave_section_recordings_planned
        SectionType.RECORDINGS_ACTIVE -> R.string.tv_my_wave_section_recordings_active
        SectionType.RECORDINGS_COMPLETED -> R.string.tv_my_wave_section_recordings_completed
    }

    /**
     * The three recordings sub-sections share the RECORDINGS top tab, and every other section has
     * its own top tab. The mapping is used for visibility checks and tab selection.
     */
    fun sectionOf(type: SectionType): TopTab = when (type) {
        SectionType.FAVORITES -> TopTab.FAVORITES
        SectionType.HISTORY -> TopTab.HISTORY
        SectionType.REMINDERS -> TopTab.REMINDERS
        SectionType.RECORDINGS_PLANNED,
        SectionType.RECORDINGS_ACTIVE,
        SectionType.RECORDINGS_COMPLETED,
        -> TopTab.RECORDINGS
    }

    /**
     * Hides the row grid button with INVISIBLE, so it keeps its space in the layout. If it holds
     * focus, focus is moved away first, before the button stops being focusable.
     */
    fun hideFocusGrid() {
        val button = rowGridOpenButton
        if (button == null || button.visibility != View.VISIBLE) return
        if (button.hasFocus()) {
            restoreFocus()
        }
        button.animate().cancel()
        button.isFocusable = false
        button.isFocusableInTouchMode = false
        button.isClickable = false
        button.alpha = 0f
        button.visibility = View.INVISIBLE
    }

    /**
     * One empty state per SectionType, in the enum's declared order, each with its title resource
     * from sectionTitleRes.
     */
    fun emptySections(): ArrayList<SectionState> {
        val types = SectionType.values()
        val list = ArrayList<SectionState>(types.size)
        for (type in types) {
            list.add(SectionState(type, sectionTitleRes(type), emptyList()))
        }
        return list
    }

    /**
     * Returns the first section, in the order of sections, that holds the id, with the item's
     * index. Null or blank ids never match.
     */
    fun findPositionByStableId(stableId: String?): Pair<SectionState, Int>? {
        if (stableId.isNullOrBlank()) return null
        for (section in sections) {
            val index = section.items.indexOfFirst { it.stableId == stableId }
            if (index >= 0) return section to index
        }
        return null
    }

    /**
     * Goes through visibleSections in order and returns the first button whose own visibility is
     * VISIBLE. A visible parent is not checked.
     */
    fun findFirstVisibleTabButton(): Button? =
        visibleSections.asSequence()
            .mapNotNull { topTabButtons[it] }
            .firstOrNull { it.visibility == View.VISIBLE }

    /**
     * The empty-list button comes before the footer button. A target that is not attached yet gets
     * a posted request, and true is returned before that request has run.
     */
    fun focusEmptyCreateButton(): Boolean {
        val target = when {
            emptyCreateButton.isShown -> emptyCreateButton
            footerCreateButton.isShown -> footerCreateButton
            else -> null
        } ?: return false

        if (target.isAttachedToWindow) return target.requestFocus()
        target.post(FocusRequestRunnable(target, 0))
        return true
    }

    /**
     * When the sports panel fills the screen, focus goes to the sports modes. Outside sports mode
     * the current section's button is scrolled into view and focused. In sports mode the sports
     * tab is focused.
     */
    fun focusCurrentTab(): Boolean {
        if (sportsPanelShown) {
            return sportsFragment?.focusModes() == true
        }
        if (!sportsSelected) {
            val button = currentFocusButton() ?: return false
            scrollTabIntoView(button)
            return button.requestFocus()
        }
        return sportsTabButton?.requestFocus() == true
    }

    /**
     * Negative positions become 0. The layout manager scrolls first, and then a runnable posted
     * with the restorer's current state and the target runs after that scroll has laid out.
     */
    fun scrollContentTo(position: Int) {
        val target = position.coerceAtLeast(0)
        val state = scrollRestorer.state
        contentLayoutManager.scrollToPositionSticky(recyclerView, target)
        recyclerView.post(ScrollFocusRunnable(state, this, target, 0))
    }

    /**
     * The quick switch is focused at once when attached. Before attachment a request is posted and
     * true is returned. It returns false when the button is not assigned or not shown.
     */
    fun focusJaldaVik(): Boolean {
        if (::playlistQuickSwitchButton.isInitialized && playlistQuickSwitchButton.isShown) {
            if (playlistQuickSwitchButton.isAttachedToWindow) {
                return playlistQuickSwitchButton.requestFocus()
            }
            playlistQuickSwitchButton.post(TvMyWaveTask(this, 3))
            return true
        }
        return false
    }

    /**
     * One-shot: the flag is cleared before the post, so repeated calls post only one task.
     */
    fun finishQuickSwitchFocus() {
        if (!quickSwitchFocusPending) return
        quickSwitchFocusPending = false
        playlistQuickSwitchButton.post(TvMyWaveTask(this, 1))
    }

    fun isHostActive(): Boolean = parentHost != null && EpgFragment.isTvMyWaveVisible()

    /**
     * The sports fragment is deactivated and full screen is left even when sports is not selected.
     * The rest of the state (container, tab selection, standard layout, sub-tabs) is changed only
     * when sports was selected.
     */
    fun exitSportsMode() {
        if (sportsSelected) {
            focusRestorer?.detach()
        }
        sportsFragment?.setTabActive(false)
        setSportsFullScreen(false, false)
        if (!sportsSelected) return
        sportsSelected = false
        sportsContainer?.visibility = View.GONE
        sportsTabButton?.isSelected = false
        standardContentLayout.visibility = View.VISIBLE
        updateRecordingSubTabs()
    }

    /**
     * Needs an active host, a resumed fragment, a visible root view and a visible parent. Only
     * these two levels are checked, not the whole chain up to the window.
     */
    fun isShownAndResumed(): Boolean {
        if (!isHostActive()) return false
        val root = view ?: return false
        val parent = root.parent as? View
        return isResumed && root.visibility == View.VISIBLE && parent != null && parent.visibility == View.VISIBLE
    }

    /**
     * Sports is offered only while SPORTS is one of visibleSections. The sports tab's visibility
     * and showSportsContent both depend on this check.
     */
    fun isSportsAvailable(): Boolean =
        "https://sports-proxy.example".isNotBlank() && visibleSections.contains(TopTab.SPORTS)

    fun findLastVisibleTabButton(): Button? =
        visibleSections.asReversed().asSequence()
            .mapNotNull { topTabButtons[it] }
            .firstOrNull { it.visibility == View.VISIBLE }

    /**
     * Hiding resets the sports state: no forced tab, no focus guard, an inactive fragment and no
     * full screen. Showing only reactivates the fragment when sports is already selected.
     */
    fun setSportsPanelVisible(visible: Boolean) {
        if (!visible) {
            forceSportsTab = false
            focusRestorer?.detach()
            sportsFragment?.setTabActive(false)
            setSportsFullScreen(false, false)
            return
        }
        if (sportsSelected) {
            sportsFragment?.setTabActive(true)
        }
    }

    /**
     * With no active user (-1) the list is emptied at once. Otherwise the playlists load on the IO
     * dispatcher within the view's lifecycle scope and are applied on the main thread.
     */
    fun refreshPlaylists() {
        if (!isHostActive() || !::playlistQuickSwitchButton.isInitialized || !::database.isInitialized) return
        if (!::sessionManager.isInitialized) return
        val userId = sessionManager.getActiveUserId()
        if (userId == -1L) {
            playlists = emptyList()
            updateJaldaVik(-1L)
            return
        }

        val requestId = ++sessionRequestCounter
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val loaded = database.playlistDao().findByUser(userId)
            withContext(Dispatchers.Main) {
                // Results are dropped if a newer request started. For example, requests 4 and 5 in
                // flight: when 4 finishes after 5 started, the counter is 5, so request 4's list
                // is not used.
                if (requestId != sessionRequestCounter) return@withContext
                playlists = loaded
                updateJaldaVik(sessionManager.getActivePlaylistId())
            }
        }
    }

    /**
     * Returns early while the fragment is not added, since requireContext would throw. A forced
     * sports tab is added at the end of the list. Sports mode is left when sports is no longer
     * available, and activeTab is cleared when its top tab is hidden.
     */
    fun loadVisibleSections() {
        if (!isAdded) return
        visibleSections = e_2.H(requireContext())
        if (forceSportsTab && "https://sports-proxy.example".isNotBlank()) {
            if (!visibleSections.contains(TopTab.SPORTS)) {
                visibleSections = visibleSections + TopTab.SPORTS
            }
        }
        if (sportsSelected && !isSportsAvailable()) {
            exitSportsMode()
        }
        val tab = activeTab
        if (tab != null && !visibleSections.contains(sectionOf(tab))) {
            activeTab = null
        }
    }

    /**
     * The spinner shows only while no sections are loaded yet.
     */
    fun reloadContent() {
        if (!isHostActive() || !::viewModel.isInitialized) return
        view?.visibility = View.VISIBLE
        viewModel.refresh(sections.isEmpty())
    }

    /**
     * The state observer's page reload (TvMyWaveActions kind 2). While a recording that showRecording
     * asked for is awaited: rows that hold it open its tab and focus it (restoreFocus). The rows shown
     * while showRecording's load runs (the cached ones) only wait for that load; when a load has
     * delivered rows without it, the rows are loaded again (with the spinner when [forceReload]), and
     * without cached recordings the wait ends there. Otherwise sports leads the sections with content,
     * and the page opens on it.
     */
    fun refreshPage(forceReload: Boolean, allowCachedRecordings: Boolean) {
        // For example: showRecording sets the wait. The first call stores loadsDone, say 3, and
        // returns. Calls while loadsDone is still 3 return. A call at 4 without the key starts
        // another refresh and, unless cached recordings are allowed, ends the wait.
        if (pendingFocusRecording) {
            if (findPositionByStableId(pendingFocusKey) != null) {
                pendingFocusRecording = false
                recordingWaitLoads = -1
                restoreFocus()
                return
            }
            if (!::viewModel.isInitialized) return
            if (recordingWaitLoads == -1) {
                recordingWaitLoads = viewModel.loadsDone
                return
            }
            if (viewModel.loadsDone == recordingWaitLoads) return
            recordingWaitLoads = -1
            if (!allowCachedRecordings) pendingFocusRecording = false
            viewModel.refresh(forceReload)
            return
        }
        showSportsContent(false, false)
    }

    /**
     * Falls back to the first playlist when selectedId is not in the list. selectedPlaylistId
     * keeps selectedId only when no playlist is loaded. The button shows only when playlists exist
     * and the tab strip is visible, so it stays hidden in sports full screen.
     */
    fun updateJaldaVik(selectedId: Long) {
        if (!isHostActive() || !::playlistQuickSwitchButton.isInitialized) return
        val selected = playlists.firstOrNull { it.playlistId == selectedId } ?: playlists.firstOrNull()
        selectedPlaylistId = selected?.playlistId ?: selectedId
        // This flag gates the create-recording buttons in updateEmptyState; Stalker playlists can't
        // record. It stays true when no playlist is known.
        quickSwitchAllowed = if (selected != null) !AppUtils.isStalkerPlaylist(selected) else true
        val visible = playlists.isNotEmpty() && tabScrollView.visibility == View.VISIBLE
        playlistQuickSwitchButton.visibility = if (visible) View.VISIBLE else View.GONE
        playlistQuickSwitchButton.isFocusable = visible
        playlistQuickSwitchButton.isFocusableInTouchMode = visible
        playlistQuickSwitchButton.isClickable = visible
        // The title is the playlist's name if it is not blank, otherwise a default text with its
        // id. With no playlist it is the generic playlists label.
        playlistQuickSwitchTitle.text = if (selected != null) {
            selected.name?.takeIf { it.isNotBlank() }
                ?: getString(R.string.text_playlist_default, selected.playlistId)
        } else {
            getString(R.string.ui_playlists)
        }
        updateFocusChains()
        currentSection()?.let { updateEmptyState(it) }
    }

    /**
     * Focuses the first visible top tab. It returns true even when it only scheduled a retry or
     * set focusFallbackPending, so the caller treats focus as handled.
     */
    fun restoreFocusSafely(): Boolean {
        if (focusRestorer?.attached == true) return true
        if (sportsPanelShown) {
            return sportsFragment?.focusModes() == true
        }
        if (!topTabsReady || !::topTabButtons.isInitialized || !::tabScrollView.isInitialized) {
            focusFallbackPending = true
            return true
        }
        val target = findFirstVisibleTabButton()
        if (target == null || !target.isShown) {
            focusFallbackPending = true
            return true
        }
        focusFallbackPending = false
        scrollTabIntoView(target)
        // A tab that is not yet attached, or one that refuses focus, gets a posted retry instead
        // of failing.
        if (!target.isAttachedToWindow) {
            target.post(TvMyWaveTask(this, 2))
            return true
        }
        if (!target.requestFocus()) {
            focusFallbackPending = true
            target.post(TabFocusRunnable(target, this))
        }
        return true
    }

    /**
     * Order of preference: the focus guard, sports, the pending item key, the current section's
     * saved position, a create button, and last the current tab.
     */
    fun restoreFocus(): Boolean {
        if (focusRestorer?.attached == true) return true
        if (sportsSelected) {
            val sports = sportsFragment
            if (sports != null) return sports.requestInitialFocus()
            return sportsContainer?.requestFocus() == true
        }

        // For example, pendingFocusKey found at HISTORY index 7 while FAVORITES is active: HISTORY
        // is selected, 7 is saved and the row scrolls to 7. A key not found yet stays in
        // pendingFocusKey for a later call, and focus falls through to the current section. A key
        // in a hidden tab is dropped.
        var pendingKey = pendingFocusKey
        if (pendingKey != null) {
            val match = findPositionByStableId(pendingKey)
            if (match != null) {
                val (section, position) = match
                val targetTab = section.section
                if (visibleSections.contains(sectionOf(targetTab))) {
                    val current = activeTab
                    savedTabPositions[targetTab] = position
                    if (current == targetTab) {
                        // When the target tab is already active and the adapter has items,
                        // activeTab is set to the same value again and no reselection happens. An
                        // empty adapter gets the section applied again.
                        if (adapter.items.size != 0) {
                            activeTab = targetTab
                        } else {
                            applyTabSelection(section.section, false, false, true)
                        }
                    } else {
                        applyTabSelection(section.section, false, false, true)
                    }
                    pendingFocusKey = null
                    scrollContentTo(position)
                } else {
                    pendingFocusKey = null
                    pendingKey = null
                }
            } else {
                pendingKey = null
            }
            if (pendingKey != null) return true
        }

        val section = currentSection() ?: return focusCurrentTab()
        val items = section.items
        if (items.isNotEmpty()) {
            // The saved position is clamped, so saved 9 in a 4-item list scrolls to 3.
            val savedPosition = savedTabPositions[section.section]
            scrollContentTo(savedPosition?.coerceIn(0, items.lastIndex) ?: 0)
            return true
        }
        return focusEmptyCreateButton() || focusCurrentTab()
    }

    /**
     * A posted focus request may still pull focus back only while this screen is shown and
     * resumed and the focus guard is not restoring focus itself, so the two do not compete.
     */
    fun canRestoreFocus(): Boolean = isShownAndResumed() && focusRestorer?.attached != true

    /**
     * True while My Wave cards are on screen: the section row is shown outside sports mode, or
     * the row grid overlay is open.
     */
    fun isShowingGrid(): Boolean {
        if (sportsSelected) return false
        return (contentVisible && recyclerView.isShown) || rowGridOverlay?.visible == true
    }

    /**
     * Moves focus from the tabs into the content below. [restore] goes back to the saved or
     * pending position (restoreFocus); otherwise the section starts at its first item. In sports
     * mode [keepScroll] posts the same request as showSportsContent, which keeps the sports list's
     * scroll position; without it the sports panel takes its initial focus.
     */
    fun focusContent(restore: Boolean, keepScroll: Boolean): Boolean {
        if (sportsSelected) {
            // In sports mode the section row is not used, so restore has no effect there.
            val container = sportsContainer ?: return false
            if (keepScroll) {
                container.post(SportsFocusRunnable(scrollRestorer.state, this, container, view?.findFocus(), true))
                return true
            }
            return sportsFragment?.requestInitialFocus() ?: container.requestFocus()
        }
        if (restore) return restoreFocus()
        val section = currentSection() ?: return focusCurrentTab()
        if (section.items.isNotEmpty()) {
            scrollContentTo(0)
            return true
        }
        return focusEmptyCreateButton() || focusCurrentTab()
    }

    /**
     * Drops every pending focus request and the scroll restorer's state. Section data and the
     * active tab are not changed.
     */
    fun resetState() {
        focusRestorer?.detach()
        scrollRestorer.release()
        focusFallbackPending = false
        pendingFocusRecording = false
        quickSwitchFocusPending = false
        pendingFocusKey = null
        pendingTabPositions.clear()
    }

    /**
     * The pending recording focus that showRecording set is dropped (used when the recordings tab
     * is not the one shown after the update, so the recording cannot be focused).
     */
    fun clearSelection() {
        pendingFocusRecording = false
        pendingFocusKey = null
    }

    /**
     * The footer create button alone, as updateEmptyState sets it for the current section: shown
     * for a non-empty planned-recordings list when creating is allowed, hidden otherwise.
     */
    fun updateFooter() {
        val section = currentSection()
        val showFooter = section != null && quickSwitchAllowed &&
            section.section == SectionType.RECORDINGS_PLANNED && section.items.isNotEmpty()
        footerCreateButton.visibility = if (showFooter) View.VISIBLE else View.GONE
    }

    /**
     * Null in sports mode or when no tab is active, and also when the active tab has no entry in
     * sections.
     */
    fun currentSection(): SectionState? {
        val active = activeTab ?: return null
        return sections.firstOrNull { it.section == active }
    }

    fun sectionFor(type: SectionType): SectionState? = sections.firstOrNull { it.section == type }

    /**
     * The loaded items of that section, or null when the section is missing or has no items.
     */
    fun itemsFor(type: SectionType): List<SectionItem>? = sectionFor(type)?.items?.takeIf { it.isNotEmpty() }

    /**
     * True while the active tab is one of the recordings sections (planned, active, completed).
     */
    fun isRecordingsTab(): Boolean = activeTab?.let { isRecordingSection(it) } == true

    /**
     * Posted so the scroll runs after the strip has laid out the button.
     */
    fun scrollTabIntoView(button: Button) {
        tabScrollView.post(TabFocusRunnable(this, button))
    }

    /**
     * SPORTS has no section and maps to null. RECORDINGS maps to the sub-tab last shown.
     */
    fun tabTypeFor(tab: TopTab): SectionType? = when (tab) {
        TopTab.FAVORITES -> SectionType.FAVORITES
        TopTab.HISTORY -> SectionType.HISTORY
        TopTab.REMINDERS -> SectionType.REMINDERS
        TopTab.RECORDINGS -> recordingSubTab
        TopTab.SPORTS -> null
    }

    /**
     * Moves the sports panel in or out of full screen. Full screen needs enable, sports selected
     * and a shown view; anything else means leaving it. Nothing happens when the state would not
     * change. The panel in the EpgFragment's My Wave container is animated between its resting top
     * and 0, and this fragment's content frame is pinned to the parent and the tab strip hidden.
     */
    fun setSportsFullScreen(enable: Boolean, animated: Boolean) {
        val fullScreen = enable && sportsSelected && view?.isShown == true
        if (sportsPanelShown == fullScreen) return
        sportsPanelShown = fullScreen

        val currentHost = parentHost
        if (currentHost != null) {
            val epgFragment = currentHost as EpgFragment
            // Entering full screen needs My Wave to be shown and visible in the EpgFragment.
            // Leaving always goes ahead so the panel can return. The presentation is created only
            // on the first entry.
            if (!fullScreen || epgFragment.tvMyWaveShown && EpgFragment.isTvMyWaveVisible()) {
                val layout = epgFragment.tvMyWaveContainer
                if (layout != null) {
                    if (epgFragment.sportsPanelPresentation == null && fullScreen) {
                        epgFragment.sportsPanelPresentation =
                            SportsPanelPresentation(layout, EpgFragmentCallback(epgFragment, 1))
                    }
                    val presentation = epgFragment.sportsPanelPresentation
                    if (presentation != null) {
                        val panel = presentation.container
                        // The panel is changed only when its target differs from the current one,
                        // or when a running animation is cut short by a call that is not animated.
                        if (presentation.animating != fullScreen || !animated && presentation.animator != null) {
                            presentation.animator?.removeAllListeners()
                            presentation.animator?.cancel()
                            presentation.animator = null
                            val lp = panel.layoutParams as? ConstraintLayout.LayoutParams
                            val parentLayout = panel.parent as? ConstraintLayout
                            if (lp != null && parentLayout != null) {
                                // Keep the panel's original layout so it can be put back later.
                                if (fullScreen && presentation.savedLayoutParams == null) {
                                    presentation.savedLayoutParams = ConstraintLayout.LayoutParams(lp)
                                    presentation.savedBackground = panel.background
                                    presentation.savedClickable = panel.isClickable
                                    presentation.mode = panel.top
                                    panel.addOnAttachStateChangeListener(presentation.attachListener)
                                    presentation.startTracking()
                                }
                                val saved = presentation.savedLayoutParams
                                if (saved != null) {
                                    presentation.animating = fullScreen
                                    panel.isClickable = true
                                    val anchor = parentLayout.findViewById<View>(saved.topToTop)
                                    // The resting top is the anchor's top plus the saved margin.
                                    // For example, an anchor at 120 with margin 16 gives 136.
                                    // Without the anchor the saved top is used. Negative values
                                    // become 0.
                                    val restingTop = if (anchor != null) anchor.top + saved.topMargin else presentation.mode
                                    val startTop = panel.top.coerceAtLeast(0)
                                    val endTop = if (fullScreen) 0 else restingTop.coerceAtLeast(0)
                                    val value = TypedValue()
                                    panel.context.theme.resolveAttribute(
                                        R.attr.waveColorProgramGuideContentBackground,
                                        value,
                                        true,
                                    )
                                    panel.setBackgroundColor(value.data)
                                    val animatedParams = ConstraintLayout.LayoutParams(lp)
                                    animatedParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                    animatedParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                                    animatedParams.topMargin = startTop
                                    panel.layoutParams = animatedParams
                                    // The panel animates only when laid out, shown, with animators
                                    // enabled and a real distance, taking 220 ms in and 180 ms
                                    // out. Otherwise it jumps to the end, and only an exit without
                                    // animation calls restore here.
                                    if (animated && panel.isLaidOut && panel.isShown &&
                                        ValueAnimator.areAnimatorsEnabled() && startTop != endTop
                                    ) {
                                        val animator = ValueAnimator.ofInt(startTop, endTop)
                                        animator.duration = if (fullScreen) 220L else 180L
                                        animator.interpolator = DecelerateInterpolator(1.5f)
                                        animator.addUpdateListener(MarginAnimatorListener(animatedParams, presentation, 0))
                                        animator.addListener(PanelAnimatorListener(presentation, 0))
                                        animator.start()
                                        presentation.animator = animator
                                    } else {
                                        animatedParams.topMargin = endTop
                                        panel.layoutParams = animatedParams
                                        if (!fullScreen) {
                                            presentation.restore()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The content frame is changed even when the panel step above was skipped. Without the
        // view or ConstraintLayout params the rest is skipped.
        val contentFrame = view?.findViewById<View>(R.id.tvMyWaveContentFrame) ?: return
        val lp = contentFrame.layoutParams as? ConstraintLayout.LayoutParams ?: return
        if (fullScreen) {
            savedLayout = ConstraintLayout.LayoutParams(lp)
            val fullParams = ConstraintLayout.LayoutParams(lp)
            fullParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            fullParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            fullParams.topMargin = 0
            fullParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            contentFrame.layoutParams = fullParams
            // Hiding the tab strip would drop its focus, so focus is first sent to the sports
            // modes when the strip held it.
            val hasFocus = tabScrollView.hasFocus()
            tabScrollView.visibility = View.GONE
            if (hasFocus) {
                sportsFragment?.focusModes()
            }
        } else {
            // Leaving restores the saved params as a new copy, shows the strip again, and runs
            // updateJaldaVik to show the quick switch again.
            savedLayout?.let { contentFrame.layoutParams = ConstraintLayout.LayoutParams(it) }
            savedLayout = null
            tabScrollView.visibility = View.VISIBLE
            updateJaldaVik(selectedPlaylistId)
        }
    }

    /**
     * Clears the selection of every top and sub-tab button, and only the sports tab gets its flag
     * back. Unlike updateJaldaVik, the quick switch here depends only on playlists existing.
     */
    fun updateTabVisibility() {
        tabScrollView.visibility = if (sportsPanelShown) View.GONE else View.VISIBLE
        if (::playlistQuickSwitchButton.isInitialized) {
            val visible = playlists.isNotEmpty()
            playlistQuickSwitchButton.visibility = if (visible) View.VISIBLE else View.GONE
            playlistQuickSwitchButton.isFocusable = visible
            playlistQuickSwitchButton.isFocusableInTouchMode = visible
            playlistQuickSwitchButton.isClickable = visible
        }
        topTabButtons.values.forEach { it.isSelected = false }
        recordingSubTabButtons.values.forEach { it.isSelected = false }
        sportsTabButton?.visibility = if (isSportsAvailable()) View.VISIBLE else View.GONE
        sportsTabButton?.isSelected = sportsSelected
    }

    /**
     * Starts the wait that refreshPage handles. Recording 42 becomes key "RECORDING_42". An id of
     * 0 or less leaves no key, but the wait still starts. recordingWaitLoads goes back to -1 so
     * the next refreshPage records a new load count.
     */
    fun showRecording(recordingId: Long) {
        if (!isHostActive()) return
        exitSportsMode()
        recordingSubTab = SectionType.RECORDINGS_PLANNED
        activeTab = recordingSubTab
        val key = if (recordingId > 0L) "RECORDING_$recordingId" else null
        pendingFocusKey = key
        if (key != null && key.isNotBlank()) {
            currentItemKey = key
        }
        pendingFocusRecording = true
        recordingWaitLoads = -1
        if (::viewModel.isInitialized) {
            viewModel.refresh(false)
        }
    }

    /**
     * Switches the page to sports: the standard views are hidden, the tab selection moves to
     * sports, and the child fragment is found by the container id or added there. The fragment is
     * activated only while the view is shown. Focus is posted only when restoreFocus is set.
     */
    fun showSportsContent(restoreFocus: Boolean, initialSearch: Boolean) {
        if (!isHostActive()) return
        val container = sportsContainer ?: return
        if (!isSportsAvailable()) return
        // The restorer is released only when entering sports, so a repeat call keeps its state.
        if (!sportsSelected) {
            scrollRestorer.release()
        }
        sportsSelected = true
        activeTab = null

        standardContentLayout.visibility = View.GONE
        recyclerView.visibility = View.GONE
        emptyCreateLayout.visibility = View.GONE
        footerCreateButton.visibility = View.GONE
        errorView.visibility = View.GONE
        loadingView.visibility = View.GONE
        contentVisible = false

        updateRowGridButton(false)

        container.visibility = View.VISIBLE
        recordingSubTabScrollView.visibility = View.GONE
        topTabButtons.values.forEach { it.isSelected = false }
        recordingSubTabButtons.values.forEach { it.isSelected = false }
        sportsTabButton?.isSelected = true

        if (isHostActive() && sportsFragment == null) {
            val sportsHolder = sportsContainer
            if (sportsHolder != null) {
                val id = sportsHolder.id
                // A child fragment that already sits in the container is reused instead of adding
                // a second one.
                val existing = childFragmentManager.findFragmentById(id) as? TvMyWaveSportsFragment
                if (existing != null) {
                    sportsFragment = existing
                } else {
                    val fragment = TvMyWaveSportsFragment()
                    sportsFragment = fragment
                    childFragmentManager.beginTransaction().replace(id, fragment, null).commit()
                }
            }
        }

        if (view?.isShown == true) {
            sportsFragment?.setTabActive(true)
        }

        if (restoreFocus) {
            val state = scrollRestorer.state
            val focused = view?.findFocus()
            container.post(SportsFocusRunnable(state, this, container, focused, initialSearch))
        }
    }

    /**
     * runCatching absorbs the exception unregisterReceiver throws for a receiver that is not
     * registered. The flag is cleared either way.
     */
    fun unregisterContentReceiver() {
        if (receiverRegistered && isAdded) {
            runCatching { requireContext().unregisterReceiver(contentChangedReceiver) }
            receiverRegistered = false
        }
    }

    /**
     * Shows the card row or an empty view. For example, planned recordings, empty, creating
     * allowed: the create layout shows and the error view hides. The same list with items shows
     * the footer. An empty history list shows the error view with the empty text. An empty planned
     * list on a playlist that cannot record shows that text too.
     */
    fun updateEmptyState(section: SectionState) {
        val isPlanned = section.section == SectionType.RECORDINGS_PLANNED
        val empty = section.items.isEmpty()
        val allowed = quickSwitchAllowed
        val showEmptyCreate = allowed && isPlanned && empty
        val showFooter = allowed && isPlanned && !empty
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
        contentVisible = !empty
        // contentVisible has just changed, so the grid button is updated now and disappears at
        // once for an empty list.
        updateRowGridButton(false)
        emptyCreateLayout.visibility = if (showEmptyCreate) View.VISIBLE else View.GONE
        footerCreateButton.visibility = if (showFooter) View.VISIBLE else View.GONE
        errorView.visibility = if (!empty || showEmptyCreate) View.GONE else View.VISIBLE
        val params = recyclerView.layoutParams as? FrameLayout.LayoutParams
        if (params != null) {
            // With the footer button below, the row is pinned to the top instead of centered.
            val gravity = if (showFooter) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.CENTER
            if (params.gravity != gravity) {
                params.gravity = gravity
                recyclerView.layoutParams = params
            }
        }
        if (showEmptyCreate) {
            emptyCreateMessageView.text = getString(R.string.tv_my_wave_create_recording_subtitle)
            return
        }
        if (empty) {
            errorView.text = getString(R.string.tv_my_wave_empty_state)
        }
    }

    /**
     * The button is shown only while the row rests at its start: no scroll to the left, scrolling
     * idle, first visible position 0 or less (-1 for an empty row), and no focused card or the
     * first one. Focus on card 3, for example, hides it. A button that has focus hands it on
     * before hiding.
     */
    fun updateRowGridButton(animated: Boolean) {
        val button = rowGridOpenButton ?: return
        if (!contentVisible) {
            button.animate().cancel()
            button.alpha = 0f
            button.visibility = View.GONE
            button.isFocusable = false
            button.isClickable = false
            return
        }
        // Without a focused child the position is -1, which counts as allowing the button.
        val focusedChild = recyclerView.findFocus()
        val focusedPosition = if (focusedChild != null) {
            val itemView = recyclerView.findContainingItemView(focusedChild)
            val holder = if (itemView == null) null else recyclerView.getChildViewHolder(itemView)
            holder?.bindingAdapterPosition ?: -1
        } else {
            -1
        }
        val firstVisible = contentLayoutManager.findFirstVisibleItemPosition()
        // The grid button is only offered while the row rests at its start.
        val show = !recyclerView.canScrollHorizontally(-1) &&
            recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE &&
            firstVisible <= 0 &&
            (focusedPosition == -1 || focusedPosition == 0)

        button.isFocusable = show
        button.isFocusableInTouchMode = show
        button.isClickable = show
        button.animate().cancel()
        // It fades in over 120 ms from alpha 0 when it was hidden. It fades out over 90 ms when
        // visible and animated, then HideViewRunnable runs at the end. Otherwise it jumps to the
        // end state.
        if (show) {
            if (button.visibility != View.VISIBLE) {
                button.alpha = 0f
                button.visibility = View.VISIBLE
            }
            if (animated) {
                button.animate().alpha(1f).setDuration(120L).start()
                return
            }
            button.alpha = 1f
            return
        }
        if (button.hasFocus()) {
            restoreFocus()
        }
        if (animated && button.visibility == View.VISIBLE) {
            kotlin.collections.unsigned.CommonHelpers.fade(button, 0f, 90L).withEndAction(HideViewRunnable(button, 0)).start()
            return
        }
        button.alpha = 0f
        button.visibility = View.INVISIBLE
    }

    /**
     * The sub-tab strip and its buttons show only outside sports mode, with RECORDINGS visible and
     * a recording section active.
     */
    fun updateRecordingSubTabs() {
        if (!::recordingSubTabScrollView.isInitialized || !::recordingSubTabButtons.isInitialized) return
        val showSubs = !sportsSelected && visibleSections.contains(TopTab.RECORDINGS) &&
            activeTab?.let { isRecordingSection(it) } == true
        recordingSubTabScrollView.visibility = if (showSubs) View.VISIBLE else View.GONE
        recordingSubTabButtons.values.forEach {
            it.visibility = if (showSubs) View.VISIBLE else View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentHost = parentFragment as? TvMyWaveHost
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_tv_my_wave, container, false)

    /**
     * The sports panel is taken down first, while the view and parentHost still exist, since
     * setSportsFullScreen uses both. Then the pending loads and posted tasks are stopped, the
     * adapter and listeners are detached and the state is reset. parentHost is cleared last.
     */
    override fun onDestroyView() {
        setSportsPanelVisible(false)
        focusRestorer = null
        savedLayout = null
        destroyCounter++
        scrollRestorer.release()
        mainHandler.removeCallbacks(pollTask)
        unregisterContentReceiver()
        pendingRefresh = false
        focusFallbackPending = false
        topTabsReady = false
        if (::viewModel.isInitialized) {
            viewModel.cancelPendingLoads()
        }
        cancelScrollSettle()
        if (::recyclerView.isInitialized) {
            scrollListener?.let { recyclerView.removeOnScrollListener(it) }
            recyclerView.onFocusChangeListener = null
            recyclerView.adapter = null
            recyclerView.layoutManager = null
        }
        scrollListener = null
        if (::adapter.isInitialized) {
            // Index -1 with an empty list empties the adapter, so it no longer holds items from
            // the old view.
            adapter.updateItems(SectionType.FAVORITES, -1, emptyList(), false)
        }
        if (::emptyCreateButton.isInitialized) {
            emptyCreateButton.setOnClickListener(null)
            emptyCreateButton.setOnKeyListener(null)
        }
        if (::footerCreateButton.isInitialized) {
            footerCreateButton.setOnClickListener(null)
            footerCreateButton.setOnKeyListener(null)
        }
        rowGridOpenButton?.setOnClickListener(null)
        rowGridOpenButton?.onFocusChangeListener = null
        rowGridOpenButton?.setOnKeyListener(null)
        if (::playlistQuickSwitchButton.isInitialized) {
            playlistQuickSwitchButton.setOnClickListener(null)
            playlistQuickSwitchButton.onFocusChangeListener = null
            playlistQuickSwitchButton.setOnKeyListener(null)
        }
        playlists = emptyList()
        selectedPlaylistId = -1L
        sportsTabButton?.onFocusChangeListener = null
        sportsTabButton?.setOnClickListener(null)
        sportsTabButton?.setOnKeyListener(null)
        backPressCallback?.isEnabled = false
        backPressCallback = null
        rowGridOverlay?.release()
        rowGridOverlay = null
        rowGridOpenButton = null
        sportsTabButton = null
        sportsContainer = null
        sportsFragment = null
        if (::topTabButtons.isInitialized) {
            topTabButtons.values.forEach { button ->
                button.onFocusChangeListener = null
                button.setOnClickListener(null)
                button.setOnKeyListener(null)
            }
            topTabButtons.clear()
        }
        if (::recordingSubTabButtons.isInitialized) {
            recordingSubTabButtons.values.forEach { button ->
                button.onFocusChangeListener = null
                button.setOnClickListener(null)
                button.setOnKeyListener(null)
            }
            recordingSubTabButtons.clear()
        }
        parentHost = null
        super.onDestroyView()
    }

    /**
     * onResume registers the receiver again and posts the poll again.
     */
    override fun onPause() {
        mainHandler.removeCallbacks(pollTask)
        unregisterContentReceiver()
        super.onPause()
    }

    /**
     * A changed parental-lock counter drops the sections and empties the adapter. The final
     * refresh then gets true and shows the spinner. With the host inactive the view is hidden and
     * the poll and receiver are stopped. Otherwise the tabs and playlists reload, the receiver is
     * registered, the poll is posted after 5 s and the sections refresh.
     */
    override fun onResume() {
        super.onResume()
        val stateVersion = ParentalLockManager.counter.get()
        if (lastStateVersion != stateVersion) {
            rowGridOverlay?.hide()
            cancelScrollSettle()
            sections = emptyList()
            if (::adapter.isInitialized) {
                adapter.updateItems(SectionType.FAVORITES, -1, emptyList(), false)
            }
        }
        lastStateVersion = stateVersion
        if (!isHostActive()) {
            view?.visibility = View.GONE
            mainHandler.removeCallbacks(pollTask)
            unregisterContentReceiver()
            return
        }
        view?.visibility = View.VISIBLE
        loadVisibleSections()
        refreshPlaylists()
        if (isHostActive() && !receiverRegistered && isAdded) {
            val filter = IntentFilter().apply {
                addAction("com.albevo.wave_iptv.action.RECORDINGS_CHANGED")
                addAction("com.albevo.wave_iptv.action.REMINDERS_CHANGED")
                addAction("com.albevo.wave_iptv.ACTION_EPG_UPDATED")
            }
            runCatching {
                // From Android 13 (API 33) on, a receiver registered at runtime has to say whether
                // other apps may reach it; it is registered as not exported. A failure leaves
                // receiverRegistered false, so the next onResume tries again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requireContext().registerReceiver(
                        contentChangedReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED,
                    )
                } else {
                    requireContext().registerReceiver(contentChangedReceiver, filter)
                }
            }.onSuccess { receiverRegistered = true }
        }
        mainHandler.removeCallbacks(pollTask)
        if (isHostActive() && isShownAndResumed()) {
            mainHandler.postDelayed(pollTask, 5_000L)
        }
        viewModel.refresh(sections.isEmpty())
    }

    /**
     * Binds the views, the focus guard, the back callback with the row grid overlay, the
     * listeners, the adapter and the LiveData observers, in that order. The first load runs only
     * while the host is active; otherwise the view is hidden.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager.getInstance(requireContext().applicationContext)
        database = AppDatabase.getInstance(requireContext().applicationContext)

        tabScrollView = view.findViewById<HorizontalScrollView>(R.id.tabScrollTvMyWave)
        tabContainer = view.findViewById<ViewGroup>(R.id.tabContainerTvMyWave)
        playlistQuickSwitchButton = view.findViewById<View>(R.id.btnTvMyWaveJaldaVik)
        playlistQuickSwitchTitle = view.findViewById<TextView>(R.id.tvTvMyWavePlaylistName)
        recordingSubTabScrollView = view.findViewById<HorizontalScrollView>(R.id.recordingSubTabScrollTvMyWave)
        recyclerView = view.findViewById<RecyclerView>(R.id.rvTvMyWaveSections)
        standardContentLayout = view.findViewById<View>(R.id.layoutTvMyWaveStandardContent)
        val sportsButton = view.findViewById<Button>(R.id.tabTvMyWaveSports)
        sportsTabButton = sportsButton
        sportsContainer = view.findViewById(R.id.tvMyWaveSportsContainer)

        // The focus guard is built before the other views are looked up; which callback does what
        // is set by the kind numbers in the wrappers.
        focusRestorer = FocusGuard(
            view,
            FragmentCallback(this, 0),
            FragmentCallback(this, 6),
            DeferredAction(view, this, 2),
        )

        loadingView = view.findViewById<View>(R.id.tvMyWaveLoading)
        errorView = view.findViewById<TextView>(R.id.tvMyWaveError)
        emptyCreateLayout = view.findViewById<View>(R.id.layoutTvMyWaveEmptyCreate)
        emptyCreateMessageView = view.findViewById<TextView>(R.id.tvTvMyWaveEmptyCreateMessage)
        emptyCreateButton = view.findViewById<Button>(R.id.btnTvMyWaveCreateRecordingEmpty)
        footerCreateButton = view.findViewById<Button>(R.id.btnTvMyWaveCreateRecordingFooter)
        rowGridOpenButton = view.findViewById(R.id.btnRowGridOpen)

        val parent = activity
        if (parent != null) {
            val callback = BackPressCallback(this, 0)
            backPressCallback = callback
            parent.onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

            // If attaching the overlay throws, the back callback is disabled and dropped too, and
            // rowGridOverlay stays null.
            val result = runCatching { RowGridOverlay.attach(parent) }
            if (result.exceptionOrNull() != null) {
                callback.isEnabled = false
                backPressCallback = null
            }
            val overlay = result.getOrNull()
            overlay?.visibilityListener = RowGridVisibilityListener(this)
            rowGridOverlay = overlay
        }

        rowGridOpenButton?.setOnClickListener(FragmentClickListener(this, 0))
        rowGridOpenButton?.onFocusChangeListener = FragmentFocusListener(this, 0)
        rowGridOpenButton?.setOnKeyListener(FragmentKeyListener(this, 0))
        rowGridOpenButton?.visibility = View.GONE

        playlistQuickSwitchButton.onFocusChangeListener = FragmentFocusListener(this, 1)
        playlistQuickSwitchButton.setOnClickListener(FragmentClickListener(this, 2))
        playlistQuickSwitchButton.setOnKeyListener(FragmentKeyListener(this, 1))
        // These run before topTabButtons is assigned. updateFocusChains returns early until then,
        // and updateTabs builds the strip later.
        refreshPlaylists()
        loadVisibleSections()

        topTabButtons = linkedMapOf(
            TopTab.FAVORITES to view.findViewById<Button>(R.id.tabTvMyWaveFavorites),
            TopTab.HISTORY to view.findViewById<Button>(R.id.tabTvMyWaveHistory),
            TopTab.REMINDERS to view.findViewById<Button>(R.id.tabTvMyWaveReminders),
            TopTab.RECORDINGS to view.findViewById<Button>(R.id.tabTvMyWaveRecordings),
            TopTab.SPORTS to sportsButton!!,
        )
        recordingSubTabButtons = linkedMapOf(
            SectionType.RECORDINGS_PLANNED to view.findViewById<Button>(R.id.subTabTvMyWaveRecordingsPlanned),
            SectionType.RECORDINGS_ACTIVE to view.findViewById<Button>(R.id.subTabTvMyWaveRecordingsActive),
            SectionType.RECORDINGS_COMPLETED to view.findViewById<Button>(R.id.subTabTvMyWaveRecordingsCompleted),
        )
        // Favorites, history and reminders share the section listeners of kind 1. Recordings and
        // sports have their own listeners, and the sub-tabs use kind 0.
        setTabFocus(topTabButtons.getValue(TopTab.FAVORITES), SectionType.FAVORITES)
        setTabFocus(topTabButtons.getValue(TopTab.HISTORY), SectionType.HISTORY)
        setTabFocus(topTabButtons.getValue(TopTab.REMINDERS), SectionType.REMINDERS)
        val recordingsButton = topTabButtons.getValue(TopTab.RECORDINGS)
        recordingsButton.onFocusChangeListener = FragmentFocusListener(this, 3)
        recordingsButton.setOnClickListener(FragmentClickListener(this, 4))
        recordingsButton.setOnKeyListener(TabKeyListener(this, recordingsButton, 1))

        for ((tab, button) in recordingSubTabButtons) {
            button.onFocusChangeListener = SectionFocusListener(this, tab, 0)
            button.setOnClickListener(SectionClickListener(this, tab, 0))
            button.setOnKeyListener(SectionKeyListener(this, tab, button, 0))
        }

        val sportsTab = sportsTabButton
        if (sportsTab != null) {
            val container = sportsContainer
            if (container != null) {
                if ("https://sports-proxy.example".isBlank()) {
                    sportsTab.visibility = View.GONE
                    sportsTab.isFocusable = false
                    sportsTab.isClickable = false
                    container.visibility = View.GONE
                } else {
                    // The sports tab becomes focusable and clickable only when sports is
                    // available. Its listeners are set even when it is hidden.
                    val available = isSportsAvailable()
                    sportsTab.visibility = if (available) View.VISIBLE else View.GONE
                    sportsTab.isFocusable = available
                    sportsTab.isFocusableInTouchMode = available
                    sportsTab.isClickable = available
                    sportsTab.onFocusChangeListener = FragmentFocusListener(this, 2)
                    sportsTab.setOnClickListener(FragmentClickListener(this, 3))
                    sportsTab.setOnKeyListener(TabKeyListener(this, sportsTab, 0))
                }
            }
        }

        adapter = SectionsAdapter(
            ItemSelectionListener(this, 0),
            FragmentFunction(this, 0),
            FragmentActionHandler(this, 0),
            FragmentCallback(this, 1),
            FragmentCallback(this, 2),
            FragmentCallback(this, 3),
            FragmentCallback(this, 4),
            FragmentActionHandler(this, 1),
            ItemCallback(0),
        )

        contentLayoutManager = StickyLinearLayoutManager(0)
        contentLayoutManager.setAnchorFraction(0.28f)
        contentLayoutManager.setStickyCount(0)
        recyclerView.layoutManager = contentLayoutManager
        recyclerView.adapter = adapter
        // Without an item animator, updateItems swaps the cards without change animations. A fixed
        // size means adapter changes do not make the RecyclerView measure itself again.
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
        recyclerView.onFocusChangeListener = FragmentFocusListener(this, 4)
        val listener = ContentScrollListener(this, 0)
        scrollListener = listener
        recyclerView.addOnScrollListener(listener)

        emptyCreateButton.setOnClickListener(FragmentClickListener(this, 1))
        emptyCreateButton.setOnKeyListener(CreateButtonKeyListener(this, true))
        footerCreateButton.setOnClickListener(FragmentClickListener(this, 1))
        footerCreateButton.setOnKeyListener(CreateButtonKeyListener(this, false))

        val fontPrefs = AppUtils.getTextFontId(requireContext())
        FontApplier.applyFontToView(fontPrefs, view)

        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again with the next view.
        viewModel = ViewModelProvider(this)[TvMyWaveViewModel::class.java]
        viewModel.uiState.observe(viewLifecycleOwner, FunctionObserver(0, FragmentFunction(this, 2)))
        sessionManager.activePlaylistIdLive.observe(viewLifecycleOwner, FunctionObserver(0, FragmentFunction(this, 4)))
        sessionManager.activeUserIdLive.observe(viewLifecycleOwner, FunctionObserver(0, FragmentFunction(this, 5)))

        if (isHostActive()) {
            viewModel.refresh(true)
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Listeners of kind 1 for a top tab that maps directly to one section.
     */
    fun setTabFocus(button: Button, type: SectionType) {
        button.onFocusChangeListener = SectionFocusListener(this, type, 1)
        button.setOnClickListener(SectionClickListener(this, type, 1))
        button.setOnKeyListener(SectionKeyListener(this, type, button, 1))
    }

    /**
     * Drops the card waiting for its delayed preview and the delayed task itself.
     */
    fun cancelScrollSettle() {
        pendingItem = null
        delayHandler.removeCallbacks(scrollSettleTask)
    }

    /**
     * Sets the D-pad links. The quick switch goes RIGHT to the first visible tab and DOWN to the
     * cards, or to the sports container in sports mode. Only the first visible tab goes LEFT to
     * the quick switch, and only while that is shown. Recordings goes DOWN to the remembered
     * sub-tab while the strip shows. The sub-tabs go UP to recordings.
     */
    fun updateFocusChains() {
        if (!::topTabButtons.isInitialized || !::recordingSubTabButtons.isInitialized) return
        val firstVisibleTab = findFirstVisibleTabButton()
        if (::playlistQuickSwitchButton.isInitialized) {
            playlistQuickSwitchButton.nextFocusRightId = firstVisibleTab?.id ?: View.NO_ID
            playlistQuickSwitchButton.nextFocusDownId =
                if (sportsSelected) R.id.tvMyWaveSportsContainer else R.id.rvTvMyWaveSections
        }
        for ((tab, button) in topTabButtons) {
            button.nextFocusLeftId =
                if (button == firstVisibleTab && ::playlistQuickSwitchButton.isInitialized &&
                    playlistQuickSwitchButton.isShown
                ) {
                    R.id.btnTvMyWaveJaldaVik
                } else {
                    View.NO_ID
                }
            button.nextFocusDownId = if (tab == TopTab.RECORDINGS && button.visibility == View.VISIBLE) {
                if (recordingSubTabScrollView.visibility == View.VISIBLE) {
                    recordingSubTabButtons[recordingSubTab]?.id ?: R.id.subTabTvMyWaveRecordingsPlanned
                } else {
                    R.id.rvTvMyWaveSections
                }
            } else {
                R.id.rvTvMyWaveSections
            }
        }
        recordingSubTabButtons.values.forEach {
            it.nextFocusUpId = R.id.tabTvMyWaveRecordings
            it.nextFocusDownId = R.id.rvTvMyWaveSections
        }
    }

    /**
     * Rebuilds the tab strip and its labels from the new sections. Children go in this order: the
     * quick switch, the visible tabs in visibleSections order, then the hidden tabs, which stay in
     * the strip but are GONE. A child is removed from any old parent before it is added, since
     * addView throws for a view that already has a parent.
     */
    fun updateTabs(newSections: List<SectionState>) {
        val byType = newSections.associateBy { it.section }
        if (::tabContainer.isInitialized && ::topTabButtons.isInitialized) {
            val orderedButtons = visibleSections.mapNotNull { topTabButtons[it] }
            val hiddenTabButtons = topTabButtons.filterKeys { it !in visibleSections }
            val quickSwitch: List<View> =
                if (::playlistQuickSwitchButton.isInitialized) listOf(playlistQuickSwitchButton) else emptyList()
            val targetChildren = quickSwitch + orderedButtons + hiddenTabButtons.values
            // Only rebuild the tab strip when its children are not already in the wanted order.
            val unchanged = tabContainer.childCount == targetChildren.size &&
                targetChildren.withIndex().all { (index, child) -> tabContainer.getChildAt(index) === child }
            if (!unchanged) {
                tabContainer.removeAllViews()
                for (child in targetChildren) {
                    (child.parent as? ViewGroup)?.removeView(child)
                    tabContainer.addView(child)
                }
            }
        }
        for ((tab, button) in topTabButtons) {
            // Sports has no section, so it gets its plain title with no count, and its visibility
            // follows isSportsAvailable.
            if (tab == TopTab.SPORTS) {
                val available = isSportsAvailable()
                button.text = getString(R.string.tv_my_wave_section_sports)
                button.visibility = if (available) View.VISIBLE else View.GONE
                button.isFocusable = available
                button.isFocusableInTouchMode = available
                button.isClickable = available
                button.isSelected = sportsSelected
                continue
            }
            val type = tabTypeFor(tab) ?: continue
            // The recordings top tab counts all three sub-sections. For example, 2 planned, 1
            // active and 5 completed label it with 8. A missing section counts 0.
            val count = if (tab == TopTab.RECORDINGS) {
                listOf(
                    SectionType.RECORDINGS_PLANNED,
                    SectionType.RECORDINGS_ACTIVE,
                    SectionType.RECORDINGS_COMPLETED,
                ).sumOf { byType[it]?.totalCount ?: 0 }
            } else {
                byType[type]?.totalCount ?: 0
            }
            val titleRes = when (tab) {
                TopTab.FAVORITES -> R.string.tv_my_wave_section_favorites
                TopTab.HISTORY -> R.string.tv_my_wave_section_history
                TopTab.REMINDERS -> R.string.tv_my_wave_section_reminders
                TopTab.RECORDINGS -> R.string.tv_my_wave_section_recordings
                TopTab.SPORTS -> R.string.tv_my_wave_section_sports
            }
            button.text = getString(
                R.string.update_content_status_with_count,
                getString(titleRes),
                count.toString(),
            )
            button.visibility = if (visibleSections.contains(tab)) View.VISIBLE else View.GONE
            button.isSelected = !sportsSelected && activeTab?.let { sectionOf(it) } == tab
        }
        for ((subTab, button) in recordingSubTabButtons) {
            val section = byType[subTab]
            button.text = getString(
                R.string.update_content_status_with_count,
                getString(section?.titleResId ?: sectionTitleRes(subTab)),
                (section?.totalCount ?: 0).toString(),
            )
            button.isSelected = !sportsSelected && subTab == activeTab
        }
        updateRecordingSubTabs()
        updateFocusChains()
    }

    /**
     * In sports mode this is the sports tab. With no active tab it is the first visible tab. For a
     * recording section while the sub-tab strip shows, it is the sub-tab, else RECORDINGS. A
     * missing button falls back to the first visible tab.
     */
    fun currentFocusButton(): Button? {
        if (sportsSelected) {
            return sportsTabButton ?: findFirstVisibleTabButton()
        }
        val active = activeTab ?: return findFirstVisibleTabButton()
        if (isRecordingSection(active) && recordingSubTabScrollView.visibility == View.VISIBLE) {
            return recordingSubTabButtons[active] ?: topTabButtons[TopTab.RECORDINGS]
        }
        return topTabButtons[sectionOf(active)] ?: findFirstVisibleTabButton()
    }

    // Members of the playlist quick switch (TvMyWaveClickListener kind 2, DeferredAction kind 0) and the sports
    // tab's click (TvMyWaveClickListener kind 3).

    /** Set by the playlist quick switch: the rows shown belong to the playlist switched from. */
    var needsReload = false

    /**
     * True once after the quick switch asked for it, while the page is shown: DeferredAction kind 0 then loads the
     * switched playlist's rows. The request is used up either way.
     */
    fun shouldReload(): Boolean {
        // The flag is read and cleared in one step, so a second call returns false even when the
        // first one did not lead to a reload.
        val reload = needsReload
        needsReload = false
        return reload && isHostActive() && ::viewModel.isInitialized
    }

    /**
     * The sports tab's click loads the sports panel's events again, for the date and grouping shown: [force] drops a
     * load still running and the stored results, [clear] empties the listed rows first (the spinner shows). A tab
     * clicked before its focus showed the panel (a touch or a click from code) opens the panel, which loads on its
     * activation.
     */
    fun reloadContent(force: Boolean, clear: Boolean) {
        val sports = sportsFragment
        // If sports is not selected or its fragment is missing, inactive or disabled, the click
        // opens the panel instead of loading.
        if (!sportsSelected || sports == null || !sports.isTabActive || !sports.isSportsEnabled()) {
            showSportsContent(true, false)
            return
        }
        val model = sports.viewModel
        // With no state yet, nothing is loaded.
        val state = model.stateLiveData.value ?: return
        if (force) {
            // The results the view model stored from earlier loads aren't answered from (the sports client keeps its own
            // cache of answers until they expire).
            SportsCenterViewModel.clearResultCache()
            model.loadJob?.cancel()
            model.loadGeneration += 1
        }
        // With clear, the rows are emptied and loading is set before a new load job starts.
        // Without it, refreshEvents runs on the current state.
        if (clear) {
            model.stateLiveData.value = state.copy(rows = emptyList(), isLoading = true, isRefreshing = false,
                isSearchingEvents = false, messageResId = null, errorMessage = null)
            // loadEvents drops the loaded rows and their key too, as the panel's first load does.
            model.loadJob = model.viewModelScope.launch { model.loadEvents() }
            return
        }
        model.refreshEvents()
    }

    // Members of the top bar's focus listeners (FocusChangeListener kinds 0 to 3) and of the empty list's create
    // button (KeyListener kind 3).

    /**
     * A child of the top bar (row grid button, playlist quick switch, sports or recordings tab) took the focus: the
     * card preview still waiting for its scroll to settle is dropped, as a tab's focus drops it.
     */
    fun onChildFocused() {
        cancelScrollSettle()
    }

    /**
     * UP from the empty list's create button: to the button of the section shown above it (its recording sub-tab
     * while the sub-tab strip shows). False when no section is active or its button isn't shown, so the default
     * focus search runs.
     */
    fun focusPreviousSection(): Boolean {
        // Returns false with no active tab, as in sports mode, so the default focus search runs.
        if (activeTab == null) return false
        val button = currentFocusButton()?.takeIf { it.isShown } ?: return false
        return button.requestFocus()
    }
}
