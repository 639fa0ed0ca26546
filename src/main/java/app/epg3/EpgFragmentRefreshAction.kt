/*
 * Wraps a suspendable call that opens the given item on the EPG fragment with the supplied
 * playback context.
 */
package app.epg3

import app.callbacks.TvMyWaveItem
import com.albevo.wave_iptv.EpgFragment

internal class EpgFragmentRefreshAction(
    // Both variants perform the same call
    private val variant: Int,
    private val fragment: EpgFragment,
    private val request: TvMyWaveItem,
    private val settings: PlaybackContext
) {
    suspend fun invoke() = EpgFragment.openItem(fragment, request, settings)
}
