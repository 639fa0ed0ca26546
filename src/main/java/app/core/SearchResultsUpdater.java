/*
 * Applies one page of search results to the search screen. It does nothing unless the search is
 * still current, the parental-lock counter still equals the generation captured when the update
 * was made, and the activity still treats this search as active and is not destroyed. A first page
 * (offset 0) replaces the shown list and switches between the result list and the empty state. A
 * later page only updates the adapter's hasMore flag.
 */
package app.core;

import android.view.View;
import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.List;

import account.ParentalLockManager;

import app.epg3.SearchResultAdapter;

public final class SearchResultsUpdater
implements Runnable {
    public final SearchEngine engine;
    public final long searchId;
    public final long generation;
    public final boolean forceHasMore;
    public final List results;
    public final int limit;
    public final int offset;

    public SearchResultsUpdater(SearchEngine engine, long searchId, long generation, boolean forceHasMore, List results, int limit, int offset) {
        this.engine = engine;
        this.searchId = searchId;
        this.generation = generation;
        this.forceHasMore = forceHasMore;
        this.results = results;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public final void run() {
        SearchEngine searchEngine = this.engine;
        long l2 = this.searchId;
        if (!searchEngine.isCurrentSearch(l2)) {
            return;
        }
        // A lock change after the results were produced changes the counter, and the stale results
        // are then dropped.
        long currentGeneration = ParentalLockManager.counter.get();
        if (this.generation != currentGeneration) {
            return;
        }
        // For example, with limit 50, a page of 50 results sets hasMore and a page of 49 clears it
        // unless forceHasMore is set.
        boolean hasMore = this.forceHasMore || this.results.size() >= this.limit;
        boolean replaceResults = this.offset == 0;
        // The copy makes later changes to the results list not alter the value handed to the
        // LiveData.
        ArrayList arrayList = new ArrayList<>(this.results);
        GlobalSearchActivity activity = (GlobalSearchActivity) searchEngine.callback.delegate;
        if (!activity.isActiveSearch(l2)) return;
        if (activity.isDestroyed()) return;
        if (replaceResults) {
            activity.setLoadingVisible(false);
            activity.loadingMore = false;
            activity.playlistsLiveData.setValue(arrayList);
            SearchResultAdapter searchResultAdapter = activity.resultsAdapter;
            if (searchResultAdapter != null) {
                searchResultAdapter.hasMore = hasMore;
            }
            if (arrayList.isEmpty()) {
                activity.showEmptyState(activity.emptyMessageFor());
            } else {
                activity.resultsRecycler.setVisibility(View.VISIBLE);
                activity.emptyStateContainer.setVisibility(View.GONE);
            }
            SearchResultAdapter searchResultAdapter2 = activity.resultsAdapter;
            if (searchResultAdapter2 == null) return;
            // The adapter's loading indicator is cleared only on the replace path, after the list
            // and visibility updates.
            searchResultAdapter2.setLoading(false);
            return;
        }
        SearchResultAdapter searchResultAdapter = activity.resultsAdapter;
        if (searchResultAdapter == null) return;
        searchResultAdapter.hasMore = hasMore;
    }
}
