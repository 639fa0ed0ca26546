/*
 * Posted dialog task. Kind 0 applies DialogUtils.applyStickyFocus to the view only while the
 * dialog is still showing. Any other kind calls DialogUtils.revealAndFocus, which is what
 * DialogLayoutWaiter uses at the end of its fade-in.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;
import ui.DialogUtils;

public final class DialogRunnable implements Runnable {
    public final int kind;
    public final Dialog dialog;
    public final View view;

    public DialogRunnable(Dialog dialog, View view, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                Dialog dialog1 = this.dialog;
                if (dialog1.isShowing()) {
                    dialog1.getContext();
                    DialogUtils.applyStickyFocus(this.view);
                }
                return;
            }
        }
        DialogUtils.revealAndFocus(this.dialog, this.view);
    }
}
