package app.epg3

/** The scrub player's playback state as read at one moment: its playback position in ms. */
class PlaybackInfo(@JvmField val positionMs: Long)
