package app.callbacks2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Click listener of a dialog's own button. Kind 1 is the premium pairing dialog's cancel button
 * (SubscriptionCallbacks): it closes the dialog, whose dismiss callback then runs.
 */
public final class GroupScheduler implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int kind;

    public GroupScheduler(AlertDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1:
                dialog.dismiss();
                break;
            default:
                // No other kind is built anywhere: does nothing (W4).
                break;
        }
    }
}
