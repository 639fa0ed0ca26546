package ui;

import android.text.TextUtils;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;

/**
 * Posted on the film screen's main handler with the TMDB id that the title-and-year lookup found
 * (app.database.dao.DispatchRunnable kind 25, started by requestMissingData for an entry without
 * a TMDB id). Kind 7 takes that id as the screen's TMDB id when the screen still shows the film
 * the lookup was for and has no id yet, then asks requestMissingData again, which now goes on with
 * the id. lookupStarted stays set, so no second lookup starts. Other kinds do nothing.
 */
public final class FilmDetailsTask implements Runnable {
    public final int kind;
    public final FilmDetailsActivity activity;
    public final FilmEntity film;
    public final String details;

    public FilmDetailsTask(FilmDetailsActivity activity, FilmEntity film, String details, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.film = film;
        this.details = details;
    }

    @Override
    public void run() {
        if (this.kind != 7) {
            return;
        }
        FilmDetailsActivity activity = this.activity;
        // Skipped once the screen is closing, or when it shows another film by now.
        if (activity.isFinishing() || activity.isDestroyed() || activity.film != this.film) {
            return;
        }
        // A lookup with no hit leaves the screen as it is.
        if (TextUtils.isEmpty(this.details) || !TextUtils.isEmpty(activity.tmdbId)) {
            return;
        }
        activity.tmdbId = this.details;
        activity.requestMissingData();
    }
}
