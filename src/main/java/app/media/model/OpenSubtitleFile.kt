/*
 * Describes a subtitle file by URI, language, optional file name and MIME type.
 */
package app.media.model

import android.net.Uri

data class OpenSubtitleFile(
    val uri: Uri,
    val language: String,
    val fileName: String?,
    val mimeType: String
)
