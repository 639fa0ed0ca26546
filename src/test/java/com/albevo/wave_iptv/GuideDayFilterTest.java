/*
 * Checks how the guide's day filter shows the next day's programmes. Each test opens the guide and
 * writes tomorrow's programmes straight into the epg table through SQL on a worker. It then opens
 * the day filter dialog, clicks the tomorrow entry by its text and reads the channel rows back
 * through titles. The first test checks the filter's title and each row's programmes. The second
 * checks that a 30-second programme is merged into the one-hour programme before it. Both tests
 * rely on channel "tv0" being the row shown first as News One.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.StringUtils;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 23: in the guide (started as LiveLaunchTest starts it), the day filter's choice of tomorrow shows tomorrow's
 * programmes in the channel rows: a channel with a programme stored for tomorrow lists it, and one without keeps
 * nothing of today's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideDayFilterTest {

    /**
     * Both of the inserted programme's times are taken from a single "now".
     */
    @Test
    public void choosingTomorrowShowsTomorrowsProgrammes() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        View root = host.getEpgFragment().getView();
        waitForValue(() -> LiveLaunchTest.rows(root, 2));
        // Tomorrow's programme runs from now + 86,400,000 ms (24 h) to now + 90,000,000 ms (25 h),
        // which matches the 60 minutes given as its duration.
        long now = System.currentTimeMillis();
        onWorker(() -> {
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO epg (channel, displayName, title, `desc`, start, stop, playlistId, durationMinutes) VALUES "
                    + "(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"tv0", "tv0", "Tomorrow News", "",
                    StringUtils.formatEpgTime(now + 86_400_000L), StringUtils.formatEpgTime(now + 90_000_000L),
                    LiveLaunchTest.playlistId, 60});
            return null;
        });

        // The day filter is clicked as a view, and its dialog is then found as Robolectric's
        // latest dialog.
        View dayFilter = root.findViewById(R.id.programguide_day_filter);
        dayFilter.performClick();
        // Polls until the dialog's list has bound at least one day entry.
        RecyclerView days = waitForValue(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog != null ? dialog.findViewById(R.id.dialog_recycler_view) : null;
            return list != null && list.getChildCount() > 0 ? list : null;
        });
        String tomorrow = host.getString(R.string.programguide_day_tomorrow);
        // The tomorrow entry is matched by its localised label, not its position in the list.
        waitForValue(() -> child(days, tomorrow)).performClick();

        // The filter's title takes the chosen day's label.
        assertEquals(tomorrow, ((TextView) dayFilter.findViewById(R.id.programguide_filter_title)).getText().toString());
        // News Two has nothing stored for tomorrow, so its list is empty: gaps are left out, and
        // none of today's programmes remain.
        assertEquals(List.of("1 · News One|[Tomorrow News]", "2 · News Two|[]"), waitForValue(() -> {
            List<String> shown = titles(root);
            return shown.size() == 2 && shown.get(0).endsWith("[Tomorrow News]") ? shown : null;
        }));
    }

    /**
     * A programme of under a minute after another one is joined to it: tomorrow's one-hour programme followed by a
     * 30-second flash (the last of the day) shows as one programme lasting to the flash's end.
     */
    @Test
    public void aProgrammeUnderAMinuteIsJoinedToTheOneBefore() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        View root = host.getEpgFragment().getView();
        waitForValue(() -> LiveLaunchTest.rows(root, 2));
        // Rounds down to a whole minute, e.g. 10:15:42.5 becomes 10:15:00.0, so every time below
        // is whole minutes plus the flash's 30 s.
        long start = (System.currentTimeMillis() + 86_400_000L) / 60_000L * 60_000L;
        onWorker(() -> {
            // The second row starts where the first ends and lasts 30,000 ms, with a duration of 0
            // minutes.
            for (Object[] row : new Object[][] {{"Tomorrow News", start, start + 3_600_000L, 60},
                    {"Flash", start + 3_600_000L, start + 3_630_000L, 0}}) {
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase().execSQL(
                        "INSERT INTO epg (channel, displayName, title, `desc`, start, stop, playlistId, durationMinutes) VALUES "
                        + "(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"tv0", "tv0", row[0], "",
                        StringUtils.formatEpgTime((Long) row[1]), StringUtils.formatEpgTime((Long) row[2]),
                        LiveLaunchTest.playlistId, row[3]});
            }
            return null;
        });

        View dayFilter = root.findViewById(R.id.programguide_day_filter);
        dayFilter.performClick();
        RecyclerView days = waitForValue(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog != null ? dialog.findViewById(R.id.dialog_recycler_view) : null;
            return list != null && list.getChildCount() > 0 ? list : null;
        });
        waitForValue(() -> child(days, host.getString(R.string.programguide_day_tomorrow))).performClick();

        // The flash gets no title of its own: News One lists only Tomorrow News.
        assertEquals(List.of("1 · News One|[Tomorrow News]", "2 · News Two|[]"), waitForValue(() -> {
            List<String> shown = titles(root);
            return shown.size() == 2 && shown.get(0).endsWith("[Tomorrow News]") ? shown : null;
        }));
        // Child 0 of the grid is News One's row.
        ViewGroup programmes = ((RecyclerView) root.findViewById(R.id.programguide_grid)).getChildAt(0).findViewById(R.id.row);
        // The value -1 stays if the row has no real programme, and the assert then fails.
        long end = -1;
        // Keeps the end of the last programme that is not a gap.
        for (int j = 0; j < programmes.getChildCount(); j++) {
            ProgramGuideItemView item = (ProgramGuideItemView) programmes.getChildAt(j);
            if (!item.getSchedule().isGap) end = item.getSchedule().endsAtMillis;
        }
        // 3,630,000 ms is one hour plus the flash's 30 s, so the merged programme ends where the
        // flash ends.
        assertEquals(start + 3_630_000L, end);
    }

    /**
     * Returns the first list row that has a view with the given text, or null so the calling
     * waitForValue keeps polling.
     */
    private static View child(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<View> found = new ArrayList<>();
            // The raw cast is needed because findViewsWithText takes an ArrayList<View> and fills
            // it with every matching view.
            row.findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return row;
        }
        return null;
    }

    /** Each channel row as "channel|[its real programmes' titles]". */
    private static List<String> titles(View root) {
        // Only child views the grid has bound are read.
        RecyclerView grid = root.findViewById(R.id.programguide_grid);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            ViewGroup programmes = row.findViewById(R.id.row);
            List<String> titles = new ArrayList<>();
            for (int j = 0; j < programmes.getChildCount(); j++) {
                ProgramGuideItemView item = (ProgramGuideItemView) programmes.getChildAt(j);
                // Gap items are skipped so that only real programme titles are listed.
                if (!item.getSchedule().isGap) titles.add(item.title.getText().toString());
            }
            // List.toString gives the bracketed form, e.g. "2 · News Two|[]".
            shown.add(((TextView) row.findViewById(R.id.programguide_channel_name)).getText() + "|" + titles);
        }
        return shown;
    }
}
