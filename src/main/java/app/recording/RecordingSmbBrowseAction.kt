package app.recording

import com.albevo.wave_iptv.recording.RecordingSmbBrowserViewModel
import kotlinx.coroutines.withContext

class RecordingSmbBrowseAction(
    private val viewModel: RecordingSmbBrowserViewModel,
    private val path: SmbConfig,
    private val variant: Int
) {
    /**
     * Runs the browse task on the view model's IO dispatcher.
     */
    suspend fun run(): Any? =
        withContext(viewModel.ioDispatcher) { BrowserTask(viewModel, path, variant).invoke() }
}
