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
import app.recording.BrowseState
import app.recording.SmbConfig
import recording.SmbRepository
import app.recording.ChannelNameFilter
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * View-model for the SMB browse step: connects, lists folders and checks
 * a chosen path.
 */
class RecordingSmbBrowserViewModel : ViewModel() {

    private val smbRepository = SmbRepository()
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
                val entries = withContext(ioDispatcher) { smbRepository.list(target) }
                // The config only moves to the new address once listing succeeds, so a failed
                // browse keeps the previous one.
                smbConfig = target
                _state.value = BrowseState(address = path, directories = entries)
            } catch (e: Exception) {
                rethrowIfCancelled(e)
                _state.value = BrowseState(address = path, error = e.message ?: e.javaClass.simpleName)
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
        val appContext = context.applicationContext
        _state.value = BrowseState(busy = true, loadingConfiguration = true)

        connectJob = viewModelScope.launch {
            try {
                val config = withContext(ioDispatcher) { smbRepository.connect(appContext, autoConnect) }
                smbConfig = config
                connected = true
                // Busy must be cleared before browseTo(), which returns early while busy.
                _state.value = BrowseState()
                if (pendingAutoBrowseToAfterConnect) browseTo("")
            } catch (e: Exception) {
                rethrowIfCancelled(e)
                _state.value = BrowseState(error = e.message ?: e.javaClass.simpleName)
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
        _state.value = previous.copy(busy = true, checking = true, resultText = null)
        connectJob = viewModelScope.launch {
            try {
                val result = withContext(ioDispatcher) { smbRepository.check(target) }
                // Built from the state before the check, so busy and checking revert to their
                // earlier values.
                _state.value = previous.copy(resultText = result)
            } catch (e: Exception) {
                rethrowIfCancelled(e)
                _state.value = previous.copy(error = e.message ?: e.javaClass.simpleName)
            }
        }
    }
}
