/*
 * Posted task that binds a FilmEntity into FilmsActivity only if matchesFilter still accepts the
 * key captured when the task was built. Both mode values run the same check and bind.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmFavoriteTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final String key;
    public final FilmEntity film;

    public FilmFavoriteTask(FilmsActivity activity, String key, FilmEntity film, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
        this.film = film;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // If the filter changed after the task was posted, the film is not bound at all.
                if (this.activity.matchesFilter(this.key)) {
                    this.activity.bindFilm(this.film);
                }
                break;
            }
            default: {
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                if (this.activity.matchesFilter(this.key)) {
                    this.activity.bindFilm(this.film);
                }
                break;
            }
        }
    }
}
