// Statements of FilmProgressSaveTask.run (the film screen's progress reset, FilmDetailsRunnable) that cannot compile here:
// they call AppDatabase.getPlaybackDao() (updatePosition, resetResume), getHistoryDao() (insertHistory) and
// PlaylistDao.removeHistory, which AppDatabase and its DAOs have under no name. They stand here as they are (only the lines
// that moved), out of the build; run keeps the progress delete, the record insert and the sync and tracking steps that the
// tree has.
package app.epg3;

import com.albevo.wave_iptv.FilmDetailsActivity;

final class FilmProgressSaveTaskUnbuiltKinds {
    // After filmProgressDao().deleteFilmProgressByType and before imageRequest.insertRecord in run.
    static void resetPlaybackAndHistory(FilmDetailsActivity activity, long filmId, long position, int providerId) {
        activity.database.getPlaybackDao().updatePosition(filmId, position, 0L, providerId);
        activity.database.getPlaybackDao().resetResume(filmId, providerId, position, false);
        activity.database.getHistoryDao().insertHistory(filmId, position, "MOVIE", String.valueOf(providerId));
        activity.database.playlistDao().removeHistory(filmId, position, "MOVIE");
    }
}
