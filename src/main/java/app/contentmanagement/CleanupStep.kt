package app.contentmanagement

/** A kind of playlist content the cleanup screen can delete, one row each. */
enum class CleanupStep {
    CHANNELS,
    MOVIES,
    SERIES,
    EPG
}
