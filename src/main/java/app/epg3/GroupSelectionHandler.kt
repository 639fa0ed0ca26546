/*
 * Handles the result of a Trakt import for TraktSettingsViewModel as a two-argument callback that
 * takes a SyncFlags result and a Throwable. It clears the syncing flag, posts one message chosen
 * by the outcome, stores the constructor value as the last import only on success, and then
 * refreshes the view model state.
 */
package app.epg3

import trakt.sync.SyncFlags
import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel
import com.albevo.wavetvplayer.R

/**
 * Every kind here receives a SyncFlags result in p1 and an error in p2; kinds 0 and 1, which
 * receive a group list in p2, are in GroupSelectionHandlerUnbuiltKinds.
 */
class GroupSelectionHandler(
    val owner: Any,
    val groupId: Long,
    val kind: Int,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        // The when has only an else arm, so every kind value reaches it.
        when (kind) {
            else -> {
                val viewModel = owner as TraktSettingsViewModel
                // On success, this constructor value is both assigned to lastPollTime and saved
                // through saveLastImport.
                val playlistId = groupId
                val result = p1 as SyncFlags?
                val error = p2 as Throwable?
                val failedMessage = R.string.trakt_import_failed
                // Posted before any check, so syncing is cleared on every outcome.
                viewModel.syncing.postValue(false)
                // The checks run in order: error or null result, then forced, then not ready. For
                // example, forced true with ready false posts the account-limit message, not the
                // generic failure.
                if (error != null || result == null) {
                    viewModel.errorMessage.postValue(failedMessage)
                } else if (result.forced) {
                    viewModel.errorMessage.postValue(R.string.trakt_import_account_limit)
                } else if (!result.ready) {
                    viewModel.errorMessage.postValue(failedMessage)
                } else {
                    viewModel.lastPollTime = playlistId
                    viewModel.tokenStorage.saveLastImport(playlistId)
                    viewModel.errorMessage.postValue(R.string.trakt_import_success)
                }
                // Runs after every outcome, failures included.
                viewModel.refreshState()
                return
            }
        }
    }
}
