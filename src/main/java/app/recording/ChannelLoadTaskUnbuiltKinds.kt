// Top-level functions of ChannelLoadTask.kt that nothing in this tree calls and that cannot compile here (members another version of their screens has); set apart as they are, out of the build.
package app.recording

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel
import com.albevo.wavetvplayer.R

fun applyGroupToFragment(fragment: EpgFragment, group: GroupEntity?, userId: Long, needTime: Long) {
    if (group == null) return
    // A result for another user or an outdated request time is dropped.
    if (fragment.groupLoader.isCurrent(userId) && fragment.pendingGroupTime == needTime) {
        fragment.applyGroup(group)
    }
}

fun finishTraktConnect(model: TraktSettingsViewModel, userId: Long, generation: Long, error: Throwable?) {
    // A stale result from another user or an older generation changes nothing, not even the
    // loading flag.
    if (!model.isCurrentRequest(userId, generation)) return
    model.loading.k(false)
    if (error != null) {
        model.handleError(error)
        model.resetAuthState()
        model.updateUiState()
        return
    }

    model.pendingRequestId = -1L
    model.connected.k(true)
    model.connectedUserId = userId
    // Long.MIN_VALUE sorts before any real timestamp.
    model.lastSyncTime = Long.MIN_VALUE
    model.message.k(R.string.trakt_connect_success)
    model.updateUiState()
    model.connectFinished.k(true)
}
