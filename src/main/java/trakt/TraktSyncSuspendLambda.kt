/*
 * Runs disconnect or sync-now for a single userId on TraktSettingsViewModel, chosen by
 * callbackType. Both paths post syncing false and a message resource id, then call refreshState.
 * postValue works from any thread, so these updates can be made from whatever dispatcher runs the
 * coroutine.
 */
package trakt

import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import trakt.sync.TraktSyncRunner

internal class TraktSyncSuspendLambda(
    private val viewModel: TraktSettingsViewModel,
    private val userId: Long,
    private val callbackType: Int // 0 = Disconnect, 1 = Refresh Connection State, else = Sync Now
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (callbackType) {
            0 -> {
                viewModel.tokenStorage.disconnect(userId)
                // Each field resets to Long.MIN_VALUE only when it holds this user's id, so values
                // that belong to another user are kept.
                if (viewModel.lastSyncTime == userId) {
                    viewModel.lastSyncTime = Long.MIN_VALUE
                }
                if (viewModel.lastPollTime == userId) {
                    viewModel.lastPollTime = Long.MIN_VALUE
                }
                viewModel.syncing.postValue(false)
                viewModel.errorMessage.postValue(R.string.trakt_disconnect_success)
                viewModel.refreshState()
            }
            1 -> Unit // kind nothing builds: set apart in TraktSyncSuspendLambdaUnbuiltKinds
            else -> {
                // The result's succeeded flag alone chooses between the success and failure
                // message.
                val result = TraktSyncRunner(viewModel.tokenStorage).syncUser(userId, false, true)
                viewModel.syncing.postValue(false)
                viewModel.errorMessage.postValue(if (result.succeeded) R.string.trakt_sync_success else R.string.trakt_sync_failed)
                viewModel.refreshState()
            }
        }
    }
}
