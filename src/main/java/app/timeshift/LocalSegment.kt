/*
 * Describes an on-disk media segment: sequence numbers, duration in microseconds, UTC start, size
 * and an optional initialization file.
 */
package app.timeshift

import java.io.File

internal data class LocalSegment(
    val localSequence: Long,
    val discontinuitySequence: Int,
    val durationUs: Long,
    val startUtcMillis: Long,
    val mediaFile: File,
    val relativeUri: String,
    val bytes: Long,
    val initializationFile: LocalInitializationFile?,
)
