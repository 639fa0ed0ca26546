/*
 * Runs the stop command so that cancellation cannot interrupt it, then clears the holder's job
 * fields and settles its state. If another recording became active meanwhile, it stops with
 * playing cleared. Otherwise success goes idle with a message, and failure returns to active.
 */
package app.recording

import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun stopRecordingJob(holder: PlaybackHolder, recordingId: Long, timestamp: Long) {
    val milliStopped = try {
        withContext(NonCancellable) {
            StopRecordingCommand(holder, timestamp).invoke()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        false
    }
    if (holder.released) return

    holder.job = null
    holder.jobTime = -1L
    if (recordingId != holder.activeId) {
        holder.stop(0, clearPlaying = true)
        return
    }

    if (milliStopped) {
        holder.currentRecordingId = -1L
        holder.setState(PlaybackState.IDLE)
        holder.notifier.show(R.string.recording_stopped_success)
    } else {
        holder.setState(PlaybackState.ACTIVE)
    }
    holder.stop(0, clearPlaying = false)
}
