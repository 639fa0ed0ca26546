package app.callbacks2;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

/**
 * Posted Runnable that requests focus on a TextInputEditText,
 * with optional cursor visibility / select-all handling.
 *
 * mode 0 — ensure focused, cursorVisible = false
 * mode 1 — ensure focused, cursorVisible = false
 * mode 2 — requestFocus only
 * other  — requestFocus + selectAllOnFocus = true
 */
public final class FocusEditTextRunnable implements Runnable {
    public final int mode;
    public final TextInputEditText editText;

    public FocusEditTextRunnable(TextInputEditText editText, int mode) {
        this.mode = mode;
        this.editText = editText;
    }

    @Override
    public final void run() {
        TextInputEditText editText = this.editText;
        switch (mode) {
            // Modes 0 and 1 do the same thing.
            case 0: {
                int i = CustomGroupManagementActivity.DEFAULT_FLAG;
                // Focus is requested only when it is missing, so an already focused field gets no
                // extra focus request. The cursor is hidden either way.
                if (!editText.isFocused()) {
                    editText.requestFocus();
                }
                editText.setCursorVisible(false);
                return;
            }
            case 1: {
                int i = CustomGroupManagementActivity.DEFAULT_FLAG;
                if (!editText.isFocused()) {
                    editText.requestFocus();
                }
                editText.setCursorVisible(false);
                return;
            }
            case 2: {
                editText.requestFocus();
                return;
            }
            // Modes other than 0, 1 and 2 also enable select-all on focus.
            default: {
                editText.requestFocus();
                editText.setSelectAllOnFocus(true);
                return;
            }
        }
    }
}
