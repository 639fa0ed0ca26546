/*
 * Holds a playback request with the generation and key it was made under.
 */
package app.epg3

import app.playback.PlaybackParams

data class IntegratedChannelSwitchDeferredWork(
    val request: PlaybackParams,
    val generation: Int,
    val requestKey: String
)
