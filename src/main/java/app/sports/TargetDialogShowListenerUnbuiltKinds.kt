// Kinds of TargetDialogShowListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.app.AlertDialog
import android.view.View
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment
import com.albevo.wavetvplayer.R
import smb.SmbBrowserState
import smb.SmbButtonClickListener
import app.playback.DialogStyler
import android.content.DialogInterface

/**
 * A show listener whose kind selects the dialog it prepares. Only kind 3 does anything; any other
 * kind ignores the show.
 */
class TargetDialogShowListenerUnbuiltKinds(
    private val target: Any?,
    private val kind: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        when (kind) {
            // Setup runs on show because an AlertDialog creates its buttons only when shown;
            // before that, the lookups would find nothing.
            3 -> {
                val fragment = target as RecordingSmbDialogFragment
                val dialog = fragment.dialog as? androidx.appcompat.app.AlertDialog
                if (dialog != null) {
                    // TV styling and focus routing are applied only in TV layout with the content
                    // view present. Click handling below applies in every layout.
                    if (fragment.isTvLayout()) {
                        val content = fragment.contentView
                        if (content != null) {
                            // -1, -3 and -2 are the positive, neutral and negative button
                            // constants of DialogInterface.
                            for (which in listOf(-1, -3, -2)) {
                                val button = fragment.dialogButton(dialog, which)
                                if (button != null) {
                                    DialogStyler.styleButton(button)
                                }
                            }
                            // The password toggle and the directory list both send focus down to
                            // the primary action, so a remote's D-pad reaches the button from
                            // either one.
                            val toggle = content.findViewById<View>(R.id.recordingSmbPasswordToggle)
                            toggle.nextFocusDownId = R.id.recordingSmbPrimaryAction
                            toggle.nextFocusForwardId = R.id.recordingSmbPrimaryAction
                            content.findViewById<View>(R.id.recordingSmbDirectories).nextFocusDownId =
                                R.id.recordingSmbPrimaryAction
                            DialogStyler.setWidth(dialog, R.dimen.settings_dialog_width)
                            DialogStyler.applyLayout(dialog)
                        }
                    }
                    // The listener is set on each button view itself, replacing the dialog's
                    // default button handling. A click therefore does not dismiss the dialog
                    // automatically.
                    fragment.dialogButton(dialog, -1)?.setOnClickListener(SmbButtonClickListener(fragment, 0))
                    fragment.dialogButton(dialog, -3)?.setOnClickListener(SmbButtonClickListener(fragment, 1))
                    fragment.dialogButton(dialog, -2)?.setOnClickListener(SmbButtonClickListener(fragment, 2))
                    val model = fragment.model
                    // model has to be set before the dialog is shown. Otherwise this throws, as a
                    // lateinit read would.
                    if (model == null) {
                        throw UninitializedPropertyAccessException("lateinit property model has not been initialized")
                    }
                    // The dialog renders the current browser state right away rather than waiting
                    // for the next change.
                    fragment.render(model.state.value as SmbBrowserState)
                }
            }
        }
    }
}
