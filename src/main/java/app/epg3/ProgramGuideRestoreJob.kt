/*
 * Two guarded restore steps for the guide fragment. Each applies a channel list to ChannelState
 * only while the request id, epoch and active session still match, so a result from a stale
 * request is dropped.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

internal suspend fun EpgFragment.restoreProgramGuide(
    requestId: Long,
    token: Long,
    userId: Long,
    playlistId: Long,
    groupKey: String,
    entries: List<ChaineTVEntity>
) {
    // Stops if another request or epoch has started since this one was issued.
    if (requestId != this@restoreProgramGuide.activeFragmentId || this@restoreProgramGuide.currentEpoch != token) {
        return
    }
    if (this@restoreProgramGuide.sessionManager.getActiveUserId() != userId || this@restoreProgramGuide.sessionManager.getActivePlaylistId() != playlistId) {
        return
    }
    ChannelState.updateGroupKey(groupKey)
    ChannelState.updateChannels(entries)
    // The token has already been checked equal to currentEpoch, and it is stored as the selected
    // group id.
    ChannelState.setSelectedGroupId(token)
    this@restoreProgramGuide.needsReload = true
    this@restoreProgramGuide.reloadGroup(this@restoreProgramGuide.pendingGroup)
}

internal suspend fun EpgFragment.restoreProgramGuideIfVisible(
    requestId: Long,
    token: Long,
    userId: Long,
    sessionId: Long,
    groupKey: String,
    entries: List<ChaineTVEntity>
) {
    // Here token is compared with the active user id, userId with the active playlist id and
    // sessionId with currentEpoch. With a sessionId of 0 or less, the current title must also
    // equal groupKey.
    if (requestId == this@restoreProgramGuideIfVisible.pendingFragmentId && this@restoreProgramGuideIfVisible.isAdded && this@restoreProgramGuideIfVisible.view != null && this@restoreProgramGuideIfVisible.sessionManager.getActiveUserId() == token && this@restoreProgramGuideIfVisible.sessionManager.getActivePlaylistId() == userId && this@restoreProgramGuideIfVisible.currentEpoch == sessionId && (sessionId > 0L || this@restoreProgramGuideIfVisible.currentTitle == groupKey)) {
        ChannelState.updateChannels(entries)
    }
}
