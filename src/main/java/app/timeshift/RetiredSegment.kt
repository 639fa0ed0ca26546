/*
 * Pairs a local segment with the realtime millisecond at which it was retired.
 */
package app.timeshift

internal data class RetiredSegment(
    val segment: LocalSegment,
    val retiredAtRealtimeMs: Long,
)
