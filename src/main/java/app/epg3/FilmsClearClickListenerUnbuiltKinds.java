// Mode 0 of FilmsClearClickListener (clear the watch history), which nothing in this tree builds: FilmsClearClickListener is built only as mode 1 (app/epg3/FilmsMenuClickListener.java:67); the mode builds ImageDownloadTask, which exists nowhere. Set apart as it is, out of the build.
package app.epg3;

import android.app.AlertDialog;

import app.core.PlaylistUtils;
import app.core.SyncDaoImpl;

import account.SessionManager;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Confirmation click handler for clearing the films screen's watch history. Only mode 0 does
 * anything; any other mode leaves onClick a no-op.
 */
public final class FilmsClearClickListenerUnbuiltKinds {
    public final int mode;

    public final FilmsActivity activity;

    public final AlertDialog dialog;

    public FilmsClearClickListenerUnbuiltKinds(FilmsActivity activity, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick() {
        if (mode == 0) {
            // The dialog is dismissed before any check, so it closes on every branch of mode 0.
            dialog.dismiss();
            if (activity.isLoggedIn()) {
                if (!activity.isLoggedIn()) {
                    activity.resetForNewLoad();
                } else {
                    // A toast announces the removal before the background work is queued.
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_removing_history), 0).show();
                    SyncDaoImpl repository = com.bumptech.glide.e_2.d(
                            SessionManager.getInstance(activity).getActiveUserId(),
                            activity,
                            false);
                    // Each click gets a new single-thread executor. The same executor runs the
                    // task and is handed to it, together with the repository built for the
                    // session's active user id.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    CompletableFuture.runAsync(
                            new ImageDownloadTask(
                                    activity,
                                    executorService,
                                    repository,
                                    11
                            ),
                            executorService
                    );
                }
            } else {
                // Without a login, no history is removed and the screen is reset for a new load
                // instead.
                activity.resetForNewLoad();
            }

        }
    }
}
