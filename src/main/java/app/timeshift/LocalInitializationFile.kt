/*
 * Describes an on-disk initialization file, its size and a mutable last-exposed realtime.
 */
package app.timeshift

import java.io.File

internal data class LocalInitializationFile(
    val key: String,
    val file: File,
    val relativeUri: String,
    val bytes: Long,
    var lastExposedAtRealtimeMs: Long,
)
