/*
 * Covers the long-press menu on recording cards in the guide's My Wave panel, with one test per
 * recording state. A completed row is played, a running row is stopped, and a planned row is
 * either edited or cancelled. Each test seeds the database through the DAO, grants premium and
 * opens the panel. It then expands the recordings section and one sub-section by clicking headers
 * whose text ends in " · 1", and picks the action through chooseFromCardMenu. Premium is reset in
 * finally blocks and again in the @After method.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.playback.PlaybackParams;
import app.recording.RecordingUtils;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.services.RecordingForegroundService;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 35 (a recording's card menu): in the guide's My Wave panel, a long press on a recording's card
 * (FragmentActionHandler kind 0) offers its actions. A done recording's "watch fullscreen" plays the recorded file
 * in the guide's player; a running recording's "stop recording" (the recording service recording a channel's
 * stream served from 127.0.0.1) asks the service to stop, and the row shows it COMPLETED with its bytes; a planned
 * recording's "edit recording" opens the editor on it, whose save updates that row and moves its stop alarm; its
 * "cancel recording" marks it CANCELED and cancels its alarms.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RecordingMyWaveCardMenuTest {

    @Test
    public void aDoneRecordingPlaysFromItsCardMenu() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        // A file of 188 * 4 = 752 zero bytes is written so the row points at a real file, and
        // bytesRecorded is set from its length.
        File file = new File(app.getFilesDir(), "news.ts");
        Files.write(file.toPath(), new byte[188 * 4]);
        RecordingEntity done = new RecordingEntity();
        done.userId = LiveLaunchTest.userId;
        done.playlistId = LiveLaunchTest.playlistId;
        done.channelId = 100;
        done.title = "Recorded Evening News";
        done.status = "COMPLETED";
        done.outputPath = file.getAbsolutePath();
        done.playbackUri = Uri.fromFile(file).toString();
        done.bytesRecorded = file.length();
        // The row is inserted straight through the DAO, so the completed sub-section holds exactly
        // this one recording.
        call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(done));

        // Premium is granted before the panel opens, and the finally block resets it even when a
        // wait fails.
        JobTestSupport.grantPremium(app);
        guide.showMyWavePanel(true);
        try {
            View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
            // Header texts end with the number of recordings, " · 1", which find matches with
            // endsWith. The first click opens the recordings section and the second its completed
            // sub-section.
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings) + " · 1")).performClick();
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_completed) + " · 1")).performClick();
            chooseFromCardMenu(guide, panel, done.title, R.string.tv_my_wave_action_watch_fullscreen);
            // Playback is confirmed through the view model: the selected channel's videoUrl must
            // become the file URI. currentStreamUrl is checked after that.
            waitForValue(() -> {
                PlaybackParams p = guide.getPlaybackViewModel().selectedChannel.getValue();
                return p != null && done.playbackUri.equals(p.videoUrl) ? p : null;
            });
            assertEquals(done.playbackUri, guide.currentStreamUrl);
        } finally {
            JobTestSupport.resetPremium(app);
        }
    }

    @Test
    public void aRunningRecordingStopsFromItsCardMenu() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        // The chunk is 188 * 40 = 7520 bytes, sent whole with its exact length to every request
        // under /live/. Port 0 lets the system pick a free port, which is read back for sourceUrl.
        byte[] chunk = new byte[188 * 40];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/", exchange -> {
            exchange.sendResponseHeaders(200, chunk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(chunk);
            }
        });
        server.start();
        // A content provider is registered under MediaStore.AUTHORITY to receive the recorder's
        // output; the test reads downloads.file(1) as that output.
        TvRecordingEditorScheduleTest.Downloads downloads =
                Robolectric.setupContentProvider(TvRecordingEditorScheduleTest.Downloads.class, MediaStore.AUTHORITY);
        RecordingEntity running = new RecordingEntity();
        running.userId = LiveLaunchTest.userId;
        running.playlistId = LiveLaunchTest.playlistId;
        running.channelId = 100;
        running.channelName = "News One";
        running.title = "News at Now";
        running.status = "STARTING";
        running.sourceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/0.ts";
        // The window runs from a minute ago to an hour ahead, so the recording is inside it when
        // the service starts.
        running.effectiveStartUtcMillis = System.currentTimeMillis() - 60_000L;
        running.effectiveEndUtcMillis = System.currentTimeMillis() + 3_600_000L;
        long id = call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(running));
        // The start receiver's intent, as the system runs the service with it.
        RecordingForegroundService recorder = Robolectric.buildService(RecordingForegroundService.class,
                new Intent("com.albevo.wave_iptv.action.START_RECORDING_SERVICE").putExtra("extra_recording_id", id))
                .create().startCommand(0, 1).get();
        // The test waits until at least one whole chunk is written, so the stop that follows acts
        // on a recording that has bytes.
        waitForValue(() -> downloads.file(1).length() >= chunk.length ? true : null);

        JobTestSupport.grantPremium(app);
        guide.showMyWavePanel(true);
        try {
            View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings) + " · 1")).performClick();
            waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_active) + " · 1")).performClick();
            chooseFromCardMenu(guide, panel, running.title, R.string.tv_my_wave_action_stop_recording);

            // The menu action only asks for a stop. The stop intent is picked from the started
            // services by its action, skipping any others, and handed to the same service instance
            // with start id 2.
            Intent stopIntent = waitForValue(() -> {
                Intent next = shadowOf(app).getNextStartedService();
                return next != null && "com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE".equals(next.getAction()) ? next : null;
            });
            recorder.onStartCommand(stopIntent, 0, 2);
            // The row turns COMPLETED only after the stop is handled, so it is polled.
            // bytesRecorded must then equal what the provider received.
            RecordingEntity done = waitForValue(() -> {
                RecordingEntity r = call(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(id));
                return "COMPLETED".equals(r.status) ? r : null;
            });
            assertEquals(downloads.file(1).length(), done.bytesRecorded);
        } finally {
            JobTestSupport.resetPremium(app);
            // The server is stopped with no delay, in finally so it closes even when an assertion
            // failed.
            server.stop(0);
        }
    }

    @After
    public void resetPremium() {
        JobTestSupport.resetPremium(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPlannedRecordingIsEditedFromItsCardMenu() throws Exception {
        MainActivity2 host = LiveLaunchTest.openGuide();
        EpgFragment guide = host.getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        // The start is rounded down to a whole minute and moved 120 minutes ahead, keeping the
        // recording planned. For example, now = 90_000 gives 1 + 120 = 121 minutes, so 7_260_000.
        long start = (System.currentTimeMillis() / 60_000L + 120) * 60_000L;
        long id = choosePlannedRecordingAction(guide, start, R.string.tv_my_wave_action_edit_recording);
        Intent editorIntent = waitForValue(() -> shadowOf(host).getNextStartedActivity());
        TvRecordingEditorActivity editor = Robolectric.buildActivity(TvRecordingEditorActivity.class, editorIntent)
                .setup().visible().get();
        waitForValue(() -> editor.getRecordingDraft() != null && editor.saveButton.isEnabled() ? true : null);
        assertEquals("Late News", editor.recordingTitleInput.getText().toString());
        editor.recordingTitleInput.setText("Late News Extended");
        // An end padding of 15 on the one-hour programme gives start + 75 * 60_000 as the new
        // effective end. Both the row and the moved alarm are checked against that value.
        editor.endPaddingInput.setText("15");
        editor.saveButton.performClick();
        waitForValue(() -> editor.isFinishing() ? true : null);

        List<RecordingEntity> rows = call(() -> AppDatabase.getInstance(app).recordingDao()
                .findByPlaylistAndUser(LiveLaunchTest.userId, LiveLaunchTest.playlistId));
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).id);
        assertEquals("Late News Extended", rows.get(0).title);
        assertEquals(start + 75 * 60_000L, rows.get(0).effectiveEndUtcMillis);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean stopMoved = false;
        // Any alarm at the new end that carries the row's id counts; its receiver is not checked
        // here.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            stopMoved |= alarm.getTriggerAtMs() == start + 75 * 60_000L
                    && shadowOf(alarm.operation).getSavedIntent().getLongExtra("extra_recording_id", -1L) == id;
        }
        assertTrue("stop alarm moved to the new padded end", stopMoved);
    }

    @Test
    public void aPlannedRecordingIsCancelledFromItsCardMenu() throws Exception {
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        Application app = RuntimeEnvironment.getApplication();
        long start = (System.currentTimeMillis() / 60_000L + 120) * 60_000L;
        long id = choosePlannedRecordingAction(guide, start, R.string.tv_my_wave_action_cancel_recording);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The cancel finishes off the main thread, so the test polls until no scheduled alarm
        // carries the row's id, then reads the status.
        waitForValue(() -> alarms.getScheduledAlarms().stream().noneMatch(alarm ->
                shadowOf(alarm.operation).getSavedIntent().getLongExtra("extra_recording_id", -1L) == id) ? true : null);
        assertEquals("CANCELED", call(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(id)).status);
    }

    /** Stores a planned recording of News One at start with its alarms armed, and picks action in its card's menu. */
    private static long choosePlannedRecordingAction(EpgFragment guide, long start, int action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingEntity planned = new RecordingEntity();
        planned.userId = LiveLaunchTest.userId;
        planned.playlistId = LiveLaunchTest.playlistId;
        planned.channelId = 100;
        planned.channelName = "News One";
        planned.title = "Late News";
        planned.status = "PLANNED";
        planned.sourceUrl = "http://127.0.0.1:9/live/0.ts";
        // Programme and effective times are set equal, giving an unpadded one-hour window from
        // start.
        planned.programStartUtcMillis = planned.effectiveStartUtcMillis = start;
        planned.programEndUtcMillis = planned.effectiveEndUtcMillis = start + 3_600_000L;
        long id = call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(planned));
        // The alarms are armed before the menu is used, so the edit and cancel tests have alarms
        // to move or remove.
        RecordingUtils.INSTANCE.scheduleRecordingAlarms(app, id, start, start + 3_600_000L);
        // Premium stays granted until the test ends: the chosen action checks it on a worker thread.
        JobTestSupport.grantPremium(app);
        guide.showMyWavePanel(true);
        View panel = waitForValue(() -> guide.getTvMyWaveFragment() != null ? guide.getTvMyWaveFragment().getView() : null);
        waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings) + " · 1")).performClick();
        waitForValue(() -> find(panel, guide.getString(R.string.tv_my_wave_section_recordings_planned) + " · 1")).performClick();
        chooseFromCardMenu(guide, panel, planned.title, action);
        return id;
    }

    /** Long presses the panel's card titled title and picks action in the menu it opens. */
    private static void chooseFromCardMenu(EpgFragment guide, View panel, String title, int action) throws Exception {
        // find returns the title TextView. The loop climbs its parents until it reaches a
        // long-clickable view, which is the card that opens the menu.
        View card = waitForValue(() -> find(panel, title));
        while (!card.isLongClickable()) card = (View) card.getParent();
        card.performLongClick();
        // The menu is the fragment's actionDialog; its list is read only once the dialog is
        // showing.
        ListView actions = waitForValue(() -> guide.actionDialog != null && guide.actionDialog.isShowing()
                ? guide.actionDialog.getListView() : null);
        // Each entry's toString is compared with the action's string. Every matching entry is
        // clicked, because the loop does not stop at the first match.
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (guide.getString(action).equals(actions.getAdapter().getItem(i).toString())) {
                actions.performItemClick(actions.getAdapter().getView(i, null, actions), i, i);
            }
        }
    }

    /** The shown view under root whose text ends with text, else null. */
    private static View find(View view, String text) {
        // Only shown views count, so collapsed sections are skipped. The view is tested before its
        // children, making this a depth-first search that returns the first match in layout order.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
