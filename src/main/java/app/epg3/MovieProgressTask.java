/*
 * Clears a film's stored progress and watch history for one playlist and stream, and resets its
 * favorite flag. Modes 0 and 1 only wrap a new task of mode 2 or 3 in a database transaction, so
 * the deletes and the film update commit together. Mode 2 does the basic clear, and the default
 * mode also deletes the film's watch record. Every write is preceded by a login check.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

public final class MovieProgressTask implements Runnable {
    public final FilmsActivity activity;
    public final AppDatabase database;
    public final long playlistId;
    public final FilmEntity film;
    public final long streamId;
    public final int mode;
    public MovieProgressTask(FilmsActivity activity, AppDatabase database, long playlistId, long streamId, FilmEntity film, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.database = database;
        this.playlistId = playlistId;
        this.streamId = streamId;
        this.film = film;
    }
    @Override
    public void run() {
        switch (mode) {
            case 0:
            FilmsActivity filmsActivity2 = this.activity;
            AppDatabase appDatabase2 = this.database;
            // The wrapped task shares this task's activity, database, ids and film instance, so
            // the favorite change lands on the caller's object.
            appDatabase2.runInTransaction(new MovieProgressTask(filmsActivity2, appDatabase2, this.playlistId, this.streamId, this.film, 2));
            return;
            case 1:
            FilmsActivity filmsActivity3 = this.activity;
            AppDatabase appDatabase3 = this.database;
            appDatabase3.runInTransaction(new MovieProgressTask(filmsActivity3, appDatabase3, this.playlistId, this.streamId, this.film, 3));
            return;
            case 2:
            FilmsActivity filmsActivity = this.activity;
            AppDatabase appDatabase = this.database;
            // Login is checked before each write, and a SecurityException is thrown on any
            // failed check. If it throws inside runInTransaction, earlier writes in this body are
            // rolled back.
            if (filmsActivity.isLoggedIn()) {
                // Progress and history rows are both matched by the film's type value, which the
                // history delete takes as a string.
                appDatabase.filmProgressDao().deleteFilmProgressByType(film.type, playlistId, streamId);
                if (filmsActivity.isLoggedIn()) {
                    appDatabase.watchHistoryDao().delete(playlistId, streamId, "MOVIE", String.valueOf(film.type));
                    if (filmsActivity.isLoggedIn()) {
                        // The flag is cleared on the shared entity before updateFilm, so it stays
                        // false in memory even if the transaction is later rolled back.
                        film.favorite = false;
                        appDatabase.filmDao().updateFilm(film);
                        // A check after the last write still throws if login was lost during
                        // the writes.
                        if (!filmsActivity.isLoggedIn()) {
                            app.error.ExceptionThrowers.throwSecurityException();
                        }
                    } else {
                        app.error.ExceptionThrowers.throwSecurityException();
                    }
                } else {
                    app.error.ExceptionThrowers.throwSecurityException();
                }
            } else {
                app.error.ExceptionThrowers.throwSecurityException();
            }
            return;
            // This branch is reached as mode 3 from mode 1, and also by any other mode value. The
            // transaction comes only from that wrapping, so running this mode directly writes
            // without one.
            default:
            FilmsActivity filmsActivity4 = this.activity;
            AppDatabase appDatabase4 = this.database;
            if (filmsActivity4.isLoggedIn()) {
                appDatabase4.filmProgressDao().deleteFilmProgressByType(film.type, playlistId, streamId);
                if (filmsActivity4.isLoggedIn()) {
                    appDatabase4.watchHistoryDao().delete(playlistId, streamId, "MOVIE", String.valueOf(film.type));
                    if (filmsActivity4.isLoggedIn()) {
                        // deleteWatch takes streamId before playlistId, the reverse of the order
                        // in the delete call above.
                        appDatabase4.watchHistoryDao().deleteWatch(streamId, playlistId, "MOVIE");
                        if (filmsActivity4.isLoggedIn()) {
                            film.favorite = false;
                            appDatabase4.filmDao().updateFilm(film);
                            if (!filmsActivity4.isLoggedIn()) {
                                app.error.ExceptionThrowers.throwSecurityException();
                            }
                        } else {
                            app.error.ExceptionThrowers.throwSecurityException();
                        }
                    } else {
                        app.error.ExceptionThrowers.throwSecurityException();
                    }
                } else {
                    app.error.ExceptionThrowers.throwSecurityException();
                }
            } else {
                app.error.ExceptionThrowers.throwSecurityException();
            }
            return;
        }
    }
}
