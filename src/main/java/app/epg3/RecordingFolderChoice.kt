package app.epg3

/**
 * One folder option. The subtitle and path are both optional.
 */
data class RecordingFolderChoice(
        val title: String,
        val subtitle: String?,
        val action: FolderKind,
        val path: String?,
)
