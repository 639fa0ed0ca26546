package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import stalker.CatalogRegistry;
import stalker.PlaylistStore;
import app.core.AppUtils;

public final class FavoriteCheckTask implements Runnable {

    public final FilmsActivity activity;
    public final long filmId;
    public final long playlistId;
    public final long sessionId;

    public FavoriteCheckTask(FilmsActivity filmsActivity, long j, long j2, long j3) {
        this.activity = filmsActivity;
        this.filmId = j;
        this.playlistId = j2;
        this.sessionId = j3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmsActivity filmsActivity = this.activity;
        long playlistKey = this.filmId;
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        boolean isStalkerPlaylist = false;
        PlaylistStore playlistStore;
        Exception e;
        try {
            // The activity's database is preferred, falling back to the shared instance when it is
            // null.
            AppDatabase appDatabase = filmsActivity.database;
            if (appDatabase == null) {
                appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
            }
            // filmId is used as the playlist id here. The stalker flag is cached under it before
            // the store is created.
            isStalkerPlaylist = AppUtils.isStalkerPlaylist(appDatabase.playlistDao().findByKey(playlistKey));
            filmsActivity.groupCache.put(playlistKey, isStalkerPlaylist);
            playlistStore = isStalkerPlaylist ? CatalogRegistry.getOrCreate(filmsActivity.getApplicationContext(), playlistKey) : null;
            e = null;
        } catch (Exception e2) {
            e = e2;
            playlistStore = null;
        }
        filmsActivity.runOnUiThread(new FilmsLoadResultRunnable(filmsActivity, this.playlistId, this.sessionId, playlistKey, e, isStalkerPlaylist, playlistStore));
    }
}
