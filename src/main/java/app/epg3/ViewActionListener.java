/*
 * Callback given a view, a string and a ProgramGuideSchedule, returning a boolean.
 */
package app.epg3;

import android.view.View;

public interface ViewActionListener {
    boolean onViewAction(View view, String content, ProgramGuideSchedule item);
}
