// The recording steps of RecordingActionTask (syncRecording, deleteRecordingEntry), whose recovered bodies cannot compile here: set apart as they are, out of the build.
// The guide builds RecordingActionTask for its stop, cancel and delete actions, so these steps are reached; each is gated on EpgFragment.isRecordingEnabled(), which the tree's EpgFragment doesn't have under any name and whose check the tree shows nowhere (no recording switch or setting; isRecordingDisabled(playlistId) is a playlist-id test), so they stay here with their check; the task that stays runs the check's "recording disabled" path (no stop: false; no delete: null).
package app.epg3

import android.content.Context
import app.recording.DeleteResult
import app.recording.DeviceCode
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordingActionTaskUnbuiltKinds(private val stateIndex: Int,
    private val fragment: EpgFragment,
    private val context: Context,
    private val recordingId: Long,
) {

    private suspend fun syncRecording(): Boolean {
        // With recording disabled, this reports false without creating a manager.
        if (!EpgFragment.isRecordingEnabled()) {
            return false
        }
        val manager = DeviceCode(context)
        return manager!!.stopRecording(recordingId)
    }

    private suspend fun deleteRecordingEntry(): DeleteResult? {
        if (!EpgFragment.isRecordingEnabled()) {
            return null
        }
        val manager = DeviceCode(context)
        return withContext(Dispatchers.IO) { manager!!.deleteRecording(recordingId) }
    }

}
