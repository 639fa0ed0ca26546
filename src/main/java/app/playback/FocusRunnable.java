/*
 * Requests focus on a view after two rounds of posting: mode 0 reposts a mode-1 copy to the view's
 * queue, and mode 1 focuses the view only while the owner's dialog is showing and the view is
 * attached and shown.
 */
package app.playback;

import android.app.Dialog;
import android.view.View;

public final class FocusRunnable implements Runnable {

    public final int mode;
    public final PlayerAdvancedOptions owner;
    public final View view;

    public FocusRunnable(PlayerAdvancedOptions owner, View view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PlayerAdvancedOptions owner = this.owner;
                view.post(new FocusRunnable(owner, this.view, 1));
                break;
            }
            default: {
                Dialog dialog = owner.dialog;
                if (dialog != null && dialog.isShowing()) {
                    View view = this.view;
                    if (view.isAttachedToWindow() && view.isShown()) view.requestFocus();
                }
            }
        }
    }
}
