package app.sports

import app.recording.QuickRecordingRequest
import app.recording.RecordingResult
import app.recording.SaveResult
import com.albevo.wave_iptv.recording.RecordingCreationViewModel
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Applies [query] to the group screen, optionally after a short debounce.
 */
fun groupQueryJob(
    debounce: Boolean,
    activity: CustomGroupManagementActivity,
    query: String
): suspend CoroutineScope.() -> Unit = {
    if (debounce) {
        // If this job is cancelled during the wait, loadContent never runs.
        delay(250L)
    }
    activity.loadContent(query)
}

/**
 * Saves [request] off the main thread and publishes the outcome message.
 */
fun recordingSaveJob(
    model: RecordingCreationViewModel,
    closeOnSuccess: Boolean,
    request: QuickRecordingRequest
): suspend CoroutineScope.() -> Unit = {
    val result = try {
        withContext(Dispatchers.IO) { model.saveRecording(request) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SaveResult(errorResId = R.string.recording_error_save_failed)
    } finally {
        // Reset even on failure or cancellation, so saving is never left stuck.
        model.isSaving = false
    }
    val messageRes = if (result.isSuccess()) {
        R.string.recording_saved_success
    } else {
        // A failed result without its own message falls back to the generic save error.
        result.errorResId ?: R.string.recording_error_save_failed
    }
    model.saveEvent.value = RecordingResult(
        messageRes,
        result.recordingId,
        closeOnSuccess && result.isSuccess()
    )
}
