package app.core;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public final class InputFormatWatcher implements TextWatcher {
    public boolean updating;
    public final EditText editText;

    public InputFormatWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The replace() below fires this watcher again. The flag makes that nested call return at
        // once.
        if (this.updating) {
            return;
        }
        String obj = editable.toString();
        String formatMacAddress = AppUtils.formatMacAddress(obj);
        // Text that is already formatted is left alone, so no edit and no cursor move happens.
        if (formatMacAddress.equals(obj)) {
            return;
        }
        // Counts the hex digits to the left of the cursor, with the cursor clamped into the old
        // text. The cursor is later placed after the same count in the reformatted text.
        int min = Math.max(0, Math.min(this.editText.getSelectionStart(), obj.length()));
        int i = 0;
        for (int i2 = 0; i2 < min; i2++) {
            if (AppUtils.isHexDigit(Character.toUpperCase(obj.charAt(i2)))) {
                i++;
            }
        }
        // Never more than 12 digits are counted.
        int min2 = Math.min(i, 12);
        this.updating = true;
        try {
            editable.replace(0, editable.length(), formatMacAddress);
            // Put the cursor right after the same number of hex digits as before
            int i3;
            if (min2 > 0) {
                i3 = 0;
                int i4 = 0;
                while (true) {
                    // If the new text holds fewer hex digits than were counted, the cursor goes to
                    // the end.
                    if (i3 >= formatMacAddress.length()) {
                        i3 = formatMacAddress.length();
                        break;
                    }
                    if (AppUtils.isHexDigit(formatMacAddress.charAt(i3)) && (i4 = i4 + 1) == min2) {
                        i3++;
                        break;
                    }
                    i3++;
                }
            } else {
                i3 = 0;
            }
            Selection.setSelection(editable, i3);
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
