/*
 * Reacts to a dialog being shown by casting five untyped slots to the views and helpers of one
 * particular dialog, chosen by the integer mode, and then wiring it up. Each slot means something
 * different in each mode, so the caller's argument order must match the casts in that mode's
 * branch, or a ClassCastException is thrown at show time. Mode 0 styles a sports preview dialog
 * and attaches its player. Modes 1 to 3 put a custom listener on the positive button, and mode 2
 * also styles the buttons and sets initial focus. Mode 4 and every other value lay out D-pad focus
 * links between option views, pickers and two buttons.
 */
package app.sports

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.callbacks.ViewActionRunnable
import app.epg3.DialogActionClickListener
import app.epg3.DispatchRunnable
import app.epg3.FilmsKeyListener
import app.ui.KeyEventRouter
import app.ui2.ButtonActionCallback
import app.ui2.DialogActionListener
import ui.DialogUtils
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/**
 * Show listener shared by several dialogs; [mode] selects which dialog's buttons and focus order get wired up.
 */
class DialogControlsWiringListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val mode: Int,
) : DialogInterface.OnShowListener {

    /**
     * Puts the fragment in slot one and the dialog holder in slot two, the order the mode 3 branch
     * casts them in.
     */
    constructor(dialogRef: Ref.ObjectRef<*>, fragment: EpgFragment, nameInput: EditText, name: String, group: GroupEntity) : this(fragment, dialogRef, nameInput, name, group, 3)

    /**
     * The fragment argument is not stored. Container becomes slot one, so when modeIdentifier is 4
     * it must be a ScrollView. The other views shift down one slot each.
     */
    constructor(
        fragment: PlaylistSettingsFragment,
        container: ViewGroup,
        focusTargets: Any?,
        optionViews: Any?,
        firstButton: Button,
        secondButton: Button,
        modeIdentifier: Int,
    ) : this(container, focusTargets, optionViews, firstButton, secondButton, modeIdentifier)

    /**
     * The work happens here rather than at build time because an AlertDialog creates its buttons
     * as it is shown, so getButton can return null before then.
     */
    override fun onShow(di: DialogInterface) {
        when (mode) {
            0 -> {
                val fragment = first as TvMyWaveSportsFragment
                val controllerRef = second as Ref.ObjectRef<*>
                val focusFirst = third as Ref.BooleanRef
                val firstText = fourth as TextView
                val secondText = fifth as TextView
                // Uses a safe cast, so a dialog that is not an appcompat AlertDialog passes a null
                // window to the styling call instead of throwing.
                val dialog = di as? androidx.appcompat.app.AlertDialog
                fragment.styleDialogWindow(dialog?.window)
                // The controller holder must be filled before the dialog is shown; an empty holder
                // throws here.
                val sportsPreviewController = (controllerRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property previewController has not been initialized")) as SportsPreviewController
                sportsPreviewController.attachPlayer()
                // The flag decides which of the two text views gets initial focus: first when
                // true, second otherwise.
                if (focusFirst.element) firstText.requestFocus() else secondText.requestFocus()
            }

            1 -> {
                val firstInput = first as EditText
                val secondInput = second as EditText
                val activity = third as FragmentActivity
                val checkedStates = fourth as BooleanArray
                val callback = fifth as ButtonActionCallback
                // -1 is DialogInterface.BUTTON_POSITIVE. Setting a listener directly on the button
                // replaces the dialog's own handler, so a press no longer dismisses the dialog
                // automatically. The unchecked cast throws for a non-appcompat dialog.
                val button = (di as androidx.appcompat.app.AlertDialog).getButton(-1)
                // The dialog itself is passed in, so the listener can close it when it chooses.
                button.setOnClickListener(
                    DialogActionListener(
                        firstInput,
                        secondInput,
                        activity,
                        button,
                        checkedStates,
                        callback,
                        di,
                        0
                    )
                )
            }

            2 -> {
                val fragment = first as EpgChannelAssignmentEditorFragment
                // A one-element array serves as the dialog holder. If element 0 is still null,
                // nothing in this branch is wired.
                val dialogs = second as Array<androidx.appcompat.app.AlertDialog?>
                val cActionCodes = third as RadioButton
                val cActionCodes2 = fourth as EditText
                val cSuffixChannels = fifth as RadioButton
                val dialog = dialogs[0]
                if (dialog != null) {
                    fragment.styleDialogButtons(dialog, cActionCodes)
                    dialog.getButton(-1).setOnClickListener(
                        ViewClickDispatcher(
                            4,
                            fragment,
                            cActionCodes,
                            cActionCodes2,
                            dialog
                        )
                    )
                    (if (!cActionCodes.isChecked) cSuffixChannels else cActionCodes).requestFocus()
                }
            }

            3 -> {
                val dialogRef = second as Ref.ObjectRef<*>
                val fragment = first as EpgFragment
                val nameInput = third as EditText
                val name = fourth as String
                val group = fifth as GroupEntity
                // Unlike the other modes, this casts to the framework AlertDialog. The holder must
                // be assigned before show or this throws.
                val dialog = (dialogRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")) as AlertDialog
                val button2: View? = dialog.getButton(-1)
                if (button2 != null) {
                    button2.setOnClickListener(DialogActionClickListener(fragment, dialogRef, nameInput, name, group, 0))
                }
            }

            4 -> {
                val scrollView = first as ScrollView
                val focusTargets = second as ArrayList<*>
                val optionViews = third as ArrayList<*>
                val firstButton = fourth as Button
                val secondButton = fifth as Button
                // Sizing is applied before the focus wiring below.
                DialogUtils.applyDialogSize(di as androidx.appcompat.app.AlertDialog)
                // Focus links take view ids, so both buttons are given ids first if they lack
                // them.
                val firstButtonId = PlaylistSettingsFragment.ensureViewId(firstButton)
                val secondButtonId = PlaylistSettingsFragment.ensureViewId(secondButton)
                firstButton.setNextFocusRightId(secondButtonId)
                secondButton.setNextFocusLeftId(firstButtonId)
                // Down from any option view lands on the first button, not on the second.
                for (item in optionViews) {
                    val view = item as View?
                    if (view != null) {
                        view.setNextFocusDownId(firstButtonId)
                    }
                }
                // With an empty option list, this block is skipped and the buttons get no up
                // target or key listener.
                val lastView = optionViews.lastOrNull() as View?
                if (lastView != null) {
                    val lastViewId = PlaylistSettingsFragment.ensureViewId(lastView)
                    firstButton.setNextFocusUpId(lastViewId)
                    secondButton.setNextFocusUpId(lastViewId)
                    val downArrowKeyListener = FilmsKeyListener(lastView, 1)
                    firstButton.setOnKeyListener(downArrowKeyListener)
                    secondButton.setOnKeyListener(downArrowKeyListener)
                }
                // One router instance is shared by every option view.
                val keyEventRouter = KeyEventRouter(scrollView, firstButton, 24)
                for (item in optionViews) {
                    val view2 = item as View?
                    if (view2 != null) {
                        view2.setOnKeyListener(keyEventRouter)
                    }
                }
                // Posting defers the focus request until the current show pass has finished. An
                // empty focusTargets list leaves focus where the dialog puts it.
                if (!focusTargets.isEmpty()) {
                    val view3 = focusTargets[0] as View?
                    scrollView.post(ViewActionRunnable(view3, 14))
                }
            }

            else -> {
                // This branch handles every mode other than 0 to 4. The third picker is optional.
                val firstPicker = first as NumberPicker
                val secondPicker = second as NumberPicker
                val thirdPicker = third as NumberPicker?
                val firstButton = fourth as Button
                val secondButton = fifth as Button
                DialogUtils.applyDialogSize(di as androidx.appcompat.app.AlertDialog)
                val firstPickerId = PlaylistSettingsFragment.ensureViewId(firstPicker)
                val secondPickerId = PlaylistSettingsFragment.ensureViewId(secondPicker)
                val firstButtonId = PlaylistSettingsFragment.ensureViewId(firstButton)
                val secondButtonId = PlaylistSettingsFragment.ensureViewId(secondButton)
                // Pickers form a left-to-right row, and the buttons sit below it.
                firstPicker.setNextFocusRightId(secondPickerId)
                firstPicker.setNextFocusDownId(firstButtonId)
                secondPicker.setNextFocusLeftId(firstPickerId)
                secondPicker.setNextFocusDownId(secondButtonId)
                firstButton.setNextFocusRightId(secondButtonId)
                firstButton.setNextFocusUpId(firstPickerId)
                secondButton.setNextFocusLeftId(firstButtonId)
                // With two pickers, up from the second button goes to the second picker. A third
                // picker changes this in the block below.
                secondButton.setNextFocusUpId(secondPickerId)
                // A third picker joins the row to the right of the second. It also becomes the
                // second button's up target, replacing the link set just above.
                if (thirdPicker != null) {
                    val thirdPickerId = PlaylistSettingsFragment.ensureViewId(thirdPicker)
                    secondPicker.setNextFocusRightId(thirdPickerId)
                    thirdPicker.setNextFocusLeftId(secondPickerId)
                    thirdPicker.setNextFocusDownId(secondButtonId)
                    secondButton.setNextFocusUpId(thirdPickerId)
                }
                // Runs once the show pass has finished, acting on the first picker.
                firstPicker.post(DispatchRunnable(firstPicker, 22))
            }
        }
    }
}
