/*
 * Handles button clicks on a TvMyWaveFragment, choosing its behaviour by the action code given to
 * the constructor. Action 0 opens the row-grid overlay for the current section. Action 1 asks the
 * host EpgFragment to create a recording. Action 2 switches to the next playlist and resets the
 * fragment's per-playlist state. Action 3 forces a content reload, and any other code reapplies
 * the recording sub-tab. All state read or changed lives on the fragment.
 */
package app.callbacks

import android.view.View
import app.grid.RowGridModel
import app.sync3.GroupSyncScheduler
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

// action selects which of the fragment's buttons this listener serves
class TvMyWaveClickListener(private val fragment: TvMyWaveFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // The clicked view anchors the overlay; a null view throws here.
            0 -> v!!.let {
                // Nothing opens when there is no current section or when the section has no items.
                val section = fragment.currentSection() ?: return
                if (section.items.isEmpty()) return
                val model = RowGridModel().apply {
                    title = fragment.getString(section.titleResId).orEmpty()
                    columns = 5
                    selectListener = WaveFocusListener(fragment)
                    bindListener = WaveFocusListener(fragment)
                    viewSource = WaveFocusListener(fragment)
                    items = section.items
                    // A negative total is clamped to zero, so -1 becomes 0.
                    totalCount = section.totalCount.coerceAtLeast(0)
                    hasMore = section.hasMore
                    loader = ClickHandler(fragment, section, 0)
                }
                fragment.rowGridOverlay?.show(RowGridModel(model), v)
            }
            // A null host does nothing; a host that is not an EpgFragment makes the cast throw.
            1 -> fragment.parentHost?.let { host ->
                val epg = host as EpgFragment
                // A recording is created only when requested and the editor isn't already open for
                // the active playlist.
                if (epg.isActionPending("createRecordingRequested")) {
                    val activePlaylistId = epg.sessionManager.getActivePlaylistId()
                    if (!epg.isRecordingAwaited(activePlaylistId)) {
                        epg.createRecording(epg.sessionManager.getActiveUserId(), activePlaylistId)
                    }
                }
            }
            2 -> {
                if (!fragment.isShownAndResumed()) return
                // Entries with id -1 are left out of the cycle.
                val candidates = fragment.playlists.filter { it.playlistId != -1L }
                // With no real playlists, the list is refreshed and nothing is switched.
                if (candidates.isEmpty()) {
                    fragment.refreshPlaylists()
                    fragment.playlistQuickSwitchButton.requestFocus()
                    return
                }
                // A single playlist is applied directly, without the reset, sync and deferred work
                // done below.
                if (candidates.size == 1) {
                    val target = candidates.first().playlistId
                    fragment.updateJaldaVik(target)
                    fragment.playlistQuickSwitchButton.requestFocus()
                    return
                }
                // When nothing is selected (-1), the session's active playlist counts as current.
                val currentId = fragment.selectedPlaylistId.takeIf { it != -1L }
                    ?: fragment.sessionManager.getActivePlaylistId()
                val currentIndex = candidates.indexOfFirst { it.playlistId == currentId }
                // The choice wraps around: with 3 candidates and the current one at index 2, (2 +
                // 1) % 3 picks index 0. An id not found among the candidates also picks index 0.
                val nextPlaylist = if (currentIndex >= 0) {
                    candidates[(currentIndex + 1) % candidates.size]
                } else {
                    candidates[0]
                }
                val userId = fragment.sessionManager.getActiveUserId()
                // Without an active user, no switch happens.
                if (userId == -1L) {
                    fragment.playlistQuickSwitchButton.requestFocus()
                    return
                }
                // Both counters are advanced before the switch, and the new request id travels
                // with the DeferredAction posted below.
                fragment.scrollRestorer.state++
                val requestId = ++fragment.sessionRequestCounter
                fragment.needsReload = true
                fragment.pendingTab = null
                fragment.pendingFocusKey = null
                // Pending state and caches are cleared before updateJaldaVik, so they hold nothing
                // from the previous playlist.
                fragment.savedTabPositions.clear()
                fragment.pendingTabPositions.clear()
                fragment.selectedPlaylistId = nextPlaylist.playlistId
                fragment.updateJaldaVik(nextPlaylist.playlistId)
                fragment.playlistQuickSwitchButton.requestFocus()
                // Schedules a group sync for the active user and the new playlist, using the
                // application context.
                GroupSyncScheduler.enqueueSync(fragment.requireContext().applicationContext, userId, nextPlaylist.playlistId)
                // The follow-up work runs later on the main handler, after this click has
                // returned.
                fragment.mainHandler.post(
                    DeferredAction(
                        fragment,
                        requestId,
                        userId,
                        nextPlaylist,
                        0,
                    )
                )
            }
            // Reloads with both force and clear set.
            3 -> fragment.reloadContent(force = true, clear = true)
            else -> fragment.applyTabSelection(fragment.recordingSubTab, scrollToStart = false, previewFirst = false, revealTab = true)
        }
    }
}
