// Statements of AppUtils that cannot compile here, as they are (only the lines that moved), out of the build:
// - buildPlayerRequest: two start flags of the playback request; PlaybackRequest (and PlaybackParams, which copies it)
//   has no startupLaunch or warmStart slot, and nothing in the tree shows which of its flags they are;
// - refreshSeriesWatchState and setSeriesWatched: the SERIE change mark through AppDatabase.syncStateDao(), a DAO
//   that AppDatabase and its schema have under no name (as FilmProgressSaver2UnbuiltKinds' changeLogDao mark).
package app.core;

import static app.core.AppUtils.*;

import app.playback.PlaybackRequest;

import com.albevo.wave_iptv.AppDatabase;

final class AppUtilsUnbuiltKinds {
    // In buildPlayerRequest, after params.resumeTime = playlistId.
    static void startFlags(PlaybackRequest params) {
                params.startupLaunch = true;
                params.warmStart = true;
    }

    // In refreshSeriesWatchState and in setSeriesWatched, after the progress/history writes and before
    // serieDao().updateFavorite.
    static void markSeriesChanged(AppDatabase database, long userId, long playlistId) {
        database.syncStateDao().markChanged(userId, playlistId, "SERIE");
    }
}
