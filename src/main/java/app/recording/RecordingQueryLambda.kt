package app.recording

import app.core.isStalkerPlaylist

/**
 * Runs one of several reads chosen by kind. recordingId holds a recording, playlist or lookup id,
 * depending on kind.
 */
class RecordingQueryLambda(private val kind: Int, private val repository: RecordingManager, private val recordingId: Long) {
    suspend fun invokeSuspend(): Any? {
        return when (kind) {
            // A missing row gives null, and a null title becomes an empty string in the draft.
            0 -> { val d = RecordingManager.mutex; val r = repository.database.recordingDao().findById(recordingId); r?.let { RecordingDraft(it.id, it.userId, it.playlistId, it.channelId, it.channelTvgId, it.groupId, it.isCustomGroupContext, it.channelName, it.channelLogoUrl, it.title ?: "", it.description, it.note, it.programStartUtcMillis, it.programEndUtcMillis, it.startPaddingMinutes, it.endPaddingMinutes, it.epgProgramId, it.sourceUrl, it.programIconUrl, it.status, it.playbackUri, it.outputPath, it.bytesRecorded, it.startedAt, it.completedAt) } }
            1 -> { val d = RecordingManager.mutex; repository.database.playlistDao().findByKey(recordingId).isStalkerPlaylist() }
            // Ids of zero or below return an empty list without querying.
            2 -> if (recordingId <= 0L) emptyList<Any>() else { val d = RecordingManager.mutex; repository.database.recordingDao().queryList(recordingId) }
            3 -> if (recordingId <= 0L) emptyList<Any>() else { val d = RecordingManager.mutex; repository.database.recordingDao().queryOtherList(recordingId) }
            else -> if (recordingId > 0L) { val d = RecordingManager.mutex; repository.database.lookupDao().findById(recordingId) } else null
        }
    }
}
