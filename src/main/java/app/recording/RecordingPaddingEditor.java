package app.recording;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

public final class RecordingPaddingEditor {
    public final EditText startEditor;
    public final EditText endEditor;
    public boolean dirty;

    public String startPadding;
    public String endPadding;

    public RecordingPaddingEditor(EditText startEditText, EditText endEditText, Bundle bundle) {
        startEditText.getClass();
        endEditText.getClass();

        this.startEditor = startEditText;
        this.endEditor = endEditText;
        // Values come from the saved instance state. Without a bundle, both stay null.
        this.startPadding = bundle != null ? bundle.getString("recording_editor_start_padding") : null;
        this.endPadding = bundle != null ? bundle.getString("recording_editor_end_padding") : null;

        List list = CollectionsKt.listOf(new EditText[]{startEditText, endEditText});
        // A single filter instance serves both editors, since it keeps no state between calls.
        RangeInputFilter rangeFilter = new RangeInputFilter();

        for (Object object : list) {
            EditText editor = (EditText) object;
            InputFilter[] inputFilterArr = editor.getFilters();
            inputFilterArr.getClass();

            editor.setFilters(ArraysKt.plus(inputFilterArr, rangeFilter));
            // Both editors start out disabled.
            editor.setEnabled(false);
        }
    }

    /**
     * Shows the loaded recording's padding and enables both editors. Text restored from the saved
     * state is shown as it was typed (an empty entry stays empty); otherwise the recording's value
     * (or the restored number) is shown clamped into paddingRange. Restored text is used once.
     */
    public void bind(int startMinutes, int endMinutes) {
        startEditor.setText(shownValue(startPadding, startMinutes));
        endEditor.setText(shownValue(endPadding, endMinutes));
        startPadding = null;
        endPadding = null;
        dirty = true;
        startEditor.setEnabled(true);
        endEditor.setEnabled(true);
    }

    private static String shownValue(String restored, int minutes) {
        if (restored != null && restored.isEmpty()) return restored;
        int value = minutes;
        try {
            if (restored != null) value = Integer.parseInt(restored);
        } catch (NumberFormatException e) {
            // Restored text that is not a number falls back to the recording's value.
        }
        return String.valueOf(Math.max(paddingRange.getFirst(), Math.min(paddingRange.getLast(), value)));
    }

    /**
     * Bounds are inclusive, 0 through 60, and RangeInputFilter checks them on every edit.
     */
    public static final IntRange paddingRange = new IntRange(0, 60);
}
