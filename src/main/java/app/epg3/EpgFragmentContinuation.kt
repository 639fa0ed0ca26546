package app.epg3

import com.albevo.wave_iptv.EpgFragment

internal class EpgFragmentContinuation(
    private val fragment: EpgFragment
) {
    private var spilledState: Any? = null
    private var playbackContext: PlaybackContext? = null
    private var result: Any? = null
    private var label = 0

    /**
     * Stores the value and always delegates with a null context; playbackContext and spilledState
     * are never set here.
     */
    suspend fun invoke(value: Any?): Any? {
        result = value
        // Flags the call as a resumption of the pending state
        label = label or Int.MIN_VALUE
        return EpgFragment.applyPlaybackContext(fragment, null)
    }
}
