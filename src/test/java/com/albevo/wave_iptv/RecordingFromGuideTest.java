/*
 * Drives the guide end to end under Robolectric to record an airing programme. It opens the guide,
 * long-presses the airing cell and picks the record entry from the options popup. It then builds
 * the editor activity from the intent the host tried to start, and presses Save with remote keys.
 * Afterwards it reads the stored row from the database and checks the shadow alarm manager and
 * started services. The test therefore needs the save both to arm a stop alarm for the row and to
 * start the recording service.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.press;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.epg3.ProgramGuideSchedule;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.recording.RecordingStopReceiver;
import com.albevo.wave_iptv.services.RecordingForegroundService;
import com.albevo.wavetvplayer.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 35 (record from the guide): a long press on the airing programme opens the guide's options popup; its
 * record entry (RecordingStartAction) opens the recording editor on that programme, whose save stores the
 * recording, arms its stop alarm as RecordingUtils sets it and, the window being open, starts it at once.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RecordingFromGuideTest {

    @Test
    public void recordingAProgrammeFromTheGuideStoresItAndArmsItsAlarms() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        // waitForValue is used throughout as a poll until its lambda gives a non-null value, so
        // the lambdas return null for "not yet"; here the grid's rows must exist before any child
        // is searched.
        waitForValue(() -> LiveLaunchTest.rows(guide.getView(), 2));
        RecyclerView grid = guide.getView().findViewById(R.id.programguide_grid);
        // The first grid row is searched for the cell showing the airing title. Its schedule is
        // captured before the long press, so the stored start and end can be compared with it
        // afterwards.
        View airing = waitForValue(() -> withText((ViewGroup) grid.getChildAt(0).findViewById(R.id.row), "News at Now"));
        ProgramGuideSchedule schedule = ((ProgramGuideItemView) airing).getSchedule();
        airing.performLongClick();

        // The popup exists only after the long press is handled, so the lambda returns null until
        // it is non-null and showing; only then is its options list looked up.
        RecyclerView options = waitForValue(() -> guide.popupWindow != null && guide.popupWindow.isShowing()
                ? (RecyclerView) guide.popupWindow.getContentView().findViewById(R.id.rvEpgOptions) : null);
        waitForValue(() -> withText(options, guide.getString(R.string.tooltip_record_program))).performClick();
        // Robolectric does not launch activities by itself. The intent the host tried to start is
        // taken from its shadow, and the editor is built and made visible from it by hand.
        Intent editorIntent = waitForValue(() -> shadowOf(host).getNextStartedActivity());
        TvRecordingEditorActivity editor = Robolectric.buildActivity(TvRecordingEditorActivity.class, editorIntent)
                .setup().visible().get();
        // Keys are sent only once the draft has loaded and Save is enabled, so the presses act on
        // a finished form.
        waitForValue(() -> editor.getRecordingDraft() != null && editor.saveButton.isEnabled() ? true : null);
        assertEquals("News One", editor.channelValueView.getText().toString());
        // The remote: DOWN to Save, shown whole once the editor scrolls to it, then OK.
        for (int i = 0; i < 20 && !editor.saveButton.isFocused(); i++) press(editor, KeyEvent.KEYCODE_DPAD_DOWN);
        // Up to 20 DOWN presses are tried. If Save is still not focused, or is focused but not
        // wholly on screen, this fails rather than pressing OK on another control.
        assertTrue("DOWN never shows Save whole", editor.saveButton.isFocused() && JobTestSupport.wholeOnScreen(editor.saveButton, editor.saveButton.getText().toString()));
        press(editor, KeyEvent.KEYCODE_DPAD_CENTER);
        // A finishing editor marks the end of the save; only then are the database and alarms
        // inspected.
        waitForValue(() -> editor.isFinishing() ? true : null);

        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        List<RecordingEntity> rows = call(() -> db.recordingDao().findByPlaylistAndUser(LiveLaunchTest.userId, LiveLaunchTest.playlistId));
        // Exactly one row must exist, so the guide save stored the programme once.
        assertEquals(1, rows.size());
        RecordingEntity row = rows.get(0);
        assertEquals("News at Now", row.title);
        assertEquals(100, row.channelId);
        assertEquals(schedule.startsAtMillis, row.programStartUtcMillis);
        assertEquals(schedule.endsAtMillis, row.programEndUtcMillis);

        // The programme is airing, so the save arms the stop alarm at the padded end and starts the recording at once.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // stopArmed becomes true only if some scheduled alarm matches all three conditions: it
        // triggers at the row's padded end, carries the row's id, and targets
        // RecordingStopReceiver. Any other alarm is ignored.
        boolean stopArmed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            stopArmed |= alarm.getTriggerAtMs() == row.effectiveEndUtcMillis && fired.getLongExtra("extra_recording_id", -1L) == row.id
                    && RecordingStopReceiver.class.getName().equals(fired.getComponent().getClassName());
        }
        assertTrue("stop alarm at the padded end", stopArmed);
        // The recording service start is read from the application's shadow; its id extra must
        // match the stored row.
        Intent service = waitForValue(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(RecordingForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(row.id, service.getLongExtra("extra_recording_id", -1L));
    }

    /** The child of list showing text (in itself or a descendant), else null. */
    private static View withText(ViewGroup list, String text) {
        // Only direct children of list are returned, even when the matching text sits deep inside
        // one. For a grid row or options list, that child is the item view that takes the click.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean has(View view, String text) {
        // A TextView ends the recursion whether or not it matches; contentEquals compares with its
        // CharSequence directly.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        // The ViewGroup check sits in the loop condition, so a plain non-text View skips the loop
        // and yields false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
