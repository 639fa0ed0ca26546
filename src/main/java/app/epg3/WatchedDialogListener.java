package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;

import wave.epg.EpgRoomDao;

/**
 * Handles the watched-options dialog. Index 0 toggles the watched state, 1 opens the external player
 * and 2 resets progress. Any other index does nothing.
 */
public final class WatchedDialogListener implements DialogInterface.OnClickListener {
    public final FilmDetailsActivity activity;
    public final boolean watched;

    public WatchedDialogListener(FilmDetailsActivity activity, boolean watched) {
        this.activity = activity;
        this.watched = watched;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FilmDetailsActivity filmDetailsActivity = this.activity;
        if (i == 0) {
            // The label names the opposite of the current state: "mark unwatched" when the film is
            // already watched.
            int titleRes = this.watched ? R.string.trakt_action_mark_unwatched : R.string.trakt_action_mark_watched;
            FilmDetailsRunnable2 watchedTask = new FilmDetailsRunnable2(filmDetailsActivity, this.watched, 1);
            FilmDetailsRunnable followUpTask = new FilmDetailsRunnable(filmDetailsActivity, 12);
            String title = filmDetailsActivity.getString(titleRes);
            EpgRoomDao queryBookmarks = new EpgRoomDao(filmDetailsActivity, watchedTask, followUpTask, 16);
            // Both index 0 and index 2 run their task only through the premium gate (showPremiumGate), with the label
            // as the title.
            AppUtils.showPremiumGate(filmDetailsActivity, title, queryBookmarks);
        } else if (i == 1) {
            filmDetailsActivity.requestDetailsAsync();
        } else if (i == 2) {
            FilmDetailsRunnable resetTask = new FilmDetailsRunnable(filmDetailsActivity, 13);
            FilmDetailsRunnable followUpTask = new FilmDetailsRunnable(filmDetailsActivity, 12);
            String title = filmDetailsActivity.getString(R.string.action_reset_progress);
            EpgRoomDao queryBookmarks = new EpgRoomDao(filmDetailsActivity, resetTask, followUpTask, 16);
            AppUtils.showPremiumGate(filmDetailsActivity, title, queryBookmarks);
        }
    }
}
