// Members of DeviceCode that nothing in this tree calls (recordRecordingEvent, private, has no caller; recordEvent is called only by it) and that cannot compile here (eventDao and EventEntity exist nowhere); set apart as they are, out of the build.
package app.recording

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceCodeUnbuiltKinds {
    private suspend fun recordRecordingEvent(userId: Long, playlistId: Long, title: String, message: String) {
        recordEvent(userId, "RECORDING", playlistId, title, message, null)
    }

    suspend fun recordEvent(
        userId: Long,
        kind: String,
        playlistId: Long,
        title: String,
        message: String,
        details: String?
    ) {
        withContext(Dispatchers.IO) {
            database.eventDao().insert(
                EventEntity(
                    userId = userId,
                    kind = kind,
                    playlistId = playlistId,
                    title = title,
                    message = message,
                    details = details
                )
            )
        }
    }
}
