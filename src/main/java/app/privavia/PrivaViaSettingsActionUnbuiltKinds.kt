// Action 0 of PrivaViaSettingsAction (the settings screen's sync button), which cannot compile here:
// it runs SyncTask kind 1, the PrivaVia watched sync, set apart in app/privavia/sync/SyncTaskUnbuiltKinds.java
// because the remote watched index and sync state it reads exist nowhere. Set apart as it is, out of the build.
package app.privavia

import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel
import java.util.concurrent.ExecutorService
import app.privavia.sync.SyncTask

class PrivaViaSettingsActionUnbuiltKinds(val fragment: PrivaViaSettingsFragment, val action: Int) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                val settingsViewModel = fragment.model
                val repository = settingsViewModel.repository
                val storeId = settingsViewModel.store.value
                PrivaViaSettingsViewModel.launchSync(
                    settingsViewModel,
                    repository.fetchAsync(repository.executor as ExecutorService, storeId, SyncTask(repository, 1)),
                    PrivaViaSettingsCallback(settingsViewModel, 1),
                    6
                )
            }
        }
    }
}
