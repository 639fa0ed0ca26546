// Members of PlaybackHolder that nothing in this tree calls (stop: its only caller is the guide's record button stop in MultiActionClickListenerUnbuiltKinds kind 5) and that cannot compile here (it launches stopRecordingJob, RecordingStopJob.kt, which needs StopRecordingCommand, stop(Int, clearPlaying) and notifier, existing nowhere; that file stays whole, as recovered, out of the build); set apart as they are, out of the build.
package app.recording

import kotlinx.coroutines.launch

class PlaybackHolderUnbuiltKinds {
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
}
