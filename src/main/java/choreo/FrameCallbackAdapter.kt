package choreo

import android.view.Choreographer
import frames.FrameHandler
import wave.epg.EpgRoomDao

/**
 * The Choreographer callback of an [EpgRoomDao] of kind 27: each frame is handed to the
 * [FrameHandler] held in the owner's primary slot.
 */
class FrameCallbackAdapter(private val owner: EpgRoomDao) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        (owner.primary as FrameHandler).dispatchAnimationFrame()
    }
}
