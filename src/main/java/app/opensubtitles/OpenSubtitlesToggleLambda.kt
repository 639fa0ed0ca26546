/*
 * Two suspendable commands update OpenSubtitles settings through the view model's repository: one
 * turns subtitles on or off, the other toggles auto-download. Each one writes the preference,
 * reads the stored value back and posts it to the view model. Any exception is caught by
 * runCatching and replaced with a default.
 */
package app.opensubtitles

import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel
import com.albevo.wavetvplayer.R

class OpenSubtitlesToggleLambda(
    private val viewModel: OpenSubtitlesSettingsViewModel,
    private val enabled: Boolean
) {
    suspend operator fun invoke() {
        val repo = viewModel.repository
        if (enabled) {
            // Enabling needs a valid session and a connected account first
            val hasSession = runCatching { repo.ensureValidToken() }.getOrDefault(false)
            // If the token check fails or throws, enabling stops here. loggingIn is reset to false
            // and a connect-required message is posted, so the stored preference stays unchanged.
            if (!hasSession) {
                viewModel.loggingIn.postValue(false)
                viewModel.message.postValue(R.string.opensubtitles_connect_required)
                return
            }
            val connected = runCatching { repo.isConnected() }.getOrDefault(false)
            if (!connected) {
                viewModel.loggingIn.postValue(false)
                viewModel.message.postValue(R.string.opensubtitles_connect_required)
                return
            }
        }
        // A failed write is ignored, and the read below then reports whatever value is still
        // stored.
        runCatching { repo.authPrefs.setSubtitlesEnabled(enabled) }
        // Publish the stored value, not the requested one
        viewModel.loggingIn.postValue(runCatching { repo.authPrefs.isOpenSubtitlesEnabled() }.getOrDefault(false))
    }
}

class OpenSubtitlesAutoDownloadLambda(
    private val viewModel: OpenSubtitlesSettingsViewModel,
    private val enabled: Boolean
) {
    suspend operator fun invoke() {
        val repo = viewModel.repository
        runCatching { repo.authPrefs.setAutoDownloadEnabled(enabled) }
        // Falls back to enabled when the stored value can't be read
        viewModel.autoDownloadEnabled.postValue(runCatching { repo.isAutoDownloadEnabled() }.getOrDefault(true))
    }
}
