/*
 * Pairs a play-when-ready flag with an optional UTC playback time in milliseconds.
 */
package app.epg3

data class IntegratedLocalTimeshiftTransitionState(
    val playWhenReady: Boolean,
    val playbackUtcMillis: Long?
)
