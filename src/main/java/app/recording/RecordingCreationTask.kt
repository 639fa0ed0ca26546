/*
 * Runs one of two recording-creation jobs chosen by taskKind and returns its result. Kind 0
 * delegates to the view model, and any other value builds the request and hands it to the
 * recording manager with the stored default destination.
 */
package app.recording

import android.content.Context
import com.albevo.wave_iptv.recording.RecordingCreationViewModel

class RecordingCreationTask(
    private val taskKind: Int,
    private val viewModel: RecordingCreationViewModel,
    private val request: QuickRecordingRequest,
) {
    suspend fun run(): Any? {
        when (taskKind) {
            0 -> return RecordingCreationViewModel.createRecording(viewModel, request)
            else -> {
                val context = viewModel.context
                val recordingManager = viewModel.recordingManager
                // The conversion needs the context, so it runs before the manager call.
                val recordingRequest = request.toRecordingRequest(context)
                // A missing or blank stored tree URI becomes null, so the manager never receives
                // an empty destination string.
                val storedTreeUri = context.applicationContext
                    .getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE)
                    .getString("default_tree_uri", null)
                    ?.takeIf { it.isNotBlank() }
                // The third argument is always false on this path.
                return recordingManager.withRecordingLock(recordingRequest, storedTreeUri, false)
            }
        }
    }
}
