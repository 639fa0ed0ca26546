/*
 * Chooses one dialog show handler by the integer kind given at construction and casts the target
 * and the dialog to the types that branch expects. A wrong pairing fails with a ClassCastException
 * when the dialog is shown. The branches wire buttons and key handling, resize or recenter the
 * dialog, or move focus to a view. Several branches post work to a handler, a view or the next
 * animation frame, so that work runs after onShow returns. Any kind without its own branch, 3
 * included, falls to the else branch, which treats the target as another show listener to wrap.
 */
package app.sports

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.SeekBar
import clicks.ButtonClickHandler
import app.ui.TargetClickDispatcher
import app.clicks.CloudSyncClickListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wavetvplayer.R
import app.callbacks.UiFocusTask
import common.KeyHandler
import app.callbacks.PostedTask
import app.ui2.BackupSelectionDialog
import kotlin.jvm.internal.Ref
import app.callbacks2.DispatchRunnable
import app.subtitle.SubtitleDialogTabs
import app.subtitle.ScrollOrSelectTask
import app.playback.DialogStyler

class TargetDialogShowListener(
    val target: Any?,
    val kind: Int,
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        when (kind) {
            0 -> {
                val adapter = target as CountryListAdapter
                val dialog = di as androidx.appcompat.app.AlertDialog
                DialogStyler.styleDialog(dialog)
                // -3 is the neutral button. Its click handler, the list item listener and
                // updateDialogButtons all get the same adapter, dialog and button.
                val button = dialog.getButton(-3)
                button.setOnClickListener(ButtonClickHandler(adapter, di, button))
                val alert = dialog
                alert.listView.setOnItemClickListener(CountryOrEventClickListener(adapter, di, button, 0))
                CountryFilterDialogs.updateDialogButtons(adapter, di, button)
                val listView: View? = alert.listView
                if (listView != null) {
                    // Buttons present on the dialog, in neutral, negative, positive order.
                    val buttons = listOf(-3, -2, -1).mapNotNull { dialog.getButton(it) }
                    // Both refs are shared by the list key handler and every button key handler,
                    // so focus moves and the saved top padding stay in step across them. The
                    // padding is captured once, at show time.
                    val focusIndex = Ref.IntRef()
                    val paddingTop = Ref.IntRef()
                    paddingTop.element = listView.paddingTop
                    listView.setOnKeyListener(KeyHandler(3, focusIndex, listView, paddingTop, buttons))
                    for (view in buttons) {
                        view.setOnKeyListener(KeyHandler(4, dialog, listView, focusIndex, paddingTop))
                    }
                }
            }
            1 -> {
                val windowSection = (target as Ref.ObjectRef<*>).element
                if (windowSection == null) {
                    // A null ref element means the section was never assigned, which is reported
                    // the same way Kotlin reports an unset lateinit property.
                    throw UninitializedPropertyAccessException("lateinit property windowSection has not been initialized")
                }
                TvMyWaveSportsFragment.animateExpandDates(windowSection as Section)
            }
            2 -> {
                val activity = target as SubscriptionActivity
                val j = di as androidx.appcompat.app.AlertDialog
                // Posting defers the work until after the dialog has finished showing.
                activity.handler.post(DispatchRunnable(activity, j, 0))
            }
            4 -> {
                val selection = target as BackupSelectionDialog
                val dialog = selection.dialog
                checkNotNull(dialog)
                val button = dialog.getButton(-2)
                val paint: Paint = button.paint
                val context = selection.themedContext
                // Widen the negative button so the longer of its two labels fits.
                val textWidth = Math.ceil(
                    Math.max(
                        paint.measureText(context.getString(android.R.string.cancel)),
                        button.paint.measureText(context.getString(R.string.dialog_settings_back)),
                    ).toDouble(),
                ).toInt()
                // The width is the larger of the current minimum and text plus both compound
                // paddings. For example, labels measuring 80.3 and 120.7 give 121, and paddings of
                // 16 each give 153, so a minimum of 88 becomes 153.
                val width = Math.max(
                    button.minimumWidth,
                    button.compoundPaddingRight + (button.compoundPaddingLeft + textWidth),
                )
                button.minWidth = width
                // Both the TextView minWidth and the View minimumWidth are set to the same value.
                button.minimumWidth = width
                button.setOnClickListener(TargetClickDispatcher(selection, 11))
                selection.updateState()
                // The generation is read now, so the posted task carries the value from show time.
                val index = selection.generation
                // Posted to the rows container, so it runs after the current layout pass.
                selection.rowsContainer.post(PostedTask(selection, index, null, 13))
            }
            5 -> {
                val fragment = target as CloudSyncFragment
                val view: View? = (di as androidx.appcompat.app.AlertDialog).getButton(-1)
                // Only the positive button (-1) gets the cloud sync listener. If that button is
                // absent, nothing is wired.
                view?.setOnClickListener(CloudSyncClickListener(fragment, 5))
            }
            6 -> (target as EditText).requestFocus()
            7 -> {
                val fragment = target as EpgFragment
                // A safe cast is used here, so a dialog of another type is left untouched.
                val dialog = di as? androidx.appcompat.app.AlertDialog
                if (dialog != null) {
                    dialog.getButton(-2)?.clearFocus()
                    fragment.applyDialogFocus(dialog, 0)
                }
            }
            8 -> {
                val view = target as ScrollView?
                view?.requestFocus()
            }
            9 -> {
                val tabs = target as SubtitleDialogTabs
                val dialog = di as androidx.appcompat.app.AlertDialog
                val window = dialog.window
                if (window != null) {
                    // The width is applied right away. The decor view then queues a UiFocusTask
                    // with the same fractions for the next animation frame.
                    DialogStyler.setWidthFraction(
                        dialog,
                        R.fraction.technical_dialog_landscape_width_fraction,
                        R.fraction.technical_dialog_portrait_width_fraction,
                    )
                    val decorView: View? = window.decorView
                    decorView?.postOnAnimation(
                        UiFocusTask(
                            R.fraction.technical_dialog_landscape_width_fraction,
                            R.fraction.technical_dialog_portrait_width_fraction,
                            4,
                            dialog,
                        ),
                    )
                }
                val panel: View? = dialog.findViewById<View>(R.id.parentPanel)
                // Gravity is changed only when the panel sits in a FrameLayout. Assigning the
                // params back makes the view lay itself out again.
                if (panel != null && panel.layoutParams is FrameLayout.LayoutParams) {
                    val layoutParams = panel.layoutParams as FrameLayout.LayoutParams
                    layoutParams.gravity = Gravity.CENTER
                    panel.layoutParams = layoutParams
                }
                // Posted to the tabs root so it runs after the current layout pass.
                tabs.root.post(ScrollOrSelectTask(tabs, 1))
            }
            10 -> {
                val seekBar = target as SeekBar?
                seekBar?.requestFocus()
            }
            else -> {
                val listener = target as DialogInterface.OnShowListener?
                val window: Window? = (di as androidx.appcompat.app.AlertDialog).window
                // The transparent background is applied before the wrapped listener runs. A null
                // listener only gets the background change.
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                listener?.onShow(di)
            }
        }
    }
}
