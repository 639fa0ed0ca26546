/*
 * Starts a section page load on the view model with zeros and null.
 */
package app.callbacks

import com.albevo.wave_iptv.tvmywave.TvMyWaveViewModel

class LoadStateContinuation(
private val viewModel: TvMyWaveViewModel
) {
    suspend fun resume() {
        viewModel.loadSectionPage(0L, 0L, null, 0)
    }
}
