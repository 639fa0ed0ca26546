/*
 * Updates a series' watched state for one playlist, group and season through
 * AppUtils.setSeriesWatched, inside a database transaction, and refuses when the activity's user
 * is not logged in.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.error.ExceptionThrowers;
import app.core.AppUtils;

/**
 * Codes 0 and 1 run this task again in a database transaction as codes 2 and 3. Codes 2 and above do
 * the actual work there.
 */
public final class SerieSaveRunnable implements Runnable {
    public final int action;
    public final FilmsActivity activity;
    public final AppDatabase database;
    public final long playlistId;
    public final long groupId;
    public final SerieEntity serie;
    public final long seasonId;

    public SerieSaveRunnable(FilmsActivity activity, AppDatabase database, long playlistId, long groupId, SerieEntity serie, long seasonId, int action) {
        this.action = action;
        this.activity = activity;
        this.database = database;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.serie = serie;
        this.seasonId = seasonId;
    }

    @Override
    public final void run() {
        switch (action) {
            // The nested task runs inside runInTransaction, so the update and the login check that
            // follows it share one transaction.
            case 0 -> database.runInTransaction(new SerieSaveRunnable(activity, database, playlistId, groupId, serie, seasonId, 2));
            // Codes 2 and 3 behave the same, so codes 0 and 1 differ only in the code they pass
            // on.
            case 1 -> database.runInTransaction(new SerieSaveRunnable(activity, database, playlistId, groupId, serie, seasonId, 3));
            case 2 -> {
                // Login is checked before and after marking. A logout in between still leaves the
                // mark written, then calls ExceptionThrowers.throwSecurityException.
                if (activity.isLoggedIn()) {
                    AppUtils.setSeriesWatched(database, playlistId, groupId, serie, false, seasonId);
                    if (!activity.isLoggedIn()) {
                        ExceptionThrowers.throwSecurityException();
                    }
                } else {
                    // Logged out before any write, so nothing is updated.
                    ExceptionThrowers.throwSecurityException();
                }
            }
            // Code 3 and any code other than 0 to 2 repeat code 2's steps. When one of these codes
            // is run directly, no transaction is opened here.
            default -> {
                if (activity.isLoggedIn()) {
                    AppUtils.setSeriesWatched(database, playlistId, groupId, serie, false, seasonId);
                    if (!activity.isLoggedIn()) {
                        ExceptionThrowers.throwSecurityException();
                    }
                } else {
                    ExceptionThrowers.throwSecurityException();
                }
            }
        }
    }
}
