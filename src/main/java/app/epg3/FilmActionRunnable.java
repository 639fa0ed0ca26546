/*
 * Runs one deferred FilmsActivity step for a single film, chosen by the action code: bind it, show
 * its details, load its poster, insert it into the database, or remove it.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmActionRunnable implements Runnable {
    public final int action;
    public final FilmsActivity activity;
    public final FilmEntity film;

    public FilmActionRunnable(FilmsActivity activity, FilmEntity film, int action) {
        this.action = action;
        this.activity = activity;
        this.film = film;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> activity.bindFilm(film);
            case 1, 2 -> activity.showEntityDetails(film);
            case 3 -> activity.loadPosterImage(activity.buildEntityKey(film), film.releaseDate, activity.backdropImage);
            case 4 -> {
                // The insert happens only if the database checks out or reopens and returns an
                // instance; it then runs through runWithRetry as an InsertFilmTask.
                if (AppDatabase.verifyOrReopen(activity.getApplicationContext())) {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    if (database != null) {
                        FilmsActivity.runWithRetry(new InsertFilmTask(database, film, 0));
                    }
                }
            }
            // Any code outside 0 to 4 removes the film.
            default -> activity.removeFilm(film);
        }
    }
}
