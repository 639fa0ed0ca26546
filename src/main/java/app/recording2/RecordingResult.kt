/*
 * Reports whether recording succeeded, bytes recorded, and nullable location or failure details.
 */
package app.recording2

data class RecordingResult(
    val success: Boolean,
    val playbackUri: String?,
    val outputPath: String?,
    val bytesRecorded: Long,
    val failureReason: String?
)
