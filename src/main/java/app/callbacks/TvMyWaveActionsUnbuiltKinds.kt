// The lines of TvMyWaveActions kind 2 (the observer of TvMyWaveFragment's view model's uiState) that stay apart: after
// the tab selection they scroll the list to gridState's index when scrollToFocus is set. Nothing in this version of
// TvMyWaveFragment asks for that scroll (no flag, grid state or GridScrollTask of it exists), and the tab selection's
// restoreFocus already scrolls the list to the focused item; set apart as they are, out of the build.
package app.callbacks

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class TvMyWaveActionsUnbuiltKinds(
    private val fragment: TvMyWaveFragment
) {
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
