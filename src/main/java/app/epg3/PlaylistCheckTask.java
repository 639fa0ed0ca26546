/*
 * Runnable for FilmsActivity whose mode is picked by constructor: (channelId, userId, title, url)
 * sets 1, (channelId, title, url, userId) sets 0. Mode 1 looks up the playlist for channelId under
 * a database read lock, decides whether it belongs to userId and passes
 * AppUtils.isStalkerPlaylist, caches that answer in groupCache and starts trackSeriesLoad when
 * true. Mode 0 loads content only while the activity is alive and the request is current.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.ConcurrentHashMap;

import app.core.AppUtils;
import app.core.DatabaseLocks;

public final class PlaylistCheckTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long channelId;
    public final long userId;
    public final String title;
    public final String url;

    public PlaylistCheckTask(FilmsActivity activity, long channelId, long userId, String title, String url) {
        this.mode = 1;
        this.activity = activity;
        this.channelId = channelId;
        this.userId = userId;
        this.title = title;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FilmsActivity activity = this.activity;
                if (!activity.isFinishing() && !activity.isDestroyed() && this.activity.isCurrentRequest(this.channelId, this.title)) {
                    // The id argument is fixed at -1000, with userId second and the url passed
                    // before the title.
                    this.activity.loadContent(-1000L, this.userId, this.url, this.title);
                    return;
                }
                return;
            }
            default: {
                long cid = this.channelId;
                long currentId = this.userId;
                String loadingTitle = this.title;
                String url = this.url;
                FilmsActivity filmsActivity = this.activity;
                ConcurrentHashMap.KeySetView<String, Boolean> keySetView = filmsActivity.loadedKeys;
                boolean isSeries = false;
                DatabaseLocks.acquireReadLock();
                try {
                    PlaylistEntity playlist = AppDatabase.getInstance(filmsActivity.getApplicationContext()).playlistDao().findByKey(cid);
                    // isSeries stays false when the playlist is missing, owned by another user or
                    // fails the isStalkerPlaylist check, and that false result is cached too.
                    if (playlist != null && playlist.getUserOwnerId() == currentId && AppUtils.isStalkerPlaylist(playlist)) {
                        isSeries = true;
                    }
                    filmsActivity.groupCache.put(cid, isSeries);
                } catch (Exception ignored) {
                } finally {
                    // The read lock is released and title removed from loadedKeys even when the
                    // lookup throws; such an exception is swallowed, leaving isSeries false.
                    DatabaseLocks.releaseReadLock();
                    keySetView.remove(loadingTitle);
                }
                if (isSeries) {
                    filmsActivity.trackSeriesLoad(currentId, cid, url);
                    return;
                }
                return;
            }
        }
    }

    public PlaylistCheckTask(FilmsActivity activity, long channelId, String title, String url, long userId) {
        this.mode = 0;
        this.activity = activity;
        this.channelId = channelId;
        this.title = title;
        this.url = url;
        this.userId = userId;
    }
}
