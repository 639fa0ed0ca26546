/*
 * Runnable that clears a PreferencesFragment's operation state and then runs a wrapped callback,
 * but only while the fragment is still attached. Kind 0 resets restore-related fields and
 * dismisses the pending folder picker dialog. Any other kind ends the backup run and dismisses the
 * backup dialog.
 */
package app.epg3;

import com.albevo.wave_iptv.PreferencesFragment;

import app.ui2.BlockingOperationDialog;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final PreferencesFragment fragment;
    public final Runnable callback;

    public CallbackRunnable(PreferencesFragment preferencesFragment, Runnable runnable, int kind) {
        this.kind = kind;
        this.fragment = preferencesFragment;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        // In both branches the state is reset before the attachment check, so fields are cleared
        // even when the callback is skipped.
        switch (this.kind) {
            case 0: {
                // Reset the restore state before handing over to the callback
                PreferencesFragment fragment = this.fragment;
                fragment.backupResultPending = false;
                fragment.hasSourceUri = false;
                fragment.licenseChecker = null;
                fragment.loadFailed = false;
                fragment.backupEnabled = true;
                fragment.loadStep = 0;
                fragment.sortMode = 1;
                BlockingOperationDialog dialog = fragment.pendingFolderPicker;
                // The dialog is dismissed and its field nulled together, so a later reset does not
                // dismiss the same dialog again.
                if (dialog != null) {
                    dialog.dismissDialog();
                    fragment.pendingFolderPicker = null;
                }
                // Kind 0 requires an activity, while the backup branch requires a view; in either
                // case a detached fragment skips the callback.
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    this.callback.run();
                }
                return;
            }
            default: {
                PreferencesFragment fragment = this.fragment;
                fragment.backupRunning = false;
                // The task reference is dropped along with the running flag.
                fragment.backupTask = null;
                fragment.dismissBackupDialog();
                if (fragment.isAdded() && fragment.getView() != null) {
                    this.callback.run();
                }
                return;
            }
        }
    }
}
