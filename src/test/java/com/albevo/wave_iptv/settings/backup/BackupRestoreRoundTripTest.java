package com.albevo.wave_iptv.settings.backup;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SmbServerSupport;
import com.albevo.wave_iptv.privavia.PrivaViaImportPreviewTest;
import app.core.SmbBackupHelper;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.utils.RestoreRestartActivity;
import com.albevo.wavetvplayer.R;
import java.io.File;
import java.security.Security;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.albevo.wave_iptv.AppSandboxRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Backup and restore (job 39): the settings' "back up now" row writes a complete backup into the chosen folder; on
 * an emptied database and settings the "restore" row lists that backup and restores it: the profile, its playlist,
 * a favourite and a setting come back. A damaged file, or a restore while a sync job runs, ends in the code's message.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class BackupRestoreRoundTripTest {

    @Test
    public void backupFromTheSettingsIsRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = onWorker(() -> JobTestSupport.seedM3uUserAndPlaylist(db));
        onWorker(() -> { db.movieFavoriteDao().saveFavorite(new MovieFavoriteEntity(ids[0], ids[1], 101)); return null; });
        app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("time_format_preference", "24h").commit();
        File folder = backupFolder();

        PreferencesFragment prefs = openPreferences(app);
        // The backup row's summary: one profile, one playlist, the preferences included.
        String tables = app.getString(R.string.prefs_backup_tables_value_v2, 1, 1, app.getString(R.string.prefs_backup_yes));
        waitFor(() -> tables.equals(((TextView) prefs.requireView().findViewById(R.id.tvBackupTables)).getText().toString()));
        assertTrue(prefs.requireView().findViewById(R.id.layoutBackupNow).performClick());
        ShadowLooper.idleMainLooper();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.findViewById(R.id.backupChoiceComplete).performClick());
        ShadowLooper.idleMainLooper();
        waitFor(() -> folder.list() != null && String.join(",", folder.list()).matches("wave_backup_[0-9_]+\\.zip"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // A fresh start: no profile, playlist or setting is left.
        onWorker(() -> { db.clearAllTables(); return null; });
        app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        restoreListedBackup(prefs);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(RestoreRestartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Home", onWorker(() -> db.userDao().findById(ids[0])).getName());
        assertEquals("Test", onWorker(() -> db.playlistDao().findByUser(ids[0])).get(0).getName());
        assertTrue(onWorker(() -> db.movieFavoriteDao().isFavorite(101, ids[0], ids[1])));
        assertEquals("24h", app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", null));
    }

    /**
     * An SMB share as destination: the destination row's "SMB" opens the SMB dialog, where a wrong password
     * shows the code's error and the right one browses the folder, which is chosen; the complete backup lands on the
     * share. On a fresh start the restore's "SMB" asks for the share the same way, lists the backup and restores it.
     */
    @Test
    public void backupToAnSmbShareIsRestored() throws Exception {
        Application app = app();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = onWorker(() -> JobTestSupport.seedM3uUserAndPlaylist(db));
        Security.addProvider(new PrivaViaImportPreviewTest.TestKeyStore());
        try (SmbServerSupport smb = SmbServerSupport.start()) {
            File folder = new File(smb.share, "Sauvegardes");
            assertTrue(folder.mkdir() && folder.setWritable(true, false));
            PreferencesFragment prefs = openPreferences(app);
            assertTrue(prefs.requireView().findViewById(R.id.layoutBackupDestination).performClick());
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            chooseSmbFolder(folder, "wrong");
            assertTrue(prefs.requireView().findViewById(R.id.layoutBackupNow).performClick());
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.backupChoiceComplete).performClick());
            waitFor(400, () -> folder.list() != null && String.join(",", folder.list()).matches("wave_backup_[0-9_]+\\.zip"));

            onWorker(() -> { db.clearAllTables(); return null; });
            SmbBackupHelper.INSTANCE.getPreferences(app).edit().clear().commit();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(prefs.requireView().findViewById(R.id.layoutBackupRestore).performClick());
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            chooseSmbFolder(folder, null);
            waitFor(400, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            waitFor(400, () -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("Home", onWorker(() -> db.userDao().findById(ids[0])).getName());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    /**
     * In the shown SMB dialog: types the share's folder, the user and (when given) first a wrong password, whose
     * error the status line shows; then the right one; browses and chooses the folder.
     */
    private static void chooseSmbFolder(File folder, String wrongPassword) throws InterruptedException {
        waitFor(400, () -> ShadowDialog.getLatestDialog().findViewById(R.id.recordingSmbAddress) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View primary = dialog.findViewById(R.id.recordingSmbPrimaryAction);
        waitFor(400, primary::isEnabled);
        String address = SmbServerSupport.shareUrl() + folder.getName() + "/";
        ((EditText) dialog.findViewById(R.id.recordingSmbAddress)).setText(address);
        ((EditText) dialog.findViewById(R.id.recordingSmbUsername)).setText(SmbServerSupport.USER);
        if (wrongPassword != null) {
            ((EditText) dialog.findViewById(R.id.recordingSmbPassword)).setText(wrongPassword);
            assertTrue(primary.performClick());
            String denied = app().getString(R.string.recording_smb_auth_failed);
            waitFor(400, () -> JobTestSupport.wholeOnScreen(dialog.getWindow().getDecorView(), denied));
            assertTrue(dialog.findViewById(R.id.recordingSmbSecondaryAction).performClick());
        }
        ((EditText) dialog.findViewById(R.id.recordingSmbPassword)).setText(SmbServerSupport.PASSWORD);
        assertTrue(primary.performClick());
        String empty = app().getString(R.string.recording_smb_empty);
        waitFor(400, () -> JobTestSupport.wholeOnScreen(dialog.getWindow().getDecorView(), empty));
        assertTrue(JobTestSupport.wholeOnScreen(dialog.getWindow().getDecorView(), address));
        assertTrue(primary.performClick());
        waitFor(400, () -> !dialog.isShowing());
    }

    /**
     * "Settings only": the section picker opens on backup and on restore, and each keeps the sections chosen there
     * (the guide's settings left out of the backup, the general ones out of the restore).
     */
    @Test
    public void settingsOnlyBackupKeepsTheChosenSections() throws Exception {
        Application app = app();
        SharedPreferences iptv = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        iptv.edit().putString("time_format_preference", "24h").putString("startup_screen", "mywave")
                .putBoolean("epg_show_channel_numbers", true).commit();
        File folder = backupFolder();
        PreferencesFragment prefs = openPreferences(app);
        assertTrue(prefs.requireView().findViewById(R.id.layoutBackupNow).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.backupChoiceSettings).performClick());
        ShadowLooper.idleMainLooper();
        pickSections(R.string.ui_guide_tv);
        waitFor(() -> folder.list() != null && String.join(",", folder.list()).matches("wave_backup_settings_[0-9_]+\\.zip"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        iptv.edit().clear().commit();
        restoreListedBackup(prefs);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.backupSelectionRows) != null);
        pickSections(R.string.menu_section_general);
        waitFor(() -> "24h".equals(iptv.getString("time_format_preference", null)));
        // The restore ends in the app's restart; waited for here, so it can't land in the next test.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(RestoreRestartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(iptv.getString("startup_screen", null));
        assertFalse(iptv.contains("epg_show_channel_numbers"));
    }

    /** In the shown section picker: opens the preferences' category, unticks the named section, confirms. */
    private static void pickSections(int uncheckedTitle) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        LinearLayout rows = picker.findViewById(R.id.backupSelectionRows);
        assertTrue(rows.getChildAt(0).performClick());
        ShadowLooper.idleMainLooper();
        String title = app().getString(uncheckedTitle);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                assertTrue(rows.getChildAt(i).performClick());
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue(picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * A backup whose manifest carries no database checksum and whose database has a damaged page is not taken as the
     * database: the profile made after the backup stays.
     */
    @Test
    public void damagedDatabaseWithoutChecksumIsNotRestored() throws Exception {
        Application app = app();
        AppDatabase db = AppDatabase.getInstance(app);
        onWorker(() -> JobTestSupport.seedM3uUserAndPlaylist(db));
        File folder = backupFolder();
        PreferencesFragment prefs = openPreferences(app);
        assertTrue(prefs.requireView().findViewById(R.id.layoutBackupNow).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.backupChoiceComplete).performClick());
        ShadowLooper.idleMainLooper();
        waitFor(() -> folder.list() != null && String.join(",", folder.list()).matches("wave_backup_[0-9_]+\\.zip"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        damageDatabase(folder.listFiles()[0]);

        long kids = onWorker(() -> db.userDao().insertUser(new UserEntity("Kids", "profil55")));
        ShadowToast.reset();
        restoreListedBackup(prefs);
        try {
            waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
            shadowOf(app).getNextStartedActivity();
            assertEquals("Kids", onWorker(() -> db.userDao().findById(kids)).getName());
        } finally {
            // The other cases count the profiles: none is left for them.
            onWorker(() -> { db.clearAllTables(); return null; });
        }
    }

    /** Rewrites the backup zip: the manifest without its database checksum, the database's locale table overwritten. */
    private static void damageDatabase(File zip) throws Exception {
        java.util.LinkedHashMap<String, byte[]> entries = new java.util.LinkedHashMap<>();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), in.readAllBytes());
        }
        org.json.JSONObject manifest = new org.json.JSONObject(new String(entries.get("manifest.json"), java.nio.charset.StandardCharsets.UTF_8));
        manifest.remove("databaseSha256");
        entries.put("manifest.json", manifest.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        File copy = new File(app().getCacheDir(), "damaged.sqlite");
        java.nio.file.Files.write(copy.toPath(), entries.get("db.sqlite"));
        int root;
        int pageSize;
        android.database.sqlite.SQLiteDatabase source = android.database.sqlite.SQLiteDatabase.openDatabase(copy.getPath(), null, 1);
        try (android.database.Cursor c = source.rawQuery("SELECT rootpage FROM sqlite_master WHERE name = 'android_metadata'", null);
             android.database.Cursor p = source.rawQuery("PRAGMA page_size", null)) {
            assertTrue(c.moveToFirst() && p.moveToFirst());
            root = c.getInt(0);
            pageSize = p.getInt(0);
        } finally {
            source.close();
        }
        byte[] data = entries.get("db.sqlite");
        java.util.Arrays.fill(data, (root - 1) * pageSize, root * pageSize, (byte) 0xFF);
        copy.delete();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            for (java.util.Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new java.util.zip.ZipEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
    }

    /** A damaged file ends in the restore's failure message; nothing is restarted. */
    @Test
    public void damagedBackupIsRefused() throws Exception {
        assertEquals(app().getString(R.string.restore_failed), restoreGarbage());
    }

    /**
     * The restore closes the database for its files (closeForMaintenance); the callers that come next, before any
     * query opens it, all get the one database built again.
     */
    @Test
    public void theDatabaseBuiltAfterMaintenanceIsSharedBeforeItsFirstQuery() {
        AppDatabase.closeForMaintenance();
        AppDatabase rebuilt = AppDatabase.getInstance(app());
        assertSame(rebuilt, AppDatabase.getInstance(app()));
    }

    /** While a sync job runs the restore is refused with the code's message. */
    @Test
    public void restoreWaitsForARunningSyncJob() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app());
        onWorker(() -> { db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO sync_jobs (kind, status, startedAt) VALUES (?, ?, ?)",
                new Object[]{"playlist_sync", "RUNNING", System.currentTimeMillis()}); return null; });
        try {
            assertEquals(app().getString(R.string.recording_notification_recording), restoreGarbage());
        } finally {
            onWorker(() -> { db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM sync_jobs"); return null; });
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Restores, from the settings, a backup file whose bytes are no backup; returns the toast's text. */
    private static String restoreGarbage() throws Exception {
        java.nio.file.Files.write(new File(backupFolder(), "wave_backup_1.zip").toPath(), "PK\u0003\u0004 damaged".getBytes());
        restoreListedBackup(openPreferences(app()));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wave_toast_text)).getText().toString();
    }

    /**
     * The chosen backup folder, emptied: one folder for every test of the run, as helpers of the program keep the
     * first test's application context (and so its chosen folder).
     */
    private static File backupFolder() {
        File folder = new File(System.getProperty("java.io.tmpdir"), "wave_backup_test_" + ProcessHandle.current().pid());
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            file.delete();
        }
        app().getSharedPreferences("backup_destination_preferences", Context.MODE_PRIVATE).edit()
                .putString("backup_destination", Uri.fromFile(folder).toString()).commit();
        return folder;
    }

    private static void restoreListedBackup(PreferencesFragment prefs) throws InterruptedException {
        assertTrue(prefs.requireView().findViewById(R.id.layoutBackupRestore).performClick());
        ShadowLooper.idleMainLooper();
        AlertDialog where = (AlertDialog) ShadowDialog.getLatestDialog();
        where.getListView().performItemClick(null, 1, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != where);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    private static PreferencesFragment openPreferences(Application app) {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class))
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(hub.navigationView.getMenu().performIdentifierAction(SettingsActivity.NAV_PREFERENCES, 0));
        ShadowLooper.idleMainLooper();
        return (PreferencesFragment) hub.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }
}
