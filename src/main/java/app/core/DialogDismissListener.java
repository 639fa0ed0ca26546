/*
 * Dismiss listener for the premium dialog: on close it clears the shared AppUtils.premiumDialog
 * reference and then calls onCancel2 on the given MenuCallback.
 */
package app.core;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int classId;
    public final MenuCallback listener;

    public DialogDismissListener(MenuCallback listener, int classId) {
        this.classId = classId;
        this.listener = listener;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Both branches run the same two steps, so classId does not change the outcome.
        switch (this.classId) {
            case 0:
                // The static reference is cleared before the callback runs, so code reached from
                // onCancel2 finds it already null.
                AppUtils.premiumDialog = null;
                this.listener.onCancel2();
                break;
            default:
                AppUtils.premiumDialog = null;
                this.listener.onCancel2();
                break;
        }
    }
}
