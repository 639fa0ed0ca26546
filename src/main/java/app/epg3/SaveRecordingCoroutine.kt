/*
 * Runs a boolean save action on the IO dispatcher, then clears the editor's in-progress flag and
 * refreshes its controls. A success result goes to the callback, and a failure shows a toast built
 * from messageId.
 */
package app.epg3

import com.albevo.wave_iptv.TvRecordingEditorActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.PlaylistUtils

class SaveRecordingCoroutine(
    private val activity: TvRecordingEditorActivity,
    private val callback: (Boolean) -> Unit,
    private val action: () -> Boolean,
    private val messageId: Int
) {
    suspend fun saveRecording() {
        // Cancellation is passed on; any other exception becomes a failed result.
        val result = try {
            Result.success(
                withContext(Dispatchers.IO) {
                    action()
                }
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        // These updates run after withContext returns, whether the action succeeded or threw.
        activity.saveInProgress = false
        activity.saveButton.isEnabled = activity.cancelButton.isEnabled
        activity.updateEditableState()
        if (result.exceptionOrNull() == null) {
            // getOrDefault never falls back here, because a null exception means the result
            // succeeded.
            callback(result.getOrDefault(false))
        } else {
            PlaylistUtils.makeToast(activity, messageId, 0).also { it.show() }
        }
    }
}
