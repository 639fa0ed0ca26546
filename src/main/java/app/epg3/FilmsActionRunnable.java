package app.epg3;

import android.widget.Toast;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;

/**
 * A step of the films screen posted to its UI thread; kind picks the step.
 */
public final class FilmsActionRunnable implements Runnable {
    public final int kind;
    public final FilmsActivity activity;

    public FilmsActionRunnable(FilmsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        switch (kind) {
            case 2:
            case 11:
            case 12:
                // The history or favorites load found no signed-in user: its results were dropped
                // and the paging state is reset.
                activity.resetForNewLoad();
                return;
            case 3:
                // Signed in but with no active user: the history cannot be read.
                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.text_erreur_session_utilisateur),
                        Toast.LENGTH_SHORT).show();
                activity.showEmptyState();
                return;
            case 4:
            case 13:
                // Watch progress changed and the caches were cleared: the history view reloads.
                if (activity.historyMode && !activity.isFinishing()) {
                    activity.openWatchHistory();
                }
                return;
            case 27:
                // The new list did not keep the focused position: focus goes to its first item.
                activity.focusFirstItem();
                return;
            case 28:
                // The list cannot scroll further down, so no scroll will ask for the next page.
                activity.loadMore();
                return;
            default:
                return;
        }
    }
}
