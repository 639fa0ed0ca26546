/*
 * Decides the fate of a films load once it runs. When the activity still shows the requested
 * playlist, type and group, it runs the callback directly if the activity is resumed and focused,
 * and queues the load otherwise. A forced load whose token no longer equals activeRequestId is
 * dropped. When the selection has moved elsewhere, the cached page is evicted and the load queued,
 * unless the activity is finishing or destroyed.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsLoadCheckTask implements Runnable {
    public final FilmsActivity activity;
    public final String cacheKey;
    public final Runnable callback;
    public final String groupName;
    public final boolean loadRequested;
    public final long preferredTypeId;
    public final long requestedGroupId;
    public final long requestedPlaylistId;
    public final long requestedSubgroupId;

    public FilmsLoadCheckTask(FilmsActivity filmsActivity, long j, long j2, long j3, String str, String str2, long j4, boolean z, Runnable runnable) {
        this.activity = filmsActivity;
        this.requestedPlaylistId = j;
        this.preferredTypeId = j2;
        this.requestedGroupId = j3;
        this.cacheKey = str;
        this.groupName = str2;
        this.requestedSubgroupId = j4;
        this.loadRequested = z;
        this.callback = runnable;
    }

    @Override
    public final void run() {
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        FilmsActivity filmsActivity = this.activity;
        boolean isCurrentLoad = filmsActivity.isCurrentLoad(this.requestedPlaylistId, this.preferredTypeId, this.requestedGroupId);
        String loadType = this.groupName;
        long loadToken = this.requestedSubgroupId;
        boolean force = this.loadRequested;
        Runnable onDone = this.callback;
        if (isCurrentLoad) {
            // Example: force true, activeRequestId 7 and token 6 means a newer request won, so
            // nothing happens; when force is false the token is not compared.
            if (!force || filmsActivity.activeRequestId.get() == loadToken) {
                if (filmsActivity.isResumedAndFocused()) {
                    // With a null callback, a current and visible load ends here with no work.
                    if (onDone != null) {
                        onDone.run();
                        return;
                    }
                    return;
                }
                filmsActivity.queueLoad(loadType, loadToken, force, onDone);
                return;
            }
            return;
        }
        // The cache entry is removed before the lifecycle check, so a closing activity still loses
        // it.
        filmsActivity.pageCache.remove(this.cacheKey);
        if (!filmsActivity.isFinishing() && !filmsActivity.isDestroyed()) {
            filmsActivity.queueLoad(loadType, loadToken, force, onDone);
        }
    }
}
