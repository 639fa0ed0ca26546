package app.recording

import android.content.Context
import com.albevo.wave_iptv.recording.RecordingSmbBrowserViewModel
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Writes the chosen SMB settings on the model's dispatcher and adopts them,
 * or keeps the current state with the save error after the model has handled the failure.
 */
internal fun saveSmbSettingsBlock(
    model: RecordingSmbBrowserViewModel,
    settings: SmbBrowserSettings,
    overwrite: Boolean,
    context: Context,
    verifyAccess: Boolean,
): suspend CoroutineScope.() -> Unit = {
    val state = model.mutableUiState
    try {
        withContext(model.ioDispatcher) {
            writeSmbSettings(overwrite, context, settings, verifyAccess)
        }
        // Adopted only after the write returned, so a failed save keeps the old settings.
        model.settings = settings
        state.value = SmbBrowserUiState(pendingDirectory = null)
    } catch (e: Exception) {
        RecordingSmbBrowserViewModel.handleFailure(model, e)
        // Copies the current state so its other fields survive, changing only the busy flags and
        // messages.
        state.value = state.value.copy(
            isLoading = false,
            isSaving = false,
            errorResId = R.string.recording_smb_save_failed,
            infoMessage = null,
        )
    }
}
