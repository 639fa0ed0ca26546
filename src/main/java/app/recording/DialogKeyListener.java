/*
 * Turns Back, gamepad B and Escape into a dialog cancel. The one-argument constructor selects kind
 * 0 and the DialogConfig constructor selects kind 1.
 */
package app.recording;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import app.ui2.DialogConfig;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final int kind;
    private final Dialog dialog;

    public DialogKeyListener(Dialog dialog) {
        this.kind = 0;
        this.dialog = dialog;
    }

    public DialogKeyListener(DialogConfig cfg, Dialog dialog) {
        this.kind = 1;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0: {
                boolean handled;
                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_BUTTON_B && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                    // Every other key returns false and keeps its normal handling.
                    handled = false;
                } else {
                    // Both the down and the up event are consumed, so the dialog's own back
                    // handling never sees them, but the cancel happens only once, on key up.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.dialog.cancel();
                    }
                    handled = true;
                }
                return handled;
            }
            default: {
                boolean handled;
                // Kind 1 also accepts a null event and reports the key as not handled instead of
                // reading it.
                if (event != null && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B)) {
                    int action = event.getAction();
                    handled = true;
                    if (action != 0 && event.getAction() == KeyEvent.ACTION_UP) {
                        this.dialog.cancel();
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        }
    }
}
