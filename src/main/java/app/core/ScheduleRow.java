/*
 * Walks search results one at a time over a SearchEngine, fetching a page lazily each time the
 * current page is used up. The category string selects which search method serves a page, and
 * stalker playlists use searchLocal instead. The first empty page marks the row exhausted.
 * Iteration also stops while the engine no longer treats fetchStart as the current search.
 */
package app.core;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.epg3.SearchResult;

public final class ScheduleRow {
    /**
     * The current page and the read position within it. They are replaced together whenever a new
     * page is fetched.
     */
    public List items;
    public int itemIndex;
    /**
     * Zero-based number of the next page to request.
     */
    public int pageIndex;
    /**
     * Once set, nextItem returns null immediately and never fetches again.
     */
    public boolean exhausted;
    public final boolean includeAll;
    public final boolean includeHidden;
    /**
     * Passed to isCurrentSearch to tell whether this row's search is still the active one.
     */
    public final long fetchStart;
    /**
     * Passed as the first argument of every search call.
     */
    public final long fetchEnd;
    public final long accountId;
    public final SearchEngine source;
    public final Set excludedIds;
    public final String query;
    public final String category;
    public final String filter;
    public final int sortOrder;

    /**
     * Starts with an empty page, so the first nextItem call fetches page 0.
     */
    public ScheduleRow(SearchEngine src, long accId, Set exIds, long now, long scanCutoff, String q, String cat, int sort, long selectedFolderId, String filterSource, boolean includeAppFavorites, boolean includeHidden) {
        this.source = src;
        this.fetchStart = now;
        this.fetchEnd = scanCutoff;
        this.query = q;
        this.category = cat;
        this.sortOrder = sort;
        this.filter = filterSource;
        this.includeAll = includeAppFavorites;
        this.includeHidden = includeHidden;
        this.pageIndex = 0;
        this.itemIndex = 0;
        this.items = Collections.emptyList();
        this.exhausted = false;
        this.accountId = accId;
        this.excludedIds = exIds;
    }

    public final SearchResult nextItem() {
        if (this.exhausted) {
            return null;
        }
        while (true) {
            if (this.itemIndex < this.items.size()) {
                List list = this.items;
                int i = this.itemIndex;
                this.itemIndex = i + 1;
                return (SearchResult) list.get(i);
            }
            // A stale search returns null without setting exhausted, so a later call checks again.
            if (!this.source.isCurrentSearch(this.fetchStart)) {
                return null;
            }
            int page = this.pageIndex;
            // A null category becomes "", which matches no case and goes to searchVod.
            final String categoryToUse = this.category != null ? this.category : "";
            boolean isStalker = false;
            // The playlist lookup happens only with an engine context and a real account; -1 means
            // no account.
            if (this.source.context != null && this.accountId != -1) {
                isStalker = AppUtils.isStalkerPlaylist(this.source.database.playlistDao().findByKey(this.accountId));
            }
            List<SearchResult> results;
            if (isStalker) {
                try {
                    results = this.source.searchLocal(this.fetchEnd, this.accountId, this.query, categoryToUse, page, this.sortOrder, this.filter);
                } catch (Exception e) {
                    // A failing local search counts as an empty page, which ends the iteration.
                    results = Collections.emptyList();
                }
            } else {
                this.source.recordSearchRuntime(this.fetchEnd, this.accountId, categoryToUse);
                // The labels match exact lowercase English or French strings; any other spelling
                // falls to searchVod.
                switch (categoryToUse) {
                    case "films":
                    case "movies":
                        results = this.source.searchFilms(this.fetchEnd, this.accountId, this.query, page, this.sortOrder, this.filter, this.excludedIds, this.includeHidden);
                        break;
                    case "séries":
                    case "series":
                        results = this.source.searchSeries(this.fetchEnd, this.accountId, this.query, page, this.sortOrder, this.excludedIds);
                        break;
                    case "programs":
                    case "programmes tv":
                        results = this.source.searchEpg(this.fetchEnd, this.accountId, this.query, page, this.sortOrder, this.filter, this.excludedIds);
                        break;
                    case "channels":
                    case "chaînes tv":
                        results = this.source.searchChannels(this.fetchEnd, this.accountId, this.query, page, this.sortOrder, this.excludedIds);
                        break;
                    case "all":
                    case "tout":
                        // searchAll serves only the first page; later pages use searchVod.
                        if (this.includeAll && page == 0) {
                            results = this.source.searchAll(this.fetchEnd, this.accountId, this.query, page, this.sortOrder, this.filter, this.excludedIds, this.includeHidden);
                            break;
                        } else {
                            results = this.source.searchVod(this.fetchEnd, this.accountId, this.query, page, this.sortOrder, this.filter, this.excludedIds, this.includeHidden);
                            break;
                        }
                    default:
                        results = this.source.searchVod(this.fetchEnd, this.accountId, this.query, page, this.sortOrder, this.filter, this.excludedIds, this.includeHidden);
                        break;
                }
            }
            // The page number advances before the emptiness check, so an empty page is never
            // requested again.
            this.pageIndex++;
            this.itemIndex = 0;
            // A null result is treated as an empty page.
            this.items = results != null ? results : Collections.emptyList();
            if (this.items.isEmpty()) {
                this.exhausted = true;
                return null;
            }
        }
    }
}
