/*
 * Closes the dialog it is attached to when a dialog button is pressed, ignoring the button index
 * passed as which.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.util.regex.Pattern;

/**
 * Dialog button listener that only dismisses the dialog, whatever the mode.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructor, it picks a switch branch. Every branch, including the default,
     * ends in dismiss, so no value changes the outcome.
     */
    public final int mode;

    public DismissDialogClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Behaviour for one mode can be changed by editing only its case; the default also covers
        // any mode above 4 or below 0.
        switch (mode) {
            case 0: {
                int i = SubscriptionActivity.REQUEST_CODE;
                dialog.dismiss();
                return;
            }
            case 1: {
                Pattern pattern = AppIntroActivity.PATTERN;
                dialog.dismiss();
                return;
            }
            case 2:
                dialog.dismiss();
                return;
            case 3:
                dialog.dismiss();
                return;
            case 4:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
