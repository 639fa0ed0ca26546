// A statement of FilmProgressSaver2.run (reached from FilmDetailsActivity's watched toggle) that cannot compile here: it
// logs the MOVIE scope as changed through AppDatabase.changeLogDao(), a DAO that AppDatabase and its schema have under no
// name. It stands here as it is (only the lines that moved), out of the build; run keeps the history write and the sync
// request that the tree has.
package app.epg3;

import com.albevo.wave_iptv.FilmDetailsActivity;

final class FilmProgressSaver2UnbuiltKinds {
    // Between the history write and SyncManager.requestSync in run.
    static void logMovieChange(FilmDetailsActivity activity, long userId, long playlistId) {
        // The change is logged before the sync request so that sync finds the MOVIE scope changed.
        activity.database.changeLogDao().markChanged(
                userId,
                playlistId,
                "MOVIE"
        );
    }
}
