/*
 * Runs one of several periodic jobs for an EPG fragment, chosen by taskType, and keeps its state
 * in the fragment's fields. Type 0 runs once and does not repost. Type 1 refreshes the grid every
 * 60 s on fragment.handler, type 2 refreshes the overlay every second on overlayHandler, and type
 * 3 corrects timeshift every second on seekHandler. Types 4 and 5 poll on pollHandler until their
 * condition clears, and any other value updates the detail progress every 60 s on detailHandler.
 * Each looping branch reposts this same instance, and a branch stops only by returning before its
 * postDelayed call.
 */
package app.epg3

import android.os.SystemClock
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg.EpgViewHelper
import app.playback.PlayerOverlayViews
import app.playback.PlayerViewHelper
import app.playback.PlaylistPanelController
import app.recording.PlaybackState
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.launch
import app.core.TimeFormatUtils
import java.text.NumberFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

/**
 * Any taskType outside 0 to 5 falls into the detail-progress branch of run.
 */
internal class EpgPeriodicTask(
    private val fragment: EpgFragment,
    private val taskType: Int
) : Runnable {

    override fun run() {
        when (taskType) {
            // Reloads channels and title once the fragment is attached
            0 -> {
                // This branch has no repost, so each posting refreshes once.
                if (!fragment.isAdded || fragment.isDetached) return
                fragment.refreshChannels()
                fragment.updateTitle()
            }
            // Updates the current program of every grid row
            1 -> {
                val handler = fragment.handler
                // Returning here without a repost ends the grid loop while polling is inactive.
                if (!fragment.isPollingActive) return
                if (fragment.viewMode == ViewMode.GRID && fragment.isAdded) {
                    val timeSinceShow = SystemClock.elapsedRealtime() - fragment.gridShownAtMs
                    if (fragment.gridUpdating || timeSinceShow < 1500L) {
                        // Worked examples: shown 400 ms ago and not updating gives a delay of 1100
                        // ms. Shown 1400 ms ago gives 100, which is raised to 250. A pass already
                        // running always retries after 250 ms.
                        val delay = if (fragment.gridUpdating) 250L else (1500L - timeSinceShow).coerceAtLeast(250L)
                        if (fragment.isPollingActive) handler.postDelayed(this, delay)
                        return
                    }
                    val guide = fragment.programGuide
                    val adapter = fragment.gridAdapter
                    if (adapter != null && fragment.viewMode == ViewMode.GRID && fragment.isAdded &&
                        !fragment.gridUpdating) {
                        // The flag set here is the one checked above and in the condition before
                        // it, so a second pass can't start while this one runs. The finally block
                        // clears it even if the update throws.
                        fragment.gridUpdating = true
                        try {
                            val channelCount = guide.channels.size
                            val gridItemCount = adapter.items.size
                            // Updates run only when the adapter holds no more rows than the guide
                            // has channels.
                            if (gridItemCount <= channelCount) {
                                val currentTime = System.currentTimeMillis()
                                // When the guide has chronology, a channel without programs is
                                // skipped, so it is not recorded as having no current program.
                                val useIndexed = guide.hasChronology()
                                val updates = LinkedHashMap<String, ProgramGuideSchedule?>()
                                for (position in 0 until gridItemCount) {
                                    val channel = guide.getChannel(position) ?: break
                                    // The loop stops at the first row whose adapter channel id
                                    // differs from the guide's, so only the matching leading rows
                                    // are updated.
                                    if (channel.id != adapter.getChannelIdAt(position)) break
                                    if (useIndexed && !guide.hasPrograms(channel.id)) continue
                                    val idx = guide.getProgramIndexAt(position, currentTime)
                                    // A negative index yields null, and that null counts as a
                                    // change when the adapter still shows a program for the
                                    // channel.
                                    val currentProgram = if (idx >= 0) guide.getProgramAt(position, idx) else null
                                    if (currentProgram != adapter.currentPrograms[channel.id]) {
                                        updates[channel.id] = currentProgram
                                    }
                                }
                                if (updates.isNotEmpty()) {
                                    val recyclerView = fragment.gridRecycler
                                    // Walks from the focused view to the row that contains it and
                                    // reads that row's channel id. The id is null with no
                                    // recycler, no focus, or focus outside a row, and it is read
                                    // before updatePrograms changes the rows.
                                    val focusedChannelId = recyclerView?.let { rv ->
                                        rv.findFocus()
                                            ?.let { focused -> rv.findContainingItemView(focused) }
                                            ?.let { itemView -> adapter.getChannelIdAt((itemView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition) }
                                    }
                                    adapter.updatePrograms(updates)
                                    // Uses containsKey instead of a null check on the value. A
                                    // focused row whose program ended still gets
                                    // onScheduleSelected(null).
                                    if (focusedChannelId != null && updates.containsKey(focusedChannelId)) {
                                        val program = updates[focusedChannelId]
                                        fragment.onScheduleSelected(program)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        } finally {
                            fragment.gridUpdating = false
                        }
                    }
                }
                // The 60 s repost covers the finished pass and the cases where the grid branch was
                // skipped. The early return above posts its own shorter retry instead.
                if (fragment.isPollingActive) handler.postDelayed(this, 60000L)
            }
            // Refreshes the player overlay every second
            2 -> {
                var uiHolder = fragment.overlayHandler
                var overlay = fragment.overlayHolder
                // With no visible overlay, pending overlayUpdater callbacks are removed and
                // nothing is reposted, which ends the one-second loop.
                if (overlay == null || !overlay.visible) {
                    uiHolder.removeCallbacks(fragment.overlayUpdater)
                    return
                }
                // A missing inner holder also ends the loop without a repost.
                val ov = overlay.overlayHolder as PlayerOverlayViews? ?: return
                val gridView = ov.navigatorDetailsPanel
                val picosReceiver = ov.favoritesPanelLayout
                val epgStatusLayout = ov.programListLayout
                val epgActiveListLayout = ov.programInfoLayout
                val now = Date()
                // The same clock text is written to the program list's time view further down.
                var timeStr = fragment.formatClock(now)
                val dateStr = fragment.formatDate(now)
                EpgViewHelper.setTextOrHide(ov.dateTime, dateStr)
                EpgViewHelper.setTextOrHide(ov.clockOverlay, timeStr)
                fragment.refreshOverlayState(ov)
                val nowReal = SystemClock.elapsedRealtime()
                val controllerVisible = (ov.playerView?.isControllerFullyVisible == true) ||
                    (ov.controlsContainer?.visibility == View.VISIBLE) ||
                    (ov.topMetadataContainer?.visibility == View.VISIBLE)
                val anyPanelVisible = epgActiveListLayout?.visibility == View.VISIBLE ||
                    epgStatusLayout?.visibility == View.VISIBLE ||
                    ov.channelHistoryLayout?.visibility == View.VISIBLE ||
                    picosReceiver?.visibility == View.VISIBLE ||
                    ov.channelNavigatorPanel?.visibility == View.VISIBLE ||
                    gridView?.visibility == View.VISIBLE
                // Panels and program info refresh on every tick while controls or any panel show,
                // and otherwise at most every 5000 ms. For example, after a refresh at 10000 ms,
                // hidden ticks at 11000 to 14000 skip it and the tick at 15000 refreshes.
                if ((controllerVisible || anyPanelVisible) ||
                    nowReal - fragment.lastOverlayRefreshMs >= 5000L) {
                    fragment.lastOverlayRefreshMs = nowReal
                    fragment.refreshPanels(ov)
                    fragment.refreshProgramInfo(ov)
                }
                if (epgActiveListLayout?.visibility == View.VISIBLE) {
                    val playbackParamsVal = fragment.playbackViewModel.playbackParams.value
                    if (playbackParamsVal != null) {
                        val bounds = fragment.getProgramBounds(playbackParamsVal)
                        // The program counts as live only when its bounds exist, the stream is a
                        // live broadcast and the current time falls within those bounds.
                        val isLiveNow = bounds != null && 
                            fragment.isLiveBroadcast(playbackParamsVal) && 
                            TimeFormatUtils.isNow(bounds.first, bounds.second)
                        val progressPercentVal = if (bounds != null) 
                            TimeFormatUtils.progressPercent(bounds.first, bounds.second, System.currentTimeMillis()) 
                        else 0
                        // The percent is clamped to 0..100 and scaled to a fraction for the
                        // locale's percent formatter, so 42 becomes 0.42 and displays as 42% in an
                        // English locale.
                        val percentText = NumberFormat.getPercentInstance(Locale.getDefault()).format(progressPercentVal.coerceIn(0, 100) / 100.0)
                        if (epgActiveListLayout.visibility == View.VISIBLE) {
                            EpgViewHelper.bindProgressBar(
                                epgActiveListLayout.findViewById<TextView>(R.id.programLiveIndicator),
                                epgActiveListLayout.findViewById<ProgressBar>(R.id.programProgressBar),
                                epgActiveListLayout.findViewById<TextView>(R.id.programProgressText),
                                isLiveNow,
                                progressPercentVal,
                                percentText
                            )
                        }
                        // The recording indicator shows for the ACTIVE and STOPPING states. It is
                        // updated only while the program info layout is visible and playback
                        // params exist.
                        val state = fragment.recordingState
                        EpgViewHelper.setRecordingIndicator(
                            ov,
                            state == PlaybackState.ACTIVE || state == PlaybackState.STOPPING
                        )
                    }
                }
                // Updates the progress of the visible favorites and reloads the finished programs
                if (EpgViewHelper.isFavoritesPanelVisible(ov)) {
                    val favoritesAdapter = fragment.favoritesAdapter
                    if (favoritesAdapter != null && picosReceiver != null) {
                        val favoritesRecycler = picosReceiver.findViewById<RecyclerView>(R.id.favoritesRecyclerView)
                        val manager = favoritesRecycler?.layoutManager as? LinearLayoutManager
                        if (manager != null) {
                            val firstVisible = manager.findFirstVisibleItemPosition()
                            val lastVisible = manager.findLastVisibleItemPosition()
                            // A value of -1 from the layout manager means no rows are visible, so
                            // nothing is scanned.
                            if (firstVisible != -1 && lastVisible != -1 && fragment.context != null) {
                                val expired = ArrayList<Int>()
                                val currentTime = System.currentTimeMillis()
                                for (position in firstVisible..lastVisible) {
                                    // Only view type 1 rows are treated as favorites with
                                    // progress.
                                    if (position >= 0 && position < favoritesAdapter.itemCount &&
                                        favoritesAdapter.getItemViewType(position) == 1) {
                                        val item = favoritesAdapter.getFavoriteAt(position)
                                        if (item != null) {
                                            item.refreshProgress()
                                            if (position >= 0 && position < favoritesAdapter.itemCount) {
                                                // The payload is handed to the adapter's partial
                                                // bind, so only the progress part of the row
                                                // rebinds.
                                                favoritesAdapter.notifyItemChanged(position, "PAYLOAD_PROGRESS_UPDATE")
                                            }
                                            // A favorite is expired when it has no start time
                                            // (zero or less) or when its end time has passed.
                                            if (item.programStartMs <= 0L || item.programEndMs <= currentTime) {
                                                expired.add(position)
                                            }
                                        }
                                    }
                                }
                                if (expired.isNotEmpty()) {
                                    val runningJob = fragment.favoritesRefreshJob
                                    // A reload starts only when no previous favorites job is still
                                    // active.
                                    if (runningJob == null || !runningJob.isActive) {
                                        val params = fragment.playbackViewModel.playbackParams.value
                                        if (params != null && fragment.channelForPlayback(params) != null) {
                                            val applicationContext = fragment.context?.applicationContext
                                            if (applicationContext != null) {
                                                val refreshNow = SystemClock.elapsedRealtime()
                                                // Reloads are also limited to one per 60000 ms of
                                                // elapsed realtime.
                                                if (refreshNow - fragment.lastFavoritesRefreshMs >= 60000L) {
                                                    val adapter = fragment.favoritesAdapter
                                                    if (adapter != null) {
                                                        val requests = LinkedHashMap<Int, Pair<FavoriteProgramKey, String?>>()
                                                        val channels = LinkedHashMap<Int, ChaineTVEntity>()
                                                        for (position in expired) {
                                                            val channel = adapter.getFavoriteAt(position)?.channel
                                                            // A stream id of -1 is treated as absent, and such
                                                            // favorites are left out of the request.
                                                            val streamId = channel?.streamId?.takeIf { it != -1L }
                                                            if (channel != null && streamId != null) {
                                                                requests[position] =
                                                                    FavoriteProgramKey(streamId, channel.id) to channel.epgId
                                                                channels[position] = channel
                                                            }
                                                        }
                                                        if (requests.isNotEmpty()) {
                                                            // The timestamp moves only when a request is
                                                            // actually launched, so a scan that finds no usable
                                                            // stream ids does not use up the 60 s window.
                                                            fragment.lastFavoritesRefreshMs = refreshNow
                                                            // The load token is read at launch and passed to
                                                            // loadFavoritePrograms with the requests and
                                                            // channels, both keyed by adapter position.
                                                            val token = fragment.favoritesLoadToken
                                                            val job = fragment.lifecycleScope.launch {
                                                                fragment.loadFavoritePrograms(
                                                                    token, params, requests, channels, applicationContext
                                                                )
                                                            }
                                                            // The field is cleared only if it still refers to
                                                            // this job, so a newer job stored later is not wiped
                                                            // by an older one finishing.
                                                            job.invokeOnCompletion {
                                                                if (fragment.favoritesRefreshJob === job) {
                                                                    fragment.favoritesRefreshJob = null
                                                                }
                                                            }
                                                            fragment.favoritesRefreshJob = job
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (epgStatusLayout?.visibility == View.VISIBLE) {
                    PlayerViewHelper.setTextOrEmpty(
                        epgStatusLayout.findViewById<TextView>(R.id.currentTimeTextView),
                        timeStr
                    )
                }
                if (gridView?.visibility == View.VISIBLE) {
                    fragment.refreshNavigatorDetails(ov)
                }
                if (PlaylistPanelController.isPanelVisible(ov)) {
                    fragment.playerController?.refresh()
                }
                // Reached on every tick that gets this far, so the overlay refresh repeats each
                // second until the visibility check above stops it.
                uiHolder.postDelayed(this, 1000L)
            }
            // Keeps the timeshift position inside the available window
            3 -> {
                // syncPlayer runs on every tick, including the one that finds timeshift inactive
                // and stops.
                fragment.syncPlayer()
                if (!fragment.isTimeshiftActive()) return
                val playbackParamsVal = fragment.playbackViewModel.playbackParams.value
                if (playbackParamsVal != null) {
                    val player = fragment.player
                    if (player != null) {
                        val timeshiftWindowVal = fragment.timeshiftWindowFor(playbackParamsVal)
                        if (timeshiftWindowVal != null) {
                            val historyStart = timeshiftWindowVal.startUtcMillis
                            if (player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
                                // With no live edge the history start is used, and the safe edge
                                // is never earlier than the history start.
                                val liveEdge = fragment.liveEdgeFor(playbackParamsVal) ?: historyStart
                                val safeLiveEdge = max(historyStart, liveEdge)
                                val positionVal = player.currentPosition.coerceAtLeast(0L)
                                val livePosition = liveEdge + positionVal + 1000L
                                // Worked example: historyStart 10000, liveEdge 5000 and position
                                // 2000 give a livePosition of 8000, which is below the safe edge
                                // of 10000. The player then seeks to offset 5000, the gap between
                                // the history start and the live edge.
                                if (livePosition < safeLiveEdge) {
                                    val jumpFromOffset = (safeLiveEdge - liveEdge).coerceAtLeast(0L)
                                    player.seekTo(jumpFromOffset)
                                }
                            }
                        }
                    }
                }
                fragment.syncTimeshift(false)
                // syncTimeshift(false) runs first, and the repost happens only if timeshift is
                // still active after it.
                if (fragment.isTimeshiftActive()) {
                    fragment.seekHandler.postDelayed(this, 1000L)
                }
            }
            // Waits for the list to stop scrolling
            4 -> {
                val handler = fragment.pollHandler
                // When polling is off or the fragment is detached, the pending scroll is dropped
                // and the loop ends.
                if (!fragment.isPollingEnabled || !fragment.isAdded || fragment.isDetached) {
                    fragment.pendingScroll = null
                    return
                }
                val isScrolling = EpgFragment.isScrolling(fragment.scrollState)
                val now = SystemClock.uptimeMillis()
                val rv = fragment.listRecyclerView
                // While the helper is busy, data is loading or a transition runs, lastScrollMs
                // keeps moving to now. The idle timeout therefore counts only from when these end,
                // with a retry every 300 ms.
                if (fragment.scrollHelper.isBusy() ||
                    fragment.isDataLoading ||
                    fragment.isTransitioning()) {
                    fragment.lastScrollMs = now
                    if (fragment.isPollingEnabled) handler.postDelayed(this, 300L)
                    return
                }
                if (isScrolling) {
                    fragment.scrollFinishPending = true
                    fragment.lastScrollMs = now
                } else {
                    // For example, with a last scroll at 1000, the current time at 1200 and a
                    // timeout of 300, the scroll still counts as recent.
                    val recentlyScrolled = now - fragment.lastScrollMs <= fragment.scrollIdleTimeoutMs
                    val hasRvPending = rv != null && rv.isComputingLayout()
                    // Scrolling is re-enabled only after a scroll was seen, the idle timeout has
                    // passed and the RecyclerView is not computing layout, and then the loop ends.
                    if (fragment.scrollFinishPending && !recentlyScrolled && !hasRvPending) {
                        fragment.setScrollingEnabled(true)
                        fragment.pendingScroll = null
                        return
                    }
                }
                if (fragment.isPollingEnabled) handler.postDelayed(this, 300L)
            }
            // Clears the pending state once nothing is pending any more
            5 -> {
                val now = SystemClock.uptimeMillis()
                // Polling continues while it is enabled and the delay deadline is ahead, a
                // transition runs, the pending count is above zero or the fragment is pending.
                if (fragment.isPollingEnabled && (now < fragment.pendingDelayUntil ||
                    fragment.isTransitioning() ||
                    fragment.pendingCount > 0 ||
                    fragment.isPending)) {
                    val delayMs = fragment.pendingDelayUntil
                    // The delay is clamped to the range 80 to 220 ms. A deadline 500 ms away waits
                    // 220 ms, one 50 ms away waits 80 ms, and a passed deadline waits 80 ms.
                    val delayMs2 = if (delayMs > now) (delayMs - now).coerceAtMost(220L).coerceAtLeast(80L) else 80L
                    fragment.pollHandler.postDelayed(this, delayMs2)
                } else {
                    // This branch is also taken when polling is disabled, so the pending state is
                    // cleared at once rather than waited out.
                    fragment.pendingTask = null
                    fragment.pendingDelayUntil = 0L
                    fragment.setPendingState(false)
                }
            }
            // Updates the progress of the selected program's details
            else -> {
                val selected = fragment.selectedProgram
                // Binding happens only when a program is selected, but the 60 s repost below
                // always runs, so this loop never ends on its own.
                if (selected != null) {
                    val root = fragment.view
                    val progressBar = root?.findViewById<ProgressBar>(R.id.programguide_detail_progress)
                    val container = root?.findViewById<View>(R.id.programguide_detail_progress_container)
                    val progressText = root?.findViewById<TextView>(R.id.programguide_detail_progress_text)
                    fragment.bindDetailProgress(selected, progressBar, container, progressText)
                }
                fragment.detailHandler.postDelayed(this, 60000L)
            }
        }
    }
}
