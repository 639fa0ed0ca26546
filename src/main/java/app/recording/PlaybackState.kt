package app.recording

/**
 * Where the current recording stands: none, storage being checked before it starts, recording,
 * being stopped, or its file being saved.
 */
enum class PlaybackState {
    IDLE,
    CHECKING,
    ACTIVE,
    STOPPING,
    SAVING
}
