package app.recording

import com.albevo.wave_iptv.entity.RecordingEntity

/**
 * The outcome of one recording-state check: recording not possible, the stored recording found
 * for the programme (null when none), or a failed check to retry.
 */
data class RecordingCheckResult(
    val unavailable: Boolean = false,
    val recording: RecordingEntity? = null,
    val retry: Boolean = false
)
