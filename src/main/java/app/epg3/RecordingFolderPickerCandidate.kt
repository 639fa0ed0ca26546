/*
 * Pairs a folder-picker Intent with a flag for persistable permission.
 */
package app.epg3

import android.content.Intent

data class RecordingFolderPickerCandidate(
    val intent: Intent,
    val persistablePermission: Boolean
)
