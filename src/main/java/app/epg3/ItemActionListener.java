package app.epg3;

import android.view.View;

/**
 * Callback for an action on a view, passed together with its Marker7 and ProgramGuideSchedule.
 */
public interface ItemActionListener {
    void onItemAction(View view, Marker7 marker7, ProgramGuideSchedule programGuideSchedule);
}
