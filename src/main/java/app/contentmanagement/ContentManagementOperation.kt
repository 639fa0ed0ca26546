/*
 * Picks one of four storage jobs by the integer variant and runs it against the view model's
 * storage manager, passing on the progress callback. Variants 0 and 1 hand a task object to
 * withContext on the IO dispatcher, while variants 2 and 3 call deleteRecordings directly in the
 * caller's context.
 */
package app.contentmanagement

import androidx.lifecycle.q_2
import app.tasks.IoStorageTask
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Storage operation run by the view model; the variant selects the work, progress goes to the callback.
class ContentManagementOperation(val variant: Int, val viewModel: PlaylistContentManagementViewModel) {
    suspend operator fun invoke(onProgress: (Any?) -> Unit) {
        val storageManager = viewModel.storageManager
        // Any variant other than 0, 1 or 2 lands in the else branch.
        when (variant) {
            0 -> {
                withContext(Dispatchers.IO, q_2(storageManager, onProgress, null, 5))
            }
            1 -> {
                val size = PlaylistContentManagementViewModel.resolveSize(viewModel)
                withContext(Dispatchers.IO, IoStorageTask(storageManager, size, onProgress, null, 4))
            }
            2 -> {
                val size2 = PlaylistContentManagementViewModel.resolveSize(viewModel)
                // Differs from the else branch only in the false flag and the title resource.
                storageManager.deleteRecordings(size2, false, R.string.content_management_operation_recordings_finished_title, onProgress, null, null)
            }
            else -> {
                val size3 = PlaylistContentManagementViewModel.resolveSize(viewModel)
                storageManager.deleteRecordings(size3, true, R.string.content_management_operation_recordings_playlist_title, onProgress, null, null)
            }
        }
    }
}
