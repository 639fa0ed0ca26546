package app.epg3;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * UI step of M3ULoadingActivity's playlist save, run on the main thread. Kind 16 (UserUpdateTask,
 * when the user row no longer exists): the naming dialog is dismissed and the load ends with no
 * playlist stored. No other kind is built.
 */
public final class LoadingUiAction implements Runnable {
    public final int kind;
    public final M3ULoadingActivity activity;
    public final AlertDialog dialog;
    public final M3uPlaylistImportTask loader;

    public LoadingUiAction(M3ULoadingActivity activity, AlertDialog dialog, M3uPlaylistImportTask loader, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
        this.loader = loader;
    }

    @Override
    public final void run() {
        if (this.kind != 16) {
            throw new IllegalStateException("LoadingUiAction kind " + this.kind + " has no recovered body");
        }
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.loader.finishAfterDelay(-1L, null, false, false, false);
    }
}
