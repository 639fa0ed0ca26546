/*
 * Loads a group's items on the IO dispatcher, then shows them only if the request is still current
 * according to EpgFragment.isGroupRequestCurrent.
 */
package app.epg3

import androidx.lifecycle.SharedSuspendLambda
import app.player.GroupContext
import app.playback.PlayerOverlayViews
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

internal suspend fun EpgFragment.refreshGroup(
    fragment: EpgFragment,
    previousSelectedId: Long,
    previousGroup: GroupContext,
    requestedGroup: GroupEntity,
    selectedGroup: PlayerOverlayViews,
    pendingGroupState: PlaylistActionPanelScope,
    channelId: Boolean,
    resetPosition: Boolean,
    playlist: Long?
) {
    val list = coroutines.CoroutineLauncher.withContext(
        kotlinx.coroutines.Dispatchers.IO,
        SharedSuspendLambda(fragment, pendingGroupState, requestedGroup, null, 17)
    ) as List<*>?
    if (!EpgFragment.isGroupRequestCurrent(fragment, previousSelectedId, previousGroup)) return
    val group = fragment.currentGroup ?: return
    // The result is discarded if the fragment has no current group or its id differs from
    // requestedGroup, for example when the user switched groups during the load.
    if (group.id != requestedGroup.id) return
    // When resetPosition is true, 0 is passed here; when it is false, -1 is passed.
    fragment.showGroupItems(
        selectedGroup,
        previousGroup,
        pendingGroupState,
        requestedGroup,
        list,
        channelId,
        null,
        if (resetPosition) 0 else -1,
        playlist
    )
}
