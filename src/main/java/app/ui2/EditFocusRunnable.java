/*
 * Runnable steps for one field of the EPG source edit dialog, selected by mode. Mode 0 focuses the
 * field and raises the soft keyboard. Mode 1 lets the fragment clear input focus once the field
 * has lost focus, and any other mode only moves focus to the field. Mode 0 and the default mode
 * first check that the fragment and field are still there, since the field may have been detached
 * by the time run is called.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

import androidx.core.view.WindowInsetsControllerCompat;

/** Focus and soft keyboard handling for the EPG source edit dialog's fields. */
public final class EditFocusRunnable implements Runnable {
    public final int mode;
    public final EditEpgSourceDialogFragment frag;
    public final View field;
    public EditFocusRunnable(EditEpgSourceDialogFragment frag, View field, int mode) { this.frag = frag; this.field = field; this.mode = mode; }
    @Override public final void run() {
        switch (mode) {
            case 0: {
                // Bails out if the fragment has lost its context or the field has left the window,
                // since the keyboard calls below need both.
                if (frag.getContext() == null || !field.isAttachedToWindow()) return;
                if (!field.isFocused()) field.requestFocus();
                if (field instanceof android.widget.TextView) {
                    android.widget.TextView tv = (android.widget.TextView) field;
                    tv.setCursorVisible(true);
                    // Places the cursor after the last character so typing appends to the existing
                    // text; for example, text of length 12 gives selection 12.
                    if (field instanceof android.widget.EditText && ((android.widget.EditText) field).getText() != null)
                        ((android.widget.EditText) field).setSelection(((android.widget.EditText) field).getText().length());
                }
                InputMethodManager imm = (InputMethodManager) frag.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(field, 0);
                Window w = frag.getDialog() != null ? frag.getDialog().getWindow() : null;
                // A second route to the keyboard, through the window insets controller; 8 is the
                // IME insets type mask.
                if (w != null) new WindowInsetsControllerCompat(w, field).show(8);
                break;
            }
            case 1:
                EditEpgSourceDialogFragment f = frag;
                // Calls clearInputFocus only if focus has not come back to the field before this
                // ran.
                if (!field.isFocused()) f.clearInputFocus(field, false); break;
            default: {
                // Unlike mode 0, this mode checks isAdded rather than the context.
                if (!frag.isAdded() || !field.isAttachedToWindow()) return;
                if (field.isFocusable()) field.requestFocus();
                break;
            }
        }
    }
}
