package app.recording

import com.albevo.wave_iptv.recording.RecordingSmbBrowserViewModel
import kotlinx.coroutines.withContext

class RecordingSmbBrowseAction(
    private val viewModel: RecordingSmbBrowserViewModel,
    private val path: SmbConfig,
    private val variant: Int
) {
    /**
     * Runs the browse task in the view model's repository coroutine context.
     */
    suspend fun run(): Any? =
        withContext(viewModel.repository) { BrowserTask(viewModel, path, variant).invoke() }
}
