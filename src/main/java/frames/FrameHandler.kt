package frames

/**
 * Receives the animation frames that an [wave.epg.EpgRoomDao] of kind 27 gets from the
 * Choreographer.
 */
fun interface FrameHandler {
    fun dispatchAnimationFrame()
}
