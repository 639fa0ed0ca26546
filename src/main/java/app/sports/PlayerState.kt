package app.sports

/** State of a preview playback session, sent to the session's callback. */
enum class PlayerState {
    LOADING,
    BUFFERING,
    READY,
    PROTECTED,
    ERROR,
    CLOSED,
}
