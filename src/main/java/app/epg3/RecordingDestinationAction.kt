package app.epg3

/**
 * What picking a recording-destination choice does. RecordingFunctionRef builds the choices in
 * this order, and RecordingEditorCallback kind 3 handles each one.
 */
enum class RecordingDestinationAction {
    USE_LOCAL_FOLDER,
    USE_DOWNLOADS,
    USE_SMB,
    CONFIGURE_SMB,
}
