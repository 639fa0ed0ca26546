/*
 * Runs one deferred task picked by branch; epoch serves as a delay, an id or a sequence check, and
 * payload is cast to the type that branch expects. Branches 0 and 5 suspend first and recheck
 * shared state after waking before touching it.
 */
package app.timeshift

import app.playback.PlaybackSession
import app.recording.PlaybackHolder
import app.recording.RecordingUtils
import app.recording.updateRecording
import app.sports.PlayerState
import app.sports.ViewModelLoadCoroutine
import app.support.AppUtils2.Companion.invokeWithContinuation
import com.albevo.wave_iptv.services.RecordingForegroundService
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.delay

/**
 * Unhandled branches, such as 3, throw IllegalArgumentException, and a payload of the wrong type
 * fails at its cast.
 */
class BackgroundWorkLambda(private val branch: Int, private val epoch: Long, private val payload: Any?) {
    suspend fun run(): Any? {
        return when (branch) {
            0 -> {
                val owner = this.payload as LiveStreamCache
                delay(this.epoch)
                // A null active session yields a null dir that differs from owner's, so deletion
                // proceeds; the dir is kept only while the active session still uses it.
                if (HlsTimeshiftCache.activeSession.get()?.cacheDir != owner.cacheDir) {
                    owner.cacheDir.parentFile!!.let {
                    HlsTimeshiftCache.deleteStaleDir(owner.cacheDir,
                        it
                    )
                    }
                }
                Unit
            }
            1 -> {
                // -1 means there is no id, so no load starts and an empty list is returned.
                if ((this.epoch == -1L)) emptyList<Any?>()
                else  {
                    invokeWithContinuation(emptyList<Any?>(), ViewModelLoadCoroutine((this.payload as SportsCenterViewModel), this.epoch)::invoke)
                }
            }
            2 -> (this.payload as PlaybackHolder).repository.syncRecording(this.epoch)
            4 -> {
                val service = this.payload as RecordingForegroundService
                updateRecording(service.recordingStorage, this.epoch, 0L, "FAILED", null, null,
                service.getString(R.string.recording_failure_conflict_runtime)
                )
                // Alarms are cancelled after the FAILED update, for the same recording id.
                RecordingUtils.cancelAlarms(service.applicationContext, this.epoch)
                Unit
            }
            5 -> {
                val session = this.payload as PlaybackSession
                // The wait is fixed at 25 seconds; epoch only identifies which load this timeout
                // belongs to.
                delay(25000L)
                // Report an error only if this epoch is still current, loading is not blocked and the controller is still ready
                if (session.sequence.matchesId(this.epoch) && !session.loadBlocked && session.controller.isReady()) {
                    session.retryJob = null
                    session.currentKey = null
                    session.notifyState(PlayerState.ERROR)
                }
                Unit
            }
            else -> throw IllegalArgumentException("branch $branch: nothing builds it")
        }
    }
}
