/*
 * Posted as a deferred job, this Runnable picks one guide-fragment operation by its integer action
 * code, so a single class serves many scheduled tasks. Most codes forward to one fragment method,
 * and any code not listed falls through to onGuideUpdated. The inline branches do five things:
 * restore focus to the program airing now, rebind visible channel rows, shift the guide's time
 * window, hide the loading spinner, and refresh current programs in grid mode. The focus-restore
 * branch polls by rescheduling itself every 80 ms. It stops once the target item is laid out,
 * visible and focused, or once 3500 ms of uptime have passed since restoreStartedAt.
 */
package app.epg3

import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.TimeFormatUtils
import app.recording.PlaybackState
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideItemView
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.ProgramGuideTimelineRow
import com.albevo.wavetvplayer.R

class EpgFragmentTask(@JvmField val fragment: EpgFragment, @JvmField val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.refreshGuide()
            1 -> fragment.refreshChannelList()
            3 -> fragment.requestGuideReload("retry")
            4 -> {
                val epg = fragment
                // A zero restoreStartedAt turns this branch into a no-op, so a task posted after
                // the restore has ended does nothing.
                if (epg.restoreStartedAt != 0L) {
                    // Ends the restore when the fragment is detached or shows a mode other than
                    // EPG, because there is no guide grid to focus.
                    if (!epg.isAdded || epg.viewMode != ViewMode.EPG) {
                        epg.finishFocusRestore(true)
                    } else if (SystemClock.uptimeMillis() - epg.restoreStartedAt > 3500L) {
                        epg.finishFocusRestore(true)
                    } else {
                        val timeRow = epg.view?.findViewById<ProgramGuideTimelineRow>(R.id.programguide_time_row)
                        // While the timeline is missing or still scrolling (a nonzero
                        // scrollState), the task waits and tries again in 80 ms.
                        if (timeRow == null || timeRow.scrollState != 0) {
                            epg.scheduleFocusRestore(80L)
                        } else {
                            val state = epg.guideState
                            val grid = epg.findGridView()
                            // Item of the program airing now in the focused channel row, if it is laid out and visible
                            val targetRow: ProgramGuideItemView<*>? = run {
                                if (grid == null) return@run null
                                val channelId = epg.restoreChannelKey
                                val rowPosition = if (channelId != null) {
                                    // The channel key is looked up first. If that lookup throws or
                                    // returns null, the saved row index restoreRow is used
                                    // instead.
                                    runCatching { state.getChannelPosition(channelId) }.getOrNull() ?: epg.restoreRow
                                } else {
                                    epg.restoreRow
                                }
                                // An out-of-range row, such as 12 when only 10 channels exist,
                                // yields no target, so the restore retries later.
                                if (rowPosition == -1 || rowPosition < 0 || rowPosition >= state.channels.size) return@run null
                                // A row that is not laid out has no view holder here, and a row
                                // still scrolling is skipped until it settles.
                                val rowView = grid.findViewHolderForAdapterPosition(rowPosition)?.itemView?.findViewById<ProgramGuideRowGridView>(R.id.row)
                                if (rowView == null || rowView.scrollState != 0) return@run null
                                // The program index is taken at the current wall-clock time; a
                                // negative index means no program was found.
                                val programIndex = state.getProgramIndexAt(rowPosition, System.currentTimeMillis())
                                if (programIndex < 0) return@run null
                                val rowManager = rowView.layoutManager as? LinearLayoutManager ?: return@run null
                                val itemView = rowManager.findViewByPosition(programIndex) as? ProgramGuideItemView<*> ?: return@run null
                                val schedule = itemView.schedule
                                // The bound item must be airing now by its own schedule. An item
                                // whose schedule has not started or has already ended is rejected.
                                if (schedule == null || !TimeFormatUtils.isNowBetween(schedule.startsAtMillis, schedule.endsAtMillis)) {
                                    return@run null
                                }
                                // The item counts as visible only when both it and its row are
                                // shown and their on-screen rectangles overlap. An item scrolled
                                // fully outside its row gives false.
                                val visible = if (itemView.isShown && rowView.isShown) {
                                    val itemRect = Rect()
                                    val rowRect = Rect()
                                    if (itemView.getGlobalVisibleRect(itemRect) && rowView.getGlobalVisibleRect(rowRect)) {
                                        Rect.intersects(itemRect, rowRect)
                                    } else {
                                        false
                                    }
                                } else {
                                    false
                                }
                                if (visible) itemView else null
                            }
                            if (targetRow == null) {
                                epg.scheduleFocusRestore(80L)
                            } else {
                                // This value is kept in case the focus request below fails and no
                                // earlier focusability was saved.
                                val focusDescendantFocusability = epg.savedFocusability ?: ViewGroup.FOCUS_AFTER_DESCENDANTS
                                val restoreDescendantFocusability = epg.savedFocusability
                                // Focusability saved by an earlier failed attempt is put back
                                // before requesting focus, so the row's items can take focus
                                // again. While focus is locked, descendants stay blocked.
                                if (restoreDescendantFocusability != null) {
                                    epg.findGridView()?.descendantFocusability = if (epg.isFocusLocked) ViewGroup.FOCUS_BLOCK_DESCENDANTS else restoreDescendantFocusability
                                    epg.savedFocusability = null
                                }
                                if (targetRow.requestFocus()) {
                                    epg.finishFocusRestore(false)
                                } else {
                                    // If focus fails, descendant focus is blocked while waiting.
                                    // The previous value is kept so the next attempt can restore
                                    // it.
                                    epg.savedFocusability = focusDescendantFocusability
                                    epg.findGridView()?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                                    epg.scheduleFocusRestore(80L)
                                }
                            }
                        }
                    }
                }
            }
            6 -> fragment.requestGuideReload("myWaveGuideReturn")
            8 -> fragment.refreshGuide()
            9 -> {
                val epg: ProgramGuideFragment<*> = fragment
                // Each channel row in the visible range has its program adapter rebound. Rows
                // whose holder is not a ChannelRowHolder, or that have no ProgramGuideAdapter, are
                // skipped.
                val lm = epg.gridView?.layoutManager as? LinearLayoutManager
                if (lm != null) {
                    for (pos in lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition()) {
                        val holder = epg.gridView?.findViewHolderForAdapterPosition(pos) as? ChannelRowHolder ?: continue
                        val rv = holder.itemView.findViewById<RecyclerView>(R.id.row)
                        val rowAdapter = rv?.adapter as? ProgramGuideAdapter ?: continue
                        rowAdapter.notifyDataSetChanged()
                    }
                }
            }
            10 -> fragment.setLoading(false)
            12 -> {
                val epg = fragment
                if (epg.viewMode == ViewMode.EPG) {
                    try {
                        // Exceptions from shifting the window are swallowed, so a failed shift
                        // leaves the window as it was.
                        epg.guideState.shiftWindow(System.currentTimeMillis())
                    } catch (_: Exception) { }
                }
            }
            17 -> {
                val epg = fragment
                epg.view?.findViewById<ProgressBar>(R.id.programguide_loading)?.visibility = View.GONE
            }
            22 -> {
                val epg = fragment
                val state = epg.guideState
                val gridAdapter = epg.gridAdapter
                // Program refresh runs only in grid mode, and only when the adapter and grid view
                // exist.
                if (gridAdapter != null && epg.viewMode == ViewMode.GRID) {
                    val grid = epg.gridView
                    if (grid != null) {
                        try {
                            val now = System.currentTimeMillis()
                            val totalChannels = state.channels.size
                            val stateHasChronology = state.hasChronology()
                            // Channel IDs whose current program changed are collected in visit
                            // order, then handed to one updatePrograms call.
                            val changedMap = LinkedHashMap<String, ProgramGuideSchedule?>()
                            var shouldRefreshSelected = false
                            var selectedProgram: ProgramGuideSchedule? = null
                            // Only attached children are visited, so channels scrolled off screen
                            // are left for when they are bound again.
                            for (i in 0 until grid.childCount) {
                                val child = grid.getChildAt(i) ?: continue
                                val holder = grid.getChildViewHolder(child) as? GuideChannelViewHolder ?: continue
                                var pos = holder.bindingAdapterPosition
                                if (pos == RecyclerView.NO_POSITION) {
                                    continue
                                }
                                val itemChannelId = epg.gridAdapter?.getChannelIdAt(pos) ?: continue
                                val oldProg = epg.gridAdapter?.currentPrograms?.get(itemChannelId)
                                // When the state has chronology but this channel has no programs,
                                // only the holder's progress is updated.
                                if (stateHasChronology && !state.hasPrograms(itemChannelId)) {
                                    holder.updateProgress()
                                    continue
                                }
                                // The adapter position may be stale; look the channel up again if it does not match
                                if (pos < 0 || pos >= totalChannels || (state.getChannel(pos) as SimpleChannel?)?.channelId != itemChannelId) {
                                    pos = state.getChannelPosition(itemChannelId) ?: -1
                                }
                                if (pos < 0) {
                                    continue
                                }
                                // For example, if the program stored for a channel has ended and a
                                // new one now airs, the two differ and the channel goes into
                                // changedMap. An unchanged program only advances its progress.
                                val progIndex = state.getProgramIndexAt(pos, now)
                                val currentProg = if (progIndex >= 0) state.getProgramAt(pos, progIndex) else null
                                if (oldProg != currentProg) {
                                    changedMap[itemChannelId] = currentProg
                                    // When the focused channel's program changes,
                                    // onScheduleSelected receives the new program, which may be
                                    // null. If several focused children are found, the last one
                                    // wins.
                                    if (holder.itemView.hasFocus()) {
                                        shouldRefreshSelected = true
                                        selectedProgram = currentProg
                                    }
                                } else {
                                    holder.updateProgress()
                                }
                            }
                            if (changedMap.isNotEmpty()) {
                                epg.gridAdapter?.updatePrograms(changedMap)
                            }
                            if (shouldRefreshSelected) {
                                epg.onScheduleSelected(selectedProgram)
                            }
                        } catch (_: Exception) { }
                    }
                }
                // Detail progress is rebound in any mode. This happens only when detailProgram,
                // detailProgress, detailProgressContainer and detailTimeLeft are all non-null.
                val savedPathOpen = epg.detailProgram
                val uri = epg.detailProgress
                val path = epg.detailProgressContainer
                val pos = epg.detailTimeLeft
                if (savedPathOpen != null && uri != null && path != null && pos != null) {
                    epg.bindProgramProgress(savedPathOpen, uri, path, pos)
                }
            }
            23 -> fragment.restoreSelection()
            else -> fragment.onGuideUpdated()
        }
    }
}
