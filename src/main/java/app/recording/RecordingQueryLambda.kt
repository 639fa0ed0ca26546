/*
 * Runs one of two database lookups chosen by kind. Kind 0 copies a recording into a
 * RecordingDraft, and kind 1 reports whether the playlist with that key is a Stalker playlist.
 */
package app.recording

import app.core.AppUtils

class RecordingQueryLambda(private val kind: Int, private val repository: DeviceCode, private val recordingId: Long) {
    suspend fun invokeSuspend(): Any? {
        return when (kind) {
            // A missing title becomes an empty string, and an unknown id gives null.
            0 -> { val d = DeviceCode.mutex; val r = repository.database.recordingDao().findRecordingById(recordingId); r?.let { RecordingDraft(it.id, it.userId, it.playlistId, it.channelId, it.channelTvgId, it.groupId, it.isCustomGroupContext, it.channelName, it.channelLogoUrl, it.title ?: "", it.description, it.note, it.programStartUtcMillis, it.programEndUtcMillis, it.startPaddingMinutes, it.endPaddingMinutes, it.epgProgramId, it.sourceUrl, it.programIconUrl, it.status, it.playbackUri, it.outputPath, it.bytesRecorded, it.startedAt, it.completedAt) } }
            1 -> { val d = DeviceCode.mutex; AppUtils.isStalkerPlaylist(repository.database.playlistDao().findByKey(recordingId)) }
            else -> null // kinds nothing builds
        }
    }
}
