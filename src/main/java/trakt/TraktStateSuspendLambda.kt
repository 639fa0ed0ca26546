/*
 * Runs one of three steps for TraktSettingsViewModel, chosen by callbackType. Kind 0 writes the
 * tutorial flags, kind 1 checks for a user change, and any other kind writes the import-skip flag.
 * Flag keys come from TraktSyncCache.userKey with the active user id, so each user keeps separate
 * flags. The flag-writing kinds call refreshState last, after apply() has updated the in-memory
 * preferences.
 */
package trakt

import android.content.SharedPreferences
import util.SettingsUtils
import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import trakt.sync.TraktSyncCache

internal class TraktStateSuspendLambda(
    private val viewModel: TraktSettingsViewModel,
    private val callbackType: Int // 0 = Tutorial Dismiss, 1 = User Change Check, else = Import Skip
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (callbackType) {
            0 -> {
                // The active user id is read once and used for both keys, the view model fields
                // and the sync call.
                val userId = viewModel.timeSource.activeUserId
                val repository = viewModel.tokenStorage
                (repository.syncSettings.prefs as SharedPreferences).edit()
                    .putBoolean(TraktSyncCache.userKey(userId, "tutorial_seen"), true)
                    .putBoolean(TraktSyncCache.userKey(userId, "tutorial_pending"), false)
                    .apply()
                viewModel.lastSyncTime = userId
                // If the initial import is neither completed nor skipped, syncStatus true is
                // posted instead of starting a sync. Otherwise the sync starts right away.
                if (!repository.syncSettings.isInitialImportCompleted(userId) && !repository.syncSettings.isImportSkipped(userId)) {
                    viewModel.lastPollTime = userId
                    viewModel.syncStatus.postValue(true)
                } else {
                    SettingsUtils.startSync(userId, repository.context, false)
                }
                viewModel.refreshState()
            }
            1 -> {
                val savedId = viewModel.pollId
                // A savedId of zero or below counts as nothing tracked. Polling is cancelled only
                // when a positive id differs from the active user, e.g. saved 5 with active 7.
                if (savedId > 0L && savedId != viewModel.timeSource.activeUserId) {
                    viewModel.cancelPolling()
                }
            }
            else -> {
                // Setting import_skipped makes the check in kind 0 take the startSync path for
                // this user from then on.
                val userId = viewModel.timeSource.activeUserId
                val repository = viewModel.tokenStorage
                (repository.syncSettings.prefs as SharedPreferences).edit()
                    .putBoolean(TraktSyncCache.userKey(userId, "import_skipped"), true)
                    .apply()
                viewModel.lastPollTime = userId
                SettingsUtils.startSync(userId, repository.context, false)
                viewModel.refreshState()
            }
        }
    }
}
