package app.callbacks

import android.os.Bundle
import android.widget.Button

import app.callbacks2.DispatchRunnable
import app.ui2.BackupChoiceCallback

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Success step of the parental PIN check that guards custom group management (SuspendTask kind
 * 6). Kind 25: the PIN was verified, so the dialog's own step runs, the dialog guard is cleared
 * and the screen is set up with the extras it was opened with, as the EPG and films screens do
 * after their PIN checks (ParentalPinCallback, ParentalPinHandler).
 */
class CallbackLambda(
    @JvmField val activity: CustomGroupManagementActivity,
    @JvmField val extras: Bundle?,
    @JvmField val kind: Int
) : BackupChoiceCallback {

    override fun onBackupChoice(destinationSelector: DispatchRunnable, reportProgress: Button) {
        when (kind) {
            25 -> {
                destinationSelector.run()
                activity.pinDialogShown = false
                // The activity may have finished while the dialog was open.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.setupUi(extras)
                }
            }
            else -> {} // kinds nothing builds
        }
    }
}
