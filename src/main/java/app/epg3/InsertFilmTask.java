/*
 * Runnable that inserts one FilmEntity through the database's filmDao when run. Both mode values
 * make the same insert call, so mode does not change the outcome; the thread it runs on is left to
 * whoever schedules it.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class InsertFilmTask implements Runnable {

    public final int mode;
    public final AppDatabase database;
    public final FilmEntity film;

    public InsertFilmTask(AppDatabase appDatabase, FilmEntity filmEntity, int mode) {
        this.mode = mode;
        this.database = appDatabase;
        this.film = filmEntity;
    }

    /**
     * Nothing is caught here, so an exception from insertFilm surfaces in the thread that runs the
     * task.
     */
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.database.filmDao().insertFilm(this.film);
                return;
            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.database.filmDao().insertFilm(this.film);
                return;
        }
    }
}
