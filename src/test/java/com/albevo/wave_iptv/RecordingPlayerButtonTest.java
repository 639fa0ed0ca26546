/*
 * Exercises the player overlay's record button as a toggle. Each test opens the guide, puts a live
 * channel into its player through EpgFragment.fetchEpgEntry, shows the overlay and clicks
 * btnRecord. The first two tests serve a stream from a local HttpServer and run the recording
 * service from the start intent the press issued. They then press again, feed the resulting stop
 * intent to that same service instance, and check that recordingState reaches IDLE and the row is
 * COMPLETED. The third test seeds an overlapping row and expects the conflict toast, no new row
 * and an IDLE control.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
import static com.albevo.wave_iptv.JobTestSupport.waitForValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import app.recording.PlaybackState;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.services.RecordingForegroundService;
import com.albevo.wavetvplayer.R;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 35 (the player's record button): with a live channel playing in the guide's player (played as
 * GuideFullscreenTest plays it), the overlay's top-bar record button (MultiActionClickListener kind 5, ActionDispatcher
 * kind 16) stores a recording of the airing programme and starts it at once; the recording service records the
 * stream served from 127.0.0.1. A second press (the control ACTIVE) stops it (PlaybackHolder.stop): the service is
 * asked to stop, the row shows COMPLETED (told to the app's receivers) and the control is IDLE again.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RecordingPlayerButtonTest {

    @Test
    public void theRecordButtonRecordsThePlayingChannelAndStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The chunk is 188 * 40 = 7520 bytes, answered with that exact length, so each request
        // ends after one chunk.
        byte[] chunk = new byte[188 * 40];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/", exchange -> {
            exchange.sendResponseHeaders(200, chunk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(chunk);
            }
        });
        server.start();
        TvRecordingEditorScheduleTest.Downloads downloads =
                Robolectric.setupContentProvider(TvRecordingEditorScheduleTest.Downloads.class, MediaStore.AUTHORITY);
        try {
            EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/0.ts";
            long now = System.currentTimeMillis();
            // The programme spans a minute ago to an hour ahead, so it is airing and the press
            // records it at once from url on the local server.
            EpgFragment.fetchEpgEntry(guide, "News at Now", "", now - 60_000L, now + 3_600_000L, null, url, "100",
                    "News One", true, false, false, true);
            guide.showOverlay(true);
            View record = waitForValue(() -> guide.getView().findViewById(R.id.btnRecord));
            assertTrue(record.isShown());

            record.performClick();
            // The first service started after the press is taken as the recorder's start, and its
            // id extra must match the new row.
            Intent start = waitForValue(() -> shadowOf(app).getNextStartedService());
            RecordingEntity row = waitForValue(() -> {
                List<RecordingEntity> rows = call(() -> AppDatabase.getInstance(app).recordingDao()
                        .findByPlaylistAndUser(LiveLaunchTest.userId, LiveLaunchTest.playlistId));
                return rows.size() == 1 ? rows.get(0) : null;
            });
            assertEquals("News at Now", row.title);
            assertEquals(100, row.channelId);
            assertEquals(row.id, start.getLongExtra("extra_recording_id", -1L));
            RecordingForegroundService recorder = Robolectric.buildService(RecordingForegroundService.class, start)
                    .create().startCommand(0, 1).get();
            waitForValue(() -> downloads.file(1).length() >= chunk.length ? true : null);
            // ACTIVE is awaited after bytes have arrived, so the second press finds the control
            // already recording.
            waitForValue(() -> guide.recordingState == PlaybackState.ACTIVE ? true : null);

            // Broadcasts are cleared so the later RECORDINGS_CHANGED check sees only those sent
            // after this point.
            shadowOf(app).clearBroadcastIntents();
            record.performClick();
            // The press sets STOPPING at once, before the service is asked to stop.
            assertEquals(PlaybackState.STOPPING, guide.recordingState);
            Intent stop = waitForValue(() -> {
                Intent next = shadowOf(app).getNextStartedService();
                return next != null && "com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE".equals(next.getAction()) ? next : null;
            });
            // Robolectric only records service starts, so the stop intent is delivered to the
            // running instance by hand with start id 2.
            recorder.onStartCommand(stop, 0, 2);
            waitForValue(() -> guide.recordingState == PlaybackState.IDLE ? true : null);
            RecordingEntity done = call(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(row.id));
            assertEquals("COMPLETED", done.status);
            assertEquals(downloads.file(1).length(), done.bytesRecorded);
            // The change broadcast is polled for by its action and the row's id.
            waitForValue(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.albevo.wave_iptv.action.RECORDINGS_CHANGED"
                    .equals(i.getAction()) && i.getLongExtra("extra_recording_id", -1L) == row.id) ? true : null);
        } finally {
            server.stop(0);
        }
    }

    /** A live stream that never ends: the second press still stops the recorder, and the row shows COMPLETED. */
    @Test
    public void theSecondPressStopsARecordingOfAStreamThatNeverEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] chunk = new byte[188 * 40];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/", exchange -> {
            // A length of 0 makes HttpServer send a chunked body with no set length, so the answer
            // lasts until a write fails.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // A chunk is written and flushed every 100 ms. The loop ends only when a write
                // throws, which the catch below absorbs.
                while (true) {
                    out.write(chunk);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception closed) {
                // The recorder hung up.
            }
        });
        // Each connection gets its own thread, as the endless answer never frees one.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            // Daemon threads keep the endless handlers from holding the JVM open once the tests
            // finish.
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        TvRecordingEditorScheduleTest.Downloads downloads =
                Robolectric.setupContentProvider(TvRecordingEditorScheduleTest.Downloads.class, MediaStore.AUTHORITY);
        try {
            EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
            // The database outlives each test of this class: recordings left by the others (any profile) go first.
            for (Object old : call(() -> AppDatabase.getInstance(app).recordingDao().findByTimeRange(0L, Long.MAX_VALUE, -1L))) {
                call(() -> { AppDatabase.getInstance(app).recordingDao().deleteRecording((RecordingEntity) old); return null; });
            }
            // Every queued service start left from before is drained, so the start read after the
            // press belongs to this press.
            while (shadowOf(app).getNextStartedService() != null) { }
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/0.ts";
            long now = System.currentTimeMillis();
            EpgFragment.fetchEpgEntry(guide, "News at Now", "", now - 60_000L, now + 3_600_000L, null, url, "100",
                    "News One", true, false, false, true);
            guide.showOverlay(true);
            View record = waitForValue(() -> guide.getView().findViewById(R.id.btnRecord));
            record.performClick();
            // Other rows may exist, so the row is found by title, and the start intent is matched
            // by that row's id.
            RecordingEntity row = waitForValue(() -> call(() -> AppDatabase.getInstance(app).recordingDao()
                    .findByPlaylistAndUser(LiveLaunchTest.userId, LiveLaunchTest.playlistId)).stream()
                    .filter(r -> "News at Now".equals(r.title)).findFirst().orElse(null));
            Intent start = waitForValue(() -> {
                Intent next = shadowOf(app).getNextStartedService();
                return next != null && next.getLongExtra("extra_recording_id", -1L) == row.id ? next : null;
            });
            RecordingForegroundService recorder = Robolectric.buildService(RecordingForegroundService.class, start)
                    .create().startCommand(0, 1).get();
            // At least three chunks, 22_560 bytes, show the recorder kept reading the open stream
            // before the stop.
            waitForValue(() -> downloads.file(1).length() >= 3L * chunk.length ? true : null);
            waitForValue(() -> guide.recordingState == PlaybackState.ACTIVE ? true : null);

            record.performClick();
            Intent stop = waitForValue(() -> {
                Intent next = shadowOf(app).getNextStartedService();
                return next != null && "com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE".equals(next.getAction()) ? next : null;
            });
            recorder.onStartCommand(stop, 0, 2);
            waitForValue(() -> guide.recordingState == PlaybackState.IDLE ? true : null);
            RecordingEntity done = call(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(row.id));
            assertEquals("COMPLETED", done.status);
            // Only a lower bound is checked, because the stream keeps flowing and the exact byte
            // count varies.
            assertTrue(done.bytesRecorded >= 3L * chunk.length);
        } finally {
            server.stop(0);
        }
    }

    /** A press whose programme overlaps a stored recording: nothing is recorded, the save's message shows and the button is free again. */
    @Test
    public void aConflictingPressShowsTheSaveErrorAndLeavesTheButtonIdle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EpgFragment guide = LiveLaunchTest.openGuide().getEpgFragment();
        long now = System.currentTimeMillis();
        RecordingEntity other = new RecordingEntity();
        other.userId = LiveLaunchTest.userId;
        other.playlistId = LiveLaunchTest.playlistId;
        other.channelId = 100;
        other.title = "Other";
        other.status = "PLANNED";
        // The seeded row spans now to ten minutes ahead, inside the programme's window from a
        // minute ago to an hour ahead, so the press's save meets a conflict.
        other.effectiveStartUtcMillis = now;
        other.effectiveEndUtcMillis = now + 600_000L;
        call(() -> AppDatabase.getInstance(app).recordingDao().insertRecording(other));
        EpgFragment.fetchEpgEntry(guide, "News at Now", "", now - 60_000L, now + 3_600_000L, null,
                "http://127.0.0.1:9/live/0.ts", "100", "News One", true, false, false, true);
        guide.showOverlay(true);
        View record = waitForValue(() -> guide.getView().findViewById(R.id.btnRecord));
        record.performClick();
        // The latest toast must carry the conflict message the save reported.
        waitForValue(() -> guide.getString(R.string.recording_error_conflict).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(PlaybackState.IDLE, guide.recordingState);
        // Only the seeded row remains, showing the refused press stored nothing.
        assertEquals(1, call(() -> AppDatabase.getInstance(app).recordingDao()
                .findByPlaylistAndUser(LiveLaunchTest.userId, LiveLaunchTest.playlistId)).size());
    }
}
