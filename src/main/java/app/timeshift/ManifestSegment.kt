/*
 * Holds one segment entry with relative URIs instead of files; the initialization URI may be null.
 */
package app.timeshift

internal data class ManifestSegment(
    val localSequence: Long,
    val discontinuitySequence: Int,
    val durationUs: Long,
    val startUtcMillis: Long,
    val relativeUri: String,
    val initializationUri: String?,
)
