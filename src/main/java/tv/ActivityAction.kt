package tv

import com.albevo.wave_iptv.VideoPlayerActivity

/**
 * Merged action of the player screen; kind picks it. 6 toggles autoplay (run after the premium
 * gate of the autoplay option).
 */
class ActivityAction(
    @JvmField val activity: Any,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            6 -> VideoPlayerActivity.toggleAutoPlay(activity as VideoPlayerActivity)
            // Other kinds: no caller shows their work, so they do nothing.
            else -> {}
        }
    }
}
