/*
 * Background task that checks whether a playlist is a stalker playlist, caches that flag in the
 * activity's groupCache and, for stalker playlists, gets or creates its CatalogRegistry store. It
 * then always posts a FilmsLoadResultRunnable to the UI thread carrying the request and user ids,
 * the flag, the store and any caught exception.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import stalker.CatalogRegistry;
import stalker.PlaylistStore;
import app.core.AppUtils;

public final class FavoriteCheckTask implements Runnable {

    public final FilmsActivity activity;
    public final long playlistId;
    public final long requestId;
    public final long userId;

    public FavoriteCheckTask(FilmsActivity filmsActivity, long playlistId, long requestId, long userId) {
        this.activity = filmsActivity;
        this.playlistId = playlistId;
        this.requestId = requestId;
        this.userId = userId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmsActivity filmsActivity = this.activity;
        long playlistKey = this.playlistId;
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        boolean isStalkerPlaylist = false;
        PlaylistStore playlistStore;
        Exception e;
        try {
            AppDatabase appDatabase = filmsActivity.database;
            // Falls back to the singleton database when the activity has none assigned.
            if (appDatabase == null) {
                appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
            }
            // The stalker flag is cached under the playlist id before
            // the store is created.
            isStalkerPlaylist = AppUtils.isStalkerPlaylist(appDatabase.playlistDao().findByKey(playlistKey));
            filmsActivity.groupCache.put(playlistKey, isStalkerPlaylist);
            playlistStore = isStalkerPlaylist ? CatalogRegistry.getOrCreate(filmsActivity.getApplicationContext(), playlistKey) : null;
            e = null;
        } catch (Exception e2) {
            // On failure the store is null and the flag keeps whatever value it held when the
            // exception was thrown. The result runnable is still posted, carrying the exception.
            e = e2;
            playlistStore = null;
        }
        filmsActivity.runOnUiThread(new FilmsLoadResultRunnable(filmsActivity, this.requestId, this.userId, playlistKey, e, isStalkerPlaylist, playlistStore));
    }
}
