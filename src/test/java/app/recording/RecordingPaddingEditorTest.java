/*
 * Attaches RecordingPaddingEditor to two EditTexts and edits them through their Editables, so the
 * editor's checks run on each change.
 */
package app.recording;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A recording's start and end padding fields take only whole minutes from 0 to 60, or nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingPaddingEditorTest {

    @Test
    public void editsLeavingTheRangeOrANumberAreRefused() {
        EditText start = new EditText(RuntimeEnvironment.getApplication());
        EditText end = new EditText(RuntimeEnvironment.getApplication());
        // The third argument is null here; the checks under test need only the two fields.
        new RecordingPaddingEditor(start, end, null);
        start.setText("6");
        // Appending 7 would make 67, above 60, so the text stays 6, while 60 itself is allowed.
        start.getText().append("7");
        assertEquals("6", start.getText().toString());
        start.getText().append("0");
        assertEquals("60", start.getText().toString());
        end.setText("15");
        end.getText().replace(0, 2, "1a");
        assertEquals("15", end.getText().toString());
        end.getText().clear();
        assertEquals("", end.getText().toString());
    }
}
