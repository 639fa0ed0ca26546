/*
 * Android input filter that builds the text an edit would leave and accepts it only when it is
 * empty or an integer within RecordingPaddingEditor.paddingRange, 0 to 60.
 */
package app.recording;

import android.text.InputFilter;
import android.text.Spanned;

import kotlin.text.StringsKt;

public final class RangeInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        dest.getClass();

        String before = dest.subSequence(0, dstart).toString();
        CharSequence inserted = source.subSequence(start, end);
        String after = dest.subSequence(dend, dest.length()).toString();
        String currentText = before + inserted + after;
        Integer value = StringsKt.toIntOrNull(currentText);

        if (currentText.length() == 0) {
            return null;
        }
        // Returning the replaced span cancels the edit; for example, typing 7 after 6 gives 67,
        // which is out of range, and "-" is not a number at all.
        if (value == null) {
            return dest.subSequence(dstart, dend);
        }
        else if (RecordingPaddingEditor.paddingRange.contains(value.intValue())) {
            return null;
        }

        // Reject the edit by keeping the replaced text
        return dest.subSequence(dstart, dend);
    }
}
