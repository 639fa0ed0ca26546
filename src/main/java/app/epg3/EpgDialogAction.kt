/*
 * Runs the channel rename dialog as a deferred step. Action 0 dismisses the fragment's popup and
 * posts action 1 with the same five arguments. Action 1 inflates a text-input dialog seeded with
 * the channel's current name. The untyped arguments are cast back to an anchor view, a title, a
 * program, a channel entity and fallback text. Any other action value does nothing and returns
 * false.
 */
package app.epg3

import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import app.callbacks2.DismissHandler
import app.clicks.EditorDialogShowListener
import app.playback.PlayerOverlayViews
import app.playback.PlaybackParams
import ui.DialogUtils

/**
 * EPG actions run later, selected by [action]: 0 schedules the rename dialog,
 * 1 shows it, any other value returns false (set apart in EpgDialogActionUnbuiltKinds).
 */
class EpgDialogAction(
    val fragment: EpgFragment,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val action: Int,
) : Function0<Any?> {
    /**
     * Actions 0 and 1 return Unit. Any other action returns false (set apart in
     * EpgDialogActionUnbuiltKinds).
     */
    override fun invoke(): Any? {
        when (action) {
            0 -> {
                val anchor = arg1 as android.view.View?
                val title = arg2 as String?
                val program = arg3 as ProgramGuideSchedule?
                val channelTv = arg4 as ChaineTVEntity?
                val logoUrl = arg5 as CharSequence?
                fragment.dismissPopup()
                // The dialog is built in a separately posted action, not in the same call as
                // dismissPopup.
                fragment.postAction(EpgDialogAction(fragment, anchor, title, program, channelTv, logoUrl, 1))
            }
            1 -> {
                val anchor = arg1 as android.view.View?
                val title = arg2 as String?
                val program = arg3 as ProgramGuideSchedule?
                val channelTv = arg4 as ChaineTVEntity?
                val logoUrl = arg5 as CharSequence?
                val groupName = channelTv?.displayName ?: logoUrl!!.toString()
                // When the fragment is detached or not active, no dialog is built and the action
                // still returns Unit.
                val context = if (fragment.isAdded && EpgFragment.isActive()) fragment.requireContext() else null
                if (context != null) {
                    val dialogContext = DialogUtils.themedContext(0, context)
                    val inflater = LayoutInflater.from(dialogContext)
                    val view = inflater.inflate(R.layout.dialog_custom_group_text_input, null)
                    val inputLayout = view.findViewById<TextInputLayout>(R.id.dialogInputLayout)
                    val inputField = view.findViewById<TextInputEditText>(R.id.dialogInputEditText)
                    // The seed is trimmed and the cursor placed after it; for example, " News "
                    // becomes "News" with the cursor at 4.
                    val seed = groupName.trim().toString()
                    val imm = fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputLayout?.hint = fragment.getString(R.string.custom_groups_dialog_name_hint)
                    inputField?.setText(seed)
                    inputField?.setSelection(seed.length)
                    val builder = androidx.appcompat.app.AlertDialog.Builder(dialogContext)
                    builder.setTitle(R.string.dialog_rename_channel)
                    val finalBuilder = builder.setView(view)
                        .setNegativeButton(R.string.text_annuler, androidx.media3.ui.MultiDialogClickListener(inputField, imm, 18))
                        .setPositiveButton(R.string.btn_renommer, null)
                    val dialog = DialogUtils.buildDialog(
                        finalBuilder,
                        EditorDialogShowListener(inputField, imm, fragment, seed, title, program)
                    )
                    // The dismiss callback receives the anchor view, the input field and the
                    // keyboard manager, which may be null.
                    DialogUtils.setDismissCallback(dialog, DismissHandler(anchor, inputField, imm, 1))
                    dialog.show()
                }
            }
            // kinds nothing builds (set apart in EpgDialogActionUnbuiltKinds)
            else -> return false
        }
        return Unit
    }
}
