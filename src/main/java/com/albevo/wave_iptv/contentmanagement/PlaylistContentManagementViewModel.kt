package com.albevo.wave_iptv.contentmanagement

import account.SessionManager
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.content.PlaylistContentDeleteLambda
import app.content.ContentStorageManager
import app.contentmanagement.CleanupStep
import app.contentmanagement.ConfirmationRequest
import app.contentmanagement.DeleteSelection
import app.contentmanagement.PlaylistContentManagementUiState
import app.contentmanagement.PlaylistPickerEntry
import app.contentmanagement.RankedItem
import app.contentmanagement.ShowConfirmation
import app.tasks.ContentActionTask
import app.timeshift.CoroutineTaskLambda
import com.albevo.wavetvplayer.R
import coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import flow.MutableStateFlowFactory

class PlaylistContentManagementViewModel(application: Application) : AndroidViewModel(application) {
    val appContext: Context = application.applicationContext
    val cacheRepository = SessionManager.getInstance(appContext)
    val storageManager = ContentStorageManager(appContext)

    val statusState = MutableStateFlowFactory.createState(
        PlaylistContentManagementUiState(
            true,
            null,
            DeleteSelection(31),
            null,
            null,
            appContext.getString(R.string.content_management_status_idle),
            false
        )
    )
    val statusFlow = statusState.asStateFlow()
    val eventChannel = MutableStateFlowFactory.createEvents(5)
    val eventFlow = eventChannel.asSharedFlow()
    var lastSize = cacheRepository.activePlaylistId

    /**
     * Runs after the property initializers above, so lastSize already holds the active playlist id
     * when the first refresh starts.
     */
    init {
        refreshSize()
    }

    fun runAction(status: String, action: Function2<*, *, *>) {
        CoroutineLauncher.launch(viewModelScope, null, ContentActionTask(this, action, status, null), 3)
    }

    fun refreshSize() {
        // Falls back to the active playlist when no valid id is known yet
        val playlistId = lastSize.takeIf { lastSize: Long -> lastSize > 0 && lastSize != -1L } ?: cacheRepository.activePlaylistId
        // The resolved id is stored back, so later calls reuse it. Example: lastSize 0 and active
        // id 12 start the load for 12 and leave lastSize at 12.
        lastSize = playlistId
        CoroutineLauncher.launch(viewModelScope, null, CoroutineTaskLambda(this, playlistId, null), 3)
    }

    fun postConfirmation(pendingAction: RankedItem) {
        // The when is used as a value, so it must cover every RankedItem; a new entry will not
        // compile until it gets a confirmation here.
        val confirmationRequest = when (pendingAction) {
            RankedItem.CLEAR_CACHE -> ConfirmationRequest(
                appContext.getString(R.string.content_management_clear_cache),
                appContext.getString(R.string.content_management_confirm_clear_cache),
                maintenanceAction = pendingAction
            )
            RankedItem.SMART_CLEANUP -> ConfirmationRequest(
                appContext.getString(R.string.content_management_smart_cleanup),
                appContext.getString(R.string.content_management_confirm_smart_cleanup),
                maintenanceAction = pendingAction
            )
            RankedItem.DELETE_FINISHED_RECORDINGS -> ConfirmationRequest(
                appContext.getString(R.string.content_management_delete_finished_recordings),
                appContext.getString(R.string.content_management_confirm_delete_finished_recordings),
                maintenanceAction = pendingAction
            )
            RankedItem.DELETE_PLAYLIST_RECORDINGS -> ConfirmationRequest(
                appContext.getString(R.string.content_management_delete_playlist_recordings),
                appContext.getString(R.string.content_management_confirm_delete_playlist_recordings),
                maintenanceAction = pendingAction
            )
            RankedItem.REENABLE_ALL -> ConfirmationRequest(
                appContext.getString(R.string.content_management_reenable_all),
                appContext.getString(R.string.content_management_confirm_reenable_all),
                maintenanceAction = pendingAction
            )
        }
        // The dialog is not shown from here; the request goes out as a one-off event for whoever
        // observes eventFlow to display.
        eventChannel.tryEmit(ShowConfirmation(confirmationRequest))
    }

    /** A playlist picked as the management target: remembered and measured (as the picker's item listener does). */
    fun onPlaylistChanged(playlist: PlaylistPickerEntry) {
        lastSize = playlist.playlistId
        refreshSize()
    }

    /**
     * Asks for confirmation before deleting [selection]; deleting the guide too is offered when
     * channels go and the guide is not already part of the selection.
     */
    fun requestDelete(selection: DeleteSelection) {
        val confirmationRequest = ConfirmationRequest(
            appContext.getString(R.string.content_management_operation_delete_title),
            appContext.getString(R.string.content_management_confirm_delete_content),
            deleteSelection = selection,
            suggestDeleteEpg = selection.deleteChannels && !selection.deleteEpg
        )
        eventChannel.tryEmit(ShowConfirmation(confirmationRequest))
    }

    /**
     * Runs the confirmed delete for the target playlist (the confirm listener's work): the guide is
     * added only when channels are deleted and [deleteEpg] is chosen. A request without a
     * selection deletes nothing.
     */
    fun confirmDelete(selection: DeleteSelection?, deleteEpg: Boolean) {
        val baseSelection = selection ?: return
        val effectiveSelection =
            if (deleteEpg && baseSelection.deleteChannels && !baseSelection.deleteEpg) DeleteSelection.copy(baseSelection, true, 7) else baseSelection
        val playlistId = resolveSize(this)
        // The delete's DAO calls run off the main thread, as the other storage operations do.
        val deleteJob: suspend ((Any?) -> Unit) -> Unit = { onProgress ->
            withContext(Dispatchers.IO) { storageManager.PlaylistContentDeleteLambda(effectiveSelection, playlistId, onProgress) }
        }
        runAction(appContext.getString(R.string.content_management_success_delete), deleteJob as Function2<*, *, *>)
        statusState.update { it.copy(deleteSelection = effectiveSelection) }
    }

    /**
     * Allows [step]'s content type again for the target playlist (the row's re-enable button): the
     * policy's grant, the inverse of the revoke a delete makes (PlaylistContentDeleteLambda ->
     * settingsStore.allowed), then the playlist is measured again so the row shows delete again.
     */
    fun clearRowRestriction(step: CleanupStep) {
        val reenableJob: suspend ((Any?) -> Unit) -> Unit = {
            storageManager.settingsStore.updateAllowed(
                resolveSize(this),
                step == CleanupStep.MOVIES,
                step == CleanupStep.SERIES,
                step == CleanupStep.CHANNELS,
                step == CleanupStep.EPG,
            )
            refreshSize()
        }
        runAction(appContext.getString(R.string.content_management_success_reenabled_type), reenableJob as Function2<*, *, *>)
    }

    companion object {
        // Prefers the loaded snapshot's playlist, then the last known id, then the active playlist
        @JvmStatic
        fun resolveSize(vm: PlaylistContentManagementViewModel): Long {
            val snapshot = vm.statusState.value.snapshot
            // Unlike refreshSize, this only reads lastSize and never writes it. Example: no
            // snapshot and lastSize 0 give the active playlist id.
            return snapshot?.playlistId ?: vm.lastSize.takeIf { lastSize: Long -> lastSize > 0 && lastSize != -1L } ?: vm.cacheRepository.activePlaylistId
        }
    }
}
