/*
 * Handles the selection of a channel group in the EPG overlay. It returns quietly when the EPG is
 * inactive or the overlay views, panel state or panel scope are missing. It then takes one of
 * three paths. If the same group is reselected, it redraws only on a forced, latest request. If
 * cached channels exist, it shows them directly. Otherwise it clears the grid and launches
 * GroupRefreshLambda in the view lifecycle scope, tracked through groupLoadGeneration and
 * groupLoadJob.
 */
package app.epg3

import android.view.View
import android.widget.ProgressBar
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.launch
import app.playback.PlayerOverlayViews

class GroupSelectionAction(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val groupIndex: Int,
    private val forceReload: Boolean,
    private val requestedId: Long?,
    private val selectFirst: Boolean
) : () -> Unit {
    override fun invoke() {
        if (!EpgFragment.isEpgActive()) {
            return
        }
        val binding = fragment.overlayBinding ?: return
        val holder = binding.overlayHolder as PlayerOverlayViews? ?: return
        val channelPanel = holder.channelNavigatorPanel
        val panelState = fragment.currentPanelState() ?: return
        val panelScope = fragment.cachedPanelScope ?: fragment.resolvePanelScope(panelState) ?: return
        // Only forced reloads get a token: the requested id if given, otherwise the next counter
        // value, so a counter at 4 yields token 5.
        val requestToken = if (forceReload) {
            requestedId ?: run { fragment.selectionRequestCounter = fragment.selectionRequestCounter + 1; fragment.selectionRequestCounter }
        } else null
        // The index is tried first, and the list is searched by id only when that slot holds
        // another group; an unknown id ends the call.
        var group = fragment.groups.getOrNull(groupIndex)
        if (group == null || group.id != groupId) {
            group = fragment.groups.find { it.id == groupId } ?: return
        }
        val groupFilter = fragment.groupFilterStore.forPlaylist(panelScope.playlistId)
        // A group excluded by this playlist's filter leaves the selection unchanged.
        if (groupFilter == null || !groupFilter.includesGroup(group.id)) return
        fragment.clearSelectionState()
        fragment.channelsLoading = true

        val channels = groupFilter.filterChannels(fragment.channels)
        fragment.channels = channels
        // Reselecting the current group with channels loaded skips the reload and redraws only
        // when forced and still the latest request.
        if (fragment.selectedGroup != null && fragment.selectedGroup?.id == group.id && channels.isNotEmpty()) {
            if (forceReload && fragment.isLatestRequest(requestToken)) {
                val lastRender = fragment.lastRender
                // When the last render already shows this group with an equal channel list, the
                // cheaper list refresh is enough; otherwise the channels are rebuilt. selectFirst
                // picks position 0, else -1.
                if (lastRender != null && lastRender.groupId == group.id && lastRender.data.channels == fragment.channels) {
                    fragment.refreshList(3, if (selectFirst) 0 else -1)
                } else {
                    fragment.showGroupChannels(holder, panelState, panelScope, group, fragment.channels, true, null, if (selectFirst) 0 else -1, requestToken)
                }
            }
            return
        }
        fragment.selectedGroup = group
        fragment.groupAdapter?.setSelectedPosition(fragment.groups.indexOfFirst { it.id == group.id })
        val autoSelectTarget = fragment.cachedChannelsFor(panelScope, group)
        if (autoSelectTarget != null) {
            fragment.showGroupChannels(holder, panelState, panelScope, group, autoSelectTarget, forceReload, null, if (selectFirst) 0 else -1, requestToken)
            return
        }
        // Channels, grid, selection and the running EPG job are cleared first, so the previous
        // group's guide is not left on screen during the load.
        fragment.channels = emptyList()
        fragment.filteredChannels = emptyList()
        fragment.clearEpgGrid()
        fragment.selectedChannel = null
        val epgJob = fragment.epgJob
        epgJob?.cancel(null)
        fragment.epgJob = null
        fragment.updateEmptyState()
        channelPanel?.findViewById<ProgressBar>(R.id.channelsProgressBar)?.visibility = View.GONE
        channelPanel?.findViewById<ProgressBar>(R.id.epgProgressBar)?.visibility = View.GONE
        // Each launch takes a new generation number, for example 7 becomes 8, and that number is
        // handed to GroupRefreshLambda.
        val currentCallId = fragment.groupLoadGeneration + 1
        fragment.groupLoadGeneration = currentCallId
        // Any earlier group load is cancelled before the new one starts.
        fragment.groupLoadJob?.cancel(null)
        val lifecycleScope = kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment)
        val worker = lifecycleScope.launch {
            GroupRefreshLambda(fragment, currentCallId, panelState, group, holder, panelScope, forceReload, selectFirst, requestToken)(this)
        }
        // The completion callback is attached before the job is stored on the fragment.
        worker.invokeOnCompletion(FragmentCallback(fragment, worker, 4))
        fragment.groupLoadJob = worker
    }
}
