package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.JobTestSupport.call;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment;
import com.albevo.wavetvplayer.R;
import android.provider.MediaStore;
import account.SessionManager;
import com.albevo.wave_iptv.privavia.PrivaViaImportPreviewTest;
import app.recording.QuickRecordingRequest;
import app.recording.SettingsStore;
import app.recording.SmbConfig;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.recording.RecordingStartReceiver;
import com.albevo.wave_iptv.recording.RecordingStopReceiver;
import com.albevo.wave_iptv.services.RecordingForegroundService;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 35: the guide opens the recording editor for a stored channel's programme with the intent
 * QuickRecordingRequest builds; the title and padding typed into the editor's fields and its save button
 * store one PLANNED recording for the padded window and arm the start and stop alarms at its edges; at the start
 * time the start alarm's broadcast marks the row STARTING and starts the recording service, which records the
 * channel's stream (served from 127.0.0.1) into the Downloads media store (a provider the test registers, as a
 * device has one) under its notification, in a file whose name a file system holds; the stop alarm ends it and the row shows it COMPLETED with its bytes.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class TvRecordingEditorScheduleTest {
    private long userId;
    private long playlistId;
    private long groupId;
    private String streamUrl;

    @Test
    public void savingFromTheEditorStoresTheRecordingAndArmsItsAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] chunk = new byte[188 * 40];
        for (int i = 0; i < chunk.length; i += 188) chunk[i] = 0x47;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp2t");
            exchange.sendResponseHeaders(200, chunk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(chunk);
            }
        });
        server.start();
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/0.ts";
        Downloads downloads = Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        onWorker(() -> { seed(app); return null; });
        // Default padding as the recording settings store it.
        app.getSharedPreferences("IPTVPrefs", 0).edit().putInt("recording_default_start_padding_minutes", 5)
                .putInt("recording_default_end_padding_minutes", 10).commit();
        shadowOf(Looper.getMainLooper()).idle();

        long start = (System.currentTimeMillis() / 60_000L + 120) * 60_000L;
        long end = start + 60 * 60_000L;
        // As EpgFragment.startRecording builds it for a guide cell (session user and playlist, no server id).
        QuickRecordingRequest request = new QuickRecordingRequest(userId, playlistId, 100, "news.one", groupId, false,
                "News One", null, "Evening News", "Headlines", start, end, -1L, streamUrl, null);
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
        editor.recordingTitleInput.setText("Evening News: Special");
        editor.startPaddingInput.setText("2");
        editor.saveButton.performClick();
        waitForValue(() -> editor.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        List<RecordingEntity> rows = onWorker(() -> AppDatabase.getInstance(app).recordingDao().findByPlaylistAndUser(userId, playlistId));
        assertEquals(1, rows.size());
        RecordingEntity row = rows.get(0);
        assertEquals("Evening News: Special", row.title);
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

        // At the start time the start alarm goes off: its broadcast starts the recording service for that row.
        SystemClock.setCurrentTimeMillis(first.getTriggerAtMs());
        first.operation.send();
        Intent service = waitForValue(() -> shadowOf(app).getNextStartedService());
        assertEquals(RecordingForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(row.id, service.getLongExtra("extra_recording_id", -1L));
        assertEquals("STARTING", onWorker(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(row.id)).status);

        // The system runs the service with that intent: it records into Downloads under its notification.
        RecordingForegroundService recorder = Robolectric.buildService(RecordingForegroundService.class, service)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(recorder).getLastForegroundNotification());
        waitForValue(() -> downloads.file(1).length() >= 2L * chunk.length ? true : null);
        RecordingEntity recording = onWorker(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(row.id));
        assertEquals("RECORDING", recording.status);
        assertEquals("content://media/external/downloads/1", recording.playbackUri);
        // The file's name reads channel and title, with "_" for what a file name can't hold, and no run of spaces.
        String name = downloads.rows.get(1L).getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.startsWith("News One Evening News_ Special 2") && name.matches("[^\\\\/:*?\"<>|]+") && !name.contains("  "));

        // At the end the stop alarm goes off; its broadcast asks the service to stop, and the row shows it done.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == row.effectiveEndUtcMillis) alarm.operation.send();
        }
        Intent stop = waitForValue(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            return next != null && "com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE".equals(next.getAction()) ? next : null;
        });
        recorder.onStartCommand(stop, 0, 2);
        RecordingEntity done = waitForValue(() -> {
            RecordingEntity r = call(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(row.id));
            return "COMPLETED".equals(r.status) ? r : null;
        });
        assertEquals(downloads.file(1).length(), done.bytesRecorded);
        assertEquals(0, (int) downloads.rows.get(1L).getAsInteger("is_pending"));
        server.stop(0);
    }

    /**
     * The editor's destination picker offers an SMB share; a share whose server drops the connection (a socket
     * on 127.0.0.1 that closes what it accepts) ends the browse in the dialog's own failure message.
     */
    @Test
    public void aFailingSmbShareShowsTheBrowseFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerSocket share = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread dropper = new Thread(() -> {
            while (!share.isClosed()) {
                try { share.accept().close(); } catch (java.io.IOException e) { return; }
            }
        });
        dropper.start();
        streamUrl = "http://127.0.0.1:9/live/0.ts";
        TvRecordingEditorActivity editor = openEditorInTwoHours(app);
        AlertDialog smb = openSmbDialog(editor);
        ((EditText) smb.findViewById(R.id.recordingSmbAddress)).setText("smb://127.0.0.1:" + share.getLocalPort() + "/recordings");
        smb.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView status = smb.findViewById(R.id.recordingSmbStatus);
        String failed = app.getString(R.string.recording_smb_browse_failed);
        waitForValue(() -> failed.contentEquals(status.getText()) && status.isShown() ? true : null);
        share.close();
    }

    /**
     * The editor's folder set through its SMB dialog (the share's address, user and password typed, the share
     * browsed, its folder opened and selected): the recording runs into that folder on the share.
     */
    @Test
    public void anSmbFolderChosenInTheEditorTakesTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live/", exchange -> {
            exchange.sendResponseHeaders(200, 188);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[188]);
            }
        });
        server.start();
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/0.ts";
        Security.addProvider(new PrivaViaImportPreviewTest.TestKeyStore());
        try (SmbServerSupport smb = SmbServerSupport.start()) {
            File folder = new File(smb.share, "Recordings");
            assertTrue(folder.mkdirs() && folder.setWritable(true, false));
            TvRecordingEditorActivity editor = openEditorInTwoHours(app);
            AlertDialog dialog = openSmbDialog(editor);
            ((EditText) dialog.findViewById(R.id.recordingSmbAddress)).setText(SmbServerSupport.shareUrl());
            ((EditText) dialog.findViewById(R.id.recordingSmbUsername)).setText(SmbServerSupport.USER);
            ((EditText) dialog.findViewById(R.id.recordingSmbPassword)).setText(SmbServerSupport.PASSWORD);
            assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals("Browse", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ListView folders = dialog.findViewById(R.id.recordingSmbDirectories);
            int row = waitForValue(() -> {
                for (int i = 0; i < folders.getAdapter().getCount(); i++) {
                    if (folders.getAdapter().getItem(i).toString().contains("Recordings")) return i;
                }
                return null;
            });
            folders.performItemClick(folders.getAdapter().getView(row, null, folders), row, row);
            String chosen = SmbServerSupport.shareUrl() + "Recordings/";
            TextView path = dialog.findViewById(R.id.recordingSmbPath);
            waitForValue(() -> chosen.contentEquals(path.getText()) && dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled() ? true : null);
            assertEquals("Select this folder", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForValue(() -> chosen.contentEquals(editor.recordingFolderValueView.getText()) ? true : null);

            editor.saveButton.performClick();
            waitForValue(() -> editor.isFinishing() ? true : null);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
            SystemClock.setCurrentTimeMillis(first.getTriggerAtMs());
            first.operation.send();
            RecordingForegroundService recorder = Robolectric.buildService(RecordingForegroundService.class,
                    waitForValue(() -> shadowOf(app).getNextStartedService())).create().startCommand(0, 1).get();
            // The recording writes into the share's folder; its stop alarm ends it there.
            long id = waitForValue(() -> call(() -> {
                RecordingEntity r = AppDatabase.getInstance(app).recordingDao().findByPlaylistAndUser(userId, playlistId).get(0);
                return "RECORDING".equals(r.status) ? r.id : null;
            }));
            alarms.getScheduledAlarms().stream().max(java.util.Comparator.comparingLong(a -> a.getTriggerAtMs())).get().operation.send();
            // The service gets each started intent in turn, as the system hands them on: a START that the app's
            // start-up pass (RestoreRecordingsTask) sends for the running recording may come first, then the STOP.
            waitForValue(() -> {
                Intent next = shadowOf(app).getNextStartedService();
                if (next != null) recorder.onStartCommand(next, 0, 2);
                return next != null && "com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE".equals(next.getAction()) ? true : null;
            });
            RecordingEntity done = waitForValue(() -> {
                RecordingEntity r = call(() -> AppDatabase.getInstance(app).recordingDao().findRecordingById(id));
                return "COMPLETED".equals(r.status) ? r : null;
            });
            File[] files = folder.listFiles();
            assertEquals(1, files.length);
            assertEquals(chosen + files[0].getName(), done.playbackUri);
            assertTrue(files[0].length() > 0 && files[0].length() == done.bytesRecorded);
        } finally {
            Security.removeProvider("AndroidKeyStore");
            server.stop(0);
        }
    }

    /**
     * The editor's destination picker offers the SMB share already saved; picking it keeps that share as the
     * destination: it stays stored and enabled, and the editor shows its address.
     */
    @Test
    public void theSavedSmbSharePickedInTheEditorStaysTheDestination() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        streamUrl = "http://127.0.0.1:9/live/0.ts";
        Security.addProvider(new PrivaViaImportPreviewTest.TestKeyStore());
        try {
            String share = "smb://127.0.0.1/recordings/";
            SettingsStore.saveSmbConfig(app, new SmbConfig(share, "user", "secret", true, false));
            TvRecordingEditorActivity editor = openEditorInTwoHours(app);
            editor.recordingFolderValueView.performClick();
            ListView choices = waitForValue(() -> ShadowDialog.getLatestDialog() == null ? null
                    : (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvRecordingEditorChannels));
            // Local folder, Downloads, the saved share, configure SMB.
            assertEquals(4, choices.getAdapter().getCount());
            choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
            waitForValue(() -> !editor.getSaveInProgress() && editor.saveButton.isEnabled() ? true : null);
            SmbConfig saved = SettingsStore.getEnabledSettings(app);
            assertNotNull(saved);
            assertEquals(share, SettingsStore.decodeAddress(saved.getAddress()));
            assertEquals(share, editor.recordingFolderValueView.getText().toString());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    /** The program's recording editor for News One's programme two hours from now, once it can save. */
    private TvRecordingEditorActivity openEditorInTwoHours(Application app) throws Exception {
        onWorker(() -> { seed(app); return null; });
        long start = (System.currentTimeMillis() / 60_000L + 120) * 60_000L;
        QuickRecordingRequest request = new QuickRecordingRequest(userId, playlistId, 100, "news.one", groupId, false,
                "News One", null, "Evening News", "Headlines", start, start + 3_600_000L, -1L, streamUrl, null);
        TvRecordingEditorActivity editor = Robolectric.buildActivity(TvRecordingEditorActivity.class,
                request.toEditorIntent(app)).setup().visible().get();
        waitForValue(() -> editor.getRecordingDraft() != null && editor.saveButton.isEnabled() ? true : null);
        return editor;
    }

    /** The editor's folder picker's last choice, the SMB share: its dialog, once shown. */
    private static AlertDialog openSmbDialog(TvRecordingEditorActivity editor) throws Exception {
        editor.recordingFolderValueView.performClick();
        ListView choices = waitForValue(() -> ShadowDialog.getLatestDialog() == null ? null
                : (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvRecordingEditorChannels));
        int last = choices.getAdapter().getCount() - 1;
        choices.performItemClick(choices.getAdapter().getView(last, null, choices), last, last);
        return waitForValue(() -> {
            Fragment f = editor.getSupportFragmentManager().findFragmentByTag("recording_smb_picker");
            AlertDialog d = f instanceof RecordingSmbDialogFragment ? (AlertDialog) ((RecordingSmbDialogFragment) f).getDialog() : null;
            return d != null && d.isShowing() ? d : null;
        });
    }

    /** The Downloads collection of the media store as a device has it: rows with their files under Download/. */
    public static class Downloads extends ContentProvider {
        final Map<Long, ContentValues> rows = new HashMap<>();

        File file(long id) {
            ContentValues row = rows.get(id);
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    row == null ? "-" : row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            long id = rows.size() + 1;
            rows.put(id, new ContentValues(values));
            Uri row = ContentUris.withAppendedId(uri, id);
            // The row's file is written as the resolver opens it (a file descriptor's stream can't be closed here).
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    file(id).getParentFile().mkdirs();
                    return new FileOutputStream(file(id));
                } catch (FileNotFoundException e) {
                    return null;
                }
            });
            return row;
        }

        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            long id = ContentUris.parseId(uri);
            MatrixCursor cursor = new MatrixCursor(columns);
            if (rows.containsKey(id)) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = MediaStore.MediaColumns.SIZE.equals(columns[i]) ? file(id).length() : rows.get(id).get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            if (row == null) return 0;
            row.putAll(values);
            return 1;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            long id = ContentUris.parseId(uri);
            if (!rows.containsKey(id)) return 0;
            file(id).delete();
            rows.remove(id);
            return 1;
        }

        @Override public String getType(Uri uri) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }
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
        channel.streamUrl = streamUrl;
        channel.groupName = "News";
        channel.lastSeen = groupId;
        channel.setEpgName("m3u_news");
        channel.position = (int) (System.currentTimeMillis() / 1000);
        db.chaineTVDao().insertAll(new java.util.ArrayList<>(List.of(channel)));
        SessionManager.getInstance(app).switchSession(userId, playlistId, false);
    }

    /** Runs the main looper (and the background work it waits for) until the value shows. */}
