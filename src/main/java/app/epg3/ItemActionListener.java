package app.epg3;

import android.view.View;

/**
 * Callback for an action on a view, passed together with its GuideChannelItem and ProgramGuideSchedule.
 */
public interface ItemActionListener {
    void onItemAction(View view, GuideChannelItem channel, ProgramGuideSchedule programGuideSchedule);
}
