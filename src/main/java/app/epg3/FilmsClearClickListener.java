/*
 * Handles the confirm button of a clear-favorites dialog for FilmsActivity. For any mode but 0 it
 * dismisses the dialog. It then resets the content for a logged-out user, or shows a toast and
 * runs a FilmsExecutorTask of kind 20 on a new single-thread executor.
 */
package app.epg3;

import android.app.AlertDialog;
import android.view.View;

import app.core.PlaylistUtils;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FilmsClearClickListener implements View.OnClickListener {
    public final int mode;

    public final FilmsActivity activity;

    public final AlertDialog dialog;

    public FilmsClearClickListener(FilmsActivity activity, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            // kinds nothing builds (FilmsClearClickListenerUnbuiltKinds)
        } else {
            // The dialog is dismissed before any work starts, whatever the login state.
            dialog.dismiss();
            if (activity.isLoggedIn()) {
                if (!activity.isLoggedIn()) {
                    activity.resetContent();
                } else {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_removing_favorites), 0).show();
                    // A new executor is made on each click, and it is also passed into the task
                    // that runs on it.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    CompletableFuture.runAsync(
                            new FilmsExecutorTask(
                                    activity,
                                    executorService,
                                    20
                            ),
                            executorService
                    );
                }
            } else {
                activity.resetContent();
            }
        }
    }
}
