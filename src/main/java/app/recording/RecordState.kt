package app.recording

/**
 * The recording state of one programme as the record control shows it: nothing recorded, a
 * recording planned, a recording running, or recording not possible.
 */
enum class RecordState {
    IDLE,
    PLANNED,
    ACTIVE,
    UNAVAILABLE
}
