/*
 * Runnable that restores scroll position or focus for EpgFragment, with mode selecting one of two
 * jobs. Mode 0 clears pendingScrollTask. While retryPending is set, the player overlay is visible
 * and navigation is unlocked, it gives focus to the overlay views and asks the fragment to scroll
 * to channelKey again, counting attempts through position. Any other mode brings the grid back to
 * a channel after a data refresh, first by channelKey, then by position, and finally by requesting
 * focus on a row that is already laid out.
 */
package app.epg3

import androidx.recyclerview.widget.GridLayoutManager
import app.playback.PlayerOverlayViews
import com.albevo.wave_iptv.EpgFragment

class EpgScrollFocusTask(
    private val fragment: EpgFragment,
    private val channelKey: String?,
    private val position: Int,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (this.mode) {
            0 -> {
                // Cleared first so no task is recorded as pending, even when a later check returns
                // early.
                this.fragment.pendingScrollTask = null
                if (fragment.retryPending) {
                    val overlay = fragment.playerOverlay
                    if (overlay != null) {
                        if (overlay.visible) {
                            if (!fragment.isNavigationLocked()) {
                                val holder = fragment.playerOverlay
                                if (holder != null) {
                                    val overlayViews =
                                        holder.overlayHolder as PlayerOverlayViews?
                                    if (overlayViews != null) {
                                        // If focus is already inside the overlay views the retry
                                        // stops here, leaving retryPending and retryCount as they
                                        // were.
                                        if (fragment.hasFocusWithin(overlayViews)) return
                                        fragment.applyOverlayFocus(overlayViews)
                                        // position carries the previous attempt count: position 6
                                        // gives retryCount 7 and another scroll, while position 7
                                        // gives 8 and ends retrying.
                                        fragment.retryCount = this.position + 1
                                        if (fragment.retryCount < 8) {
                                            fragment.scrollToChannelKey(this.channelKey, false)
                                        } else {
                                            fragment.retryPending = false
                                        }
                                    } else {
                                        fragment.retryPending = false
                                    }
                                    return
                                } else {
                                    fragment.retryPending = false
                                }
                            } else {
                                return
                            }
                        } else {
                            return
                        }
                    } else {
                        return
                    }
                    return
                }
                return
            }
            else -> {
                // Any pending or running grid work makes the task do nothing.
                if (fragment.pendingIndex != -1 ||
                    fragment.isLoadingPage ||
                    fragment.isRefreshing ||
                    fragment.isUpdatingGrid ||
                    fragment.pendingLoad != null ||
                    fragment.isScrollingToNow ||
                    fragment.isBusy
                ) {
                    return
                }
                val grid = fragment.gridRecycler
                if (grid == null) return
                // A key that is missing from the adapter falls back to position, and a negative
                // position leaves no target; for example, a key not found with position 4 targets
                // index 4.
                val targetIndex = channelKey?.let {
                    val index = fragment.gridAdapter.indexOfChannel(it)
                    if (index < 0) {
                        null
                    } else {
                        index
                    }
                } ?: position.takeIf { it >= 0 }
                if (targetIndex != null) {
                    // A true result ends the task; otherwise focus is requested directly below.
                    if (fragment.scrollGridToPosition(
                            grid,
                            targetIndex,
                            "gridDataRefresh",
                            false
                        )
                    ) {
                        return
                    }
                }
                // findViewByPosition returns null for rows not laid out, so focus is only
                // requested on a visible row.
                if (channelKey != null) {
                    val targetIndex2 =
                        fragment.gridAdapter.indexOfChannel(channelKey)
                    if (targetIndex2 >= 0) {
                        val layoutManager =
                            fragment.gridRecycler?.layoutManager as? GridLayoutManager
                        layoutManager?.findViewByPosition(targetIndex2)?.requestFocus()
                    } else if (position >= 0) {
                        val layoutManager =
                            fragment.gridRecycler?.layoutManager as? GridLayoutManager
                        layoutManager?.findViewByPosition(position)?.requestFocus()
                    }
                } else if (position >= 0) {
                    val layoutManager =
                        fragment.gridRecycler?.layoutManager as? GridLayoutManager
                    layoutManager?.findViewByPosition(position)?.requestFocus()
                }
                return
            }
        }
    }
}
