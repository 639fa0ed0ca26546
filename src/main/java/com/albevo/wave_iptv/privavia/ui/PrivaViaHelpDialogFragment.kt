package com.albevo.wave_iptv.privavia.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui2.DialogShowListener
import com.albevo.wavetvplayer.R
import ui.DialogUtils

/**
 * PrivaVia help, shown one step at a time. The dialog's negative button goes back and its positive
 * button goes forward; on the last step the positive button closes the dialog
 * (PrivaViaHelpNavigator). DialogShowListener wires both buttons when the dialog is shown.
 */
class PrivaViaHelpDialogFragment : DialogFragment() {
    companion object {
        /** Title of each step; bodyIds holds the text of the step at the same index. */
        @JvmField
        val titleIds = intArrayOf(
            R.string.privavia_feature_name,
            R.string.privavia_import,
            R.string.privavia_auto_sync,
        )

        @JvmField
        val bodyIds = intArrayOf(
            R.string.privavia_intro,
            R.string.privavia_import_explanation,
            R.string.privavia_cloud_policy,
        )

        /**
         * Shows the current step in the step view and sets both buttons for it: no back button on
         * the first step, and close in place of next on the last one.
         */
        @JvmStatic
        fun updateStep(fragment: PrivaViaHelpDialogFragment, view: View, back: Button, next: Button) {
            val step = fragment.currentStep.coerceIn(0, titleIds.lastIndex)
            val group = view as ViewGroup
            (group.getChildAt(0) as TextView).setText(titleIds[step])
            (group.getChildAt(1) as TextView).setText(bodyIds[step])
            back.visibility = if (step > 0) View.VISIBLE else View.INVISIBLE
            next.setText(if (step == titleIds.lastIndex) R.string.btn_fermer else R.string.privavia_help_next)
        }
    }

    /** Index into titleIds of the step shown. */
    @JvmField
    var currentStep = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the dialog reopens on the step it showed.
        currentStep = savedInstanceState?.getInt("step", 0) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("step", currentStep)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val stepView = LinearLayout(context).also { layout ->
            layout.orientation = LinearLayout.VERTICAL
            val padding = (resources.displayMetrics.density * 24).toInt()
            layout.setPadding(padding, padding, padding, 0)
            layout.addView(TextView(context).also { it.textSize = 18f })
            layout.addView(TextView(context).also { it.setPadding(0, padding / 2, 0, 0) })
        }
        // Null button listeners: the show listener replaces the buttons' click handling, so a
        // press moves between steps instead of closing the dialog.
        val builder = DialogUtils.createBuilder(context)
            .setView(stepView)
            .setNegativeButton(R.string.privavia_help_back, null)
            .setPositiveButton(R.string.privavia_help_next, null)
        return DialogUtils.buildDialog(builder, DialogShowListener(true, this, stepView, 1))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogUtils.onDialogDismissed(dialog)
    }
}
