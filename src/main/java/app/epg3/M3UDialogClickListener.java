/*
 * Click handler for the buttons of a dialog on the M3U loading screen, chosen by kind. Kind 0
 * marks the running import task as cancelled and closes the dialog. Any other kind closes the
 * dialog and, after 300 ms, posts TabFocusRunnable kind 7 on the activity's handler.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.M3ULoadingActivity;

import androidx.appcompat.app.AlertDialog;

public final class M3UDialogClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final M3ULoadingActivity activity;
    public final AlertDialog dialog;

    public M3UDialogClickListener(M3ULoadingActivity m3ULoadingActivity, AlertDialog alertDialog2, int kind) {
        this.kind = kind;
        this.activity = m3ULoadingActivity;
        this.dialog = alertDialog2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                M3ULoadingActivity     m3ULoadingActivity = this.activity;
                AlertDialog dialog  = this.dialog;
                M3uPlaylistImportTask playlistLoadTask  = m3ULoadingActivity.loadingTask;
                if (playlistLoadTask != null) {
                    // Only a flag is set here, and nothing in this method stops the task directly;
                    // with no task, the dialog simply closes.
                    playlistLoadTask.cancelled = true;
                }
                dialog.dismiss();
                break;
            default:
                M3ULoadingActivity m3ULoadingActivity2  = this.activity;
                AlertDialog      dialog2             = this.dialog;
                dialog2.dismiss();
                m3ULoadingActivity2.handler.postDelayed(new TabFocusRunnable(m3ULoadingActivity2, 7), 300L);
                break;
        }
    }
}
