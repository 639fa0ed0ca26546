package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.seedM3uUserAndPlaylist;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import account.SessionManager;
import app.recording.QuickRecordingRequest;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.recording.RecordingStartReceiver;
import com.albevo.wave_iptv.recording.RecordingStopReceiver;
import com.albevo.wave_iptv.services.RecordingForegroundService;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 35: the guide opens the recording editor for a stored channel's programme with the intent
 * QuickRecordingRequest builds; the title and padding typed into the editor's fields and its save button
 * store one PLANNED recording for the padded window and arm the start and stop alarms at its edges; the start
 * alarm's broadcast, fired as the alarm fires it, marks the row STARTING and starts the recording service.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TvRecordingEditorScheduleTest {
    private long userId;
    private long playlistId;
    private long groupId;

    @Test
    public void savingFromTheEditorStoresTheRecordingAndArmsItsAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        onWorker(() -> { seed(app); return null; });
        // Default padding as the recording settings store it.
        app.getSharedPreferences("IPTVPrefs", 0).edit().putInt("recording_default_start_padding_minutes", 5)
                .putInt("recording_default_end_padding_minutes", 10).commit();
        shadowOf(Looper.getMainLooper()).idle();

        long start = (System.currentTimeMillis() / 60_000L + 120) * 60_000L;
        long end = start + 60 * 60_000L;
        // As EpgFragment.startRecording builds it for a guide cell (session user and playlist, no server id).
        QuickRecordingRequest request = new QuickRecordingRequest(userId, playlistId, 100, "news.one", groupId, false,
                "News One", null, "Evening News", "Headlines", start, end, -1L, "http://127.0.0.1:9/live/0.ts", null);
        TvRecordingEditorActivity editor = Robolectric.buildActivity(TvRecordingEditorActivity.class,
                request.toEditorIntent(app)).setup().visible().get();
        waitForValue(() -> editor.getRecordingDraft() != null && editor.saveButton.isEnabled() ? true : null);
        assertEquals("News One", editor.channelValueView.getText().toString());
        assertEquals("Test", editor.playlistValueView.getText().toString());
        assertEquals("News", editor.groupValueView.getText().toString());

        // The padding fields show the defaults and take input; the end padding is left as shown.
        assertEquals("5", editor.startPaddingInput.getText().toString());
        assertEquals("10", editor.endPaddingInput.getText().toString());
        assertTrue(editor.startPaddingInput.isEnabled() && editor.endPaddingInput.isEnabled());
        editor.recordingTitleInput.setText("Evening News Special");
        editor.startPaddingInput.setText("2");
        editor.saveButton.performClick();
        waitForValue(() -> editor.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        List<RecordingEntity> rows = onWorker(() -> AppDatabase.getInstance(app).recordingDao().findByPlaylistAndUser(userId, playlistId));
        assertEquals(1, rows.size());
        RecordingEntity row = rows.get(0);
        assertEquals("Evening News Special", row.title);
        assertEquals(100, row.channelId);
        assertEquals("PLANNED", row.status);
        assertEquals(start - 2 * 60_000L, row.effectiveStartUtcMillis);
        assertEquals(end + 10 * 60_000L, row.effectiveEndUtcMillis);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        assertNotNull(first);
        assertEquals(row.effectiveStartUtcMillis, first.getTriggerAtMs());
        Intent fired = shadowOf(first.operation).getSavedIntent();
        assertEquals(RecordingStartReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(row.id, fired.getLongExtra("extra_recording_id", -1L));
        boolean stopArmed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            stopArmed |= alarm.getTriggerAtMs() == row.effectiveEndUtcMillis
                    && RecordingStopReceiver.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("stop alarm at the padded end", stopArmed);

        // The start alarm goes off: its broadcast starts the recording service for that row.
        first.operation.send();
        Intent service = waitForValue(() -> shadowOf(app).getNextStartedService());
        assertEquals(RecordingForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(row.id, service.getLongExtra("extra_recording_id", -1L));
        assertEquals("STARTING", onWorker(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(row.id)).status);
    }

    /** The profile, playlist, LIVE group and channel with the fields the M3U import sets, then the session. */
    private void seed(Application app) {
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = seedM3uUserAndPlaylist(db);
        userId = ids[0];
        playlistId = ids[1];
        GroupEntity group = new GroupEntity();
        group.setPlaylistId(playlistId);
        group.setCategoryId("m3u_news");
        group.setOriginalName("News");
        group.setCustomName("News");
        group.setOrder(0);
        group.setVisible(true);
        group.setAddedOn(new Date());
        group.setType("LIVE");
        group.userId = userId;
        groupId = db.groupDao().insertGroup(group);
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.id = 100;
        channel.playlistId = userId;
        channel.sourceId = playlistId;
        channel.setName("News One");
        channel.setTvgId("news.one");
        channel.streamUrl = "http://127.0.0.1:9/live/0.ts";
        channel.groupName = "News";
        channel.lastSeen = groupId;
        channel.setEpgName("m3u_news");
        channel.position = (int) (System.currentTimeMillis() / 1000);
        db.chaineTVDao().insertAll(new java.util.ArrayList<>(List.of(channel)));
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
    }

    /** Runs the main looper (and the background work it waits for) until the value shows. */}
