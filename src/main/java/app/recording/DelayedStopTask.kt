/*
 * Stops playback after one second, unless the holder was released or another recording became
 * active.
 */
package app.recording

import kotlinx.coroutines.delay

internal suspend fun delayedStop(holder: PlaybackHolder, recordingId: Long, code: Int) {
    delay(1000L)
    if (!holder.released && recordingId == holder.activeId) {
        holder.delayJob = null
        holder.stop(code, clearPlaying = false)
    }
}
