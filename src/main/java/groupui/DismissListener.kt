package groupui

import android.widget.Button
import android.widget.EditText

import app.core.PlaylistUtils
import app.jalmevan.TaskRunner
import app.ui2.CancelCallback
import app.ui2.SourceEditCallback

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R

import lastSession.ActionCodes

/**
 * Outcomes of the parental PIN check that guards custom group management: a cancelled check
 * closes the screen, a failed one shows why and lets the entry be retried, as the playlist
 * management screen does for its own PIN check.
 */
class DismissListener(@JvmField val activity: CustomGroupManagementActivity) : CancelCallback, SourceEditCallback {

    override fun onCancelled() {
        activity.finish()
    }

    override fun onSourceEdit(position: Int, reloadTask: TaskRunner, selected: Button, nameHint: EditText) {
        when (ActionCodes.ordinal(position)) {
            // No PIN configured: the screen cannot be opened.
            1 -> {
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_not_configured), 1).show()
                reloadTask.run()
                activity.finish()
            }
            2 -> {
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_inactive), 1).show()
                selected.isEnabled = true
            }
            3 -> {
                nameHint.error = activity.getString(R.string.error_pin_incorrect)
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_incorrect), 0).show()
                selected.isEnabled = true
            }
            else -> {
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_generic), 1).show()
                selected.isEnabled = true
            }
        }
    }
}
