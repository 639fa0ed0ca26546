/*
 * Turns one incoming value into a change on a TraktSettingsFragment, with callbackType choosing
 * the change. Some kinds build and show a dialog: the tutorial, the import choice or the device
 * code. Others update the status views, the loading indicator or a toast. The fragment's
 * currentDialog is the state shared between kinds. The device code branch replaces it, branch 4
 * clears and dismisses it, and branch 3 enables or disables its positive button. Dialog-building
 * branches check fragment.isAdded first, because inflating, getString and requireContext need an
 * attached fragment.
 */
package trakt

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import app.callbacks2.StepNavigationClickListener
import app.core.PlaylistUtils
import app.epg3.ClickHandler2
import app.epg3.SettingsDialogClickListener
import app.sports.DialogFocusListener
import app.sports.DismissListener
import ui.DialogUtils
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment
import com.albevo.wavetvplayer.R
import trakt.sync.DeviceCode
import trakt.sync.TraktSettingsViewState
import trakt.sync.TraktSyncUtils

/**
 * Each callbackType casts value to its own type (Boolean, TraktSettingsViewState, Int, String or
 * DeviceCode), so a mismatched value throws ClassCastException. Null does nothing except
 * in branch 3, where it means not busy.
 */
internal class TraktSettingsCallback(
    private val fragment: TraktSettingsFragment,
    private val callbackType: Int // 0 = Tutorial Dialog, 1 = Import Dialog, 2 = Trakt Sync Info, 3 = Loading State, 4 = Dismiss Device Code Dialog, 5 = Message String Resource, 6 = Message String, else = Show Device Code Dialog
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (callbackType) {
            0 -> {
                // The value is cast to Boolean?, so null and false both skip; only true builds the
                // dialog.
                if ((value as Boolean?) == true) {
                    if (fragment.isAdded && fragment.isAdded) {
                        val view = fragment.layoutInflater.inflate(R.layout.dialog_trakt_tutorial, null)
                        val flipper = view.findViewById<ViewFlipper>(R.id.traktTutorialViewFlipper)
                        val counterText = view.findViewById<TextView>(R.id.tvTraktTutorialCounter)
                        val indicators = view.findViewById<LinearLayout>(R.id.traktTutorialIndicators)
                        val previousButton = view.findViewById<Button>(R.id.btnTraktTutorialPrevious)
                        val nextButton = view.findViewById<Button>(R.id.btnTraktTutorialNext)
                        val skipButton: View = view.findViewById<Button>(R.id.btnTraktTutorialSkip)
                        // coerceAtLeast keeps the page count positive even for an empty flipper,
                        // e.g. 0 children gives 1, so the navigation listeners never receive a
                        // zero count.
                        val pageCount = flipper.childCount.coerceAtLeast(1)
                        val builder = DialogUtils.createBuilder(fragment.requireContext()).setView(view)
                        builder.setCancelable(true)
                        val focusListener = DialogFocusListener(6)
                        val dialog = builder.create()
                        DialogUtils.prepareDialog(dialog, focusListener)
                        dialog.setCanceledOnTouchOutside(true)
                        // The previous listener, the next listener and the updateTutorialPage call
                        // below all get the same flipper, counter, indicators and buttons, so they
                        // act on one shared set of views. Only the next listener is also handed
                        // the dialog.
                        previousButton.setOnClickListener(
                            BackClickListener(
                                flipper,
                                counterText,
                                fragment,
                                pageCount,
                                previousButton,
                                nextButton,
                                indicators
                            )
                        )
                        nextButton.setOnClickListener(
                            StepNavigationClickListener(
                                flipper,
                                pageCount,
                                dialog,
                                fragment,
                                counterText,
                                previousButton,
                                nextButton,
                                indicators
                            )
                        )
                        skipButton.setOnClickListener(ClickHandler2(dialog, fragment, 28))
                        // Runs with the same arguments the button listeners get, before
                        // showDialog, so the first page goes through the same routine the buttons
                        // use.
                        TraktSettingsFragment.updateTutorialPage(
                            flipper,
                            counterText,
                            fragment,
                            pageCount,
                            previousButton,
                            nextButton,
                            indicators
                        )
                        fragment.showDialog(dialog)
                    }
                }
            }
            1 -> {
                if ((value as Boolean?) == true) {
                    if (fragment.isAdded && fragment.isAdded) {
                        // The three checkboxes are passed to SettingsDialogClickListener kind 5 on
                        // the positive button, so their checked states are read when that button
                        // is pressed.
                        val view = fragment.layoutInflater.inflate(R.layout.dialog_trakt_import, null)
                        val favoritesBox = view.findViewById<CheckBox>(R.id.cbTraktImportFavorites)
                        val movieHistoryBox = view.findViewById<CheckBox>(R.id.cbTraktImportMovieHistory)
                        val showHistoryBox = view.findViewById<CheckBox>(R.id.cbTraktImportShowHistory)
                        // The negative button uses TraktDialogClickListener kind 1, whose else
                        // branch launches the import-skip coroutine. Choosing later therefore
                        // marks the import skipped for the active user and starts a sync.
                        val builder = androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                            .setTitle(fragment.getString(R.string.trakt_import_title))
                            .setView(view)
                            .setPositiveButton(
                                fragment.getString(R.string.trakt_import_cta),
                                SettingsDialogClickListener(5, fragment, favoritesBox, movieHistoryBox, showHistoryBox)
                            )
                            .setNegativeButton(fragment.getString(R.string.trakt_import_later), TraktDialogClickListener(fragment, 1))
                        val dialog = builder.create()
                        // null is passed where the tutorial dialog passes a DialogFocusListener.
                        DialogUtils.prepareDialog(dialog, null)
                        fragment.showDialog(dialog)
                    }
                }
            }
            2 -> {
                // A null state leaves every view and currentState untouched.
                val state = value as TraktSettingsViewState?
                if (state != null) {
                    fragment.currentState = state
                    val connected = state.connected
                    fragment.statusValue?.text = fragment.getString(
                        if (connected) R.string.trakt_status_connected else R.string.trakt_status_disconnected
                    )
                    // A null username shows the not-available text rather than keeping the
                    // previous name.
                    fragment.usernameValue?.let { usernameText ->
                        usernameText.text = state.username ?: fragment.getString(R.string.trakt_not_available)
                    }
                    fragment.connectButton?.setText(
                        if (connected) R.string.trakt_disconnect_button else R.string.trakt_connect_button
                    )
                    fragment.connectButton?.setBackgroundResource(
                        if (connected) R.drawable.detail_action_strip_danger_background
                        else R.drawable.detail_action_strip_primary_background
                    )
                    // listOfNotNull drops buttons the fragment doesn't hold, so the focus chain
                    // only links existing buttons. The order here is the up/down order.
                    val buttons = listOfNotNull(
                        fragment.connectButton,
                        fragment.syncStatusButton,
                        fragment.syncNowButton,
                        fragment.tutorialButton
                    )
                    // This is read before any enabled flag changes below, so the check at the end
                    // can tell whether focus sits on a button that has just become disabled.
                    val focusedButton = buttons.firstOrNull { it.hasFocus() }
                    val syncAvailable = TraktSyncUtils.isSyncAvailable(fragment.requireContext())
                    // Sync now needs both a connection and availability, while the status button
                    // needs only availability. For example, when disconnected but available, sync
                    // now is disabled at 0.62 alpha and the status button stays enabled.
                    val syncEnabled = connected && syncAvailable
                    fragment.syncNowButton?.isEnabled = syncEnabled
                    fragment.syncNowButton?.alpha = if (syncEnabled) 1.0f else 0.62f
                    fragment.syncStatusButton?.isEnabled = syncAvailable
                    fragment.syncStatusButton?.alpha = if (syncAvailable) 1.0f else 0.62f
                    // Chain focus up/down through the enabled buttons only
                    val enabledButtons = buttons.filter { it.isEnabled }
                    // The first enabled button points up to itself and the last points down to
                    // itself, so focus stops at the ends. With syncNowButton disabled,
                    // syncStatusButton moves down straight to tutorialButton.
                    enabledButtons.forEachIndexed { index, button ->
                        button.nextFocusUpId = enabledButtons.getOrElse(index - 1) { button }.id
                        button.nextFocusDownId = enabledButtons.getOrElse(index + 1) { button }.id
                    }
                    // A focused button that was just disabled would hold focus on a dead view, so
                    // focus moves to connectButton.
                    if (focusedButton != null && !focusedButton.isEnabled) {
                        fragment.connectButton?.requestFocus()
                    }
                }
            }
            3 -> {
                // Both null and false count as not busy.
                val busy = (value as Boolean?) == true
                fragment.isBusy = busy
                fragment.loadingView?.visibility = if (!busy) View.GONE else View.VISIBLE
                // This reads the isBusy just set and disables the positive button of whatever
                // dialog currentDialog holds while busy. With no current dialog, nothing changes.
                fragment.currentDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !fragment.isBusy
            }
            4 -> {
                if ((value as Boolean?) == true) {
                    // currentDialog is cleared and the dialog's dismiss callback set to null
                    // before dismiss(), so closing it here does not run the DismissListener
                    // attached when the device code dialog was built.
                    val dialog = fragment.currentDialog
                    fragment.currentDialog = null
                    dialog?.let {
                        DialogUtils.setDismissCallback(
                            it,
                            null
                        )
                    }
                    dialog?.dismiss()
                }
            }
            // The value is a string resource id. Null, or a detached fragment, shows no toast.
            5 -> {
                (value as Int?)?.takeIf { fragment.isAdded }?.let { resId ->
                    PlaylistUtils
                        .makeWaveToast(fragment.requireContext(), fragment.getString(resId), 0)
                        .show()
                }
            }
            // Null, empty and blank strings are dropped; for example, "   " shows nothing.
            6 -> {
                (value as String?)?.takeIf { it.isNotBlank() && fragment.isAdded }?.let { message ->
                    PlaylistUtils
                        .makeWaveToast(fragment.requireContext(), message, 0)
                        .show()
                }
            }
            else -> {
                (value as DeviceCode?)?.takeIf { fragment.isAdded }?.let { deviceCode ->
                    val previousDialog = fragment.currentDialog
                    // Any previous dialog loses its currentDialog slot and its dismiss callback
                    // before it is dismissed, the same order as branch 4, so only the new device
                    // code dialog stays tracked.
                    fragment.currentDialog = null
                    previousDialog?.let {
                        DialogUtils.setDismissCallback(
                            it,
                            null
                        )
                    }
                    previousDialog?.dismiss()

                    // The user code and the verification URL from the DeviceCode fill the two text
                    // views.
                    val view = fragment.layoutInflater.inflate(R.layout.dialog_trakt_device_code, null)
                    view.findViewById<TextView>(R.id.tvTraktDeviceCodeValue).text = deviceCode.userCode
                    view.findViewById<TextView>(R.id.tvTraktDeviceCodeUrlValue).text = deviceCode.verificationUrl
                    // Both buttons start with null listeners; the positive button's listener is
                    // replaced after show().
                    DialogUtils
                        .buildAppDialog(
                            androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                                .setTitle(fragment.getString(R.string.trakt_connect_title))
                                .setView(view)
                                .setPositiveButton(fragment.getString(R.string.trakt_connect_confirmed), null)
                                .setNegativeButton(android.R.string.cancel, null),
                            null
                        )
                        .also { appDialog ->
                            fragment.currentDialog = appDialog
                            // DismissListener kind 14 is set only on this dialog. Branch 4 and the
                            // start of this branch set it back to null before any dismissal they
                            // make themselves.
                            DialogUtils.setDismissCallback(
                                appDialog,
                                DismissListener(fragment, 14)
                            )
                            appDialog.show()
                            // AlertDialog.getButton returns the button only once the dialog has
                            // been created, which show() does. Setting the click listener directly
                            // on the button also replaces AlertDialog's default close-on-click, so
                            // the dialog stays open while ClickHandler2 kind 29 runs with the
                            // device code.
                            appDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                                ClickHandler2(fragment, deviceCode, 29)
                            )
                        }
                }
            }
        }
    }

}
