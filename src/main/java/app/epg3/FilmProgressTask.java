/*
 * Deletes a film's stored data for a playlist inside a database transaction. Types 0 and 1 are
 * entry points: each wraps a new task of type 2 or 3 in runInTransaction. Type 2 clears progress,
 * favorite, watched, group-state, hidden-group, position and content-order rows. Type 3, or any
 * other value, clears only MOVIE content-order rows. Because the work runs inside
 * runInTransaction, a SecurityException thrown partway leaves that transaction unsuccessful.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import app.error.ExceptionThrowers;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmProgressTask implements Runnable {
    public final FilmsActivity activity;
    public final AppDatabase database;
    public final long filmId;
    public final long playlistId;
    /**
     * 0 and 1 are the values callers use. 2 and 3 are the transactional bodies those entry points
     * build.
     */
    public final int type;

    public FilmProgressTask(FilmsActivity activity, AppDatabase database, long filmId, long playlistId, int type) {
        this.type = type;
        this.activity = activity;
        this.database = database;
        this.filmId = filmId;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsActivity filmsActivity = this.activity;
                AppDatabase appDatabase = this.database;
                // The inner task receives the same activity, database, filmId and playlistId, so
                // it runs inside the transaction this call opens.
                appDatabase.runInTransaction(new FilmProgressTask(filmsActivity, appDatabase, this.filmId, this.playlistId, 2));
                return;
            case 1:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsActivity filmsActivity2 = this.activity;
                AppDatabase appDatabase2 = this.database;
                appDatabase2.runInTransaction(new FilmProgressTask(filmsActivity2, appDatabase2, this.filmId, this.playlistId, 3));
                return;
            case 2:
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Login is rechecked before each delete. The first failure throws SecurityException
                // and skips the remaining deletes.
                if (this.activity.isLoggedIn()) {
                    // Every delete in this chain is keyed by the same filmId and playlistId pair.
                    this.database.filmProgressDao().deleteProgress(this.filmId, this.playlistId);
                    if (this.activity.isLoggedIn()) {
                        this.database.favoriteFilmDao().deleteAll(this.filmId, this.playlistId);
                        if (this.activity.isLoggedIn()) {
                            this.database.watchedFilmDao().deleteAll(this.filmId, this.playlistId);
                            if (this.activity.isLoggedIn()) {
                                this.database.filmGroupStateDao().deleteAll(this.filmId, this.playlistId);
                                if (this.activity.isLoggedIn()) {
                                    this.database.hiddenFilmGroupDao().deleteAll(this.filmId, this.playlistId);
                                    if (this.activity.isLoggedIn()) {
                                        this.database.filmPositionDao().deleteAll(this.filmId, this.playlistId);
                                        if (this.activity.isLoggedIn()) {
                                            this.database.contentOrderDao().deleteAll(this.filmId, this.playlistId);
                                            return;
                                        }
                                        ExceptionThrowers.throwSecurityException();
                                        return;
                                    }
                                    ExceptionThrowers.throwSecurityException();
                                    return;
                                }
                                ExceptionThrowers.throwSecurityException();
                                return;
                            }
                            ExceptionThrowers.throwSecurityException();
                            return;
                        }
                        ExceptionThrowers.throwSecurityException();
                        return;
                    }
                    ExceptionThrowers.throwSecurityException();
                    return;
                }
                ExceptionThrowers.throwSecurityException();
                return;
            default:
                DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Type 3 requires login before its single delete, just as type 2 does before each
                // of its deletes.
                if (this.activity.isLoggedIn()) {
                    // The delete runs first. A failed recheck afterwards only throws
                    // SecurityException.
                    this.database.contentOrderDao().deleteByType(this.filmId, this.playlistId, "MOVIE");
                    if (!this.activity.isLoggedIn()) {
                        ExceptionThrowers.throwSecurityException();
                        return;
                    }
                    return;
                }
                ExceptionThrowers.throwSecurityException();
                return;
        }
    }
}
