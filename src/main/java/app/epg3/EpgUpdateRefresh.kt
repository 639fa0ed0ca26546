/*
 * Coordinates EPG refreshing around an app update check. checkForUpdateAfterDelay waits, binds the
 * activity-scoped UpdateViewModel, answers EPG_USE_CACHE_DIRECT by setting the status to IDLE and
 * running refreshEpgAfterUpdate, and collects update events only while the view is started. Both
 * refresh functions wait for a quiet period, do their UI work on the main thread, log ordinary
 * failures and rethrow cancellation. The two clear functions change the reset flags only when the
 * given generation still equals resetGeneration.
 */
package app.epg3

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.lifecycleScope
import app.core.PlaylistUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun EpgFragment.backgroundRefresh() {
    try {
        awaitQuietPeriod(750)
        onRefreshStarted("backgroundRefresh")
        // -1 means no playlist is set. Returning inside the try skips the indicator without
        // logging anything.
        if (currentPlaylistId == -1L) return

        withContext(Dispatchers.Main) {
            val info = sessionManager.getOrCreateInfo(currentPlaylistId)
            // The indicator shows only when content is ahead of the EPG, for example content
            // version 5 against EPG version 4. Equal versions show nothing.
            if (info.getContentVersion() > info.getEpgContentVersion()) {
                // only if content ver > EPG version
                showUpdatingIndicator()
            }
        }
    } catch (e: Exception) {
        // Cancellation must propagate so the coroutine really stops. Catching it here would log it
        // as a failure.
        if (e is CancellationException) throw e
        Log.e("EpgFragment", "backgroundRefresh failed", e)
    }
}

/**
 * Shows a toast message if the fragment is added and its context is available.
 * @param messageResId The string resource ID for the message.
 */
fun EpgFragment.showToast(messageResId: Int) {
    // requireContext throws when the fragment has no context, so both checks run before it.
    if (isAdded && context != null) {
        PlaylistUtils.makeToast(requireContext(), messageResId, Toast.LENGTH_SHORT).show()
        showUpdatingIndicator()
    }
}

suspend fun EpgFragment.observeStatusEvents() {
    updateViewModel.eventFlow.collect { event -> handleUpdateEvent(event) }
}

suspend fun EpgFragment.collectStatusWhileVisible() {
    // Collection is cancelled when the view drops below STARTED and starts again when the view
    // returns to STARTED.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // --- Start collecting Status Events ---
        observeStatusEvents()
    }
}

suspend fun EpgFragment.refreshEpgAfterUpdate() {
    try {
        awaitQuietPeriod(750)
        onRefreshStarted("refreshEpgAfterUpdate")
        onEpgReloadStarted("refreshEpgAfterUpdate")

        if (currentPlaylistId != -1L) {
            withContext(Dispatchers.Main) {
                dispatchEpgAction(EpgActionsCoroutine(sessionManager.activePlaylistId, sessionManager.activeUserId))
            }
        }
        // The forced group reload runs even when no playlist is set, unlike the dispatch above.
        reloadGroups(forceReload = true)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        Log.e("EpgFragment", "refreshEpgAfterUpdate failed", e)
    }
}

suspend fun EpgFragment.checkForUpdateAfterDelay() {
    // The fragment can be removed during this 8500 ms delay, so the check below is needed.
    delay(8500)
    if (isAdded && !isDetached) {
        val factory = ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        // Obtain the activity-scoped ViewModel instance
        updateViewModel = ViewModelProvider(requireActivity(), factory).get(UpdateViewModel::class.java)

        // 1. Observe Specific Status Updates
        updateViewModel.statusFlow.onEach { status ->
            // 2. Handle EPG_USE_CACHE_DIRECT
            if (status is UpdateStatus.EPG_USE_CACHE_DIRECT) {
                updateViewModel.setStateOnce(UpdateStatus.IDLE)
                refreshEpgAfterUpdate()
            }
        }.launchIn(lifecycleScope)
        // Cancelling the previous job keeps repeated calls from running two event collectors at
        // once.
        updateJob?.cancel()

        updateJob = lifecycleScope.launch {
            collectStatusWhileVisible()
        }

        // Lifecycle.State is ordered, so this also passes for RESUMED.
        if (this.lifecycle.currentState >= Lifecycle.State.STARTED) {
            updateViewModel.checkForUpdate()
        }
    }
}

fun EpgFragment.clearPendingReset(gen: Int) {
    // A mismatched generation means a newer reset has started, and its flags are left as they are.
    if (gen != resetGeneration) return

    resetPending = false
    resetDone = true

}

fun EpgFragment.clearPendingFlag(gen: Int) {
    // Unlike clearPendingReset, this also requires awaitingReset to be set.
    if (gen != resetGeneration || !awaitingReset) return

    awaitingReset = false
    resetPending = false
    resetDone = true
}
