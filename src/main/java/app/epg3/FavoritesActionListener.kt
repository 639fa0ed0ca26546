/*
 * Menu callback bound to an EpgFragment, whose behaviour is chosen by the mode passed in. In mode
 * 2, cancel switches the EPG into the favorites view: it resets load and focus state, clears the
 * grid and starts a fresh favorites load. In every other mode, cancel instead shows the
 * program-info overlay for the selected channel, and closes the menu when no info could be shown.
 * Action completion closes the menu except in mode 2. postContextTask posts a PostedTask onto the
 * fragment's view queue.
 */
package app.epg3

import androidx.fragment.app.Fragment
import app.callbacks.PostedTask
import app.epg.EpgViewHelper
import app.error.ExceptionThrowers
import app.playback.PlaybackMode
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import app.recording.PlaybackState
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import app.core.AppUtils
import app.core.MenuCallback
import app.core.TimeFormatUtils
import org.threeten.bp.LocalDate

class FavoritesActionListener(
    @JvmField val fragment: EpgFragment,
    private val mode: Int
) : MenuCallback {

    /**
     * Returns without posting when the fragment has no context, and nothing runs if its view is
     * null; the task always carries the fixed code 27 next to the caller's value.
     */
    fun postContextTask(value: Int) {
        val host: Fragment = fragment
        val context = host.context ?: return
        host.view?.post(PostedTask(host, context, value, 27))
    }

    override fun onActionComplete() {
        // Mode 2 keeps the menu open after an action, and every other mode closes it.
        when (mode) {
            2 -> {}
            else -> fragment.dismissMenu()
        }
    }

    override fun onCancel2() {
        when (mode) {
            2 -> {
                // Nothing is reset or loaded when the EPG is not active.
                if (!EpgFragment.isEpgActive()) {
                    return
                }
                val epg = fragment
                if (epg.sidePanelOpen) {
                    epg.toggleSidePanel(false)
                }
                // The layout setting decides both the title below and whether the grouped or flat
                // favorites loader runs.
                val grouped = AppUtils.getGroupMenuLayout(epg.requireContext()) == "grouped_by_playlist"
                epg.favoritesMode = true
                epg.favoritesGrouped = grouped
                epg.setFavoritesFilter(true)
                // Playlist id -1 means no playlist is selected, and the selector is set to the
                // same value at the end.
                epg.selectPlaylist(-1L)
                epg.currentTitle = epg.getString(if (grouped) R.string.ui_all_favorites else R.string.favoris)
                epg.searchMode = false
                // A failure to store the group id is swallowed so the reload still goes ahead.
                try {
                    ChannelState.setSelectedGroupId(epg.currentGroupId)
                } catch (e: Exception) {
                    // Ignoré
                }
                // Pending loads are cancelled and the generation counter bumped before the load
                // and focus flags are reset for the new load.
                epg.cancelPendingLoads()
                epg.loadGeneration += 1L
                epg.focusRestorePending = false
                epg.pendingFocusTarget = null
                epg.scrollPending = false
                // Keeps the current day only in EPG view when the selected date is today; grid
                // view or another date yields false.
                epg.keepCurrentDay = epg.viewMode == ViewMode.EPG && epg.selectedDate == LocalDate.now()
                epg.pendingRestoreFocus = epg.restoreFocusEnabled
                epg.reloadRequested = true
                epg.loaded = false
                epg.firstLoad = true
                epg.lastFocusedKey = null
                epg.resetScrollState()

                // -1 when there is no activity or no focused view.
                val focusedId = epg.activity?.currentFocus?.id ?: -1
                epg.rememberFocus(focusedId, "favoritesStaticMenu", true)

                // Short-circuit order matters: requirePlayerController is only reached once
                // playerController is known to be non-null.
                val wasPlaying = epg.playerController != null && epg.requirePlayerController().isActive()
                // Outside grid view the preview is stopped and flagged to resume after loading,
                // while grid view keeps playing and passes wasPlaying to refreshGrid instead.
                if (wasPlaying && epg.viewMode != ViewMode.GRID) {
                    epg.resumeAfterLoad = true
                    epg.stopPreview()
                }
                if (epg.viewMode == ViewMode.GRID) {
                    // L'adaptateur de grille peut ne pas être encore initialisé
                    val gridAdapter = try {
                        epg.gridAdapter
                    } catch (e: UninitializedPropertyAccessException) {
                        null
                    }
                    // Empties the grid before the favorites load fills it again.
                    gridAdapter?.submitChannelsAndPrograms(emptyList(), emptyMap())
                }

                val date = epg.selectedDate
                // Both loaders take the same selected date and active user id, and only the
                // grouping differs.
                if (grouped) {
                    epg.loadGroupedFavorites(date, epg.sessionManager.activeUserId)
                } else {
                    epg.loadFavorites(date, epg.sessionManager.activeUserId)
                }
                if (epg.viewMode == ViewMode.GRID) {
                    // Rebuilds the grid using the earlier playing state and the last focused grid
                    // position.
                    epg.refreshGrid(wasPlaying, epg.focusedGridPosition, true)
                }
                epg.playlistSelector?.select(-1L)
            }
            else -> {
                val epg = fragment
                // When the EPG is inactive, the menu is closed and no overlay is attempted.
                if (!EpgFragment.isEpgActive()) {
                    epg.dismissMenu()
                    return
                }
                val viewHelper = epg.epgViewHelper
                var infoShown = false
                if (EpgFragment.isEpgActive()) {
                    // Info is shown only if the holder, its overlay views and a selected channel
                    // are all present; otherwise infoShown stays false and the menu is dismissed
                    // at the end.
                    val holder = epg.overlayHolder
                    if (holder != null) {
                        val overlayViews = holder.overlayHolder as PlayerOverlayViews?
                        if (overlayViews != null) {
                            val request = epg.playerViewModel.selectedChannel.value as PlaybackParams?
                            if (request != null) {
                                epg.showOverlay(overlayViews, false)
                                overlayViews.playerView?.hideController()

                                // A null bounds pair gives not-live, 0 progress and an empty time
                                // range.
                                val times = epg.getProgramBounds(request)
                                val isLive = if (times != null) {
                                    val (start, end) = times
                                    // Live needs both a live broadcast and the current time inside
                                    // start to end.
                                    epg.isLiveBroadcast(request) && TimeFormatUtils.isNowBetween(start, end)
                                } else {
                                    false
                                }
                                val progress = if (times != null) {
                                    val (start, end) = times
                                    TimeFormatUtils.progressPercent(start, end, System.currentTimeMillis())
                                } else {
                                    0
                                }
                                val noInfoText = epg.getString(R.string.btn_pas_dinformation)
                                val timeRange = if (times == null) {
                                    ""
                                } else {
                                    val context = epg.context
                                    // Without a context the pattern falls back to "HH:mm" and the
                                    // locale to the device default.
                                    val pattern = if (context != null) {
                                        AppUtils.getTimeFormatPattern(context)
                                    } else {
                                        "HH:mm"
                                    }
                                    val locale = (if (context != null) {
                                        AppUtils.getDateLocale(context)
                                    } else {
                                        null
                                    }) ?: Locale.getDefault()
                                    val format = SimpleDateFormat(pattern, locale)
                                    // The selected channel is read again here, and only a LIVE
                                    // request uses formatRange; other modes format through
                                    // formatLocalRange with the context.
                                    val currentRequest = epg.playerViewModel.selectedChannel.value as PlaybackParams?
                                    if (currentRequest?.mode == PlaybackMode.LIVE) {
                                        TimeFormatUtils.formatRange(times.first, times.second, format)
                                    } else {
                                        TimeFormatUtils.formatLocalRange(context, times.first, times.second, format)
                                    }
                                }

                                // Progress is clamped to 0..100 and scaled for the percent
                                // formatter, so 45 becomes 0.45 and 130 becomes 1.0, shown as 45%
                                // and 100% in an English locale.
                                val progressPercent = NumberFormat
                                    .getPercentInstance(Locale.getDefault())
                                    .format(progress.coerceIn(0, 100) / 100.0)
                                val programInfoBinder = ExceptionThrowers(21)
                                val programInfoLayout = overlayViews.programInfoLayout
                                // True only when the layout exists and binding throws no
                                // RuntimeException; a failed bind hides the layout.
                                val programInfoVisible = if (programInfoLayout != null) {
                                    EpgViewHelper.applyInfoAppearance(overlayViews)
                                    try {
                                        EpgViewHelper.bindProgramItem(
                                            programInfoLayout,
                                            request,
                                            noInfoText,
                                            timeRange,
                                            isLive,
                                            progress,
                                            progressPercent,
                                            programInfoBinder
                                        )
                                        true
                                    } catch (e: RuntimeException) {
                                        EpgViewHelper.hideView(programInfoLayout)
                                        false
                                    }
                                } else {
                                    false
                                }

                                val recordingState = epg.recordingState
                                // The recording badge is shown for both ACTIVE and STOPPING
                                // states.
                                EpgViewHelper.setRecordingIndicator(
                                    overlayViews,
                                    recordingState == PlaybackState.ACTIVE || recordingState == PlaybackState.STOPPING
                                )
                                // The view model's info flag and infoShown both follow whether the
                                // program info was actually bound.
                                epg.playerViewModel.setInfoVisible(programInfoVisible)
                                infoShown = programInfoVisible
                            }
                        }
                    }
                }
                // The menu closes whenever no program info ended up visible.
                if (!infoShown) {
                    epg.dismissMenu()
                }
            }
        }
    }
}
