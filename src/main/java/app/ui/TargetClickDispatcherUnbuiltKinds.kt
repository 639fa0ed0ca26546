// Kinds of TargetClickDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui

import android.view.View
import app.epg3.EpgPlayerListener
import app.epg3.DialogFocusRunnable
import app.playback.PlaybackParams
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Button
import app.clicks.ActionClickListener
import app.epg3.ChannelHistoryAdapter
import app.epg3.DialogDismissClickListener
import app.onboarding.callbacks.FocusOnShowListener

/**
 * Handles a click by its kind and casts target to the type that kind expects, so a kind paired
 * with the wrong target type throws ClassCastException. Kinds other than 22 and 15 do nothing.
 */
class TargetClickDispatcherUnbuiltKinds(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
            when (kind) {
                22 -> {
                    val fragment = target as EpgPlayerListener
                    val wrapper = fragment.fragment as EpgFragment
                    // Goes on only while the fragment's clearDialog is null. Otherwise the click
                    // is ignored.
                    if (wrapper.clearDialog == null) {
                        val current = wrapper.lastParams
                        // The fragment's lastParams win. The listener's PlaybackParams are used
                        // only when lastParams is null.
                        val params = current ?: fragment.listener as PlaybackParams
                        // The confirmation opens only when both checks pass for the same params.
                        // If either fails, nothing is shown.
                        if (wrapper.canClearFavorites(params) && wrapper.hasFavoriteEntries(
                                wrapper.favorites,
                                params
                            )
                        ) {
                            val context = wrapper.context
                            // A null context (the fragment not attached) skips the dialog
                            // silently.
                            if (context != null) {
                                val builder = DialogUtils.createBuilder(context)
                                builder.setTitle(R.string.ui_clear_all_favorites)
                                builder.setMessage(R.string.ui_delete_all_favorites_confirm)
                                // Delete hands the fragment and the chosen params to
                                // MultiDialogClickListener kind 19, which runs when the button is
                                // pressed.
                                builder.setPositiveButton(
                                    R.string.ui_delete,
                                    androidx.media3.ui.MultiDialogClickListener(wrapper, params, 19)
                                )
                                builder.setNegativeButton(R.string.btn_annuler, null)
                                val dialog = DialogUtils.buildDialog(builder, null)
                                dialog.show()
                                // -2 is DialogInterface.BUTTON_NEGATIVE. It is looked up only
                                // after show(), because the button exists only once the dialog is
                                // shown. DialogFocusRunnable kind 4 is posted so it runs after the
                                // current layout pass.
                                val negativeButton = dialog.getButton(-2)
                                if (negativeButton != null) {
                                    negativeButton.post(DialogFocusRunnable(dialog, 4))
                                }
                            }
                        }
                    }
                }

                15 -> {
                    val adapter = target as ChannelHistoryAdapter
                    // No dialog opens unless the adapter has an item click listener.
                    if (adapter.itemClickListener != null) {
                        val builder = AlertDialog.Builder(adapter.context, R.style.AlertDialogTheme)
                        val inflater = LayoutInflater.from(adapter.context)
                        val dialogView = inflater.inflate(R.layout.delete_history_dialog, null)
                        builder.setView(dialogView)
                        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
                        val btnConfirm = dialogView.findViewById<Button>(R.id.btnConfirm)
                        // The cancel button is handed to FocusOnShowListener kind 2, which is
                        // passed to the dialog builder.
                        val listener = FocusOnShowListener(btnCancel, 2)
                        val dialog = DialogUtils.buildAlertDialog(builder, listener)
                        // Cancel and confirm need the built dialog, so their listeners are set
                        // after it is created. Cancel goes to DialogDismissClickListener kind 0,
                        // confirm to ActionClickListener kind 3.
                        btnCancel.setOnClickListener(DialogDismissClickListener(dialog, 0))
                        btnConfirm.setOnClickListener(ActionClickListener(adapter, dialog, 3))
                        dialog.show()
                    }
                }
            }
    }
}
