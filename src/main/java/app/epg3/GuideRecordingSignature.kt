/*
 * Holds the fields that identify one guide recording: its ids, status, channel, program window and
 * effective window.
 */
package app.epg3

data class GuideRecordingSignature(
    val id: Long,
    val status: String?,
    val userId: Long,
    val playlistId: Long,
    val channelId: Int,
    val epgProgramId: Long,
    val programStartUtcMillis: Long,
    val programEndUtcMillis: Long,
    val effectiveStartUtcMillis: Long,
    val effectiveEndUtcMillis: Long
)
