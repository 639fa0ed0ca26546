/*
 * Forces a reload chosen by variant (0 loads languages, any other value loads quota), then clears
 * the refreshing flag.
 */
package app.opensubtitles

import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel

class SubtitlesToggleLambda(
    private val variant: Int,
    private val viewModel: OpenSubtitlesSettingsViewModel
) {
    suspend fun invoke() {
        when (variant) {
            0 -> viewModel.loadLanguages(true)
            else -> viewModel.loadQuota(true)
        }
        viewModel.refreshing.setValue(false)
    }
}
