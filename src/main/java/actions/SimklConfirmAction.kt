/*
 * Runs one of three Simkl actions for a profile, chosen by kind. Kind 0 starts a ContentLoader job
 * for the profile and hands its future to the model. Kind 1 asks before disconnecting, and any
 * other value asks before connecting. Neither dialog does any work itself: each positive button
 * passes the same profile to SimklConfirmClickListener, with kind 0 for disconnect and 1 for
 * connect.
 */
package actions

import app.dao.ContentLoader
import app.helpers.AppHelpers
import app.timeshift.DispatchFunction
import ui.DialogUtils
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wavetvplayer.R

class SimklConfirmAction(
    val fragment: SimklSettingsFragment,
    val profile: Pair<Long, Long>,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val model = fragment.model
                // The session key is profile.first from the pair given at construction, not
                // model.activeUserId as the other settings actions use.
                val job = model.syncManager.runForSession(
                    model.syncManager.pool,
                    profile.first,
                    ContentLoader(model.syncManager, 4),
                )
                model.trackFuture(
                    job,
                    false,
                    DispatchFunction(fragment, profile, 12) as (Any?) -> Unit,
                )
                return
            }

            1 -> {
                val builder = DialogUtils.createBuilder(fragment.requireContext())
                builder.setTitle(R.string.simkl_disconnect)
                builder.setMessage(R.string.simkl_disconnect_confirmation)
                // Cancel has no listener, so it only closes the dialog. The profile pair goes to
                // the confirm listener, which checks model.isCurrent against it when the button is
                // clicked.
                val dialog = DialogUtils.buildDialog(
                    builder.setPositiveButton(
                        R.string.simkl_disconnect,
                        SimklConfirmClickListener(fragment, profile, 0),
                    ).setNegativeButton(R.string.ui_cancel, null),
                    null,
                )

                fragment.showDialog(dialog)
                return
            }

            else -> {
                val builder = DialogUtils.createBuilder(fragment.requireContext())
                builder.setTitle(R.string.simkl_connect)
                builder.setMessage(AppHelpers.describeWithLocalFavorites(R.string.simkl_cloud_policy, fragment.requireContext()))
                val dialog = DialogUtils.buildDialog(
                    builder.setPositiveButton(
                        R.string.ui_ok,
                        SimklConfirmClickListener(fragment, profile, 1),
                    ).setNegativeButton(R.string.ui_cancel, null),
                    null,
                )

                fragment.showDialog(dialog)
                return
            }
        }
    }
}
