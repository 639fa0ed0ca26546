/*
 * Routes results for a PreferencesFragment by mode: 0 passes a picked folder Uri to
 * onFolderPicked, 1 launches the export-backup launcher, and other modes launch the backup-folder
 * launcher, both with the intent carried in an IntentResult.
 */
package app.epg3;

import android.net.Uri;

import app.core.IntentResult;
import com.albevo.wave_iptv.PreferencesFragment;

import java.util.function.Consumer;

public final class PreferencesEventConsumer implements Consumer {
    public final int mode;
    public final PreferencesFragment fragment;

    public PreferencesEventConsumer(PreferencesFragment preferencesFragment, int mode) {
        this.mode = mode;
        this.fragment = preferencesFragment;
    }

    @Override
    public final void accept(Object obj) {
        PreferencesFragment preferencesFragment = this.fragment;
        switch (this.mode) {
            case 0:
                preferencesFragment.onFolderPicked((Uri) obj);
                break;
            case 1:
                IntentResult intentResult = (IntentResult) obj;
                // A launch happens only while the fragment is added and no backup is running or
                // awaiting its result, so a request made meanwhile is dropped, not queued.
                if (preferencesFragment.isAdded() && !preferencesFragment.backupRunning && !preferencesFragment.backupResultPending) {
                    // The result's handled flag is stored in hasPendingSwitch before the launch.
                    preferencesFragment.hasPendingSwitch = intentResult.handled;
                    preferencesFragment.exportBackupLauncher.launch(intentResult.intent);
                }
                break;
            default:
                IntentResult intentResult2 = (IntentResult) obj;
                if (preferencesFragment.isAdded() && !preferencesFragment.backupRunning && !preferencesFragment.backupResultPending) {
                    preferencesFragment.backupFolderLauncher.launch(intentResult2.intent);
                }
                break;
        }
    }
}
