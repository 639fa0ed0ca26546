/*
 * Runs one UI step on the subscription screen, chosen by the integer tag, and reads or changes the
 * activity's code-entry views directly. Tag 0 moves focus after code entry, going to the redeem
 * button when a code is present and the button can take focus, or otherwise showing the no-code
 * error. Tag 1 focuses the code input and raises the soft keyboard. Tag 2 refreshes the focus
 * chain and reopens code entry. The remaining tags show a billing-unavailable dialog or start a
 * profile sync.
 */
package app.callbacks2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ui.DialogUtils;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wavetvplayer.R;
import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * UI task posted by the subscription screen.
 *
 * <p>{@code 0} = move focus after code entry, {@code 1} = focus the code input,
 * {@code 2} = refresh and show code entry, {@code 3} = billing unavailable dialog,
 * otherwise = profile sync.
 */
public final class SubscriptionUiRunnable implements Runnable {
    public final int type;
    public final SubscriptionActivity activity;

    public SubscriptionUiRunnable(SubscriptionActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int type = this.type;
        CharSequence codeText = null;
        SubscriptionActivity activity = this.activity;
        switch (type) {
            case 0: {
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                // Skipped while the activity is closing or while a redeem or revoke is running, so
                // focus is not moved during an active request.
                if (!activity.isFinishing() && !activity.isDestroyed() && !activity.redeemInProgress && !activity.revokeInProgress) {
                    View codeInputView = activity.fireCodeInput;
                    if (codeInputView != null) {
                        codeInputView.clearFocus();
                        activity.fireCodeInput.setCursorVisible(false);
                    }
                    activity.updateFocusChain();
                    EditText codeInput = activity.fireCodeInput;
                    if (codeInput != null) {
                        codeText = codeInput.getText();
                    }
                    if (codeText != null) {
                        String rawCode = codeText.toString();
                        // The code counts as present when anything is left after removing all
                        // whitespace. For example, " ab 1 " becomes "AB1" and is non-empty, while
                        // "   " becomes empty.
                        if (!(rawCode != null ? rawCode.replaceAll("\\s+", "").toUpperCase(Locale.ROOT) : "").isEmpty()) {
                            View submitButton = activity.fireRedeemButton;
                            // Focus moves to the redeem button only if it is shown, enabled and
                            // focusable. Otherwise the no-code error appears even though text was
                            // entered.
                            if (submitButton != null && submitButton.isShown() && activity.fireRedeemButton.isEnabled() && activity.fireRedeemButton.isFocusable()) {
                                activity.fireRedeemButton.requestFocus();
                                return;
                            }
                            activity.showNoCodeError();
                            return;
                        }
                    }
                    // Reached when the input view is missing or its text is null.
                    activity.showNoCodeError();
                }
                return;
            }
            case 1: {
                // Unlike tag 0, this branch does not check fireCodeInput for null.
                activity.fireCodeInput.requestFocus();
                activity.fireCodeInput.setCursorVisible(true);
                activity.fireCodeInput.selectAll();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                // When showSoftInput reports that the keyboard was not shown, toggleSoftInput is
                // tried instead.
                if (inputMethodManager != null && !inputMethodManager.showSoftInput(activity.fireCodeInput, 0)) {
                    inputMethodManager.toggleSoftInput(0, 0);
                }
                return;
            }
            case 2: {
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                activity.updateFocusChain();
                // The focus chain is rebuilt before onFireRedeemTrigger, so code entry opens with
                // current neighbours.
                activity.onFireRedeemTrigger();
                return;
            }
            case 3: {
                int requestCode = SubscriptionActivity.REQUEST_CODE;
                try {
                    AlertDialog.Builder builder = DialogUtils.createBuilder(activity).setTitle(activity.getString(R.string.dialog_mode_developpement));
                    String message = activity.getString(R.string.dialog_le_service_google_play_billing_nest_pas_disponible);
                    builder.setMessage(message);
                    // DismissDialogClickListener tag 0 handles the OK button.
                    AlertDialog.Builder withButton = builder.setPositiveButton(android.R.string.ok, new DismissDialogClickListener(0));
                    withButton.setIcon(android.R.drawable.ic_dialog_info);
                    AlertDialog dialog = withButton.create();
                    DialogUtils.setupDialog(dialog, null);
                    dialog.show();
                } catch (Exception e) {
                    // The dialog is informational only; failures to show it are ignored
                }
                return;
            }
            default:
                // The default tag starts a profile sync with a fixed reason string and assumes
                // premiumManager is non-null.
                activity.premiumManager.syncProfile("subscription_google_auth");
                return;
        }
    }
}
