package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Posted on the main thread by FilmsBroadcastReceiver (kind 0) when a film's watched state
 * changed: FilmAdapter.updateFilmWatched sets the new state on the grid cards of that film and
 * rebinds them. An event of another user than the screen's active one changes nothing here.
 */
public final class FilmWatchedRunnable implements Runnable {
    public final FilmsBroadcastReceiver receiver;
    public final long userId;
    public final long playlistId;
    public final int filmId;
    public final boolean watched;

    public FilmWatchedRunnable(FilmsBroadcastReceiver receiver, long userId, long playlistId, int filmId, boolean watched) {
        this.receiver = receiver;
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.watched = watched;
    }

    @Override
    public final void run() {
        FilmsActivity activity = receiver.activity;
        if (activity.isFinishing() || activity.groupAdapter == null) {
            return;
        }
        long activeUserId = activity.playlistSession != null ? activity.playlistSession.getActiveUserId() : -1L;
        if (userId != -1L && userId != activeUserId) {
            return;
        }
        activity.groupAdapter.updateFilmWatched(userId, filmId, playlistId, watched);
    }
}
