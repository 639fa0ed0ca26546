/*
 * Dispatches the controls of the Simkl settings screen by kind. Kind 0 retries pending work, 1
 * shows help, 2 requests a full sync, 3 runs a ContentLoader job, and any other value opens a
 * Movies/Series picker. Jobs run for model.activeUserId, and their futures go to model.trackFuture
 * with a SimklViewModelCallback. Its code follows the kind: 2 for the sync, 1 for the loader.
 */
package actions

import app.dao.ContentLoader
import app.helpers.AppHelpers
import androidx.leanback.widget.GeneralHelpers
import app.sports.ClickDispatcher
import app.support.AppUtils2
import ui.DialogUtils
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wavetvplayer.R

class SimklSettingsAction(
    val fragment: SimklSettingsFragment,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                AppUtils2.retryPending(fragment, 0)
                return
            }

            1 -> {
                val builder = DialogUtils.createBuilder(fragment.requireContext())
                builder.setTitle(R.string.simkl_feature_name)
                // The help text is built by describeWithLocalFavorites with the fragment context.
                // The only button is OK, with no listener, so it just closes the dialog.
                builder.setMessage(AppHelpers.describeWithLocalFavorites(R.string.simkl_help_text, fragment.requireContext()))
                val dialog = DialogUtils.buildDialog(builder.setPositiveButton(R.string.ui_ok, null), null)

                fragment.showDialog(dialog)
                return
            }

            2 -> {
                val model = fragment.model
                val activeProfile = model.activeUserId
                val job = model.syncManager.requestFullSync(activeProfile, true)
                model.trackFuture(
                    job,
                    false,
                    SimklViewModelCallback(model, 2) as (Any?) -> Unit,
                )
                return
            }

            3 -> {
                val model = fragment.model
                val activeProfile = model.activeUserId
                val job = model.syncManager.runForSession(
                    model.syncManager.pool,
                    activeProfile,
                    ContentLoader(model.syncManager, 1),
                )
                model.trackFuture(
                    job,
                    false,
                    SimklViewModelCallback(model, 1) as (Any?) -> Unit,
                )
                return
            }

            else -> {
                val items = arrayOf<CharSequence>(
                    fragment.getString(R.string.ui_movies),
                    fragment.getString(R.string.ui_series),
                )

                val lifecycleOwner = fragment.viewLifecycleOwner
                val builder = DialogUtils.createBuilder(fragment.requireContext())
                builder.setTitle(R.string.prefs_my_wave_order_title)
                // Row clicks go to ClickDispatcher with code 12. Index 0 is Movies and 1 is
                // Series, which is the which value the dispatcher receives.
                builder.setItems(items, ClickDispatcher(fragment, 12))
                val dialog = DialogUtils.buildDialog(builder.setNegativeButton(R.string.ui_cancel, null), null)

                // Unlike the other dialogs here, which use fragment.showDialog, this one is shown
                // through showDialogWhileStarted, tied to the view lifecycle owner.
                GeneralHelpers.showDialogWhileStarted(lifecycleOwner, dialog)
                return
            }
        }
    }
}
