/*
 * Click listener that dismisses the dialog held in the first slot of a shared array; mode 0 and
 * every other mode do the same. Keeping the dialog in a one-element array lets the listener be
 * made before the dialog exists, and a null slot makes the click do nothing.
 */
package app.epg3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Only index 0 is read, when the click happens.
     */
    public final AlertDialog[] dialogs;

    public DismissClickListener(AlertDialog[] dialogs, int mode) {
        this.mode = mode;
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                AlertDialog dialog = this.dialogs[0];
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            default: {
                AlertDialog dialog = this.dialogs[0];
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
        }
    }
}
