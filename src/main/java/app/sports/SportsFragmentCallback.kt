/*
 * Handles sports fragment events in one callback whose caseId, fixed at construction, picks the
 * branch every invoke runs. Most branches check isSportsEnabled before acting, and several also
 * need the tab to be active. State flows from the view model's stateLiveData into the fragment's
 * views, adapter and scroll controller. Between renders the fragment keeps lastDateFilter,
 * lastSportFilter, pendingRestore and adapter.lastKey, and these decide whether focus is reset and
 * the list is cleared.
 */
package app.sports

import sportsdata.SportsTab
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import app.dispatch.RunnableDispatcher
import com.albevo.wavetvplayer.R
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlinx.coroutines.launch
import app.core.ChannelBridge
import app.core.PlaylistUtils
import java.time.LocalDate

/**
 * Any caseId not matched by 0 to 10, including negative values, falls through to the last branch.
 */
class SportsFragmentCallback(
    val fragment: TvMyWaveSportsFragment,
    val caseId: Int
) : ((Any?) -> Any?) {
    /**
     * Each branch casts value to its own type without a check, so a wrong type for the caseId
     * throws ClassCastException. Cases 5 and 6 return a lookup result; every other case returns
     * Unit.
     */
    override fun invoke(value: Any?): Any? {
        when (caseId) {
            0 -> {
                val date = value as LocalDate
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                if (fragment.isSportsEnabled() && fragment.isTabActive) {
                    val viewModel = fragment.viewModel
                    val current = viewModel.stateLiveData.value
                    // Nothing reloads if there is no state, if the date is unchanged, if the tab
                    // is My Follows, or if upcomingDates does not list the date for the current
                    // lookahead and live-only settings.
                    if (current != null && date != current.selectedDate && current.mode != SportsTab.MY_FOLLOWS && SportsDataParser.upcomingDates(
                            current.settings.lookaheadHours,
                            current.settings.liveOnly
                        ).contains(date)
                    ) {
                        // The running load is cancelled and loadGeneration is raised before the
                        // new state is published, and only then does refreshEvents start the load
                        // for the new date.
                        viewModel.loadJob?.cancel()
                        viewModel.loadGeneration += 1
                        // Rows are emptied and isLoading is set. Given this state, case 8 shows
                        // the progress bar and hides the message view rather than stale events.
                        viewModel.stateLiveData.value = current.copy(
                            selectedDate = date,
                            rows = emptyList(),
                            isLoading = true,
                            isRefreshing = false,
                            isSearchingEvents = false,
                            messageResId = null,
                            errorMessage = null
                        )
                        viewModel.refreshEvents()
                    }
                }
                return Unit
            }
            1 -> {
                val sport = value as NamedItem
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                // The sport is matched by name against the current state's list. If there is no
                // state or no name matches, selectSport is not called.
                fragment.viewModel.stateLiveData.value?.sports
                    ?.firstOrNull { it.name == sport.name }
                    ?.let(fragment.viewModel::selectSport)
                return Unit
            }
            2 -> {
                val follow = value as SportsSearchResult
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                if (fragment.isSportsEnabled()) {
                    val viewModel = fragment.viewModel
                    val userId = viewModel.userSession.getActiveUserId()
                    // -1 marks a missing id
                    if (userId != -1L) {
                        // Same flow as cases 3 and 4: nothing is launched without a user, and the
                        // shared result cache (its rows carry follow flags) is cleared before the coroutine
                        // starts. Here the body gets 1, while case 4 passes 3.
                        SportsCenterViewModel.clearResultCache()
                        viewModel.viewModelScope.launch(
                            block = SportsMyFollowsControllerBody(viewModel, userId, follow, 1)
                        )
                    }
                }
                return Unit
            }
            3 -> {
                // This case passes the selected follow row to its own body class, also with 1,
                // behind the same user guard as case 2.
                val selected = value as SportsFollowUi
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                if (fragment.isSportsEnabled()) {
                    val viewModel = fragment.viewModel
                    val userId = viewModel.userSession.getActiveUserId()
                    if (userId != -1L) {
                        SportsCenterViewModel.clearResultCache()
                        viewModel.viewModelScope.launch(
                            block = SportsFollowUiControllerBody(viewModel, userId, selected, 1)
                        )
                    }
                }
                return Unit
            }
            4 -> {
                val match = value as SportsSearchResult
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                if (fragment.isSportsEnabled()) {
                    val viewModel = fragment.viewModel
                    val userId = viewModel.userSession.getActiveUserId()
                    if (userId != -1L) {
                        SportsCenterViewModel.clearResultCache()
                        viewModel.viewModelScope.launch(
                            block = SportsMyFollowsControllerBody(viewModel, userId, match, 3)
                        )
                    }
                }
                return Unit
            }
            5 -> {
                val position = value as Int
                // Returns the cache key of the adapter item at that position, or null when the
                // position is out of range, because getOrNull does not throw.
                return fragment.adapter.items.getOrNull(position)
                    ?.let { androidx.leanback.widget.GeneralHelpers.toCacheKey(it) }
            }
            6 -> {
                val trailer = value as String
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                // Returns the adapter's index for the given id instead of Unit.
                return fragment.adapter.indexOfId(trailer)
            }
            7 -> {
                val duration = value as SportsPresentationState
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                if (fragment.isSportsEnabled() && fragment.isTabActive) {
                    // The parent's full-screen mode changes only if the parent is a
                    // TvMyWaveFragment; the button icon, description and adapter below update
                    // either way.
                    val expanded = duration.expanded
                    (fragment.parentFragment as? TvMyWaveFragment)?.setSportsFullScreen(expanded, true)
                    fragment.expandButton.setImageResource(
                        if (expanded) {
                            R.drawable.ic_fullscreen_exit_outline
                        } else {
                            R.drawable.ic_fullscreen_outline
                        }
                    )
                    fragment.expandButton.contentDescription = fragment.getString(
                        if (expanded) {
                            R.string.sports_center_collapse
                        } else {
                            R.string.sports_center_expand
                        }
                    )
                    val adapter = fragment.adapter
                    // notifyDataSetChanged runs only when the flag actually changes, so repeated
                    // events with the same value do not rebind every row.
                    if (adapter.expanded != expanded) {
                        adapter.expanded = expanded
                        adapter.notifyDataSetChanged()
                    }
                    // isTabActive is already true from the outer check, so the back callback is
                    // enabled exactly while expanded.
                    fragment.backCallback?.isEnabled = fragment.isTabActive && expanded
                    // Filters and summary are re-rendered from the current state, if there is one,
                    // after the mode change.
                    fragment.viewModel.stateLiveData.value?.let { state ->
                        fragment.renderFilters(state)
                        fragment.renderSummary(state)
                    }
                }
                return Unit
            }
            8 -> {
                val state = value as SportsUiState
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                if (fragment.isSportsEnabled() && fragment.isTabActive) {
                    val scope = fragment.calendarRefresher
                    val position = fragment.scrollController
                    if (fragment.isSportsEnabled()) {
                        val duration = state.mode
                        val start = state.selectedDate
                        val channelFragment = state.selectedSport
                        // The query in the key depends on the tab: My Follows uses searchQuery and
                        // the other tabs use eventSearchQuery.
                        val item = if (duration == SportsTab.MY_FOLLOWS) {
                            state.searchQuery
                        } else {
                            state.eventSearchQuery
                        }
                        val message = state.rows
                        val pos = channelFragment?.name
                        // Key of mode, sport, date and query that identifies the shown list
                        val camera = androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(
                            StringBuilder().append(duration).append(":").append(pos ?: "").append(":").append(start),
                            ":",
                            item ?: ""
                        )
                        // For example, BY_SPORT with sport Tennis and no query gives
                        // "BY_SPORT:Tennis:<date>:". A null sport leaves an empty middle segment.
                        val groupItem = camera == fragment.lastDateFilter
                        // Focus memory is cleared when there are no rows or the key is new;
                        // pendingRestore is set only for a new key.
                        if (message.isEmpty() || !groupItem) {
                            fragment.clearFocusMemory()
                        }
                        if (!groupItem) {
                            fragment.pendingRestore = true
                        }
                        fragment.lastDateFilter = camera
                        // Scope carries the same four parts as the key and is compared with the
                        // previous scope by equality.
                        val videoList = Scope(
                            duration,
                            pos,
                            if (duration == SportsTab.MY_FOLLOWS) {
                                state.searchQuery
                            } else {
                                state.eventSearchQuery
                            },
                            start
                        )
                        val previousScope = position.scope
                        // A different scope resets the scroll controller completely. The same
                        // scope keeps its fallback and top targets.
                        if (previousScope != null && previousScope != videoList) {
                            position.cancel()
                            position.fallbackTarget = null
                            position.topTarget = null
                            position.scope = null
                        }
                        // The scope is set on every render, so the first render, with no previous
                        // scope, installs it without a reset.
                        position.scope = videoList
                        // Focused row and saved position are read before renderSummary and the list
                        // submit can change them, then handed to the commit callback.
                        val dialog = fragment.captureFocusState()
                        val focusPosition = scope.state
                        // Each tab button is selected only when the mode equals its tab.
                        fragment.forMeButton.isSelected = duration == SportsTab.FOR_ME
                        fragment.bySportButton.isSelected = duration == SportsTab.BY_SPORT
                        fragment.followsButton.isSelected = duration == SportsTab.MY_FOLLOWS
                        fragment.renderFilters(state)
                        fragment.renderSummary(state)
                        // Any of the three busy flags counts as busy. The bar shows only when busy
                        // with no rows, so a refresh over existing rows keeps the list visible.
                        val canLoadMoreOverlay = state.isLoading || state.isRefreshing || state.isSearchingEvents
                        fragment.progressBar.isVisible = canLoadMoreOverlay && message.isEmpty()
                        // The query is also tracked on its own in lastSportFilter, and a change
                        // there requests a restore.
                        if (item != fragment.lastSportFilter) {
                            fragment.lastSportFilter = item
                            fragment.pendingRestore = true
                        }
                        // When My Follows shows no rows for an unchanged key while the list and
                        // window both have focus, focus moves to the visible search box. The
                        // refresher and scroll controller are stopped first.
                        if (
                            duration == SportsTab.MY_FOLLOWS &&
                            message.isEmpty() &&
                            groupItem &&
                            fragment.recyclerView.hasFocus() &&
                            fragment.rootView?.hasWindowFocus() == true &&
                            fragment.searchEdit.isShown
                        ) {
                            scope.release()
                            position.cancel()
                            fragment.searchEdit.requestFocus()
                        }
                        val adapter = fragment.adapter
                        // The task gets the saved position and the focus snapshot captured before
                        // rendering, together with this state.
                        val onRowsCommitted = FragmentRefreshTask(fragment, focusPosition, state, dialog)
                        val differ = adapter.differ
                        // A new list key drops the old rows before the new ones arrive
                        if (adapter.lastKey != camera) {
                            adapter.lastKey = camera
                            differ.submitList(null, null)
                        }
                        // The differ runs its commit callback after it applies the list, so the
                        // task sees the new rows.
                        val commitCallback = RunnableDispatcher(onRowsCommitted, 11)
                        // A copy of the rows is submitted, and an empty row list is submitted as
                        // null.
                        differ.submitList(
                            if (message.isNotEmpty()) message.toList() else null,
                            commitCallback
                        )
                        fragment.recyclerView.isVisible = message.isNotEmpty()
                        // errorMessage takes precedence over messageResId. The message needs
                        // non-blank text, no busy flag and no rows, so it never shows together
                        // with the progress bar.
                        val text = state.errorMessage ?: state.messageResId?.let(fragment::getString)
                        fragment.messageView.text = text.orEmpty()
                        fragment.messageView.isVisible =
                            !text.isNullOrBlank() && !canLoadMoreOverlay && message.isEmpty()
                    }
                }
                return Unit
            }
            9 -> {
                val message = value as SportsActionMessage?
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                // A null message does nothing. Otherwise the toast text is always the fixed
                // follow-limit string.
                if (fragment.isSportsEnabled() && message != null) {
                    PlaylistUtils.makeToast(fragment.requireContext(), R.string.sports_center_follow_limit_reached, 0).show()
                    val viewModel = fragment.viewModel
                    val messageId = message.actionId
                    // The live value is cleared only if it still carries the same actionId, so a
                    // message with another id is kept.
                    val actionMessage = viewModel.followsLiveData
                    val current = actionMessage.value
                    if (current is SportsActionMessage && current.actionId == messageId) {
                        actionMessage.value = null
                    }
                }
                return Unit
            }
            10 -> {
                val isHidden = value as Boolean
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                if (fragment.isSportsEnabled()) {
                    // Passes the flag straight to setMatchLoading.
                    fragment.setMatchLoading(isHidden)
                }
                return Unit
            }
            else -> {
                // The match result may be null, and a null result leaves searchLiveData untouched.
                val state = value as SportsEventMatchResult?
                TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
                if (!fragment.isSportsEnabled()) {
                    return Unit
                }
                if (state != null) {
                    // If the updater is set and returns true, it has handled the result itself. A
                    // missing updater or a false result opens the event details with
                    // keepChannelsTab false.
                    if (fragment.eventDetailsUpdater?.invoke(state) != true) {
                        fragment.showEventDetails(state, ChannelBridge(5), keepChannelsTab = false)
                    }
                    // The handled result is consumed by setting searchLiveData to null.
                    fragment.viewModel.searchLiveData.value = null
                }
                return Unit
            }
        }
    }
}
