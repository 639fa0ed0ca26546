/*
 * Outcome of a recording refresh; every field defaults to false or null.
 */
package app.recording

import com.albevo.wave_iptv.entity.RecordingEntity

data class RefreshResult(val unavailable: Boolean = false, val refreshFailed: Boolean = false, val recording: RecordingEntity? = null)
