package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wavetvplayer.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 34: in the guide (started as LiveLaunchTest starts it), a long press on a programme still to come opens
 * its options; their reminder entry stores an active reminder of that programme, on its channel, at its start.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideReminderTest {

    @Test
    public void aReminderSetOnAComingProgrammeIsStored() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        View coming = waitForValue(() -> withText((ViewGroup) grid.getChildAt(0).findViewById(R.id.row), "Late News"));
        long start = ((ProgramGuideItemView) coming).getSchedule().startsAtMillis;
        coming.performLongClick();

        RecyclerView options = waitForValue(() -> guide.popupWindow != null && guide.popupWindow.isShowing()
                ? (RecyclerView) guide.popupWindow.getContentView().findViewById(R.id.rvEpgOptions) : null);
        waitForValue(() -> withText(options, guide.getString(R.string.ui_definir_un_rappel))).performClick();

        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        List due = waitForValue(() -> {
            List rows = call(() -> db.reminderDao().findDue(LiveLaunchTest.userId));
            return rows.isEmpty() ? null : rows;
        });
        ReminderEntity reminder = (ReminderEntity) due.get(0);
        assertEquals("Late News", reminder.title);
        assertEquals(100, reminder.channelId);
        assertEquals(LiveLaunchTest.playlistId, reminder.playlistId);
        assertEquals(start, reminder.programStartUtcMillis);
    }

    /** The child of list showing text (in itself or a descendant), else null. */
    private static View withText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
