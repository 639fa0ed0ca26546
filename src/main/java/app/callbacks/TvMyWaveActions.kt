/*
 * Routes callbacks from the TvMyWave fragment by an integer kind, so each instance implements
 * Function1 for one fixed role: forwarding an item click to the host EpgFragment, looking up a
 * section's top tab button, applying a new UI state, or refreshing host data. Kind 2 does most of
 * the work. It reloads the visible sections, sets the loading and error views and rebuilds the
 * tabs, then picks a tab to select and restores focus. Work that must follow layout is posted as
 * TvMyWaveTask or GridScrollTask. Kinds 0, 2, 4 and the default check isHostActive() first and
 * return Unit, while kinds 1 and 3 return the tab lookup.
 */
package app.callbacks

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

/**
 * The kind is fixed at construction, and arg must match the type its branch casts to, or the
 * unchecked cast throws ClassCastException.
 */
class TvMyWaveActions(
    private val fragment: TvMyWaveFragment,
    private val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? { return when (kind) {
        0 -> {
            val item = arg as TvMyWaveItem
            if (fragment.isHostActive()) {
                // parentHost is cast to EpgFragment without a check, so a host of another type
                // throws; a null host skips the click.
                fragment.parentHost?.let { (it as EpgFragment).onMyWaveItemClicked(item) }
            }
            Unit
        }
        1 -> {
            val section = arg as LibrarySection
            // Returns whatever topTabButtons yields for the section rather than Unit; kind 3 does
            // the same lookup.
            fragment.topTabButtons[section]
        }
        2 -> {
            val state = arg as TvMyWaveUiState
            val fragment = this.fragment
            if (fragment.isHostActive()) {
                val loading = state.isLoading
                if (fragment.isHostActive()) {
                    // The state is prepared first: the visible tabs are read again.
                    fragment.loadVisibleSections()
                    val loadedSections = state.sections
                    val error = state.errorMessage
                    // Case: the state is still loading, brings no sections, sections are already
                    // shown and there is no error; only the spinner is hidden and the current tabs
                    // stay, so a reload in progress does not blank them.
                    if (loading && loadedSections.isEmpty() && fragment.sections.isNotEmpty() &&
                        error.isNullOrBlank()
                    ) {
                        fragment.loadingView.visibility = View.GONE
                    } else {
                        // Example: loading with no sections shown yet makes the spinner visible;
                        // loading while sections exist, or loading finished, hides it.
                        fragment.loadingView.visibility =
                            if (loading && fragment.sections.isEmpty()) View.VISIBLE else View.GONE
                        // An empty result is replaced by emptySections(), so the tab bar and the
                        // later checks always have entries to work on.
                        fragment.sections = loadedSections.ifEmpty { fragment.emptySections() }
                        fragment.errorView.visibility = View.GONE
                        fragment.updateTabVisibility()
                        fragment.updateTabs(fragment.sections)
                        fragment.topTabsReady = true
                        if (fragment.focusFallbackPending) {
                            // Posted so it runs after the sections above are laid out. Kind 4
                            // retries the pending tab focus.
                            fragment.tabScrollView.post(TvMyWaveTask(fragment, 4))
                        }
                        fragment.updateFooter()
                        // A pending recording focus on the recordings tab is handed to a page
                        // refresh, which skips the rest of the tab selection below.
                        if (fragment.pendingFocusRecording && fragment.isRecordingsTab()) {
                            fragment.refreshPage(forceReload = false, allowCachedRecordings = false)
                        } else {
                            if (fragment.pendingFocusRecording) {
                                // A pending recording focus while another tab is active is dropped
                                // by clearing the selection.
                                fragment.clearSelection()
                            }
                            if (fragment.isRecordingsTab() &&
                                fragment.pendingTab == null &&
                                fragment.searchQuery.isNullOrBlank()
                            ) {
                                // A section counts as available if it is SPORTS, if its tab type
                                // has items, or if it is RECORDINGS and any of its three tabs has
                                // items; itemsFor returning non-null is the test, so an empty but
                                // non-null list still counts.
                                val firstAvailableSection =
                                    fragment.visibleSections.firstOrNull { section ->
                                        section == LibrarySection.SPORTS ||
                                            fragment.tabTypeFor(section)?.let { fragment.itemsFor(it) } != null ||
                                            (section == LibrarySection.RECORDINGS &&
                                                listOf(
                                                    ChannelTab.RECORDINGS_PLANNED,
                                                    ChannelTab.RECORDINGS_ACTIVE,
                                                    ChannelTab.RECORDINGS_COMPLETED
                                                ).any { fragment.itemsFor(it) != null })
                                    }
                                // Sports comes first among the sections with content: reload the page instead
                                if (firstAvailableSection == LibrarySection.SPORTS) {
                                    fragment.refreshPage(
                                        forceReload = false,
                                        allowCachedRecordings = false
                                    )
                                    // Returning here skips both the error handling and the tab
                                    // selection for this state.
                                    return Unit
                                }
                            }
                            // Error with every section empty: the grid and create controls are
                            // hidden and the error text is shown; one section with items is enough
                            // to skip the error view.
                            if (!error.isNullOrBlank() && fragment.sections.all { it.items.isEmpty() }) {
                                fragment.pendingTab = null
                                // The adapter gets an empty list so no old rows remain behind the
                                // error view.
                                fragment.adapter.updateItems(ChannelTab.FAVORITES, -1, emptyList(), compact = false)
                                fragment.recyclerView.visibility = View.GONE
                                fragment.contentVisible = false
                                fragment.updateRowGridButton(false)
                                fragment.emptyCreateLayout.visibility = View.GONE
                                fragment.footerCreateButton.visibility = View.GONE
                                fragment.loadingView.visibility = View.GONE
                                fragment.errorView.visibility = View.VISIBLE
                                fragment.errorView.text = error
                                fragment.updateTabVisibility()
                                fragment.updateTabs(
                                    fragment.sections.ifEmpty { fragment.emptySections() }
                                )
                                fragment.updateFooter()
                            } else {
                                // rememberedId stays null while focusRestorer is attached; during
                                // a search the query string itself is what gets passed to
                                // findPositionByStableId.
                                val rememberedId = if (fragment.focusRestorer?.attached == true) {
                                    null
                                } else if (fragment.searchQuery.isNullOrBlank()) {
                                    // Only remember the last focused item while focus is inside the grid
                                    var focused = fragment.view?.findFocus()
                                    // Walks up the parent chain from the focused view, ending at
                                    // recyclerView or at null when focus lies outside it.
                                    while (focused != null && focused !== fragment.recyclerView) {
                                        focused = focused.parent as? View
                                    }
                                    if (focused == null) {
                                        null
                                    } else {
                                        fragment.currentItemKey
                                    }
                                } else {
                                    fragment.searchQuery
                                }
                                // A null result here lets the tab choice below fall through to
                                // pendingTab.
                                val rememberedSection = fragment.findPositionByStableId(rememberedId)
                                // Priority: the remembered item's tab if its section is visible,
                                // then pendingTab if it has items and is visible, then the first
                                // visible section with items, then the tab shown (its items may be
                                // gone).
                                val targetTab = rememberedSection?.first?.section
                                    ?.takeIf { fragment.sectionOf(it) in fragment.visibleSections }
                                    ?: fragment.pendingTab
                                        ?.takeIf { fragment.itemsFor(it) != null && fragment.sectionOf(it) in fragment.visibleSections }
                                    ?: fragment.visibleSections.firstNotNullOfOrNull { section ->
                                        if (section == LibrarySection.RECORDINGS) {
                                            listOf(
                                                ChannelTab.RECORDINGS_PLANNED,
                                                ChannelTab.RECORDINGS_ACTIVE,
                                                ChannelTab.RECORDINGS_COMPLETED
                                            ).firstOrNull { fragment.itemsFor(it) != null }
                                        } else {
                                            fragment.tabTypeFor(section)?.takeIf { fragment.itemsFor(it) != null }
                                        }
                                    }
                                    ?: fragment.activeTab
                                // While sports shows, or with no tab shown, nothing is selected (the
                                // page stays on sports) and the footer is not updated again here.
                                if (targetTab != null && !fragment.sportsSelected) {
                                    fragment.applyTabSelection(
                                        targetTab,
                                        scrollToStart = false,
                                        previewFirst = false,
                                        revealTab = true,
                                        restoreFocus = true
                                    )
                                    if (fragment.rowGridOverlay?.visible == true) {
                                        // The index is read now, and the scroll is posted so it
                                        // runs after applyTabSelection's layout.
                                        val firstPosition = fragment.rowGridOverlay!!.focusedPosition
                                        fragment.recyclerView.post(GridScrollTask(firstPosition, fragment))
                                    }
                                    fragment.updateFooter()
                                }
                            }
                        }
                    }
                }
            }
            Unit
        }
        3 -> {
            val section = arg as LibrarySection
            fragment.topTabButtons[section]
        }
        4 -> {
            // The id is nullable, and null is passed on as -1.
            val id = arg as Long?
            if (fragment.isHostActive()) {
                fragment.updateJaldaVik(id ?: -1L)
            }
            Unit
        }
        else -> {
            val id = arg as Long?
            if (fragment.isHostActive()) {
                // Any kind above 4 lands here and reloads the playlists while the host is active.
                fragment.refreshPlaylists()
            }
            Unit
        }
    } }
}
