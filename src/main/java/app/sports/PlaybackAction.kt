package app.sports

/** Why a preview playback session closes: its player was kept (COMMITTED) or the previous one is restored. */
enum class PlaybackAction {
    COMMITTED,
    RESTORE,
}
