package com.albevo.wave_iptv.recording

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.SmbBackupHelper
import app.recording.BrowseState
import app.recording.ConnectionBlock
import app.recording.Directory
import app.recording.RecordingSmbBrowseAction
import app.recording.SettingsStore
import app.recording.SmbBrowseUtils
import app.recording.SmbConfig
import app.recording.SmbSettingsSaveTask
import app.recording.ChannelNameFilter
import com.albevo.wavetvplayer.R
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * View-model for the SMB browse step: connects, lists folders and checks
 * a chosen path.
 */
class RecordingSmbBrowserViewModel : ViewModel() {

    /** Opens one SMB connection per operation (BrowserTask runs the listing and the write check through it). */
    @JvmField val smbClient = ConnectionBlock()
    /** Read by BrowserTask: with it set (a restore source, which is only read), its check step lists the folders instead of testing a write. */
    @JvmField var launchAfterConnect: Boolean = false
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    private val _state = MutableStateFlow(BrowseState())
    val state: StateFlow<BrowseState> = _state.asStateFlow()

    var smbConfig: SmbConfig? = null
    var connected: Boolean = false
        private set
    private var connectJob: Job? = null
    private var pendingAutoBrowseToAfterConnect: Boolean = false

    /** Reports errors to the caller, but lets real cancellation stop the coroutine. */
    private suspend fun rethrowIfCancelled(error: Exception) {
        // Throws if this coroutine was cancelled, even when the caught error is something else.
        coroutineContext.ensureActive()
        // A timeout is reported like any other failure instead of ending the coroutine.
        if (error is CancellationException && error !is TimeoutCancellationException) throw error
    }

    fun browseTo(path: String) {
        val current = smbConfig ?: return
        val target = current.withAddress(path)
        // A call made while another operation runs is dropped, not queued.
        if (_state.value.busy) return
        _state.value = BrowseState(address = path, busy = true)
        connectJob = viewModelScope.launch {
            try {
                @Suppress("UNCHECKED_CAST")
                val entries = RecordingSmbBrowseAction(this@RecordingSmbBrowserViewModel, target, 0).run() as List<Directory>
                SmbBrowseUtils.logSuccess(target, false, entries.size)
                // The config only moves to the new address once listing succeeds, so a failed
                // browse keeps the previous one.
                smbConfig = target
                _state.value = BrowseState(address = path, directories = entries)
            } catch (e: Exception) {
                rethrowIfCancelled(e)
                SmbBrowseUtils.logFailure(e, target, false)
                // A blank user name is guest access; an address with no parent is a share listing.
                _state.value = BrowseState(
                    address = path,
                    error = SmbBrowseUtils.failureMessageRes(
                        e, target.username.isBlank(), false, ChannelNameFilter.parentSmbUrl(path) == null
                    ),
                    listingFailed = true,
                )
            }
        }
    }

    fun reset() {
        connectJob?.cancel()
        _state.value = BrowseState()
    }

    fun connectAndOpenRoot(context: Context, autoConnect: Boolean, autoBrowseRootAfterConnect: Boolean) {
        // Once a connect has succeeded, later calls return here, including after reset().
        if (connected) return
        if (_state.value.busy) return
        pendingAutoBrowseToAfterConnect = autoConnect && autoBrowseRootAfterConnect
        launchAfterConnect = autoConnect && autoBrowseRootAfterConnect
        val appContext = context.applicationContext
        _state.value = BrowseState(busy = true, loadingConfiguration = true)

        connectJob = viewModelScope.launch {
            try {
                val config = withContext(ioDispatcher) { loadConfig(appContext, autoConnect, autoBrowseRootAfterConnect) }
                smbConfig = config
                connected = true
                // Busy must be cleared before browseTo(), which returns early while busy.
                _state.value = BrowseState()
                if (pendingAutoBrowseToAfterConnect) browseTo("")
            } catch (e: Exception) {
                rethrowIfCancelled(e)
                _state.value = BrowseState(error = R.string.recording_smb_load_failed)
            }
            // Reached after success or a reported error, but skipped on cancellation.
            pendingAutoBrowseToAfterConnect = false
        }
    }

    fun checkPath(path: String) {
        // An invalid path ignores the call.
        val normalized = ChannelNameFilter.normalizeSmbUrl(path, true) ?: return
        val current = smbConfig ?: return
        val target = current.withAddress(normalized)
        val previous = _state.value
        if (previous.busy) return
        _state.value = previous.copy(busy = true, checking = true, verified = null)
        connectJob = viewModelScope.launch {
            try {
                // BrowserTask's check step: a test file is written to the folder and removed.
                RecordingSmbBrowseAction(this@RecordingSmbBrowserViewModel, target, 1).run()
                SmbBrowseUtils.logSuccess(target, true, null)
                // Built from the state before the check, so busy and checking revert to their
                // earlier values.
                _state.value = previous.copy(verified = target)
            } catch (e: Exception) {
                rethrowIfCancelled(e)
                SmbBrowseUtils.logFailure(e, target, true)
                _state.value = previous.copy(
                    error = SmbBrowseUtils.failureMessageRes(e, target.username.isBlank(), true, false)
                )
            }
        }
    }

    /**
     * Stores the connection whose write check passed (the state's verified one) off the main
     * thread: as the backup destination, or the restore source, in backup mode, else as the
     * recordings' connection (SmbSettingsSaveTask). The state then reads saved; a failed save
     * shows the save error. Without a verified connection nothing happens.
     */
    fun saveVerifiedSmbPath(context: Context, backup: Boolean, restore: Boolean) {
        val verified = _state.value.verified ?: return
        val appContext = context.applicationContext
        // Cleared at once, so that the states that follow do not ask for the save again.
        _state.value = _state.value.copy(busy = true, verified = null)
        connectJob = viewModelScope.launch {
            try {
                withContext(ioDispatcher) { SmbSettingsSaveTask(backup, appContext, verified, restore).invoke() }
                smbConfig = verified
                _state.value = _state.value.copy(busy = false, saved = true)
            } catch (e: Exception) {
                rethrowIfCancelled(e)
                _state.value = _state.value.copy(busy = false, error = R.string.recording_smb_save_failed)
            }
        }
    }

    /**
     * The stored connection the dialog starts from: in backup mode the backup destination's (a
     * restore source's first, falling back to the backup one), else the recordings' own; null
     * when none is stored.
     */
    private fun loadConfig(context: Context, backup: Boolean, restore: Boolean): SmbConfig? {
        if (!backup) return SettingsStore.loadSettings(context)
        return (if (restore) SmbBackupHelper.readConfig(context, "restore_") else null)
            ?: SmbBackupHelper.readConfig(context, "")
    }
}
