/*
 * Value for one browser row: title, optional subtitle, directory and selection flag.
 */
package app.epg3

import java.io.File

data class RecordingFolderBrowserEntry(
    val title: String,
    val subtitle: String?,
    val directory: File,
    val selectDirectory: Boolean,
)
