/*
 * Processes one page of search results for a source and either returns the collected list or
 * chains the next page fetch. The activity holds the shared paging state in currentPage,
 * loadedCount and seenItemIds, so it carries across pages. The results list is passed along to
 * each next fetch. Paging stops when the search is no longer active, when no pages remain, when
 * the result cap is reached, or when the page limit is hit.
 */
package app.epg3;

import app.content.RangeSelection;
import app.ratings.StreamInfo;
import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Handles one fetched search page: adds results not seen before and requests the
 * next page while more pages exist and the page and result limits allow it.
 */
public final class SearchPageFunction implements Function {
    public final GlobalSearchActivity activity;
    public final long sourceId;
    /**
     * One list is passed to every page of the same search and grows as pages arrive.
     */
    public final ArrayList results;
    public final int page;
    /**
     * A value of zero or less places no cap on the number of pages.
     */
    public final int pageLimit;
    /**
     * A value of zero or less places no cap on the number of results.
     */
    public final int maxResults;
    public final long categoryId;
    public final List filters;
    public final String query;

    public SearchPageFunction(GlobalSearchActivity activity, long sourceId,
                              ArrayList results, int page, int pageHint,
                              int pageLimit, int maxResults, long categoryId,
                              List filters, String query) {
        this.activity = activity;
        this.sourceId = sourceId;
        this.results = results;
        this.page = page;
        this.pageLimit = pageLimit;
        this.maxResults = maxResults;
        this.categoryId = categoryId;
        this.filters = filters;
        this.query = query;
    }

    @Override
    public Object apply(Object value) {
        RangeSelection selection = (RangeSelection) value;
        GlobalSearchActivity activity = this.activity;
        long sourceIdValue = this.sourceId;
        // Once the source is no longer the active search, the collected results are returned
        // without changing the paging state.
        if (!activity.isActiveSearch(sourceIdValue)) {
            return CompletableFuture.completedFuture(results);
        }
        if (selection != null) {
            // A positive start from the page is used; otherwise the activity's currentPage is
            // kept. currentPage then becomes one past it.
            int startPage = selection.start > 0 ? selection.start : activity.currentPage;
            int totalPages = selection.end;
            // loadedCount holds the total page count; a non-positive total keeps the earlier
            // value.
            if (totalPages > 0) activity.loadedCount = totalPages;
            activity.currentPage = startPage + 1;
            List entries = selection.entries;
            if (entries != null) {
                for (StreamInfo item : (List<StreamInfo>) entries) {
                    if (item == null) {
                        continue;
                    }
                    String key = String.valueOf(item.kind);
                    // seenItemIds lives on the activity, so duplicates are dropped across all pages,
                    // keyed by the string form of kind. Null entries are skipped.
                    if (activity.seenItemIds.add(key)) {
                        results.add(GlobalSearchActivity.toActorItem(item));
                    }
                }
            }
        }
        // For example, loadedCount 3 with currentPage 3 means there is more, while currentPage 4
        // means paging stops. A loadedCount of 0 always stops.
        boolean hasMore = activity.loadedCount > 0 && activity.currentPage <= activity.loadedCount;
        int nextPage = this.page + 1;
        results.size();
        int maxResults = this.maxResults;
        if ((maxResults > 0 && results.size() >= maxResults) || !hasMore) {
            // stop
        } else if (this.pageLimit <= 0 || nextPage < this.pageLimit) {
            // The next fetch's result is returned in place of a completed future, so the pages
            // chain and the same results list keeps growing.
            return activity.fetchActorCandidates(sourceIdValue, this.categoryId, this.filters, this.query,
                    results, nextPage, this.pageLimit, this.maxResults);
        }
        return CompletableFuture.completedFuture(results);
    }
}
