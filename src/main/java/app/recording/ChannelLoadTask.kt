package app.recording

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel
import com.albevo.wavetvplayer.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private suspend fun findChannelForRecording(
    manager: DeviceCode,
    number: Int,
    userId: Long,
    playlistId: Long,
): ChaineTVEntity? {
    return manager.database.channelDao().findByNumber(number, userId, playlistId)
}

private suspend fun findEpgEntry(
    manager: DeviceCode,
    userId: Long,
    tvgId: String?,
    startedAt: Long,
): EPGEntity? {
    // A null or blank tvgId skips the query.
    if (tvgId.isNullOrBlank()) return null
    // The start key uses the device locale and time zone, so only entries stored in this exact
    // format and offset match.
    val formatter = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
    val startEpg = formatter.format(Date(startedAt))
    return manager.database.epgDao().getEntry(userId, tvgId, startEpg)
}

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
