package app.recording

import android.content.Context
import android.widget.Toast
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

    /** Tells the user how a press ended. */
    val notifier = Notifier(repository.appContext)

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

    /**
     * Stops the active recording. The state turns to STOPPING at once; a press while a stop is
     * already running does nothing.
     */
    fun stop() {
        if (released || job != null) return
        val id = activeId
        val time = System.currentTimeMillis()
        setState(PlaybackState.STOPPING)
        jobTime = time
        job = scope.launch { stopRecordingJob(this@PlaybackHolder, id, time) }
    }

    /**
     * Records the playing programme of [request]: the state is CHECKING while it is stored (as a
     * quick recording, under the saved default folder), then ACTIVE with the stored recording
     * followed, or IDLE again with the save's error shown. A press while a save or stop runs does
     * nothing.
     */
    fun record(request: QuickRecordingRequest) {
        if (released || job != null || playbackState != PlaybackState.IDLE) return
        this.request = request
        setState(PlaybackState.CHECKING)
        job = scope.launch {
            val context = repository.appContext
            val treeUri = context.getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE)
                .getString("default_tree_uri", null)?.takeIf { it.isNotBlank() }
            val result = try {
                repository.withRecordingLock(request.toRecordingRequest(context), treeUri, false)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                SaveResult(errorResId = com.albevo.wavetvplayer.R.string.recording_error_save_failed)
            }
            if (released) return@launch
            job = null
            if (result.isSuccess()) {
                activeId = result.recordingId
                currentRecordingId = result.recordingId
                setState(PlaybackState.ACTIVE)
                stop(0, clearPlaying = false)
            } else {
                setState(PlaybackState.IDLE)
                notifier.show(result.errorResId ?: com.albevo.wavetvplayer.R.string.recording_error_save_failed)
            }
        }
    }

    /**
     * Reads back the stored state of the recording this control follows ([activeId]): while it is
     * planned or recording the control stays ACTIVE (a planned one, whose start is on its way, is
     * read again a second later, [attempt] counting the reads, up to 5); once it is finished or
     * gone the control turns IDLE and follows none. clearPlaying forgets the followed recording
     * first. Nothing changes while a save or stop runs.
     */
    fun stop(attempt: Int, clearPlaying: Boolean) {
        if (released || job != null) return
        if (clearPlaying) {
            activeId = -1L
            currentRecordingId = -1L
        }
        val id = activeId
        pendingCheck?.cancel()
        pendingCheck = scope.launch {
            val row = if (id > 0L) repository.syncRecording(id) else null
            if (released || job != null || id != activeId) return@launch
            pendingCheck = null
            if (row != null && RecordingUtils.isPendingStatus(row.status)) {
                setState(PlaybackState.ACTIVE)
                if (row.status == "PLANNED" && attempt < 5) {
                    delayJob?.cancel()
                    delayJob = scope.launch { delayedStop(this@PlaybackHolder, id, attempt + 1) }
                }
            } else {
                activeId = -1L
                currentRecordingId = -1L
                setState(PlaybackState.IDLE)
            }
        }
    }

    /** A recordings-changed broadcast for this control's user and playlist: the state is read back. */
    fun reload(attempt: Int, clearPlaying: Boolean) = stop(attempt, clearPlaying)

    /** Shows a short message. */
    class Notifier(private val context: Context) {
        fun show(messageRes: Int) {
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
        }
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
