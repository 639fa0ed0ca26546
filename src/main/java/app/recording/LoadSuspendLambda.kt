package app.recording

import android.content.Context
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.recording.RecordingSmbBrowserViewModel
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.epg3.FavoritesSelectionKey

/**
 * Reads the SMB settings on the model's dispatcher and publishes a fresh state,
 * or the load error after the model has handled the failure.
 */
internal fun loadSmbSettingsBlock(
    model: RecordingSmbBrowserViewModel,
    restoreLastLocation: Boolean,
    requireWritable: Boolean,
    context: Context,
): suspend CoroutineScope.() -> Unit = {
    val state = model.mutableUiState
    try {
        model.settings = withContext(model.ioDispatcher) {
            readSmbSettings(context, restoreLastLocation, requireWritable)
        }
        // Set only after the read returned, so a failed read leaves the flag unchanged.
        model.settingsLoaded = true
        // Replaces the whole state with defaults instead of copying the previous one.
        state.value = SmbBrowserUiState()
    } catch (e: Exception) {
        // The model handles the failure before the error state is published.
        RecordingSmbBrowserViewModel.handleFailure(model, e)
        state.value = SmbBrowserUiState(errorResId = R.string.recording_smb_load_failed)
    }
}

/**
 * Reloads the guide, keeping the selected entry only when it belongs to the group
 * being shown. Unless silent, the fragment is told the outcome on the main thread.
 */
internal fun reloadGuideBlock(
    favorites: Boolean,
    fragment: EpgFragment,
    silent: Boolean,
    selection: FavoritesSelectionKey?,
): suspend CoroutineScope.() -> Unit = {
    val date = fragment.selectedDate
    try {
        // -1 means no entry to keep selected, as when the selection is null or belongs to another
        // group.
        var selectedId = -1L
        if (favorites) {
            val key = selection?.takeIf { it.groupId == fragment.favoritesGroupId }
            if (key != null) {
                selectedId = key.id
            }
            fragment.loadFavorites(date, silent, selectedId)
        } else {
            val key = selection?.takeIf { it.groupId == fragment.channelsGroupId }
            if (key != null) {
                selectedId = key.id
            }
            fragment.loadChannels(date, silent, selectedId)
        }
        // Silent reloads report neither success nor failure to the fragment.
        if (!silent) {
            withContext(Dispatchers.Main) { fragment.onGuideLoaded() }
        }
    } catch (e: Exception) {
        if (!silent) {
            withContext(Dispatchers.Main) { fragment.onGuideLoadFailed() }
        }
    }
}
