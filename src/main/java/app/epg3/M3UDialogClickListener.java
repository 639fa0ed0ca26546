package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.M3ULoadingActivity;

import dialog.AlertDialog2;
import dialog.AppDialog;

/**
 * Button handler for the M3U loading dialog. Kind 0 cancels loading and closes; any other kind
 * closes and then restores focus.
 */
public final class M3UDialogClickListener implements android.view.View.OnClickListener {

    public final int kind;
    public final M3ULoadingActivity activity;
    public final AlertDialog2 dialog;

    public M3UDialogClickListener(M3ULoadingActivity m3ULoadingActivity, AlertDialog2 alertDialog2, int kind) {
        this.kind = kind;
        this.activity = m3ULoadingActivity;
        this.dialog = alertDialog2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                M3ULoadingActivity     m3ULoadingActivity = this.activity;
                AppDialog dialog  = this.dialog;
                PlaylistLoadTask2 playlistLoadTask  = m3ULoadingActivity.loadingTask;
                if (playlistLoadTask != null) {
                    // Cancellation only sets a flag on the task; nothing is interrupted here.
                    playlistLoadTask.cancelled = true;
                }
                dialog.dismiss();
                break;
            default:
                M3ULoadingActivity m3ULoadingActivity2  = this.activity;
                AppDialog      dialog2             = this.dialog;
                dialog2.dismiss();
                // Focus is moved 300 ms after the dismiss, through TabFocusRunnable kind 7.
                m3ULoadingActivity2.handler.postDelayed(new TabFocusRunnable(m3ULoadingActivity2, 7), 300L);
                break;
        }
    }
}
