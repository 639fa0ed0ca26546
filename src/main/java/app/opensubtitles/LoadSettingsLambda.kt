/*
 * Reads the OpenSubtitles settings from preferences and the repository, then publishes them to the
 * view model's observable fields. Each read is wrapped in runCatching, so a failing read falls
 * back to a default instead of aborting the load. It then loads quota or languages as needed.
 */
package app.opensubtitles

import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel

class LoadSettingsLambda(private val viewModel: OpenSubtitlesSettingsViewModel) {
    suspend fun load() {
        val subtitlesEnabled = runCatching {
            viewModel.repository.authPrefs.prefs
                .getBoolean("open_subtitles_enabled", false)
        }.getOrDefault(false)

        // Auto-download falls back to true on failure, while the other reads fall back to false or
        // null.
        val autoDownload = runCatching {
            viewModel.repository.isAutoDownloadEnabled()
        }.getOrDefault(true)

        // The connection state is only queried once a valid token is available.
        val connectedValue = runCatching {
            // An exception from either call makes connectedValue false.
            viewModel.repository.ensureValidToken() &&
                runCatching { viewModel.repository.isConnected() }.getOrDefault(false)
        }.getOrDefault(false)

        val usernameValue = runCatching {
            viewModel.repository.sessionStore.prefs.getString("username", null)
        }.getOrNull()

        val preferredLanguageValue = runCatching {
            viewModel.repository.authPrefs.prefs.getString("open_subtitles_pref_lang", null)
        }.getOrNull()

        viewModel.loggingIn.setValue(subtitlesEnabled)
        viewModel.autoDownloadEnabled.setValue(autoDownload)
        viewModel.connected.setValue(connectedValue)
        viewModel.username.setValue(usernameValue)
        viewModel.preferredLanguage.setValue(preferredLanguageValue)

        // A disconnected state clears any stale quota; a connected one loads it without forcing.
        if (!connectedValue) {
            viewModel.quota.setValue(null)
        } else {
            viewModel.loadQuota(force = false)
        }

        // Languages are loaded only when the list is null or empty.
        val hasLanguages = viewModel.languages.value.isNullOrEmpty().not()
        if (!hasLanguages) {
            viewModel.loadLanguages(false)
        }
    }
}
