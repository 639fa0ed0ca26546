/*
 * Probes the source on the IO dispatcher, and if the request is still current clears the pending
 * queue; a resumed owner then gets the queued callbacks on success or onInvalid on failure.
 */
package app.groups

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.recording.probeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.playback.PlaybackParams
import account.ParentalLockManager
import y5.PrivaViaSyncManager

suspend fun StateCommitTask(
    state: PrivaViaSyncManager,
    sourceId: String,
    interfaceId: Long,
    generation: Long,
    owner: LifecycleOwner,
    channelId: Long,
    suffix: String,
    onInvalid: () -> Unit,
    context: Context,
    params: PlaybackParams,
    programId: Long
) {
    val success = withContext(Dispatchers.IO) {
        probeSource(context, channelId, state, params, programId, suffix)
    }

    val pending = state.pending
    // Only commit if this request is still the active one
    if (state.activeSourceId != sourceId) return
    if (!state.bitrateSample.isValid(interfaceId)) return
    if (ParentalLockManager.counter.get() != generation) return

    // Snapshotting first lets the callbacks run after the queue and active markers are cleared; an
    // owner below RESUMED loses them.
    val pendingCommits = pending.toList()
    pending.clear()
    state.activeSourceId = null
    state.activeToken = null

    if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return

    if (success) {
        state.lastSourceId = sourceId
        // For channel 5, interface 2, generation 7 and suffix "hd" the key is "5:2:7:hd".
        state.lastKey = "$channelId:$interfaceId:$generation:$suffix"
        pendingCommits.forEach { it() }
    } else {
        onInvalid()
    }
}
