/*
 * Saves a recording's progress and judges whether parental filtering lets a channel be recorded.
 * updateRecording overwrites the stored row's status fields, stamps times and announces the
 * change; isRecordingNeeded resolves the channel from a stalker catalog or the channel table, then
 * checks it and its groups.
 */
package app.recording

import android.content.Context
import app.groups.ParentalFilter
import app.http.BitrateSample
import app.core.AppUtils
import stalker.CatalogRegistry
import app.playback.PlaybackParams
import com.albevo.wave_iptv.AppDatabase

suspend fun updateRecording(
    manager: DeviceCode,
    recordingId: Long,
    bytes: Long,
    status: String,
    playbackUri: String?,
    outputPath: String?,
    failureReason: String?,
) {
    val dao = manager.database.recordingDao()
    // An unknown id returns quietly: nothing is saved and no change is sent.
    val entity = dao.findRecordingById(recordingId) ?: return

    val now = System.currentTimeMillis()
    entity.status = status
    entity.bytesRecorded = bytes
    entity.playbackUri = playbackUri
    entity.outputPath = outputPath
    entity.updatedAt = now
    entity.failureReason = failureReason
    // startedAt is set only on the first RECORDING update, so later updates keep the original
    // start.
    if (status == "RECORDING" && entity.startedAt <= 0L) {
        entity.startedAt = now
    }
    // completedAt is restamped on every finished-status update.
    if (RecordingUtils.isFinishedStatus(status)) {
        entity.completedAt = now
    }

    dao.updateRecording(entity)
    manager.sendRecordingsChanged(entity.userId, entity.playlistId, entity.id)
}

private suspend fun isRecordingNeeded(
    context: Context,
    userId: Long,
    client: BitrateSample?,
    params: PlaybackParams?,
    channelId: Long,
    channelTvgId: String?,
): Boolean {
    return try {
        val db = AppDatabase.getInstance(context)
        val filter = ParentalFilter.create(db, userId, client, false, false)
        // Params owned by a different positive user id deny the recording outright.
        if (params != null && params.userId > 0L && params.userId != userId) return false
        if (!filter.hasNoBlockedGroups()) return true

        val actualChannelId = params?.actualChannelId ?: -1
        // A positive params playlistId wins; otherwise channelId is used as the playlist key, e.g.
        // playlistId 0 with channelId 42 gives 42.
        val effectivePlaylistId = params?.playlistId?.takeIf { it > 0L } ?: channelId
        val isStalker = AppUtils.isStalkerPlaylist(db.playlistDao().findByKey(effectivePlaylistId))
        val channel = if (isStalker) {
            val catalog = CatalogRegistry.getOrCreate(context, effectivePlaylistId)
            // Without a positive channel id, the first catalog channel with a matching tvgId is
            // taken.
            if (actualChannelId <= 0) {
                catalog.channels.firstOrNull { it.tvgId == channelTvgId }
            } else {
                catalog.getChannel(actualChannelId)
            }
        } else {
            if (actualChannelId > 0) {
                db.channelDao().findByNumber(actualChannelId, userId, effectivePlaylistId)
            } else {
                db.channelDao().findByTvgId(userId, effectivePlaylistId, channelTvgId)
            }
        }

        // Without params the groups pass; otherwise both the actual and requested groups must be
        // allowed.
        val groupsAllowed = params == null ||
            (filter.isGroupAllowed(params.actualGroupId) && filter.isGroupAllowed(params.requestedGroupId))
        // The earlier check has already returned when blocked groups exist, so an unresolved
        // channel yields false.
        val channelAllowed = channel?.let { filter.isAllowed(it) } ?: !filter.hasNoBlockedGroups()
        groupsAllowed && channelAllowed
    } catch (e: Throwable) {
        false
    }
}
