package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

/**
 * Receives the update service's broadcasts ("com.albevo.wave_iptv.UPDATE_STATUS" with "status" and
 * "progress", "com.albevo.wave_iptv.UPDATE_COMPLETE") for a screen, chosen by kind. Kind 2 (the
 * only kind built, PlaylistGeneralFragment while it is resumed): a status saves the progress as
 * the fragment's resume reads it back and shows it; completion ends the updating state and loads
 * the stats afresh.
 */
public final class UpdateStatusReceiver extends BroadcastReceiver {
    public final Object target;
    public final int kind;

    public UpdateStatusReceiver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || kind != 2) {
            return;
        }
        PlaylistGeneralFragment fragment = (PlaylistGeneralFragment) target;
        if (!fragment.isAdded()) {
            return;
        }
        String action = intent.getAction();
        if ("com.albevo.wave_iptv.UPDATE_STATUS".equals(action)) {
            // Missing extras read as zero progress and an empty status, as the update manager reads them.
            int progress = intent.getIntExtra("progress", 0);
            String status = intent.getStringExtra("status");
            if (status == null) {
                status = "";
            }
            fragment.saveUpdateProgress(progress, status);
            fragment.syncUpdatingState();
            if (fragment.isUpdating) {
                if (fragment.updateProgressBar != null) {
                    fragment.updateProgressBar.setProgress(progress);
                }
                if (fragment.updateStatus != null) {
                    fragment.updateStatus.setText(status);
                }
            }
        } else if ("com.albevo.wave_iptv.UPDATE_COMPLETE".equals(action)) {
            fragment.syncUpdatingState();
            fragment.resetStatsCache();
            fragment.loadStats();
        }
    }
}
