/*
 * Deferred focus helper for one EditText: mode 0 focuses it with the cursor hidden, and any other
 * mode asks the input method to show the keyboard for it.
 */
package app.ui2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class EditTextFocusTask implements Runnable {
    public final int mode;
    public final EditText editText;

    public EditTextFocusTask(EditText editText, int mode) {
        this.mode = mode;
        this.editText = editText;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                EditText editText = this.editText;
                // Skipped when detached or already focused, so existing focus and its cursor state
                // are left alone.
                if (!editText.isAttachedToWindow() || editText.isFocused()) {
                    return;
                }
                editText.requestFocus();
                editText.setCursorVisible(false);
                return;
            default:
                View view = this.editText;
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    // Flag 1 is SHOW_IMPLICIT, a softer request than a forced show.
                    inputMethodManager.showSoftInput(view, 1);
                    return;
                }
                return;
        }
    }
}
