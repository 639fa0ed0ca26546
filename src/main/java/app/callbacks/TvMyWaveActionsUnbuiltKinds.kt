// The lines of TvMyWaveActions kind 2 (the observer of TvMyWaveFragment's view model's uiState) that cannot compile here: they read members another version of TvMyWaveFragment has; set apart as they are (only the lines that moved, each under the spot of kind 2 it came from), out of the build.
// TvMyWaveFragment builds kind 2, so this body is reached; these lines read prepareState, refreshPage, scrollToFocus, gridState and a GridScrollTask runnable that the tree's TvMyWaveFragment doesn't have, so they stay here; the kind 2 that stays in TvMyWaveActions does the rest of the body with the fragment's own members.
package app.callbacks

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class TvMyWaveActionsUnbuiltKinds(
    private val fragment: TvMyWaveFragment
) {
    // Inside the host check, after loading is read: a second host check around the rest of the body, which first prepares the state.
    fun secondHostCheck() {
                if (fragment.isHostActive()) {
                    fragment.prepareState()
                }
    }

    // After the footer update: the refresh while awaiting recordings on the recordings tab, whose else branch holds the rest of the body (beginning with the staying clearSelection).
    fun pendingRecordingRefresh() {
                        // While awaiting recordings on the recordings tab, the page is refreshed
                        // without cached recordings and tab selection below is skipped.
                        if (fragment.pendingFocusRecording && fragment.isRecordingsTab()) {
                            fragment.refreshPage(forceReload = false, allowCachedRecordings = false)
                        } else {
                            if (fragment.pendingFocusRecording) {
                                fragment.clearSelection()
                            }
                        }
    }

    // In that else branch, after the pending recording's selection is cleared, before the error check.
    fun sportsFirstReload() {
                            if (fragment.isRecordingsTab() &&
                                fragment.pendingTab == null &&
                                fragment.searchQuery.isNullOrBlank()
                            ) {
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
                                    // Returns from invoke, skipping the error and selection
                                    // handling.
                                    return Unit
                                }
                            }
    }

    // After applyTabSelection for the target tab, before the footer update.
    fun scrollToFocusedItem() {
                                    if (fragment.scrollToFocus) {
                                        // The index is read now, and the scroll is posted so it
                                        // runs after selectTab's layout.
                                        val firstPosition = fragment.gridState.index
                                        fragment.recyclerView.post(GridScrollTask(firstPosition, fragment))
                                    }
    }
}
