/*
 * Runs window and cursor steps for the EPG source edit dialog, chosen by mode. Both steps read the
 * fragment's current state when run, and do nothing if the dialog or field is gone by then.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/** Resizes the dialog window (0) and hides the text cursor (other). */
public final class WindowRefreshRunnable implements Runnable {
    public final int mode;
    public final EditEpgSourceDialogFragment frag;
    public WindowRefreshRunnable(EditEpgSourceDialogFragment frag, int mode) { this.frag = frag; this.mode = mode; }
    @Override public final void run() {
        switch (mode) {
            case 0: {
                EditEpgSourceDialogFragment f = frag;
                Dialog dialog = f.getDialog();
                Window w = dialog != null ? dialog.getWindow() : null;
                // Resizes only a dialog that is still showing and has a window.
                if (dialog != null && dialog.isShowing() && w != null) f.sizeDialogWindow(w);
                break;
            }
            default: {
                EditEpgSourceDialogFragment f = frag;
                View field = f.manualEditText;
                // A null or detached manualEditText ends the step.
                if (field == null || !field.isAttachedToWindow()) break;
                if (!field.isFocused()) field.requestFocus();
                // Focuses the field first, then hides its cursor, leaving focus on it without a
                // visible caret.
                f.manualEditText.setCursorVisible(false);
                break;
            }
        }
    }
}
