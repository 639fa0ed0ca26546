/*
 * Runnable with three kinds sharing a playlist id and a request id. Kind 0 ends a load, clearing
 * lastFetchId and finishing the comparator's request. Kind 1 records a failed favorites load, then
 * either refreshes favorites or shows an error toast. Any other kind loads the user's VOD and
 * SERIE groups, sorts each with MultiSortComparator and stores both lists in groupCache2.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class FilmsLoadEndTask implements Runnable {

    public final int kind;

    public final FilmsActivity activity;
    public final long playlistId;
    public final long requestId;

    public FilmsLoadEndTask(FilmsActivity filmsActivity, long j, long j2, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.playlistId = j;
        this.requestId = j2;
    }

    @Override
    public final void run() {
        ArrayList groupsByUser;
        ArrayList groupsByUser2;
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                long j = this.playlistId;
                long j2 = this.requestId;
                // lastFetchId is cleared only if it still refers to this playlist, and the
                // comparator finishes the request (unconfirmed) only if no newer request started.
                if (filmsActivity.lastFetchId == j) {
                    filmsActivity.lastFetchId = 0L;
                }
                if (filmsActivity.requestCounter2.get() == j2) {
                    filmsActivity.contentComparator.finish(j2, false);
                    return;
                }
                return;
            case 1:
                FilmsActivity filmsActivity2 = this.activity;
                long j3 = this.playlistId;
                long j4 = this.requestId;
                // The failure is recorded before the staleness check, so a stale or in-progress
                // load still marks its request failed.
                filmsActivity2.contentComparator.markFailed(j3);
                // Stops when the clock says this request is no longer current, or while data is
                // still loading.
                if (!filmsActivity2.clock.isCurrent(j4) || filmsActivity2.dataLoading) {
                    return;
                }
                // When not logged in, favorites are refreshed only if no playlist is set or
                // favorites mode is on. When logged in, an error toast is shown instead.
                if (!filmsActivity2.isLoggedIn()) {
                    if (FilmsActivity.isPlaylistUnset(filmsActivity2.currentPlaylistId) || filmsActivity2.favoritesMode) {
                        filmsActivity2.refreshFavorites();
                        return;
                    }
                    return;
                }
                kotlin.collections.unsigned.CommonHelpers.toastString(filmsActivity2, R.string.toast_error_loading_favorites, filmsActivity2, 0);
                return;
            default:
                FilmsActivity filmsActivity3 = this.activity;
                long j5 = this.playlistId;
                long j6 = this.requestId;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                try {
                    if (filmsActivity3.isLoggedIn()) {
                        groupsByUser = filmsActivity3.customGroupAdapter.groupDao.getGroupsByUser(j5, j6, app.groupmenu.GroupMenuCache.normalizeContentType("VOD"));
                        groupsByUser2 = filmsActivity3.customGroupAdapter.groupDao.getGroupsByUser(j5, j6, app.groupmenu.GroupMenuCache.normalizeContentType("SERIE"));
                        groupsByUser.sort(new MultiSortComparator(filmsActivity3));
                        groupsByUser2.sort(new MultiSortComparator(filmsActivity3));
                        // Login is checked again after the queries, so a logout during loading
                        // does not refill the cache. Both writes happen under the map's lock.
                        if (filmsActivity3.isLoggedIn()) {
                            synchronized (filmsActivity3.groupCache2) {
                                filmsActivity3.groupCache2.put("VOD", groupsByUser);
                                filmsActivity3.groupCache2.put("SERIE", groupsByUser2);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return;
        }
    }
}
