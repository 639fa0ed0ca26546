/*
 * Groups a recording draft with its playlist and group names and a start-lock flag.
 */
package app.epg3

import app.recording.RecordingDraft

internal data class EditorContent(
    val draft: RecordingDraft,
    val playlistName: String,
    val groupName: String,
    val startLocked: Boolean
)
