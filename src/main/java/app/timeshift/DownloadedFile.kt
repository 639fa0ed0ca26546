/*
 * Holds a file together with its byte count and a created flag.
 */
package app.timeshift

import java.io.File

data class DownloadedFile(
    val file: File,
    val bytes: Long,
    val created: Boolean,
)
