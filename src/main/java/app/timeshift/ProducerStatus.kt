/*
 * Snapshot of a producer's window, state and timing figures, plus its failure count and revision.
 */
package app.timeshift

data class ProducerStatus(
    val window: TimeshiftWindow,
    val state: ProducerState,
    val targetDurationMs: Long,
    val lastPlaylistFetchAgeMs: Long,
    val lastSegmentPublishAgeMs: Long,
    val consecutiveFailures: Int,
    val revision: Long,
    val depletionSafetyMs: Long,
)
