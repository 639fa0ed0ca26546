/*
 * Bundles a playback context with an untyped list of channels.
 */
package app.epg3

data class TvMyWavePlaybackPreparation(
    val context: TvMyWavePlaybackContext,
    val channels: List<*>
)
