/*
 * Receives results from Simkl model futures and updates the settings fragment, with kind choosing
 * how the value is read. Kinds 0 to 2 end in bindState; 3 opens or closes the device-code dialog;
 * 4 turns an import preview into a confirmation dialog; any other kind refreshes the model.
 * fragment.pendingDialog is the shared handle to the device-code dialog. It is cleared, and its
 * dismiss callback detached, before the dialog is closed from code, so DismissListener fires only
 * for dismissals this code does not start itself.
 */
package actions

import android.widget.ImageView
import android.widget.TextView
import app.clicks.MultiChoiceListener
import app.core.AppUtils
import app.dao.DeviceCodeResponse
import app.dao.ImportPreview
import app.dao.SimklDeviceCodeState
import app.epg3.SettingsDialogClickListener
import app.sports.DismissListener
import ui.DialogUtils
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wavetvplayer.R

class SimklSettingsCallback(
    val fragment: SimklSettingsFragment,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as SimklDeviceCodeState?
                val activeProfile = fragment.lastPair
                // The progress dialog and any pending device-code dialog are closed only when a
                // last profile was recorded and the model no longer treats it as current; a null
                // lastPair leaves both open. bindState runs in every case.
                if (activeProfile != null && !fragment.model.isCurrent(activeProfile)) {
                    val progressDialog = fragment.dialog
                    progressDialog?.dismiss()

                    val dialog = fragment.pendingDialog
                    fragment.pendingDialog = null
                    if (dialog != null) {
                        DialogUtils.setDismissCallback(dialog, null)
                        dialog.dismiss()
                    }
                }
                fragment.bindState()
                return
            }

            1 -> {
                val connected = value as Boolean?
                fragment.bindState()
                return
            }

            2 -> {
                val importedCount = value as Int?
                fragment.bindState()
                return
            }

            3 -> {
                val state = value as DeviceCodeResponse?
                val dialog = fragment.pendingDialog
                // A null response closes and forgets any open device-code dialog.
                if (state == null) {
                    fragment.pendingDialog = null
                    if (dialog != null) {
                        DialogUtils.setDismissCallback(dialog, null)
                        dialog.dismiss()
                    }
                } else if (dialog == null) {
                    val view = fragment.layoutInflater.inflate(R.layout.dialog_simkl_device_code, null)
                    view.findViewById<TextView>(R.id.privaviaDeviceCode).text = state.userCode
                    view.findViewById<TextView>(R.id.privaviaDeviceUrl).text = state.verificationUri
                    // The QR image is generated at 384 from the same verification URI that is
                    // shown as text.
                    view.findViewById<ImageView>(R.id.privaviaDeviceQr)
                        .setImageBitmap(AppUtils.createQrCode(384, state.verificationUri))

                    val builder = DialogUtils.createBuilder(fragment.requireContext())
                    builder.setTitle(R.string.simkl_connect)
                    val pendingDialog = DialogUtils.buildDialog(
                        builder.setView(view).setNegativeButton(R.string.ui_cancel, null),
                        null,
                    )
                    fragment.pendingDialog = pendingDialog
                    // DismissListener with code 12 is attached only to dialogs built here; the
                    // paths above detach it before dismissing.
                    DialogUtils.setDismissCallback(pendingDialog, DismissListener(fragment, 12))
                    pendingDialog.show()
                }
                return
            }

            4 -> {
                val preview = value as ImportPreview?
                if (preview != null) {
                    fragment.model.pendingNotice.setValue(null)
                    val profile = fragment.model.currentKey()
                    // Both boxes start unchecked. This one array instance is shared by
                    // MultiChoiceListener and by the start button's SettingsDialogClickListener.
                    val checkedItems = booleanArrayOf(false, false)
                    val labels = arrayOf(
                        fragment.getString(R.string.privavia_import_movies),
                        fragment.getString(R.string.privavia_import_episodes),
                    )
                    val message = TextView(fragment.requireContext()).apply {
                        text = fragment.getString(R.string.simkl_import_explanation) + "\n\n" +
                                fragment.getString(
                                    R.string.privavia_import_preview,
                                    preview.movieCount,
                                    preview.seriesCount,
                                    preview.pageSize,
                                    preview.totalCount,
                                )
                        val pad = resources.getDimensionPixelSize(R.dimen.settings_panel_content_padding)
                        // Vertical padding is half the horizontal: a dimension of 32 px gives left
                        // 32, top 16, right 32, bottom 16.
                        setPadding(pad, pad / 2, pad, pad / 2)
                    }
                    val builder = DialogUtils.createBuilder(fragment.requireContext())
                    builder.setTitle(R.string.simkl_import)
                    val contentBuilder = builder.setView(message)
                    contentBuilder.setMultiChoiceItems(labels, checkedItems, MultiChoiceListener(checkedItems, 1))
                    val dialog = DialogUtils.buildDialog(
                        contentBuilder.setPositiveButton(
                            R.string.privavia_import_start,
                            SettingsDialogClickListener(4, fragment, profile, checkedItems, preview),
                        ).setNegativeButton(R.string.ui_cancel, null),
                        null,
                    )
                    fragment.showDialog(dialog)
                }
                return
            }

            else -> {
                // The Long is only cast and never used; a value of any other non-null type makes
                // the cast throw.
                value as Long?
                fragment.model.refresh()
                return
            }
        }
    }
}
