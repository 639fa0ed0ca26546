package app.recording

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ends a recording for the guide's cancel and stop actions (RecordingActionTask): a planned one is
 * marked CANCELED (a finished status) with its alarms cancelled; any other is stopped.
 */
suspend fun DeviceCode.endRecording(recordingId: Long): Boolean = withContext(Dispatchers.IO) {
    val recording = database.recordingDao().findRecordingById(recordingId)
    if (recording == null || recording.status != "PLANNED") return@withContext stopRecording(recordingId)
    recording.status = "CANCELED"
    recording.updatedAt = System.currentTimeMillis()
    database.recordingDao().updateRecording(recording)
    RecordingUtils.cancelAlarms(appContext, recordingId)
    sendRecordingsChanged(recording.userId, recording.playlistId, recordingId)
    true
}
