/*
 * Runs one search request on a worker thread and completes the caller's future with a result list.
 * It first checks that its searchId is still current, then works out whether the playlist is a
 * Stalker playlist and which groups the profile may see. Unrestricted searches are answered from
 * the engine's shared result cache when possible; otherwise the category picks an engine search
 * method. Results pass through the profile's parental filter and, outside the all category, an
 * extra sort, before being cached, completing the future and being posted. Any exception completes
 * the future exceptionally if it is still pending, and posts an error notice to the main handler.
 */
package app.core;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;

import app.groups.ParentalFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

public final class PlaylistSearchTask
implements Runnable {
    public final SearchEngine engine;
    public final long searchId;
    public final CompletableFuture future;
    public final long playlistId;
    public final long profileId;
    public final String category;
    public final String cacheKey;
    public final int limit;
    public final int offset;
    /**
     * Selects searchAllSectioned over searchAll for the all category, and is passed on to
     * postResults.
     */
    public final boolean sectioned;
    public final String query;
    public final String normalizedQuery;
    /**
     * Reaches only searchAll, searchAllSectioned and searchFilms; the other categories ignore it.
     */
    public final boolean extendedMatch;
    public final String originalQuery;

    public PlaylistSearchTask(SearchEngine engine, long searchId, CompletableFuture future, long playlistId, long profileId, String category, String cacheKey, int limit, int offset, boolean sectioned, String query, String normalizedQuery, long timestamp, boolean extendedMatch, String originalQuery) {
        this.engine = engine;
        this.searchId = searchId;
        this.future = future;
        this.playlistId = playlistId;
        this.profileId = profileId;
        this.category = category;
        this.cacheKey = cacheKey;
        this.limit = limit;
        this.offset = offset;
        this.sectioned = sectioned;
        this.query = query;
        this.normalizedQuery = normalizedQuery;
        this.extendedMatch = extendedMatch;
        this.originalQuery = originalQuery;
    }

    @Override
    public final void run() {
        SearchEngine searchEngine = this.engine;
        AppDatabase db = searchEngine.database;
        HashMap pendingMap = searchEngine.resultCache;
        ThreadLocal currentSearch = searchEngine.threadToken;
        // Lets engine code running on this thread see which search it serves; the finally block
        // removes it so a pooled thread never carries a stale id into its next task.
        currentSearch.set(this.searchId);
        try {
            // A newer search may have replaced this one while it sat in the queue; bailing out
            // here skips all database work.
            if (!searchEngine.isCurrentSearch(this.searchId)) {
                this.future.completeExceptionally(new CancellationException("Recherche annul\u00e9e"));
                return;
            }
            Context context = searchEngine.context;
            // Stalker playlists skip group visibility, recordSearchRuntime and the category
            // switch. With no context or a playlist id of -1, the playlist counts as non-Stalker.
            boolean stalkerPlaylist = context != null && this.playlistId != -1L ? AppUtils.isStalkerPlaylist(db.playlistDao().findByKey(this.playlistId)) : false;
            // A null set means no group restriction, and caching below depends on that; Stalker
            // playlists also get null here.
            Set set = stalkerPlaylist ? null : searchEngine.resolveAllowedGroupIds(this.profileId, this.playlistId);
            String string = this.category;
            if (!stalkerPlaylist) {
                searchEngine.recordSearchRuntime(this.profileId, this.playlistId, string);
            }
            // Only unrestricted searches are served from and stored in the cache
            boolean cacheable = !stalkerPlaylist && set == null;
            String string2 = this.cacheKey;
            int n2 = this.limit;
            int n3 = this.offset;
            boolean bl2 = this.sectioned;
            if (cacheable) {
                List cached;
                // The map is shared by every task of this engine and may be read and written from
                // several worker threads at once, so each access locks it.
                synchronized (pendingMap) {
                    cached = (List) pendingMap.get(string2);
                }
                if (cached != null) {
                    // Cache hits still go through this profile's parental filter, so a stored list
                    // is never delivered without it.
                    ArrayList allowed = ParentalFilter.createForUser(db, this.profileId).filterAllowed(cached);
                    this.future.complete(allowed);
                    searchEngine.postResults(this.searchId, allowed, n2, n3, bl2);
                    return;
                }
            }
            if (set != null) {
                set.size();
            }
            String string3 = this.query;
            String string4 = this.normalizedQuery;
            List list;
            if (!stalkerPlaylist) {
                // Labels match exactly and case-sensitively, and each English label and its French
                // counterpart reach the same method. Unknown labels fall back to searchAll. A null
                // category makes the switch throw, which the catch block handles like any other
                // failure.
                switch (string) {
                    case "cha\u00eenes tv":
                    case "channels":
                        // Channel and series searches do not receive the normalized query or the
                        // extended-match flag.
                        list = searchEngine.searchChannels(this.profileId, this.playlistId, string3, n2, n3, set);
                        break;
                    case "all":
                    case "tout":
                        if (bl2) {
                            list = searchEngine.searchAllSectioned(this.profileId, this.playlistId, string3, n2, n3, string4, set, this.extendedMatch);
                        } else {
                            list = searchEngine.searchAll(this.profileId, this.playlistId, string3, n2, n3, string4, set, this.extendedMatch);
                        }
                        break;
                    case "series":
                    case "s\u00e9ries":
                        list = searchEngine.searchSeries(this.profileId, this.playlistId, string3, n2, n3, set);
                        break;
                    case "programs":
                    case "programmes tv":
                        list = searchEngine.searchEpg(this.profileId, this.playlistId, string3, n2, n3, string4, set);
                        break;
                    case "movies":
                    case "films":
                        list = searchEngine.searchFilms(this.profileId, this.playlistId, string3, n2, n3, string4, set, this.extendedMatch);
                        break;
                    default:
                        list = searchEngine.searchAll(this.profileId, this.playlistId, string3, n2, n3, string4, set, this.extendedMatch);
                        break;
                }
            } else {
                // Stalker playlists send every category, including the raw label, to searchLocal
                // instead of the switch.
                list = searchEngine.searchLocal(this.profileId, this.playlistId, string3, string, n2, n3, string4);
            }
            // The search itself may be slow, so currency is checked again; a superseded search
            // neither delivers nor caches its results.
            if (!searchEngine.isCurrentSearch(this.searchId)) {
                this.future.completeExceptionally(new CancellationException("Recherche annul\u00e9e"));
                return;
            }
            ArrayList list1 = ParentalFilter.createForUser(db, this.profileId).filterAllowed(list);
            List list2 = list1;
            // Only non-all categories get the extra sortResults pass against the original and
            // normalized query.
            if (!"all".equals(string) && !"tout".equals(string)) {
                // For example, with category "films" the filtered list is reordered here using the
                // query as typed and its normalized form; for "all" or "tout" the engine's own
                // order is kept.
                list2 = SearchEngine.sortResults(list1, this.originalQuery, string4);
            }
            // Filtering and sorting happen after the previous check, so currency is confirmed once
            // more before the cache is written.
            if (cacheable && searchEngine.isCurrentSearch(this.searchId)) {
                synchronized (pendingMap) {
                    pendingMap.put(string2, list2);
                }
            }
            // The future is completed before postResults, so a failure while posting still leaves
            // the caller with results.
            this.future.complete(list2);
            searchEngine.postResults(this.searchId, list2, n2, n3, bl2);
        }
        catch (Exception exception) {
            // If postResults threw, the future already holds results and keeps them.
            if (!this.future.isDone()) {
                this.future.completeExceptionally(exception);
            }
            // The error runnable is posted only when a callback is set and the search is still
            // current, so errors from superseded searches stay silent.
            if (searchEngine.callback != null && searchEngine.isCurrentSearch(this.searchId)) {
                searchEngine.mainHandler.post(new androidx.media3.exoplayer.audio.SharedTaskRunnable(searchEngine, this.searchId, exception, 15));
            }
        }
        finally {
            currentSearch.remove();
        }
    }
}
