/*
 * Looks up what a recording needs from the database: the channel with a given number in a user's
 * playlist, and the guide entry for a tvgId starting at a given time.
 */
package app.recording

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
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
    if (tvgId.isNullOrBlank()) return null
    // The start time becomes the lookup key as text in this pattern, using the default time zone.
    val formatter = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
    val startEpg = formatter.format(Date(startedAt))
    return manager.database.epgDao().getEntry(userId, tvgId, startEpg)
}
