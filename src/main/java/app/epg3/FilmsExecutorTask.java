package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Background work of the films screen run on its own single-thread executor, which is shut down
 * when the work ends. Kind 20 (FilmsClearClickListener's confirm button) removes the active user's
 * favorites of the screen's content type (films or series) in every playlist the favorites view
 * lists, then posts ActionRunnable 24 (done), 22 (delete failed) or 23 (no user session).
 */
public final class FilmsExecutorTask implements Runnable {
    public final FilmsActivity activity;
    public final ExecutorService executor;
    public final int kind;

    public FilmsExecutorTask(FilmsActivity activity, ExecutorService executor, int kind) {
        this.activity = activity;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            removeAllFavorites();
        } finally {
            executor.shutdown();
        }
    }

    public final void removeAllFavorites() {
        FilmsActivity activity = this.activity;
        long userId = activity.playlistSession != null ? activity.playlistSession.getActiveUserId() : -1L;
        if (userId == -1L) {
            activity.runOnUiThread(new ActionRunnable(activity, 23));
            return;
        }
        try {
            AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
            boolean series = "series".equals(FilmsActivity.normalizeType(activity.contentType));
            // The same playlists the favorites view reads (loadFavoritesForPlaylists): the user's
            // playlists, else the screen's current one.
            List playlists = activity.getPlaylists(database, userId);
            ArrayList<Long> ids = new ArrayList<>();
            for (Object o : playlists) {
                long id = o instanceof PlaylistEntity ? ((PlaylistEntity) o).getPlaylistId() : -1L;
                if (id > 0 && !ids.contains(id)) {
                    ids.add(id);
                }
            }
            if (ids.isEmpty() && activity.currentPlaylistId > 0) {
                ids.add(activity.currentPlaylistId);
            }
            for (long playlistId : ids) {
                if (series) {
                    database.serieFavoriteDao().removeAllFavorites(userId, playlistId);
                } else {
                    database.movieFavoriteDao().removeAllFavorites(userId, playlistId);
                }
            }
            activity.runOnUiThread(new ActionRunnable(activity, 24));
        } catch (Exception e) {
            activity.runOnUiThread(new ActionRunnable(activity, 22));
        }
    }
}
