/*
 * Loads the navigator's group data on the IO dispatcher, then, back on the caller's context, drops
 * the result unless the fragment is still active and the user, request and playlist still match.
 * Accepted groups are published to fragment.navigatorGroups. Without a navigator panel,
 * ChannelLoadCallback loads channels at once. With a panel, EpgRefreshAction runs, either directly
 * or once the group RecyclerView is ready.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ActionDispatcher
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgRefreshCoroutine(
    private val fragment: EpgFragment,
    private val guideView: PlayerOverlayViews,
    private val userId: Long,
    private val groupRequest: PlaybackParams,
    private val key: IntegratedNavigatorPanelScope,
    private val viewMode: Int,
    private val groupIndex: Int,
    private val playlistId: Long,
    private val channels: List<ChaineTVEntity>,
    private val anchorTime: Long,
    private val channel: ChaineTVEntity,
    private val position: Int,
    private val favoritesOnly: Boolean,
    private val target: IntegratedChannelFavoriteTarget
): suspend (CoroutineScope) -> kotlin.Unit{
    override suspend operator fun invoke(scope: CoroutineScope) {
        val groupsData: IntegratedNavigatorFavoritesData? = withContext(
            Dispatchers.IO,
            EpgGroupLoader(fragment, key, groupIndex, playlistId, channels)
        )

        // A null load resets the guide only when the fragment is inactive; an active fragment
        // keeps its current guide.
        if (groupsData == null) {
            if (!EpgFragment.isActive()) {
                fragment.resetGuide(guideView)
            }
            return kotlin.Unit
        }

        if (!EpgFragment.isActive()) {
            fragment.resetGuide(guideView)
            return kotlin.Unit
        }

        // A newer request for this user supersedes this one, so its stale result is dropped.
        if (!EpgFragment.isRequestCurrent(fragment, userId, groupRequest)) {
            return kotlin.Unit
        }

        // The navigator scope must belong to the same user and playlist as the key, and the
        // playlist load must still be current.
        val epgState = fragment.navigatorScope
        if (epgState == null || epgState.userId != key.userId || epgState.playlistId != key.playlistId ||
            !EpgFragment.isPlaylistLoadCurrent(fragment, playlistId, guideView)) {
            return kotlin.Unit
        }

        // True only when the loader did not keep the previous group, chose a group whose channel
        // list is empty rather than null, and the view mode is 3 or 4. For example, retained
        // false, a selected group with zero channels and viewMode 3 gives true, while viewMode 2
        // gives false.
        val defaultGroupUnavailable = !groupsData.retainedSelectedGroup && groupsData.selectedGroup != null &&
            groupsData.channelsForSelectedGroup?.isEmpty() == true &&
            (viewMode == 3 || viewMode == 4)
        val loadChannels = ChannelLoadCallback(
            fragment, guideView, userId, groupRequest, groupsData, anchorTime,
            channel, position, favoritesOnly, viewMode, key, playlistId, target
        )
        // Set before the panel branch, so both the direct channel load and the panel action see
        // the new groups.
        fragment.navigatorGroups = groupsData.groups

        val panel = fragment.navigatorPanel
        if (panel == null) {
            loadChannels.invoke()
            return kotlin.Unit
        }

        val loadingPlaylistId = playlistId
        if (!EpgFragment.isPlaylistLoadCurrent(fragment, loadingPlaylistId, guideView)) {
            return kotlin.Unit
        }

        // The focus target is cleared and the next panel focus is skipped before the refresh
        // action runs.
        fragment.setGroupFocusTarget(null)
        val groupRecycler = guideView.channelNavigatorPanel?.findViewById<RecyclerView>(R.id.groupsRecyclerView)
        panel.skipNextFocus = true
        val onPanelAnimated = EpgRefreshAction(
            panel, groupsData, fragment, userId, groupRequest, guideView,
            groupRecycler, loadChannels, viewMode, defaultGroupUnavailable, anchorTime, playlistId
        )
        // With no group list in the panel, the action runs at once; otherwise whenGroupListReady
        // defers it until the list is ready.
        if (groupRecycler == null) {
            onPanelAnimated.invoke(ActionDispatcher(fragment, panel, 17))
        } else {
            fragment.whenGroupListReady(groupRecycler, null, onPanelAnimated)
        }
        return kotlin.Unit
    }
}
