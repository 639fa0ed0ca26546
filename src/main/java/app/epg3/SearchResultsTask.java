/*
 * Runnable that applies one page of global-search results to SearchResultAdapter while the query
 * is still the active search. It notes which row held focus, clears the loading flags, appends the
 * page through a DiffUtil diff and queues detail fetches for new entries that need them. Focus is
 * then restored after 150 ms. The switch has only a default branch, so the mode value never
 * changes behavior.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.dispatch.MultiTypeDiffAdapter;
import app.core.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Appends a load-more page for the current query (mode 1, from ContentInfoConsumer kind 5). Mode 0
 * (results straight to applyResults) is built by nothing: SearchResultsTaskUnbuiltKinds.
 */
public final class SearchResultsTask implements Runnable {
    public final int mode;
    public final GlobalSearchActivity activity;
    public final long queryId;
    public final List results;

    public SearchResultsTask(GlobalSearchActivity activity, long queryId, List results, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.queryId = queryId;
        this.results = results;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        List results = this.results;
        long queryId = this.queryId;
        GlobalSearchActivity activity = this.activity;
        switch (mode) {
            default:
                int initMarker2 = GlobalSearchActivity.DEFAULT_FLAGS;
                // A stale queryId makes the run a no-op; even the loading flags stay as they were.
                if (activity.isActiveSearch(queryId)) {
                    // -1 and null are what the focus-restore task receives when no result row has
                    // focus.
                    int adapterPosition = -1;
                    Object focusedItem = null;
                    View focused = activity.resultsRecycler.findFocus();
                    if (focused != null) {
                        RecyclerView recyclerView = activity.resultsRecycler;
                        View itemView = recyclerView.findContainingItemView(focused);
                        // A focused view outside any item row yields a null holder, leaving both
                        // values unset.
                        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = itemView == null ? null : recyclerView.getChildViewHolder(itemView);
                        if (holder != null) {
                            adapterPosition = holder.getAdapterPosition();
                            // getAdapterPosition can return -1 while layout is pending, so the
                            // position is bounds-checked before getItem.
                            if (adapterPosition >= 0 && adapterPosition < activity.resultsAdapter.items.size()) {
                                focusedItem = activity.resultsAdapter.getItem(adapterPosition);
                            }
                        }
                    }
                    // Cleared on every path past the query check, including an empty or null page.
                    activity.loadingMore = false;
                    activity.resultsAdapter.setLoading(false);
                    // A page with results is appended; more may follow only after a full page of
                    // 20. An empty or null page marks the end (reachedEnd) and clears hasMore.
                    if (results != null && !results.isEmpty()) {
                        SearchResultAdapter adapter = activity.resultsAdapter;
                        ArrayList page = new ArrayList(results);
                        // A page of 20 or more keeps hasMore true; 19 results mean no further
                        // page.
                        boolean hasMore = results.size() >= 20;
                        HashSet requestedKeys = adapter.fetchingKeys;
                        ArrayList items = adapter.items;
                        if (page.isEmpty()) {
                            adapter.hasMore = hasMore;
                            adapter.loadingMore = false;
                        } else {
                            // A change of profile key is stored now but reported (refreshEpgItems) only after
                            // the diff is dispatched.
                            String signature = StringUtils.getProfileKey(adapter.appContext);
                            boolean signatureChanged;
                            if (TextUtils.equals(adapter.profileKey, signature)) {
                                signatureChanged = false;
                            } else {
                                adapter.profileKey = signature;
                                signatureChanged = true;
                            }
                            // Append the page and dispatch the computed diff to the adapter
                            ArrayList oldItems = new ArrayList(items);
                            // Both lists are built from the current items before any mutation, so
                            // the diff compares the exact old state with old plus the page, with
                            // move detection on.
                            ArrayList newItems = new ArrayList(items);
                            newItems.addAll(page);
                            androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(new MultiTypeDiffAdapter(oldItems, newItems, 4), true);
                            // Refilling the same list the adapter reads before dispatchUpdatesTo
                            // keeps the item count consistent with the notifications it receives.
                            items.clear();
                            items.addAll(newItems);
                            adapter.hasMore = hasMore;
                            adapter.loadingMore = false;
                            diffResult.dispatchUpdatesTo(adapter);
                            if (signatureChanged) {
                                adapter.refreshEpgItems();
                            }
                            int size = page.size();
                            int index = 0;
                            // Only the new page is scanned, not the whole list.
                            while (index < size) {
                                Object item = page.get(index);
                                index++;
                                if (adapter.hasKey(item)) {
                                    String key = adapter.itemKey(item);
                                    // A key is skipped if already requested or loaded, or if the
                                    // adapter is disabled. Adding it to fetchingKeys before
                                    // enqueueing means a repeat of that key, in this page or a
                                    // later one, is not queued again.
                                    if (!requestedKeys.contains(key) && !adapter.loadedKeys.contains(key) && adapter.enabled && (item instanceof FilmEntity
                                            && adapter.needsFilmDetails((FilmEntity) item)
                                            || item instanceof SerieEntity && adapter.needsSerieDetails((SerieEntity) item))) {
                                        requestedKeys.add(key);
                                        adapter.enqueueDetails(key);
                                    }
                                }
                            }
                            adapter.onItemsAppended();
                        }
                        // Posts IntArgUiActionTask mode 1 with the captured position and item, 150
                        // ms later on the recycler.
                        activity.resultsRecycler.postDelayed(new IntArgUiActionTask(activity, adapterPosition, focusedItem, 1), 150L);
                        return;
                    }
                    // No focus-restore task is posted on the end-of-results path.
                    activity.reachedEnd = true;
                    activity.resultsAdapter.hasMore = false;
                    return;
                }
                return;
        }
    }
}
