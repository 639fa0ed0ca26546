package app.playback;

/**
 * Values for a PlaybackRequest's mode; its no-argument constructor sets LIVE.
 */
public enum PlaybackMode {
    LIVE,
    TIMESHIFT,
    RECORDED
}
