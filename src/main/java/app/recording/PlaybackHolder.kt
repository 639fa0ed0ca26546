package app.recording

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The guide's record control: the programme it shows ([target], taken at generation [targetKey]),
 * that programme's stored recording state ([RecordState], checked through [repository]) and the
 * state of the recording this control runs ([PlaybackState]). Each state change is handed to the
 * owner's listener. After [close] it stays released and ignores further changes.
 */
class PlaybackHolder(
    val scope: CoroutineScope,
    val repository: DeviceCode,
    private val onStateChanged: (PlaybackState) -> Unit,
    private val onRecordStateChanged: (RecordState) -> Unit
) {
    var released = false

    /** The request whose user and playlist a recordings-changed broadcast is matched against. */
    var request: QuickRecordingRequest? = null
    var target: QuickRecordingRequest? = null
    var targetKey = 0L

    /** Generation of the current state check; results of older checks are dropped. */
    var requestId = 0L
    var pendingCheck: Job? = null
    var retryJob: Job? = null

    /** The stored recording found for [target], -1 when none. */
    var recordingId = -1L

    /** The recording this control runs, -1 when none. */
    var currentRecordingId = -1L

    /** The recording a stop was asked for; a stop that finishes for another one clears playback. */
    var activeId = -1L
    var job: Job? = null
    var jobTime = -1L
    var delayJob: Job? = null

    var playbackState = PlaybackState.IDLE
        private set
    var recordState = RecordState.IDLE
        private set

    fun setState(state: PlaybackState) {
        if (released) return
        playbackState = state
        onStateChanged(state)
    }

    fun updateState(state: RecordState) {
        if (released) return
        recordState = state
        onRecordStateChanged(state)
    }

    /** Releases the control: pending checks, retries and delayed work are cancelled. */
    fun close() {
        if (released) return
        released = true
        pendingCheck?.cancel()
        retryJob?.cancel()
        delayJob?.cancel()
        pendingCheck = null
        retryJob = null
        delayJob = null
    }
}
