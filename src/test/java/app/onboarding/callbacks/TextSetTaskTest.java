/*
 * Runs TextSetTask directly on a fresh TextView whose text starts as "old". It then checks the
 * visibility and text the task leaves behind for kinds 2 to 4.
 */
package app.onboarding.callbacks;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The player's series info lines (PlayerTextUpdater posts kinds 2-4 with the looked-up series' values) show a value
 * or hide their line when the series has none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextSetTaskTest {

    /**
     * run() is called on the test thread, so the view can be read right after without waiting for
     * a looper pass.
     */
    private static TextView run(String text, int kind) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("old");
        new TextSetTask(text, view, kind).run();
        return view;
    }

    @Test
    public void aMissingValueHidesItsLineAndAPresentOneShowsIt() {
        assertEquals(View.GONE, run(null, 2).getVisibility());
        assertEquals(View.GONE, run("", 3).getVisibility());
        assertEquals(View.GONE, run("", 4).getVisibility());
        TextView shown = run("A plot", 2);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("A plot", shown.getText().toString());
    }

    @Test
    public void aListLineShowsItsFirstThreeEntriesTrimmed() {
        // Kind 4 splits on commas, trims each part, keeps the first three and joins them with
        // comma and space, so "a, b ,c,d" gives "a, b, c" and drops d.
        TextView view = run("a, b ,c,d", 4);
        assertEquals("a, b, c", view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
