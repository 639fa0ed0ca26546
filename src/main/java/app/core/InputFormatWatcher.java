/*
 * Reformats an EditText's contents with AppUtils.formatMacAddress after each edit. The caret is
 * kept just after the same count of hex digits it followed before. Because the edit it makes
 * itself fires the watcher again, a flag skips that nested call.
 */
package app.core;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public final class InputFormatWatcher implements TextWatcher {
    /**
     * Set while this watcher replaces the text. Without it, the replace call would run
     * afterTextChanged again inside itself.
     */
    public boolean updating;
    public final EditText editText;

    public InputFormatWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (this.updating) {
            return;
        }
        String text = editable.toString();
        String formatted = AppUtils.formatMacAddress(text);
        if (formatted.equals(text)) {
            return;
        }
        // The selection can be -1 or past the old text's end, so it is clamped to 0..length before
        // counting.
        int cursor = Math.max(0, Math.min(this.editText.getSelectionStart(), text.length()));
        int digitsBeforeCursor = 0;
        for (int i2 = 0; i2 < cursor; i2++) {
            if (AppUtils.isHexDigit(Character.toUpperCase(text.charAt(i2)))) {
                digitsBeforeCursor++;
            }
        }
        // The count is capped at 12 hex digits.
        int targetDigits = Math.min(digitsBeforeCursor, 12);
        this.updating = true;
        try {
            editable.replace(0, editable.length(), formatted);
            // Put the cursor right after the same number of hex digits as before
            int newCursor;
            // Example: with 3 digits before the caret and formatted text "AA:BB", the loop counts
            // A, A, B, stops on index 3 and puts the caret at 4.
            if (targetDigits > 0) {
                newCursor = 0;
                int digitsSeen = 0;
                while (true) {
                    // If the formatted text has fewer hex digits than the target, the caret goes
                    // to its end.
                    if (newCursor >= formatted.length()) {
                        newCursor = formatted.length();
                        break;
                    }
                    if (AppUtils.isHexDigit(formatted.charAt(newCursor)) && (digitsSeen = digitsSeen + 1) == targetDigits) {
                        newCursor++;
                        break;
                    }
                    newCursor++;
                }
            } else {
                newCursor = 0;
            }
            Selection.setSelection(editable, newCursor);
        } finally {
            this.updating = false;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
