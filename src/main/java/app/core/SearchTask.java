/*
 * Runs one search request for SearchEngine on a worker thread, completing the given future and
 * posting results through the owner. It builds a ChannelPager per positive group id; when no group
 * has a visibility restriction, a list already cached in the owner's pendingMap under cacheKey is
 * reused. Otherwise it merges pagers round-robin to cut out one page, applies the profile's
 * parental filter, sorts, caches and posts. owner.isCurrentSearch is rechecked at each stage, and
 * a request found superseded ends with a CancellationException.
 */
package app.core;

import com.albevo.wave_iptv.AppDatabase;

import androidx.media3.exoplayer.audio.SharedTaskRunnable;

import app.epg3.SearchResult;
import app.groups.ParentalFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

public final class SearchTask implements Runnable {
    public final SearchEngine owner;
    public final boolean forceRefresh;
    public final CompletableFuture result;
    public final long filterId;
    public final String cacheKey;
    public final int limit;
    public final String category;
    public final int pageSize;
    public final boolean includeHidden;
    public final long requestId;
    public final String query;
    public final String sortKey;
    public final String language;
    public final long profileId;
    public final ArrayList ids;

    public SearchTask(SearchEngine owner, long requestId, CompletableFuture result, int limit, int pageSize, long profileId, String query, String sortKey, long filterId, String category, boolean forceRefresh, boolean includeHidden, ArrayList ids, String cacheKey, String language) {
        this.owner = owner;
        this.requestId = requestId;
        this.result = result;
        this.limit = limit;
        this.pageSize = pageSize;
        this.profileId = profileId;
        this.query = query;
        this.sortKey = sortKey;
        this.filterId = filterId;
        this.category = category;
        this.forceRefresh = forceRefresh;
        this.includeHidden = includeHidden;
        this.ids = ids;
        this.cacheKey = cacheKey;

        this.language = language;
    }

    @Override
    public final void run() {
        CompletableFuture result = this.result;
        int limit = this.limit;
        int pageSize = this.pageSize;
        String query = this.query;
        String sortKey = this.sortKey;
        long filterId = this.filterId;
        boolean includeHidden = this.includeHidden;
        ArrayList ids = this.ids;
        String language = this.language;
        AppDatabase db = this.owner.database;
        HashMap pendingMap = this.owner.pendingMap;
        ThreadLocal threadToken = this.owner.threadToken;
        long requestId = this.requestId;
        // Tags this thread with the request id for the run; the finally block removes it so the
        // thread carries no stale id afterwards.
        threadToken.set(requestId);

        try {
            if (!this.owner.isCurrentSearch(requestId)) {
                result.completeExceptionally(new CancellationException("Recherche annulée"));
                return;
            }

            // limit acts as a page index: limit 2 with pageSize 20 skips 40 results, then takes
            // 20.
            int maxResults = limit * pageSize;
            ArrayList merged = new ArrayList();
            ArrayList pagers = new ArrayList(ids.size());
            boolean cacheable = true;
            long profileId = this.profileId;
            String category = this.category;
            boolean forceRefresh = this.forceRefresh;
            for (Object id : ids) {
                Long groupId = (Long) id;
                // Null and non-positive group ids are skipped.
                if (groupId != null && groupId > 0) {
                    Set visibleIds = this.owner.resolveAllowedGroupIds(profileId, groupId);
                    // One restricted group (non-null allowed set) makes the whole request
                    // uncacheable.
                    cacheable = cacheable && visibleIds == null;
                    pagers.add(new ChannelPager(this.owner, groupId, visibleIds, requestId, profileId, query, sortKey, pageSize, filterId, category, forceRefresh, includeHidden));
                }
            }

            String cacheKey = this.cacheKey;
            if (cacheable) {
                List cached;
                // pendingMap is shared with the owner, so each access here locks it.
                synchronized (pendingMap) {
                    cached = (List) pendingMap.get(cacheKey);
                }
                if (cached != null) {
                    // Cached lists still go through the profile's parental filter before use.
                    ArrayList filtered = ParentalFilter.createForUser(db, profileId).filterAllowed(cached);
                    result.complete(filtered);
                    this.owner.postResults(requestId, filtered, limit, pageSize, forceRefresh);
                    return;
                }
            }

            // Skip the results of earlier pages, then take one page round-robin across the pagers.
            int remaining = pageSize;
            boolean hasMore = true;
            // Example with pageSize 2, limit 1 and pagers A(a1,a2), B(b1,b2): round one skips a1
            // and b1, round two takes a2 and b2, giving [a2, b2].
            while ((maxResults > 0 || remaining > 0) && hasMore && this.owner.isCurrentSearch(requestId)) {
                hasMore = false;
                for (Object pager : pagers) {
                    ChannelPager pagerItem = (ChannelPager) pager;

                    if (!this.owner.isCurrentSearch(requestId) || remaining <= 0) break;

                    SearchResult item = pagerItem.nextItem();
                    // A null item means this pager gave nothing; hasMore stays false only if every
                    // pager returned null in the round.
                    if (item == null) continue;
                    hasMore = true;
                    if (maxResults > 0) {
                        maxResults--;
                        continue;
                    }
                    merged.add(item);
                    // A full page ends the round at once; the outer loop then stops since both
                    // counters are spent.
                    if (--remaining <= 0) break;
                }
            }

            // The loop can end because a newer search started, so currency is checked again before
            // filtering.
            if (!this.owner.isCurrentSearch(requestId)) {
                result.completeExceptionally(new CancellationException("Recherche annulée"));
                return;
            }

            ArrayList filtered = ParentalFilter.createForUser(db, profileId).filterAllowed(merged);
            List sorted = SearchEngine.sortResults(filtered, language, category);

            // Only a still-current, unrestricted result is stored for reuse.
            if (cacheable && this.owner.isCurrentSearch(requestId)) {
                synchronized (pendingMap) {
                    pendingMap.put(cacheKey, sorted);
                }
            }

            result.complete(sorted);
            this.owner.postResults(requestId, sorted, limit, pageSize, forceRefresh);
        } catch (Exception error) {
            // If the future was already completed, e.g. postResults threw, it stays completed
            // normally.
            if (!result.isDone()) result.completeExceptionally(error);
            // The error goes to the main thread only when a callback exists and the request is
            // still current.
            if (this.owner.callback != null && this.owner.isCurrentSearch(requestId)) {
                this.owner.mainHandler.post(new SharedTaskRunnable(this.owner, requestId, error, 15));
            }
        } finally {
            threadToken.remove();
        }
    }
}
