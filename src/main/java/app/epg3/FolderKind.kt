package app.epg3

/** What picking a recording-folder option does (RecordingEditorCallback kind 4 handles each one). */
enum class FolderKind {
    BROWSE_FOLDERS,
    EDIT_PATH,
    SYSTEM_PICKER,
    REQUEST_ALL_FILES_ACCESS,
    STORAGE_ROOT,
    APP_DIRECTORY,
}
