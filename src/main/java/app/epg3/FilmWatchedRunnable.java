package app.epg3;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Posted on the main thread by FilmsBroadcastReceiver (kind 0) when a film's watched state
 * changed: the grid cards of that film are bound again, as FilmsActivity.setSeriesWatched does for
 * series, so they show the new state. An event of another user than the screen's active one
 * changes nothing here.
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
        for (int i = 0; i < activity.allItems.size(); i++) {
            Object item = activity.allItems.get(i);
            if (item instanceof FilmEntity && activity.getEntityId(item) == filmId
                    && i < activity.groupAdapter.getItemCount()) {
                activity.groupAdapter.notifyItemChanged(i);
            }
        }
    }
}
