/*
 * Pairs a quick recording request with a generation counter value.
 */
package app.recording

data class RequestSnapshot(val request: app.recording.QuickRecordingRequest, val generation: Long)
