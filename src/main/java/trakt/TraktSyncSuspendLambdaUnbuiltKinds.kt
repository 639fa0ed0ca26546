// Kinds of TraktSyncSuspendLambda that nothing in this tree builds and that cannot compile here (another version of the screen: StatefulSuspendLambda kind 8 takes app.trakt.TraktAccountState, which exists nowhere); set apart as they are, out of the build.
package trakt

import androidx.lifecycle.viewModelScope
import util.SettingsUtils
import app.sports.StatefulSuspendLambda
import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TraktSyncSuspendLambdaUnbuiltKinds(
    private val viewModel: TraktSettingsViewModel,
    private val userId: Long,
    private val callbackType: Int // 1 = Refresh Connection State
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (callbackType) {
            1 -> {
                val connected = viewModel.hasValidToken()
                viewModel.isConnected.postValue(connected)
                val repository = viewModel.tokenStorage
                val currentSettings = repository.syncSettings.loadState(userId)
                // Background sync needs both the live token check and the cached state to say
                // connected, plus a positive user id with a stored token.
                if (connected && currentSettings.connected) {
                    if (userId > 0L) {
                        if (repository.tokenStore.hasToken(userId)) {
                            SettingsUtils.startSync(userId, repository.context, false)
                        }
                    }
                }
                viewModel.viewModelScope.launch(
                    Dispatchers.Main,
                    block = StatefulSuspendLambda(viewModel, userId, currentSettings, null, 8)
                )
            }
        }
    }
}
