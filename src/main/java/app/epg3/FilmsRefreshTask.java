/*
 * Applies a finished film query to FilmsActivity. It first drops results whose filmId is no longer
 * current on the activity's clock, and results that arrive while a load is in progress. When the
 * user is not logged in, it only resets the activity, and only if a valid playlist or favorites
 * mode is active. Otherwise it swaps in the group filters. It then either clears the list state or
 * fills the list, selects the first item and posts follow-up runnables to the recycler.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runnable for FilmsActivity that applies a finished film load while it is still current.
 */
public final class FilmsRefreshTask implements Runnable {
    public final HashMap groups;
    public final ArrayList films;
    public final boolean keepScroll;
    public final long requestId;
    public final long loadId;
    public final String query;
    public final long filmId;

    public final FilmsActivity activity;

    public FilmsRefreshTask(FilmsActivity filmsActivity, long filmId, HashMap groups, ArrayList films,
            boolean keepScroll, long requestId, long loadId, String query) {
        this.activity = filmsActivity;
        this.filmId = filmId;
        this.groups = groups;
        this.films = films;
        this.keepScroll = keepScroll;
        this.requestId = requestId;
        this.loadId = loadId;
        this.query = query;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        if (!activity.clock.isCurrent(this.filmId)) {
            return;
        }

        if (activity.dataLoading) {
            return;
        }

        // Every early return above, and the one here, ends the task without calling onListUpdated
        // or onLoadFinished.
        boolean loggedIn = activity.isLoggedIn();
        if (!loggedIn) {
            long playlistId = activity.currentPlaylistId;
            boolean hasPlaylist = FilmsActivity.isValidPlaylistId(playlistId);
            if (hasPlaylist || activity.favoritesMode) {
                activity.resetForNewLoad();
            }
            return;
        } else {
            HashMap groups = this.groups;
            activity.replaceActiveFilters(groups);
        }

        long requestId = this.requestId;
        ArrayList films = this.films;
        // For an empty result, the counters, hasMore and the index all go back to zero or false.
        // No paging state from the previous list remains.
        if (films.isEmpty()) {
            activity.showEmptyState();
            activity.allItems.clear();
            activity.totalCount = 0;
            activity.loadedCount = 0;
            activity.hasMore = false;
            activity.setCurrentIndex(0);
            activity.onListCleared();
        } else {
            activity.setLoadingVisibility(8, false);
            activity.contentRecycler.setVisibility(View.VISIBLE);

            boolean resetScroll = !this.keepScroll;
            // The return value of replaceItems feeds updateGroupList. Scroll is reset unless
            // keepScroll was set.
            activity.updateGroupList(activity.replaceItems(films), resetScroll);

            // This is checked after replaceItems because allItems can still be empty. The first
            // item is both shown and dispatched as a click at index 0.
            if (!activity.allItems.isEmpty()) {
                Object first = activity.allItems.get(0);
                activity.showItemInfo(first);
                activity.dispatchEntityClick(0, first);
            }

            activity.setCurrentIndex(0);

            // canScrollVertically(1) is false when the list cannot scroll further down, meaning
            // every loaded row fits on screen. In that case, with more pages available, a
            // follow-up action is posted.
            if (activity.hasMore) {
                View recycler = activity.contentRecycler;
                if (recycler != null && !recycler.canScrollVertically(1)) {
                    activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                }
            }

            String query = this.query;
            long loadId = this.loadId;
            // Posting to the recycler defers this request until after the current run has
            // finished.
            activity.contentRecycler.post(new FilmsRequestRunnable(activity, requestId, loadId, query, 3));
        }

        activity.onListUpdated();
        // hasFilms reports whether the query returned anything, independent of which branch ran
        // above.
        boolean hasFilms = !films.isEmpty();
        activity.onLoadFinished(requestId, hasFilms);
    }
}
