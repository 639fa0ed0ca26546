/*
 * Runs one of fifteen numbered setup routines, or a fallback for any other kind, when a dialog is
 * shown. Each routine reads two untyped slots and casts them to the types its kind expects. Most
 * branches size or style the dialog window once it exists and then move focus to a chosen control.
 * Several post their work to a view so that it runs on a later main-thread pass rather than inside
 * this callback.
 */
package app.callbacks2

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.entity.UpdateReportContentEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import app.epg3.ClickHandler2
import app.epg3.RecyclerFocusRunnable
import app.epg3.ActivityTask
import app.callbacks.ViewActionRunnable
import app.playback.FocusRestorer
import app.playback.DialogStyler
import app.subtitle.SubtitleAppearanceController
import app.subtitle.SubtitleAppearanceHelper
import app.subtitle.SubtitleLayoutTask
import app.subtitle.SubtitleOptionRow
import ui.DialogUtils

class ShowHandler(
    val first: Any?,
    val second: Any?,
    val kind: Int
) : DialogInterface.OnShowListener {

    @Suppress("UNCHECKED_CAST")
    override fun onShow(dialog: DialogInterface) {
        when (kind) {
            0 -> {
                val listener = first as ((androidx.appcompat.app.AlertDialog) -> Any?)?
                val styledDialogRef = second as Ref.ObjectRef<*>
                // A null listener skips the call and the lookup together, because the argument is
                // evaluated only when the listener is non-null. An unset reference throws as an
                // uninitialized lateinit.
                listener?.invoke((styledDialogRef.element ?: throw UninitializedPropertyAccessException("lateinit property styledDialog has not been initialized")) as androidx.appcompat.app.AlertDialog)
            }
            1 -> {
                val activity = first as AppIntroActivity
                val importButton = second as Button?
                val contentView = activity.findViewById<View>(android.R.id.content)
                if (contentView != null) {
                    // Runs only when the activity has a content view; the import button still gets
                    // focus either way.
                    AppIntroActivity.openCloudSyncImport(contentView, false)
                }
                importButton?.let { button ->
                    button.isFocusable = true
                    button.isFocusableInTouchMode = true
                    button.requestFocus()
                }
            }
            2 -> {
                val dialog = first as Dialog
                val button = second as Button
                // The width is set here, after show, because the dialog window is in place by
                // then.
                DialogUtils.setDialogWidth(dialog, R.dimen.recording_confirmation_width)
                button.requestFocus()
            }
            3 -> {
                val alertDialog = first as AlertDialog
                val extraListener = second as DialogInterface.OnShowListener?
                DialogUtils.removeWindowBackground(alertDialog.window)
                DialogUtils.styleAlertDialog(alertDialog)
                // Extra view preparation applies only when the dialog belongs to a
                // SettingsActivity.
                if (DialogUtils.findActivity(alertDialog.context) is SettingsActivity) {
                    DialogUtils.prepareDialogViews(alertDialog)
                }
                DialogUtils.applyDialogSize(alertDialog)
                // The caller's listener runs after styling and sizing and before the layout
                // listener is attached.
                extraListener?.onShow(alertDialog)
                DialogUtils.attachLayoutListener(alertDialog)
            }
            // Runs the same sequence as kind 3 for the AppCompat dialog class, which has its own
            // styling call.
            4 -> {
                val alertDialog2 = first as androidx.appcompat.app.AlertDialog
                val extraListener = second as DialogInterface.OnShowListener?
                DialogUtils.removeWindowBackground(alertDialog2.window)
                DialogUtils.styleAppCompatDialog(alertDialog2)
                if (DialogUtils.findActivity(alertDialog2.context) is SettingsActivity) {
                    DialogUtils.prepareDialogViews(alertDialog2)
                }
                DialogUtils.applyDialogSize(alertDialog2)
                extraListener?.onShow(alertDialog2)
                DialogUtils.attachLayoutListener(alertDialog2)
            }
            5 -> {
                val activity = first as ActorDetailsActivity
                val primaryButton = second as View?
                val dlg = dialog as? androidx.appcompat.app.AlertDialog
                if (dlg != null) {
                    val d = dlg
                    val window = d.window
                    if (window != null) {
                        val screenWidth = activity.resources.displayMetrics.widthPixels
                        val horizontalMargin = activity.resources.getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                        val minWidth = activity.resources.getDimensionPixelSize(R.dimen.dialog_wide_width)
                        val availableWidth = screenWidth - horizontalMargin * 2
                        // The target is three quarters of the screen width but at least the
                        // wide-dialog dimension, then capped by the screen width less both
                        // margins. For example, screen 800, margin 40 and minimum 760 give
                        // max(760, 600) = 760, which is capped to 720.
                        var targetWidth = max(minWidth, Math.round(screenWidth * 0.75f))
                        // When the margins use up the whole screen width, the available width is
                        // not positive and the cap is skipped.
                        if (availableWidth > 0) {
                            targetWidth = min(targetWidth, availableWidth)
                        }
                        if (targetWidth > 0) {
                            // -2 is WRAP_CONTENT, so only the width is fixed and the height
                            // follows the content; a non-positive target leaves the layout
                            // unchanged.
                            window.setLayout(targetWidth, -2)
                        }
                    }
                }
                // Focus is requested even when no window was resized.
                primaryButton?.requestFocus()
            }
            6 -> {
                val fragment = first as EpgFragment
                val listView = second as RecyclerView
                fragment.focusChannelRow(listView, 0, 0)
            }
            7 -> {
                val details = first as FilmDetailsActivity
                val primaryButton = second as View?
                val dlg = dialog as? androidx.appcompat.app.AlertDialog
                if (dlg != null) {
                    val d = dlg
                    val window = d.window
                    if (window != null) {
                        val screenWidth = details.resources.displayMetrics.widthPixels
                        val horizontalMargin = details.resources.getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                        val minWidth = details.resources.getDimensionPixelSize(R.dimen.dialog_wide_width)
                        val availableWidth = screenWidth - horizontalMargin * 2
                        var targetWidth = max(minWidth, Math.round(screenWidth * 0.75f))
                        if (availableWidth > 0) {
                            targetWidth = min(targetWidth, availableWidth)
                        }
                        if (targetWidth > 0) {
                            window.setLayout(targetWidth, -2)
                        }
                    }
                }
                primaryButton?.requestFocus()
            }
            8 -> {
                val activity = first as GlobalSearchActivity
                val resultsList = second as RecyclerView
                // Posted, so the task runs after this show callback returns.
                resultsList.post(ActivityTask(activity, resultsList, 29))
            }
            9 -> {
                val rootView = first as View
                val group = second as RadioGroup
                // checkedRadioButtonId is -1 when nothing is checked, findViewById returns null
                // for that id, and so focus does not move.
                val checked = rootView.findViewById<View>(group.checkedRadioButtonId)
                checked?.requestFocus()
            }
            10 -> {
                val cancelButton = first as View
                val okButton = second as View
                DialogUtils.styleAppCompatDialog(dialog as androidx.appcompat.app.AlertDialog)
                // Pointing down-focus at itself keeps a D-pad down press on the cancel button from
                // leaving it.
                cancelButton.nextFocusDownId = cancelButton.id
                okButton.requestFocus()
            }
            11 -> {
                val details = first as SerieDetailsActivity
                val primaryButton = second as View?
                val dlg = dialog as? androidx.appcompat.app.AlertDialog
                if (dlg != null) {
                    val d = dlg
                    val window = d.window
                    if (window != null) {
                        val screenWidth = details.resources.displayMetrics.widthPixels
                        val horizontalMargin = details.resources.getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                        val minWidth = details.resources.getDimensionPixelSize(R.dimen.dialog_wide_width)
                        val availableWidth = screenWidth - horizontalMargin * 2
                        var targetWidth = max(minWidth, Math.round(screenWidth * 0.75f))
                        if (availableWidth > 0) {
                            targetWidth = min(targetWidth, availableWidth)
                        }
                        if (targetWidth > 0) {
                            window.setLayout(targetWidth, -2)
                        }
                    }
                }
                primaryButton?.requestFocus()
            }
            12 -> {
                val episodesList = first as RecyclerView
                val episodeHolder = second as IntArray
                episodesList.post(RecyclerFocusRunnable(episodeHolder, episodesList))
            }
            13 -> {
                val viewModel = first as UpdateReportViewModel
                val releaseReport = second as UpdateReportContentEntity
                val dlg = dialog as androidx.appcompat.app.AlertDialog
                // -1 and -2 are the positive and negative button ids.
                val okButton = dlg.getButton(-1)
                val cancelButton = dlg.getButton(-2)
                // The positive button starts disabled and gets its own click handler, which
                // replaces the dialog's default handling for that button; initial focus goes to
                // the negative button.
                okButton.isEnabled = false
                okButton.setOnClickListener(ClickHandler2(viewModel, releaseReport, 23))
                cancelButton.requestFocus()
            }
            14 -> {
                val seasonTitle = first as TextView
                val restorer = second as FocusRestorer
                val seasonTitleTextView = seasonTitle
                DialogStyler.styleTitleText(seasonTitleTextView)
                // Resets the restorer's flags and counter so that each show starts a fresh focus
                // attempt.
                restorer.removeListeners()
                restorer.released = false
                restorer.focusAttempts = 0
                restorer.focusRequested = false
                val list = restorer.list
                val observer = list.viewTreeObserver
                // A dead tree observer cannot take listeners, so focus goes straight to the button
                // and the restorer is marked released.
                if (!observer.isAlive) {
                    restorer.button.requestFocus()
                    restorer.released = true
                } else {
                    // The observer is stored on the restorer, which is itself registered for the
                    // pre-draw, window-focus and attach-state callbacks.
                    restorer.observer = observer
                    observer.addOnPreDrawListener(restorer)
                    observer.addOnWindowFocusChangeListener(restorer)
                    list.addOnAttachStateChangeListener(restorer)
                    // The list stops scrolling before the target scroll, and
                    // postInvalidateOnAnimation requests another frame so the pre-draw listener
                    // gets a pass.
                    list.stopScroll()
                    restorer.scrollToTarget()
                    list.postInvalidateOnAnimation()
                }
            }
            else -> {
                val dialogActivity = first as Activity
                val dialogController = second as SubtitleAppearanceController
                // Only an AppCompat dialog with a window is resized; the focus wiring below runs
                // either way.
                val window = (dialog as? androidx.appcompat.app.AlertDialog)?.window
                if (window != null) {
                    val metrics = dialogActivity.resources.displayMetrics
                    val maxWidth = SubtitleAppearanceHelper.dpToPx(1480f, dialogActivity)
                    val maxHeight = SubtitleAppearanceHelper.dpToPx(720f, dialogActivity)
                    // The window takes 94% of the screen width and 82% of its height, each capped
                    // by the converted 1480 and 720 dp. A 1920 by 1080 screen gives 1805 by 886
                    // unless a cap is smaller.
                    val width = min(Math.round(metrics.widthPixels * 0.94f), maxWidth)
                    val height = min(Math.round(metrics.heightPixels * 0.82f), maxHeight)
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    window.setLayout(width, height)
                    // Keeps the soft keyboard hidden whenever this window gets focus.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                }
                val closeButton = dialogController.closeButton
                dialogController.previewHolder.post(SubtitleLayoutTask(dialogController, 1))
                val focusObserver = dialogController.previewStage.viewTreeObserver
                // The observer is kept on the controller along with the registered retryFocus
                // listener.
                dialogController.treeObserver = focusObserver
                focusObserver.addOnGlobalFocusChangeListener(dialogController.retryFocus)
                // With no sections, the close button keeps its default focus links and no row
                // action is posted.
                if (dialogController.sections.isNotEmpty()) {
                    val firstRow = dialogController.sections[0] as SubtitleOptionRow
                    val rowView = firstRow.view
                    // Links the close button and the first row both ways for D-pad navigation,
                    // then runs the row action after an 80 ms delay.
                    closeButton.nextFocusDownId = rowView.id
                    rowView.nextFocusUpId = closeButton.id
                    rowView.postDelayed(ViewActionRunnable(rowView, 12), 80L)
                }
            }
        }
    }
}
