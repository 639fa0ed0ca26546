/*
 * Handles the positive button of the Simkl disconnect and connect dialogs: kind 0 follows a
 * disconnect confirmation and any other kind a connect one. Both paths first check that
 * model.isCurrent still accepts the profile captured when the dialog was built, so a stale dialog
 * does nothing. They then start a job for model.activeUserId and give its future to
 * model.trackFuture with a SimklViewModelCallback code.
 */
package actions

import android.content.DialogInterface
import app.dao.SessionAction
import app.dao.SyncManager
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment

class SimklConfirmClickListener(
    val fragment: SimklSettingsFragment,
    val profile: Pair<Long, Long>,
    val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val model = fragment.model
                if (model.isCurrent(profile)) {
                    val job = model.syncManager.loadProfile(model.activeUserId)
                    model.trackFuture(
                        job,
                        true,
                        SimklViewModelCallback(model, 4) as (Any?) -> Unit,
                    )
                }
                return
            }

            else -> {
                val model = fragment.model
                // A null state value counts as not connected, so connecting also goes ahead before
                // any state has been published; a model already marked connected skips it.
                if (model.isCurrent(profile) && model.state.getValue()?.connected != true) {
                    // pending is set before the job is started and tracked.
                    model.pending = true
                    val syncManager = model.syncManager
                    val job = SyncManager.runAsync(
                        syncManager.pool,
                        SessionAction(syncManager, model.activeUserId, 1),
                    )
                    model.trackFuture(
                        job,
                        false,
                        SimklViewModelCallback(model, 3) as (Any?) -> Unit,
                    )
                }
                return
            }
        }
    }
}
