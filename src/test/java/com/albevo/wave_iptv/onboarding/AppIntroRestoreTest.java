/*
 * Makes a full backup of a seeded profile, playlist and time-format setting into a temporary
 * folder, then empties the database and settings and drives the onboarding wizard's restore path
 * until it asks the system for a document. A fake documents picker is registered with the package
 * manager, and the content resolver is given a content URI whose stream is the backup's bytes. The
 * picker's result is handed back to the intro activity. The test then waits for the restart screen
 * and reads the profile, playlist and setting back.
 */
package com.albevo.wave_iptv.onboarding;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static com.albevo.wave_iptv.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import app.core.CancellationToken;
import app.core.StringUtils;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.JobTestSupport;
import com.albevo.wave_iptv.utils.RestoreRestartActivity;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Restore on a fresh install (job 39): with a full backup made and the database and settings emptied, the wizard's
 * restore button (premium granted by the test), its chooser's local folder and the system picker; the document the
 * picker returns (a content URI) is restored: the profile, its playlist and a setting come back and
 * RestoreRestartActivity restarts the program.
 */
@RunWith(AppSandboxRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppIntroRestoreTest {

    @Test
    public void aBackupPickedInTheWizardIsRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // ids[0] is used below both as the user's key and as the owner of the playlist, so the
        // seeded playlist must belong to that user.
        long[] ids = onWorker(() -> JobTestSupport.seedM3uUserAndPlaylist(db));
        // commit() writes synchronously, so the setting is on disk before the backup reads the
        // preferences.
        app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("time_format_preference", "24h").commit();
        File folder = Files.createTempDirectory("wave_backup").toFile();
        // The backup is written into the folder this preference names, given as a file URI to the
        // fresh temporary directory.
        app.getSharedPreferences("backup_destination_preferences", Context.MODE_PRIVATE).edit()
                .putString("backup_destination", Uri.fromFile(folder).toString()).commit();
        onWorker(() -> StringUtils.createBackup(app, StringUtils.loadSyncPayload(app), new CancellationToken()));
        // The folder was created empty just above, so the only file listed is the backup; its
        // bytes are kept for the content URI the picker returns.
        byte[] backup = Files.readAllBytes(folder.listFiles()[0].toPath());
        // Clearing every table and the IPTVPrefs file means the final checks pass only if the
        // restore wrote the rows and the setting back; the lambda returns null because onWorker
        // expects a value.
        onWorker(() -> { db.clearAllTables(); return null; });
        app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        // The device's documents picker, and the document it returns.
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        // The picker is added only to the shadow package manager, so the wizard's open-document
        // intent resolves to an activity that Robolectric records instead of running.
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        info.exported = true;
        // The entry is marked exported and as part of a system application, the attributes a
        // device's own picker has.
        info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // The filter matches an open-document intent for openable content of any MIME type with
        // the default category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fwave_backup.zip");
        // Opening the URI through the resolver yields the backup bytes.
        shadowOf(app.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(backup));

        // Premium is granted for the wizard steps only; the finally block resets it even when a
        // step fails.
        JobTestSupport.grantPremium(app);
        try {
            AppIntroActivity intro = JobTestSupport.openConnectionSlide(app);
            // performClick returns true only when the button has a click listener.
            assertTrue(intro.connectionMenuFragment.restoreBackupButton.performClick());
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult pick = shadowOf(intro).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
            // Clearing the application's started-activity queue lets the wait below see only
            // activities started after the result arrives.
            shadowOf(app).clearNextStartedActivities();
            // RESULT_OK with the document URI as its data imitates the picker returning the chosen
            // file.
            shadowOf(intro).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
        } finally {
            JobTestSupport.resetPremium(app);
        }
        // Polls until any activity has been started on the application, which the next line
        // requires to be the restart screen.
        waitFor(400, () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(RestoreRestartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each read runs through onWorker; the name and playlist checked are those seeded before
        // the tables were cleared.
        assertEquals("Home", onWorker(() -> db.userDao().findById(ids[0])).getName());
        assertEquals("Test", onWorker(() -> db.playlistDao().findByUser(ids[0])).get(0).getName());
        assertEquals("24h", app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", null));
    }
}
