/*
 * Runs one UI action on the playlist management activity, chosen by the position fixed at
 * construction: hide the loading overlay, schedule a forced refresh, handle back, restore focus or
 * scroll to the top, show the delete-failure toast, bind views, or exit the app for any other
 * value. Only the focus case schedules a non-forced refresh, and only after scrolling to the top.
 */
package app.epg3;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.PlaylistUtils;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wavetvplayer.R;

public final class PlaylistManagementRunnable implements Runnable {
    public final PlaylistManagementActivity activity;
    public final int position;
    public PlaylistManagementRunnable(PlaylistManagementActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (position) {
            case 0:
                activity.loadingOverlay.setVisibility(View.GONE);
                break;
            case 1:
                activity.scheduleRefresh(true);
                break;
            case 2:
                activity.onBackRequested();
                break;
            case 3:
                // A pending focus request wins over scrolling. The refocus flag is cleared before
                // scrolling so it takes effect once, and the recycler's own scroll is used when no
                // layout manager is set.
                if (activity.focusRequest != null) {
                    // Restauration prioritaire de la position focus
                    activity.restoreFocus(activity.focusRequest, 0);
                } else if (activity.shouldRefocus) {
                    // Scroll vers le haut
                    activity.shouldRefocus = false;
                    LinearLayoutManager layoutManager = activity.layoutManager;
                    if (layoutManager != null) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    } else {
                        activity.playlistRecycler.scrollToPosition(0);
                    }
                    activity.scheduleRefresh(false);
                }
                break;
            case 4:
                // Toast d’échec suppression playlist
                PlaylistUtils.makeWaveToast(activity,
                        activity.getString(R.string.playlist_management_error_delete_failed),
                        Toast.LENGTH_LONG
                ).show();
                break;
            case 5:
                activity.bindViews();
                break;
            // Every position from 6 up exits the app.
            default:
                activity.exitApp();
                break;
        }
    }
}
