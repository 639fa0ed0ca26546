package app.epg3;

import com.albevo.wave_iptv.PreferencesFragment;

import app.ui2.BlockingOperationDialog;

/**
 * Finishes a restore (kind 0) or a backup (other kinds). Flags are always reset, but the callback
 * runs only while the fragment is still attached.
 */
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
        switch (this.kind) {
            case 0: {
                // Reset the restore state before handing over to the callback
                PreferencesFragment fragment = this.fragment;
                fragment.restoreInProgress = false;
                fragment.restoreCancelled = false;
                fragment.restoreSource = null;
                fragment.restoreFailed = false;
                fragment.canStartRestore = true;
                fragment.restoreProgress = 0;
                // The step goes back to 1, not 0.
                fragment.restoreStep = 1;
                BlockingOperationDialog dialog = fragment.restoreDialog;
                if (dialog != null) {
                    dialog.dismissDialog();
                    fragment.restoreDialog = null;
                }
                // State is reset even when the fragment is detached; only the callback is skipped.
                if (fragment.isAdded() && fragment.getActivity() != null) {
                    this.callback.run();
                }
                return;
            }
            default: {
                PreferencesFragment fragment = this.fragment;
                fragment.backupInProgress = false;
                fragment.backupTarget = null;
                fragment.updateBackupButtons();
                // The backup path checks for a view rather than an activity before running the
                // callback.
                if (fragment.isAdded() && fragment.getView() != null) {
                    this.callback.run();
                }
                return;
            }
        }
    }
}
