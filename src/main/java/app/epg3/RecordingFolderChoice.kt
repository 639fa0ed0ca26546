/*
 * One recording-folder option: title, optional subtitle, folder kind and optional path.
 */
package app.epg3

data class RecordingFolderChoice(
        @JvmField val title: String,
        @JvmField val subtitle: String?,
        @JvmField val action: FolderKind,
        @JvmField val path: String?,
)
