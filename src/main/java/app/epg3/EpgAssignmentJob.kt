/*
 * Opens the EPG channel-assignment screen from the fragment. It reads the playlist's URL on the IO
 * dispatcher and then, if the fragment is still attached, clears the EPG paging state and launches
 * the assignment activity. When the user returns, the guide loads again from the start and focuses
 * the current programme. If building or launching the intent fails, the pending channel filter is
 * applied and an error toast is shown.
 */
package app.epg3

import android.content.Intent
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EpgFragment.openEpgAssignment(playlistId: Long, userId: Long, filter: ManualEpgAssignmentReturnState?, targetChannelId: Int) {
    // The playlist lookup runs on the IO dispatcher so the database read never blocks the main
    // thread.
    val currentUrl = withContext(Dispatchers.IO) { PlaylistGroupsStepTask(4, this@openEpgAssignment, playlistId).run() as String? }
    // The fragment can detach while the IO read is suspended, and in that case nothing is
    // launched.
    if (!isAdded || context == null) return
    try {
        val intent = Intent(requireContext(), EpgChannelAssignmentActivity::class.java)
        intent.putExtra("extra_user_id", userId)
        intent.putExtra("extra_playlist_id", playlistId)
        intent.putExtra("extra_legacy_epg_url", currentUrl)
        intent.putExtra("extra_target_local_channel_id", targetChannelId)
        intent.putExtra("extra_auto_open_editor", true)
        intent.putExtra("extra_return_to_caller_on_root_back", true)

        markNavigation("epg-assignment")

        epgRefreshJob?.cancel(null)
        epgLifecycleGeneration += 1L
        epgLoadedRows.clear()
        epgHasMoreRows = false
        epgLoadingMore = false
        epgLastUiNotifyAtMs = 0
        epgLastProgramRequestPlaylistId = playlistId
        epgExpectedTotalRows = EpgCache.getTotalRowCount(playlistId)
        epgLastLoadMs = -1L
        epgInitialLoadJob = 0L
        pendingEpgChannelFilter = filter
        requestInitialEpgLoad = true
        shouldFocusOnCurrentProgram = true
        epgAssignmentLauncher.launch(intent)
    } catch (e: Exception) {
        // If the failure happens before pendingEpgChannelFilter is set below, the filter that was
        // already pending is the one applied.
        applyChannelFilter(pendingEpgChannelFilter)
        if (isAdded && context != null) {
            CommonHelpers.toast(this, R.string.error_tooltip_options, 0)
        }
    }
}
