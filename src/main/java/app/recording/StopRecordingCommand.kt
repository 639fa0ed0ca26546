package app.recording

/**
 * The record control's stop press made at [timestamp]: stops the recording the control follows
 * (waiting for the recording service to end it); false when this press is no longer the running
 * one, no recording is followed, or the recording did not stop.
 */
internal class StopRecordingCommand(private val holder: PlaybackHolder, private val timestamp: Long) {
    suspend fun invoke(): Boolean {
        val id = holder.activeId
        if (holder.jobTime != timestamp || id <= 0L) return false
        return holder.repository.stopRecording(id)
    }
}
