// Kinds of UiTaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wavetvplayer.R
import app.callbacks2.DialogDismissListener
import app.onboarding.callbacks.FocusOnShowListener
import ui.DialogUtils
import androidx.appcompat.app.AlertDialog

class UiTaskRunnableUnbuiltKinds(
    private val target: Any?,
    private val argument: Any?,
    private val taskType: Int,
) : Runnable {

    override fun run() {
        when (taskType) {
            // Task 10 — PlaylistLoadTask2 — String
            10 -> {
                val task = target as PlaylistLoadTask2
                val message = argument as String
                val activity = task.activity
                val alertDialog = AlertDialog.Builder(DialogUtils.createThemedDialog(0, activity))
                val inflatedView = activity.getLayoutInflater()
                    .inflate(R.layout.dialog_authentication_error, null as ViewGroup?)
                alertDialog.setView(inflatedView)
                val messageView = inflatedView.findViewById<TextView>(R.id.tvAuthErrorMessage)
                val retryButton = inflatedView.findViewById<Button>(R.id.btnRetryAuth)
                val cancelButton = inflatedView.findViewById<Button>(R.id.btnCancelAuth)
                messageView.setText(message)
                val focusListener = FocusOnShowListener(retryButton, 6)
                val dialog = alertDialog.create()
                DialogUtils.setupDialog(dialog, focusListener)
                retryButton.setOnClickListener(
                    M3UDialogClickListener(activity, dialog, 1)
                )
                cancelButton.setOnClickListener(
                    DialogDismissListener(dialog, 8)
                )
                // Back or outside touch cancels the dialog and reaches M3uLoadingCancelListener;
                // the cancel button goes through DialogDismissListener instead.
                dialog.setCancelable(true)
                dialog.setOnCancelListener(M3uLoadingCancelListener())
                dialog.show()
            }

            // ProgramGuideRowGridView — focus
            else -> {
                val view = target as ProgramGuideRowGridView
                val channelId = argument as String?
                val parentGroup = view.getParentGroup()
                if (parentGroup != null) {
                    val rootFocusedChild = view.getRootView().findFocus()
                    if (view.isShown) {
                        val focusedItem = view.focusItem
                        val focusedItemChannelId =
                            if (focusedItem != null)
                                (focusedItem as ChannelItem).channelId
                            else
                                null
                        // Refocus only if the focused item is on the same channel (null matches
                        // null) and the parent does not block descendants. Focus is not taken from
                        // another view: it must be absent, on the parent, or already inside this
                        // view.
                        if (focusedItemChannelId == channelId &&
                            parentGroup.descendantFocusability !=
                            ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        ) {
                            if (rootFocusedChild == null
                                || rootFocusedChild === parentGroup
                                || view.hasFocus()
                            ) {
                                view.requestFocus()
                            }
                        }
                    }
                }
            }
        }
    }
}
