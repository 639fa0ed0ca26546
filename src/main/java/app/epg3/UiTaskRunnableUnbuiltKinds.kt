// Kinds of UiTaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wavetvplayer.R
import app.callbacks2.DialogDismissListener
import app.onboarding.callbacks.FocusOnShowListener
import ui.DialogUtils
import androidx.appcompat.app.AlertDialog

/**
 * Runs one UI action chosen by taskType, and each branch casts target and argument to the types it
 * needs; a mismatched pair fails with ClassCastException at the cast.
 */
class UiTaskRunnableUnbuiltKinds(
    private val target: Any?,
    private val argument: Any?,
    private val taskType: Int,
) : Runnable {

    override fun run() {
        // Branches are tried in order, so 10 matches before the negated set. Any other value
        // outside 2, 12 and 14 (5, for example) falls to the focus branch.
        when (taskType) {
            // Task 10 — M3uPlaylistImportTask — String
            10 -> {
                val task = target as M3uPlaylistImportTask
                val message = argument as String
                val activity = task.activity
                // Builds an error dialog around the message passed in argument. Retry hands the
                // activity and dialog to M3UDialogClickListener, and cancel hands the dialog to
                // DialogDismissListener.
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
                // The focus listener goes to setupDialog before show() is called, so it is
                // attached in time for the first showing.
                DialogUtils.setupDialog(dialog, focusListener)
                retryButton.setOnClickListener(
                    M3UDialogClickListener(activity, dialog, 1)
                )
                cancelButton.setOnClickListener(
                    DialogDismissListener(dialog, 8)
                )
                // Being cancelable lets the back key cancel the dialog, which runs the cancel
                // listener set next; a plain dismiss() does not call it.
                dialog.setCancelable(true)
                dialog.setOnCancelListener(M3uLoadingCancelListener())
                dialog.show()
            }

            // ProgramGuideRowGridView — focus
            !in setOf(2, 12, 14) -> {
                val view = target as ProgramGuideRowGridView
                // A null channelId matches when nothing is focused, since focusedItemChannelId is
                // then null too.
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
                        // While the parent blocks descendant focus, the view could not take focus,
                        // so no request is made.
                        if (focusedItemChannelId == channelId &&
                            parentGroup.descendantFocusability !=
                            ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        ) {
                            // Focus is taken only when nothing in the window holds it, when the
                            // parent group itself holds it, or when this view or a descendant
                            // already does. Focus elsewhere on the screen is left where it is.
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

            // Task 2 — View — GuideChannelAdapter
            2 -> {
                val view = target as View
                val holder = argument as GuideChannelAdapter
                val parent = view.parent
                // parentRecycler is null when the view has no parent or its parent is not a
                // RecyclerView, and both cases clear the selection.
                val parentRecycler = parent as? RecyclerView
                if (parentRecycler == null || !parentRecycler.hasFocus()) {
                    // While the recycler still holds focus, nothing is changed.
                    holder.fragment.onProgramSelected(null)
                }
            }

            // Task 12 — MyApplication — View / Activity
            12 -> {
                MyApplication.attachViewToActivity(
                    target as View,
                    argument as Activity
                )
            }

            // Task 14 — MyWaveFragment — Runnable
            14 -> {
                val fragment = target as MyWaveFragment
                val onDone = argument as Runnable?
                if (!fragment.loadingVisible) {
                    val loadingContainer = fragment.loadingContainer
                    if (loadingContainer != null) {
                        // Read before the container is set to GONE below, because hiding a focused
                        // view clears its focus and hasFocus would then be false.
                        val hasFocus = loadingContainer.hasFocus()
                        val guard = fragment.focusAssist
                        if (guard != null) {
                            val anchor = guard.anchor
                            val recycler = guard.recycler
                            // Each check must pass before the recycler is asked for focus;
                            // otherwise the container is only hidden.
                            if (guard.active && guard.container != null
                                && guard.container!!.hasFocus()
                                && anchor.isShown()
                                && anchor.hasWindowFocus()
                                && recycler.isShown()
                                && recycler.isFocusable()
                            ) {
                                // FOCUS_BEFORE_DESCENDANTS lets the recycler itself take focus
                                // ahead of its children. The saved value is restored in finally,
                                // even if requestFocus throws.
                                val savedDescendantFocus = recycler.getDescendantFocusability()
                                recycler.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS)
                                try {
                                    if (recycler.requestFocus()) {
                                        // Only a successful request records the recycler and runs
                                        // guard.onDone and the redraw.
                                        guard.focusedView = recycler
                                        guard.onDone.run()
                                        guard.requestRedraw()
                                    }
                                } finally {
                                    recycler.setDescendantFocusability(savedDescendantFocus)
                                }
                            }
                        }
                        // Alpha and translation are reset along with hiding, so the container
                        // starts at full opacity and its resting position when shown again.
                        loadingContainer.setVisibility(View.GONE)
                        loadingContainer.setAlpha(1.0f)
                        loadingContainer.setTranslationY(0.0f)
                        // In every other case, including a null onDone, focusBeforeLoading is
                        // cleared.
                        if (onDone != null && hasFocus) {
                            onDone.run()
                        } else {
                            fragment.focusBeforeLoading = null
                        }
                        fragment.focusAssist?.requestRedraw()
                    }
                }
            }
        }
    }
}
