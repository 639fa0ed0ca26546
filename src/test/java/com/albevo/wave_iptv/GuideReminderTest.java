package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.playback.PlaybackParams;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wavetvplayer.R;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.threeten.bp.ZoneOffset;

/**
 * Job 34: in the guide (started as LiveLaunchTest starts it), a long press on a programme still to come opens
 * its options; their reminder entry stores an active reminder of that programme, on its channel, at its start.
 * When due, the guide shows it.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class GuideReminderTest {

    @Test
    public void aReminderSetOnAComingProgrammeIsStored() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        remindLateNews(guide);
    }

    /**
     * With another channel playing, the reminder's time come, the guide shows its popup (programme, channel,
     * time range, starts in); snooze moves the reminder to the programme's start, and when due again, OK plays its
     * channel in the guide's player and deletes the reminder.
     */
    @Test
    public void aDueReminderShowsItsPopupSnoozeMovesItAndOkPlaysItsChannel() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        play(guide, 1, "Morning Talk", "101");
        ReminderEntity reminder = remindLateNews(guide);

        Dialog popup = whenDue(guide, reminder);
        assertEquals("Late News", text(popup, R.id.tvReminderProgramTitle));
        assertEquals("News One", text(popup, R.id.tvReminderChannelName));
        assertFalse(text(popup, R.id.tvReminderTimeRange).isEmpty());
        // Whole minutes to the start, rounded up: 30 unless a minute of the run has passed.
        long minutes = (reminder.programStartUtcMillis - System.currentTimeMillis() + 59_999L) / 60_000L;
        assertTrue(List.of(startsIn(guide, minutes), startsIn(guide, minutes + 1)).contains(text(popup, R.id.tvReminderStartsIn)));
        assertTrue(popup.findViewById(R.id.btnReminderOk).hasFocus());

        popup.findViewById(R.id.btnReminderSnooze).performClick();
        assertFalse(popup.isShowing());
        waitForValue(() -> {
            ReminderEntity row = stored(reminder);
            return row != null && EpgFragment.reminderStartMillis(row) == reminder.programStartUtcMillis
                    && row.scheduledAt.toInstant(ZoneOffset.UTC).toEpochMilli() == reminder.programStartUtcMillis ? row : null;
        });

        whenDue(guide, reminder).findViewById(R.id.btnReminderOk).performClick();
        waitForValue(() -> {
            PlaybackParams playing = guide.getPlaybackViewModel().selectedChannel.getValue();
            return playing != null && "100".equals(playing.channelId) ? playing : null;
        });
        assertEquals("http://127.0.0.1:9/live/0.ts", guide.player.getCurrentMediaItem().localConfiguration.uri.toString());
        waitForValue(() -> stored(reminder) == null ? true : null);
    }

    /**
     * A due reminder on the channel already playing shows no popup; before its programme starts it is moved
     * to that start (resolveOnSameChannel). Due again with another channel playing, its popup's ignore deletes it.
     */
    @Test
    public void onTheChannelPlayingADueReminderMovesToItsStartAndIgnoreDeletesIt() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        play(guide, 0, "News at Now", "100");
        ReminderEntity reminder = remindLateNews(guide);

        makeDue(reminder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitForValue(() -> {
            ReminderEntity row = stored(reminder);
            return row != null && row.scheduledAt.toInstant(ZoneOffset.UTC).toEpochMilli() == reminder.programStartUtcMillis ? row : null;
        });
        assertNull(guide.reminderDialog);

        play(guide, 1, "Morning Talk", "101");
        whenDue(guide, reminder).findViewById(R.id.btnReminderIgnore).performClick();
        waitForValue(() -> stored(reminder) == null ? true : null);
        assertNull(guide.reminderDialog);
    }

    /** A long press on Late News (News One's coming programme), then the options' reminder entry: the stored reminder. */
    private static ReminderEntity remindLateNews(EpgFragment guide) throws Exception {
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
        // Due the settings' lead time (5 minutes unless changed) before the programme starts.
        assertEquals(start - 5 * 60_000L, reminder.scheduledAt.toInstant(ZoneOffset.UTC).toEpochMilli());
        return reminder;
    }

    /** A click on the programme of the grid's row: its channel plays in the guide's player. */
    private static void play(EpgFragment guide, int row, String programme, String channelId) throws Exception {
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        waitForValue(() -> withText((ViewGroup) grid.getChildAt(row).findViewById(R.id.row), programme)).performClick();
        waitForValue(() -> {
            PlaybackParams playing = guide.getPlaybackViewModel().selectedChannel.getValue();
            return playing != null && channelId.equals(playing.channelId) ? playing : null;
        });
    }

    /**
     * The clock can't run the half hour to the programme here: the reminder's time is set to now, as if it had come;
     * then the guide's check, at most a minute away, shows its popup.
     */
    private static Dialog whenDue(EpgFragment guide, ReminderEntity reminder) throws Exception {
        makeDue(reminder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        return waitForValue(() -> guide.reminderDialog != null && guide.reminderDialog.isShowing() ? guide.reminderDialog : null);
    }

    private static void makeDue(ReminderEntity reminder) {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.getOpenHelper().getWritableDatabase().execSQL("UPDATE reminders SET scheduledAt = ? WHERE id = ?",
                new Object[] {System.currentTimeMillis() - 1000L, reminder.id});
    }

    private static ReminderEntity stored(ReminderEntity reminder) {
        return call(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).reminderDao()
                .findByUserAndId(reminder.userId, reminder.id));
    }

    private static String startsIn(EpgFragment guide, long minutes) {
        return guide.getResources().getQuantityString(R.plurals.reminder_starts_in, (int) minutes, minutes);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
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
