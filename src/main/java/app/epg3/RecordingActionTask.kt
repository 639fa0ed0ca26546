/*
 * Performs one action on recordingId through DeviceCode, chosen by stateIndex. Steps 0, 2 and 4
 * make the device call and return its result. Steps 1, 3 and any other index run that call on
 * Dispatchers.IO first. They then show a toast only if the fragment is still added and allows the
 * named commit action, and they may refresh the fragment's recording list.
 */
package app.epg3

import android.content.Context
import android.widget.Toast
import app.core.PlaylistUtils
import app.recording.DeleteResult
import app.recording.DeviceCode
import app.recording.endRecording
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import java.util.concurrent.CancellationException
import kotlin.collections.unsigned.CommonHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordingActionTask(private val stateIndex: Int,
    private val fragment: EpgFragment,
    private val context: Context,
    private val recordingId: Long,
) {

    // The state dispatch method.
    suspend fun run(): Any? {
        when (stateIndex) {
            // Indexes 0 and 4 share the same call, and every index outside 0 to 4 falls through to
            // stopRecording.
            0, 4 ->
                {
                    return syncRecording()
                }
            1 ->
                {
                    return cancelRecording()
                }
            2 ->
                {
                    return deleteRecordingEntry()
                }
            3 ->
                {
                    return deleteRecording()
                }
            else -> return stopRecording()
        }
    }

    private suspend fun syncRecording(): Boolean {
        // With recording disabled this returns false without creating DeviceCode, and cancel and
        // stop report that as a save failure.
        if (!EpgFragment.isRecordingEnabled()) {
            return false
        }
        val manager = DeviceCode(context)
        return manager!!.endRecording(recordingId)
    }

    private suspend fun cancelRecording() {
        // Only the device call runs on the IO dispatcher; the toast and refresh below run back on
        // the caller's context.
        val syncSucceeded = withContext(Dispatchers.IO) { syncRecording() }
        // The fragment may have been detached while the IO work ran, and returning here avoids
        // requireContext, which throws on a detached fragment.
        if (!fragment.isAdded || !fragment.isActionAllowed("cancelRecordingCommit")) {
            return
        }
        if (syncSucceeded) {
            PlaylistUtils.makeToast(fragment.requireContext(), R.string.recording_cancelled_success, Toast.LENGTH_SHORT).show()
            // The list is refreshed only on success; a failure leaves it as it was.
            fragment.refreshRecordings()
        } else {
            CommonHelpers.toast(fragment, R.string.recording_error_save_failed, Toast.LENGTH_SHORT)
        }
    }

    private suspend fun deleteRecordingEntry(): DeleteResult? {
        if (!EpgFragment.isRecordingEnabled()) {
            // A null result here is treated by deleteRecording the same as a failed delete.
            return null
        }
        val manager = DeviceCode(context)
        return withContext(Dispatchers.IO) { manager!!.deleteRecording(recordingId) }
    }

    private suspend fun deleteRecording() {
        var deleteResult: DeleteResult? = null
        try {
            // deleteRecordingEntry already switches to IO itself, so this outer withContext only
            // nests the same dispatcher.
            deleteResult = withContext(Dispatchers.IO) { deleteRecordingEntry() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed delete is reported to the user below.
        }
        if (!fragment.isAdded || !fragment.isActionAllowed("deleteRecordingCommit")) {
            return
        }
        // For example, removedFromLibrary true with outputDeleted false gives the manual-delete
        // message as a long toast, while outputDeleted true gives the success message as a short
        // toast.
        if (deleteResult != null && deleteResult.removedFromLibrary) {
            val hadManageableOutput = deleteResult.outputDeleted
            PlaylistUtils.makeToast(
                fragment.requireContext(),
                if (hadManageableOutput) R.string.recording_deleted_success else R.string.recording_removed_manual_file_delete,
                if (hadManageableOutput) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
            ).show()
        } else {
            CommonHelpers.toast(fragment, R.string.recording_error_delete_failed, Toast.LENGTH_LONG)
        }
        // Unlike cancel and stop, this refresh runs after both success and failure.
        fragment.refreshRecordings()
    }

    private suspend fun stopRecording() {
        // This follows the same flow as cancelRecording and differs only in the commit name it
        // checks and the success message.
        val syncSucceeded = withContext(Dispatchers.IO) { syncRecording() }
        if (!fragment.isAdded || !fragment.isActionAllowed("stopRecordingCommit")) {
            return
        }
        if (syncSucceeded) {
            PlaylistUtils.makeToast(fragment.requireContext(), R.string.recording_stopped_success, Toast.LENGTH_SHORT).show()
            fragment.refreshRecordings()
        } else {
            CommonHelpers.toast(fragment, R.string.recording_error_save_failed, Toast.LENGTH_SHORT)
        }
    }
}
