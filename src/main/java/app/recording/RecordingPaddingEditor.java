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

            editor.setFilters((InputFilter[]) ArraysKt.plus(inputFilterArr, rangeFilter));
            // Both editors start out disabled.
            editor.setEnabled(false);
        }
    }

    /**
     * Bounds are inclusive, 0 through 60, and RangeInputFilter checks them on every edit.
     */
    public static final IntRange paddingRange = new IntRange(0, 60);
}
