// Kinds of EpgFocusTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import androidx.recyclerview.widget.GridLayoutManager
import app.playlist.ValueHolder
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

/**
 * The kind field selects the step. For most kinds, token is checked against the fragment's current
 * token, so tasks posted for an older request do nothing. Kind 2 checks it against
 * pendingSelectionToken instead. The else branch uses token as a time for scrollToTime.
 */
class EpgFocusTaskUnbuiltKinds(
    private val kind: Int,
    private val token: Long,
    private val fragment: EpgFragment
) : Runnable {
    override fun run() {
        when (kind) {
            // Focuses row 0 only while the EPG is expanded and the side panel is closed.
            0 -> if (fragment.isCurrentToken(token) && fragment.epgExpanded && !EpgFragment.isPanelOpen(fragment.sidePanel)) {
                fragment.focusRow(0)
            }

            1 -> {
                // Stops at once on a stale token, an open popup or blocked input.
                if (!fragment.isCurrentToken(token) || fragment.activePopup != null || fragment.isInputBlocked()) {
                    return
                }
                try {
                    // Restore path, which always returns and never reaches the grid logic. It
                    // tries the selected channel first, keyed by its parsed number, or by the raw
                    // id when parsing gives null. A NumberFormatException skips straight to the
                    // default focus.
                    if (ChannelState.groupPending && fragment.restoreSelectionPending) {
                        val selectedChannelId = ChannelState.selectedKey
                        if (!selectedChannelId.isNullOrEmpty()) {
                            try {
                                val channelKey =
                                    EpgFragment.parseChannelNumber(selectedChannelId)?.toString() ?: selectedChannelId
                                if (fragment.focusChannel(channelKey)) {
                                    return
                                }
                            } catch (_: NumberFormatException) {
                            }
                        }
                        // Popup and input state are checked again before the default focus is
                        // restored.
                        if (fragment.activePopup != null || fragment.isInputBlocked()) {
                            return
                        }
                        fragment.restoreDefaultFocus()
                        return
                    }
                    val wantsGridPanelFocus = fragment.pendingGridFocus
                    // Grid-panel focus in EPG mode expands the EPG if needed. It then posts kind 6
                    // after 600 ms, which focuses the panel and clears pendingGridFocus.
                    if (wantsGridPanelFocus && !fragment.panelLocked && fragment.viewMode == ViewMode.EPG && !fragment.focusHeld && !fragment.focusDeferred) {
                        if (!fragment.epgExpanded) {
                            fragment.expandEpg(true)
                        }
                        fragment.view?.postDelayed(EpgFocusTask(6, token, fragment), 600L)
                        return
                    }
                    // The flag is cleared before anything is posted, so a repeat run does not act
                    // twice. For today, kind 7 is posted; it reaches the else branch and calls
                    // scrollToTime with token when token is above 0.
                    if (fragment.viewMode == ViewMode.EPG && fragment.pendingDateFocus) {
                        fragment.pendingDateFocus = false
                        if (fragment.selectedDate == LocalDate.now()) {
                            fragment.view?.postDelayed(EpgFocusTask(7, token, fragment), 200L)
                        } else {
                            fragment.dateTextView?.requestFocus()
                        }
                        return
                    }
                    // In GRID mode a pending grid-panel request is dropped, because that path
                    // applies only in EPG mode.
                    if (wantsGridPanelFocus && fragment.viewMode == ViewMode.GRID) {
                        fragment.pendingGridFocus = false
                    }
                    // Example: if focusedGridPosition is 2, position 2 is used whatever is
                    // visible. If both values are -1, position 0 is used.
                    if (fragment.viewMode == ViewMode.GRID) {
                        val gridView = fragment.gridRecycler
                        val gridLayoutManager =
                            (gridView?.layoutManager as? GridLayoutManager)?.findFirstVisibleItemPosition()
                                ?: -1
                        // Position order is the remembered grid position if it is 0 or more, then
                        // the f1() value, then 0. Example: focusedGridPosition -1 with f1() giving 4
                        // uses 4.
                        val visiblePosition = fragment.focusedGridPosition.takeIf { it >= 0 }
                            ?: if (gridLayoutManager != -1) gridLayoutManager else 0
                        // Returns only if focusGridItem reports success. Otherwise the task falls
                        // through to the generic fallback below.
                        if (gridView != null && EpgFragment.focusGridItem(
                                fragment,
                                gridView,
                                visiblePosition,
                                "focusFallbackGrid",
                                true,
                                null,
                                null,
                                null,
                                1968
                            )
                        ) {
                            return
                        }
                    }
                    // Fallback target is the grid in GRID mode and getRecyclerView() otherwise. It
                    // is left alone if it already holds focus. Otherwise its first child gets
                    // focus, or the list itself when it has no children.
                    val fallbackTarget = when (fragment.viewMode == ViewMode.GRID) {
                        true -> fragment.gridRecycler
                        false -> fragment.getRecyclerView()
                    }
                    if (fallbackTarget != null && !fallbackTarget.hasFocus()) {
                        if (fallbackTarget.childCount > 0) {
                            fallbackTarget.getChildAt(0)?.requestFocus()
                        } else {
                            fallbackTarget.requestFocus()
                        }
                    }
                    return
                } catch (_: Exception) {
                    return
                }
            }

            // Restores popup focus only while a popup is open and the token is current.
            3 -> if (fragment.activePopup != null && fragment.isCurrentToken(token)) {
                fragment.restorePopupFocus()
                return
            }

            // Posted by kind 1 with a 600 ms delay. It re-checks the token, popup and input state
            // because those may have changed during the wait.
            6 -> if (fragment.isCurrentToken(token) && fragment.activePopup == null && !fragment.isInputBlocked()) {
                fragment.focusGridPanel()
                fragment.pendingGridFocus = false
            }

            2 -> {
                // Applies the pending channel only if this task's token still equals
                // pendingSelectionToken. The channel and any queued selection task are cleared
                // before it is applied, so a queued duplicate cannot apply it again.
                if (this.token == fragment.pendingSelectionToken) {
                    val pendingChannel = fragment.pendingChannel
                    if (pendingChannel != null) {
                        fragment.pendingChannel = null
                        fragment.pendingSelectionTask?.let(fragment.focusHandler::removeCallbacks)
                        fragment.pendingSelectionTask = null
                        val epgVm = fragment.getPlaybackCoordinator()
                        epgVm.setSelectedChannel(pendingChannel)
                        epgVm.multiScreenState.setValue(ValueHolder(pendingChannel))
                    }
                }
                return
            }

            8 -> {
                // Syncs focus only when no scroll is in progress, scrollState is 0 and the EPG is
                // expanded.
                if (!fragment.scrollInProgress && fragment.scrollState == 0 && fragment.epgExpanded) {
                    fragment.syncFocus(token)
                }
            }

            else -> if (!fragment.scrollInProgress && fragment.scrollState == 0 && fragment.epgExpanded && token > 0L) {
                // token is used here as the time to scroll to. The guard above requires it to be
                // above 0.
                fragment.scrollToTime(token, null)
            }
        }
    }
}
