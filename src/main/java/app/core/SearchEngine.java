/*
 * Runs the app's global search over films, series, TV channels and EPG programs, and turns each
 * hit into a SearchResult row. startSearch and startSearchByIds cancel the previous search under
 * stateLock, install the new token in searchToken, publish a fresh promise and submit a task to
 * the four-thread pool. The search methods call isCurrent between steps, so a replaced or
 * interrupted search returns empty lists instead of stale rows. Group filtering comes from
 * resolveAllowedGroupIds, where null means no restriction, and sets of more than 900 ids are
 * applied in memory by paging unfiltered repository queries. First-page film results are ranked
 * and kept in resultCache so later pages slice the same order, and postResults hands rows to the
 * main thread only while their token is still current.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import app.epg3.EpgSearchHelper;
import app.epg3.FilmsRankingComparator;
import app.epg3.MultiSortComparator;
import app.epg3.SearchResult;
import app.groups.ParentalFilter;
import io.reactivex.disposables.CompositeDisposable;
import app.tasks.CacheWarmupTask;
import account.ParentalLockManager;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;

/**
 * Moteur de recherche.
 */
public final class SearchEngine {
    /**
     * Matches Unicode combining marks. normalize applies it after NFD decomposition, which splits
     * "é" into "e" plus a mark, so removing the marks leaves "e".
     */
    public static final Pattern DIACRITICS = Pattern.compile("\\p{M}");

    public final Context context;
    public final AppDatabase database;
    public final SearchIndexManager repository;
    public final CompositeDisposable lock = new CompositeDisposable();
    /**
     * Bound to the main looper, so postResults runs SearchResultsUpdater on the UI thread
     * whichever worker thread produced the rows.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Future> pendingFutures = new HashSet<>();
    public final HashMap<Future, CompletableFuture<List<SearchResult>>> pendingMap = new HashMap<>();
    private final HashMap<Long, Future> userFutures = new HashMap<>();
    /**
     * Holds ranked film lists from page-0 searches, keyed by the string built in searchFilms.
     * Every read and write synchronizes on the map itself, and reset empties it.
     */
    public final HashMap<String, List<FilmEntity>> resultCache = new HashMap<>();
    /**
     * Four worker threads, shared by the warmup task submitted in the constructor and by every
     * task from startSearch and startSearchByIds.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Token of the one search whose results still count. startSearch and startSearchByIds set it,
     * and reset sets -1, so a task carrying any earlier token then fails isCurrentSearch.
     */
    public final AtomicLong searchToken = new AtomicLong(0);
    /**
     * Per-thread token that isCurrent compares with searchToken. A thread that never set one is
     * treated as current.
     */
    public final ThreadLocal<Long> threadToken = new ThreadLocal<>();
    /**
     * Guards the joint update of searchToken, pendingFuture and searchFuture, so cancelling the
     * old search and installing the new one happen as one step.
     */
    public final Object stateLock = new Object();

    /**
     * Set by each startSearch call; toProgramItem copies it into every program row's startTime.
     */
    public long userId = -1;
    /**
     * Holds the profile id from startSearch, or -1 after startSearchByIds. toProgramItem uses it
     * as sourceId for programs that have no channelId.
     */
    public long epgStart = -1;
    /**
     * Receives the results; postResults does nothing while this is null.
     */
    public ChannelBridge callback;
    /**
     * Running task of the current search, which cancelPending interrupts. It is volatile so a
     * write by one thread is visible to the others.
     */
    public volatile Future searchFuture;
    /**
     * Promise handed to the caller of the current search. cancelPending fails it with a
     * CancellationException if it is still open.
     */
    public volatile CompletableFuture<List<SearchResult>> pendingFuture;

    /**
     * Keeps only the application context from the activity. It starts a CacheWarmupTask on the
     * pool right away, so that task occupies one of the four threads until it ends.
     */
    public SearchEngine(GlobalSearchActivity activity, AppDatabase database) {
        this.database = database;
        this.context = activity.getApplicationContext();
        this.repository = SearchIndexManager.getInstance(activity);
        executor.execute(new CacheWarmupTask(8));
    }

    /**
     * Returns a lowercased, trimmed, accent-free form used for comparisons in this class, e.g. "
     * Élan " gives "elan". Null or blank input gives "", and if decomposition throws, the trimmed
     * lowercase text is returned with its accents.
     */
    public static String normalize(String q) {
        if (q == null) return "";
        String norm = q.trim().toLowerCase(Locale.ROOT);
        if (norm.isEmpty()) return "";
        try {
            String nfd = Normalizer.normalize(norm, Normalizer.Form.NFD);
            return DIACRITICS.matcher(nfd).replaceAll("");
        } catch (Exception e) {
            return norm;
        }
    }

    /**
     * Case- and accent-insensitive substring test. "title" or "description", in any letter case,
     * limits it to that text; any other field value accepts a hit in either, e.g. query "ete"
     * matches the title "Été". A query that normalizes to empty never matches, and a null title or
     * description counts as no hit.
     */
    public static boolean matchesQuery(String title, String desc, String query, String searchField) {
        String normQuery = normalize(query);
        if (normQuery.isEmpty()) return false;
        boolean inTitle = title != null && !normQuery.isEmpty() && normalize(title).contains(normQuery);
        boolean inDesc = desc != null && !normQuery.isEmpty() && normalize(desc).contains(normQuery);
        if ("title".equalsIgnoreCase(searchField)) return inTitle;
        if ("description".equalsIgnoreCase(searchField)) return inDesc;
        return inTitle || inDesc;
    }

    /**
     * A null set means no group restriction, and an item with no group id is let through even when
     * a set is given.
     */
    public static boolean isAllowed(Long id, Set<Long> allowed) {
        if (allowed == null) return true;
        if (id == null) return true;
        return allowed.contains(id);
    }

    /**
     * Uses the token this thread registered; a thread without one counts as current.
     */
    public final boolean isCurrent() {
        Long threadToken = this.threadToken.get();
        if (threadToken == null) return true;
        return isCurrentSearch(threadToken.longValue());
    }

    /**
     * Turns false once another search has replaced the token, or once the thread is interrupted,
     * which cancelPending causes through cancel(true).
     */
    public final boolean isCurrentSearch(long token) {
        return token == searchToken.get() && !Thread.currentThread().isInterrupted();
    }

    /**
     * Rows to request per unfiltered chunk: three pages or one page plus 10, whichever is more,
     * capped at 200. Example: pageSize 20 gives max(60, 30) = 60, and pageSize 100 gives 300, cut
     * to 200.
     */
    public static int fetchSize(int pageSize) {
        return Math.min(Math.max(pageSize * 3, pageSize + 10), 200);
    }

    /**
     * Upper bound on chunk queries: enough chunks to reach the end of the requested page, at least
     * 2, plus one spare, and at most 30. Example: page 3, pageSize 20 and fetchSize 60 need 80
     * rows, so ceil(80/60) = 2 and the result is 3 chunks; page 10 needs 220 rows, or 4 chunks,
     * giving 5.
     */
    public static int pageCount(int page, int pageSize, int fetchSize) {
        int needed = (page + 1) * pageSize;
        int pages = (int) Math.ceil(needed / (double) Math.max(1, fetchSize));
        return Math.min(Math.max(pages, 2) + 1, 30);
    }

    /**
     * Returns one page of channel rows. It returns an empty list for an empty query, an empty
     * allowed set (nothing is allowed), a replaced search, a missing repository or an actorUserId
     * of 0 or less.
     */
    public final List<SearchResult> searchChannels(long token, long actorUserId, String query, int page, int pageSize, Set<Long> allowedGroupIds) {
        List<SearchResult> results = new ArrayList<>();
        if (query.isEmpty()) return results;
        if (allowedGroupIds != null && allowedGroupIds.isEmpty()) {
            return Collections.emptyList();
        }
        if (!isCurrent()) return Collections.emptyList();
        if (repository == null || actorUserId <= 0) {
            return results;
        }
        // With more than 900 allowed ids the set is not handed to the repository.
        // fetchChannelsFiltered instead queries without a group filter and keeps the allowed rows
        // itself.
        boolean chunk = allowedGroupIds != null && allowedGroupIds.size() > 900;
        if (allowedGroupIds != null) {
            String.valueOf(allowedGroupIds.size());
        }
        try {
            List<ChaineTVEntity> list = chunk
                    ? fetchChannelsFiltered(token, actorUserId, query, page, pageSize, allowedGroupIds)
                    : repository.searchChannels(token, actorUserId, query, page, pageSize, allowedGroupIds);
            if (list != null && !list.isEmpty()) {
                // For a set of 900 ids or fewer, the returned rows are also checked in memory:
                // null rows are dropped, and each channel's lastSeen value must be in the set.
                if (!chunk && allowedGroupIds != null) {
                    List<ChaineTVEntity> filtered = new ArrayList<>(list.size());
                    for (ChaineTVEntity it : list) {
                        if (it == null) continue;
                        if (!isAllowed(it.lastSeen, allowedGroupIds)) continue;
                        filtered.add(it);
                    }
                    list = filtered;
                }
                for (ChaineTVEntity it : list) {
                    results.add(toChannelItem(it));
                }
            }
        } catch (Exception ignored) {}
        return results;
    }

    /**
     * Pages through unfiltered results from page 0, keeping allowed rows until one of three things
     * happens: offset + pageSize rows are collected, a chunk comes back short or empty, or
     * pageCount chunks were read. It then slices out the requested page. Example: page 1 with
     * pageSize 20 gives offset 20, chunks of 60 and at most 3 chunks; it stops once 40 allowed
     * rows exist and returns rows 20 to 39. It returns null when the repository is missing or
     * returns null, and an empty list if the search was replaced mid-way.
     */
    public final List<ChaineTVEntity> fetchChannelsFiltered(long token, long actorUserId, String query, int page, int pageSize, Set<Long> allowedGroupIds) {
        if (repository == null) return null;
        int offset = page * pageSize;
        int fetchSize = fetchSize(pageSize);
        int pages = pageCount(page, pageSize, fetchSize);
        java.util.ArrayList<ChaineTVEntity> filtered = new java.util.ArrayList<>();
        for (int p = 0; p < pages; p++) {
            if (!isCurrent()) return Collections.emptyList();
            List<ChaineTVEntity> list = repository.searchChannels(token, actorUserId, query, p, fetchSize, null);
            if (list == null) return null;
            if (list.isEmpty()) break;
            for (ChaineTVEntity it : list) {
                if (it == null) continue;
                if (!isAllowed(it.lastSeen, allowedGroupIds)) continue;
                filtered.add(it);
            }
            if (filtered.size() >= offset + pageSize) break;
            if (list.size() < fetchSize) break;
        }
        // An empty page results when there are fewer allowed rows than the offset, for instance
        // when the chunk limit is reached first.
        if (offset >= filtered.size()) return new java.util.ArrayList<>();
        int end = Math.min(filtered.size(), offset + pageSize);
        // Copies the slice so the caller does not get a view backed by the working list.
        return new java.util.ArrayList<>(filtered.subList(offset, end));
    }

    /**
     * Returns one page of films, with the same early exits as searchChannels. With useCache, page
     * 0 fetches extra rows, ranks them and caches them, and later pages are cut from that ranked
     * list so the order stays the same across pages.
     */
    public final List<SearchResult> searchFilms(long token, long actorUserId, String query, int page, int pageSize, String sort, Set<Long> allowedGroupIds, boolean useCache) {
        List<SearchResult> results = new ArrayList<>();
        if (query.isEmpty()) return results;
        if (allowedGroupIds != null && allowedGroupIds.isEmpty()) {
            return Collections.emptyList();
        }
        if (!isCurrent()) return Collections.emptyList();
        if (repository == null || actorUserId <= 0) {
            return results;
        }
        String normalizedQuery = normalize(query);
        // Prefers this thread's registered token over the global one, so the cache key belongs to
        // the search the thread is working for.
        long effectiveToken = threadToken.get() != null ? threadToken.get().longValue() : searchToken.get();
        String cacheKey = null;
        // No caching happens without a positive token. The key joins both tokens, the user, the
        // normalized query and the sort ("all" when null), so each combination gets its own entry.
        if (useCache && effectiveToken > 0L) {
            String safeQuery = normalizedQuery != null ? normalizedQuery : "";
            String safeSort = sort != null ? sort : "all";
            cacheKey = effectiveToken + "_" + token + "_" + actorUserId + "_" + safeQuery + "_" + safeSort;
            // Only later pages read the cache; page 0 always queries and refills it. Example:
            // pageSize 20 and page 2 give offset 40, so a cached list of 60 films yields films 40
            // to 59.
            if (page > 0) {
                List<FilmEntity> cached;
                synchronized (resultCache) {
                    cached = resultCache.get(cacheKey);
                }
                if (cached != null && !cached.isEmpty()) {
                    int offset = page * pageSize;
                    if (offset < cached.size()) {
                        int end = Math.min(cached.size(), offset + pageSize);
                        for (int i = offset; i < end; i++) {
                            results.add(toFilmItem(cached.get(i)));
                        }
                        return results;
                    }
                    // A page past the end of the cached list removes the entry and falls through
                    // to a direct repository query for that page.
                    if (offset >= cached.size()) {
                        synchronized (resultCache) {
                            resultCache.remove(cacheKey);
                        }
                    }
                }
            }
        }

        boolean chunk;
        chunk = allowedGroupIds != null && allowedGroupIds.size() > 900;
        if (allowedGroupIds != null) {
            String.valueOf(allowedGroupIds.size());
        }
        try {
            List<FilmEntity> list;
            // Page 0 with caching asks for extra rows to rank and keep: pageSize 20 fetches 60,
            // and the cap here is 800 rather than 200. Other pages fetch exactly one page.
            int fetchSize = (useCache && page == 0)
                    ? Math.min(Math.max(pageSize * 3, pageSize + 10), 800)
                    : pageSize;
            list = chunk
                    ? fetchFilmsFiltered(token, actorUserId, query, page, fetchSize, allowedGroupIds)
                    : repository.searchFilms(token, actorUserId, query, page, fetchSize, allowedGroupIds);
            if (list != null && !list.isEmpty()) {
                if (!chunk && allowedGroupIds != null) {
                    List<FilmEntity> filtered = new ArrayList<>(list.size());
                    for (FilmEntity it : list) {
                        if (it == null) continue;
                        // A film's fileSize value is what gets compared with the allowed group
                        // ids, here, in fetchFilmsFiltered and in searchLocal.
                        if (!isAllowed(it.fileSize, allowedGroupIds)) continue;
                        filtered.add(it);
                    }
                    list = filtered;
                }
                // Group filtering may have removed every row.
                if (list.isEmpty()) {
                    return results;
                }
                // Ranks a copy with FilmsRankingComparator on the normalized query and sort order.
                // It stores the whole ranked list when a key exists and returns only its first
                // pageSize films.
                if (useCache && page == 0) {
                    java.util.ArrayList<FilmEntity> sorted = new java.util.ArrayList<>(list);
                    if (sorted.size() > 1 && sorted.size() > 1
                            && normalizedQuery != null && !normalizedQuery.isEmpty()) {
                        String order = sort != null ? sort : "all";
                        Collections.sort(sorted, new FilmsRankingComparator(normalizedQuery, order, 1));
                    }
                    if (cacheKey != null) {
                        synchronized (resultCache) {
                            resultCache.put(cacheKey, sorted);
                        }
                    }
                    int take = Math.min(sorted.size(), pageSize);
                    for (int i = 0; i < take; i++) {
                        results.add(toFilmItem(sorted.get(i)));
                    }
                } else {
                    for (FilmEntity it : list) {
                        results.add(toFilmItem(it));
                    }
                }
            }
        } catch (Exception ignored) {}
        return results;
    }

    /**
     * Uses the same chunked paging and slicing as fetchChannelsFiltered, checking each film's
     * fileSize against the allowed set. When searchFilms calls it for a cached page 0, pageSize is
     * already the enlarged fetch size, so chunks grow again: 60 becomes max(180, 70) = 180.
     */
    public final List<FilmEntity> fetchFilmsFiltered(long token, long actorUserId, String query, int page, int pageSize, Set<Long> allowedGroupIds) {
        if (repository == null) return null;
        int offset = page * pageSize;
        int fetchSize = fetchSize(pageSize);
        int pages = pageCount(page, pageSize, fetchSize);
        java.util.ArrayList<FilmEntity> filtered = new java.util.ArrayList<>();
        for (int p = 0; p < pages; p++) {
            if (!isCurrent()) return Collections.emptyList();
            List<FilmEntity> list = repository.searchFilms(token, actorUserId, query, p, fetchSize, null);
            if (list == null) return null;
            if (list.isEmpty()) break;
            for (FilmEntity it : list) {
                if (it == null) continue;
                if (!isAllowed(it.fileSize, allowedGroupIds)) continue;
                filtered.add(it);
            }
            if (filtered.size() >= offset + pageSize) break;
            if (list.size() < fetchSize) break;
        }
        if (offset >= filtered.size()) return new java.util.ArrayList<>();
        int end = Math.min(filtered.size(), offset + pageSize);
        return new java.util.ArrayList<>(filtered.subList(offset, end));
    }

    /**
     * Follows the same flow as searchChannels for series, comparing each series' updatedAt value
     * with the allowed group ids.
     */
    public final List<SearchResult> searchSeries(long token, long actorUserId, String query, int page, int pageSize, Set<Long> allowedGroupIds) {
        List<SearchResult> results = new ArrayList<>();
        if (query.isEmpty()) return results;
        if (allowedGroupIds != null && allowedGroupIds.isEmpty()) {
            return Collections.emptyList();
        }
        if (!isCurrent()) return Collections.emptyList();
        if (repository == null || actorUserId <= 0) {
            return results;
        }
        boolean chunk = allowedGroupIds != null && allowedGroupIds.size() > 900;
        if (allowedGroupIds != null) {
            String.valueOf(allowedGroupIds.size());
        }
        try {
            List<SerieEntity> list = chunk
                    ? fetchSeriesFiltered(token, actorUserId, query, page, pageSize, allowedGroupIds)
                    : repository.searchSeries(token, actorUserId, query, page, pageSize, allowedGroupIds);
            if (list != null && !list.isEmpty()) {
                if (!chunk && allowedGroupIds != null) {
                    List<SerieEntity> filtered = new ArrayList<>(list.size());
                    for (SerieEntity it : list) {
                        if (it == null) continue;
                        if (!isAllowed(it.updatedAt, allowedGroupIds)) continue;
                        filtered.add(it);
                    }
                    list = filtered;
                }
                for (SerieEntity it : list) {
                    results.add(toSerieItem(it));
                }
            }
        } catch (Exception ignored) {}
        return results;
    }

    /**
     * Uses the same chunked paging and slicing as fetchChannelsFiltered, filtering series by
     * updatedAt.
     */
    public final List<SerieEntity> fetchSeriesFiltered(long token, long actorUserId, String query, int page, int pageSize, Set<Long> allowedGroupIds) {
        if (repository == null) return null;
        int offset = page * pageSize;
        int fetchSize = fetchSize(pageSize);
        int pages = pageCount(page, pageSize, fetchSize);
        java.util.ArrayList<SerieEntity> filtered = new java.util.ArrayList<>();
        for (int p = 0; p < pages; p++) {
            if (!isCurrent()) return Collections.emptyList();
            List<SerieEntity> list = repository.searchSeries(token, actorUserId, query, p, fetchSize, null);
            if (list == null) return null;
            if (list.isEmpty()) break;
            for (SerieEntity it : list) {
                if (it == null) continue;
                if (!isAllowed(it.updatedAt, allowedGroupIds)) continue;
                filtered.add(it);
            }
            if (filtered.size() >= offset + pageSize) break;
            if (list.size() < fetchSize) break;
        }
        if (offset >= filtered.size()) return new java.util.ArrayList<>();
        int end = Math.min(filtered.size(), offset + pageSize);
        return new java.util.ArrayList<>(filtered.subList(offset, end));
    }

    // Films d'abord, puis des séries pour compléter la page.
    public final List<SearchResult> searchVod(long token, long actorUserId, String query, int page, int pageSize, String sort, Set<Long> allowedGroupIds, boolean useCache) {
        if (!isCurrent()) return Collections.emptyList();
        List<SearchResult> results = new ArrayList<>();
        // Films take this page's slots first, with the caller's sort and cache settings.
        List<SearchResult> films = searchFilms(token, actorUserId, query, page, pageSize, sort, allowedGroupIds, useCache);
        if (films != null && !films.isEmpty()) {
            results.addAll(films);
        }
        // The film query may be slow; checking again keeps a replaced search from starting the
        // series query.
        if (!isCurrent()) return Collections.emptyList();
        if (results.size() < pageSize) {
            // Series go on where the films ended: a page past the last film skips the series that earlier pages
            // showed (25 films in pages of 20: page 1 shows series 0-14, page 2 series 15-34).
            int skip = results.isEmpty() && page > 0 ? page * pageSize - searchFilms(token, actorUserId, query, 0, page * pageSize, sort, allowedGroupIds, false).size() : 0;
            // Series are always read from page 0, with room for the skipped rows plus the free
            // slots, and the first skip rows are then dropped. The recount of earlier films passes
            // useCache false, so it neither reads nor writes resultCache.
            List<SearchResult> series = searchSeries(token, actorUserId, query, 0, skip + pageSize - results.size(), allowedGroupIds);
            // If the series run out before the skip, nothing is added and the page may be short or
            // empty.
            if (series != null && series.size() > skip) {
                results.addAll(series.subList(skip, series.size()));
            }
        }
        return results;
    }

    // Films, puis séries, puis chaînes (moitié de la place restante) pour compléter la page.
    public final List<SearchResult> searchAll(long token, long actorUserId, String query, int page, int pageSize, String sort, Set<Long> allowedGroupIds, boolean useCache) {
        if (!isCurrent()) return Collections.emptyList();
        List<SearchResult> results = new ArrayList<>();
        List<SearchResult> films = searchFilms(token, actorUserId, query, page, pageSize, sort, allowedGroupIds, useCache);
        if (films != null && !films.isEmpty()) {
            results.addAll(films);
        }
        if (!isCurrent()) return Collections.emptyList();
        if (results.size() < pageSize) {
            // Series go on where the films ended, as in searchVod.
            int skip = results.isEmpty() && page > 0 ? page * pageSize - searchFilms(token, actorUserId, query, 0, page * pageSize, sort, allowedGroupIds, false).size() : 0;
            List<SearchResult> series = searchSeries(token, actorUserId, query, 0, skip + pageSize - results.size(), allowedGroupIds);
            if (series != null && series.size() > skip) {
                results.addAll(series.subList(skip, series.size()));
            }
        }
        if (!isCurrent()) return Collections.emptyList();
        if (results.size() < pageSize) {
            // Channels get half the remaining space, rounded down. Example: 20 slots with 10 films
            // and 4 series leaves 6, so 3 channels; a single free slot gives 0. The page may come
            // back short. They go on after the channels of earlier pages: half of what films and
            // series left on the page where they ended, and half a page on each page after it.
            int shown = page > 0 ? searchVod(token, actorUserId, query, 0, page * pageSize, sort, allowedGroupIds, false).size() : 0;
            // shown counts films and series over all earlier pages; when they filled every earlier
            // slot, channels start at 0. Example: pageSize 20, page 3 and 45 earlier items means
            // page 2 held 5, leaving (20 - 5) / 2 = 7 channels, and (3 - 2 - 1) * 10 adds none, so
            // skip is 7.
            int skip = shown < page * pageSize ? (pageSize - shown % pageSize) / 2 + (page - shown / pageSize - 1) * (pageSize / 2) : 0;
            // Requests from channel page 0 the skipped rows plus half the free slots, then drops
            // the skipped ones. For example, skip 7 on an empty page asks for 7 + 10 = 17 and
            // keeps channels 7 to 16.
            List<SearchResult> channels = searchChannels(token, actorUserId, query, 0, skip + (pageSize - results.size()) / 2, allowedGroupIds);
            if (channels != null && channels.size() > skip) {
                results.addAll(channels.subList(skip, channels.size()));
            }
        }
        // A last check after the channel query, so rows of a replaced search are not returned.
        if (!isCurrent()) return Collections.emptyList();
        return results;
    }

    /**
     * The sectioned form of searchAll (the first page of an "all"/"tout" search): films, series
     * and channels each get their own page of up to pageSize items, in that order, instead of
     * series and channels only filling what films left. A search replaced meanwhile returns
     * nothing.
     */
    public final List<SearchResult> searchAllSectioned(long token, long actorUserId, String query, int page, int pageSize, String sort, Set<Long> allowedGroupIds, boolean useCache) {
        if (!isCurrent()) return Collections.emptyList();
        List<SearchResult> results = new ArrayList<>();
        List<SearchResult> films = searchFilms(token, actorUserId, query, page, pageSize, sort, allowedGroupIds, useCache);
        if (films != null && !films.isEmpty()) {
            results.addAll(films);
        }
        if (!isCurrent()) return Collections.emptyList();
        // Series and channels use the same page index as the films, so page 1 shows the second
        // page of each section. Unlike films, they take no sort order and no cache.
        List<SearchResult> series = searchSeries(token, actorUserId, query, page, pageSize, allowedGroupIds);
        if (series != null && !series.isEmpty()) {
            results.addAll(series);
        }
        if (!isCurrent()) return Collections.emptyList();
        List<SearchResult> channels = searchChannels(token, actorUserId, query, page, pageSize, allowedGroupIds);
        if (channels != null && !channels.isEmpty()) {
            results.addAll(channels);
        }
        if (!isCurrent()) return Collections.emptyList();
        return results;
    }

    /**
     * Returns one page of EPG programs from EpgSearchHelper. It returns an empty list for a
     * missing context, an empty query or a replaced search.
     */
    public final List<SearchResult> searchEpg(long token, long actorUserId, String query, int page, int pageSize, String searchField, Set<Long> allowedGroupIds) {
        if (context == null || query.isEmpty() || !isCurrent()) return Collections.emptyList();
        List<SearchResult> results = new ArrayList<>();
        try {
            // The field name is matched case-sensitively here: "title" gives type 1, "description"
            // type 2, and anything else 0.
            int type;
            if ("title".equals(searchField)) type = 1;
            else if ("description".equals(searchField)) type = 2;
            else type = 0;
            // The page becomes a row offset that never goes below 0; e.g. page 2 of 20 starts at
            // row 40.
            List<EPGEntity> epgResults = app.epg3.EpgSearchHelper.searchEpg(context, token, actorUserId, query, type, allowedGroupIds, Math.max(0, page * pageSize), pageSize);
            // Drops the rows if another search took over while the helper ran.
            if (!isCurrent()) return Collections.emptyList();
            for (EPGEntity it : epgResults) {
                results.add(toProgramItem(it));
            }
        } catch (Exception ignored) {}
        return results;
    }

    /**
     * The title falls back to name when there is no display name. The logo is resolved through
     * StringUtils when a context exists; otherwise the raw logoUrl is kept.
     */
    public final SearchResult toChannelItem(ChaineTVEntity item) {
        SearchResult r = new SearchResult();
        r.id = String.valueOf(item.id);
        String displayName = item.getDisplayName();
        r.title = displayName == null ? item.name : displayName;
        r.logo = context != null ? StringUtils.resolveLogo(context, item) : item.logoUrl;
        r.type = "channel";
        r.payload = item;
        r.startTime = item.playlistId;
        r.sourceId = item.sourceId;
        return r;
    }

    /**
     * The "film" type and the FilmEntity payload must stay paired, since sortResults reads the
     * payload back only when both agree. The other fields are copied from the film as they stand.
     */
    public static SearchResult toFilmItem(FilmEntity item) {
        SearchResult r = new SearchResult();
        r.id = String.valueOf(item.type);
        r.title = item.title;
        r.url = item.imageUrl;
        r.logo = item.releaseDate;
        r.type = "film";
        r.payload = item;
        r.startTime = item.startTime;
        r.sourceId = item.endTime;
        return r;
    }

    /**
     * The "serie" type and the SerieEntity payload must stay paired for the same reason as in
     * toFilmItem.
     */
    public static SearchResult toSerieItem(SerieEntity item) {
        SearchResult r = new SearchResult();
        r.id = String.valueOf(item.providerId);
        r.title = item.title;
        r.url = item.genre;
        r.logo = item.posterUrl;
        r.type = "serie";
        r.payload = item;
        r.startTime = item.serieId;
        r.sourceId = item.episodeNumber;
        return r;
    }

    /**
     * Program rows carry this engine's userId as startTime and channelId as sourceId. sourceId
     * falls back to epgStart when the program has no channel.
     */
    public final SearchResult toProgramItem(EPGEntity item) {
        SearchResult r = new SearchResult();
        r.id = String.valueOf(item.id);
        r.title = item.programName;
        r.url = item.description;
        r.logo = "";
        r.type = "program";
        r.payload = item;
        r.startTime = userId;
        Long ch = item.channelId;
        r.sourceId = ch != null ? ch.longValue() : epgStart;
        return r;
    }

    /**
     * Scores each row, then sorts wrappers holding score, date key, normalized title, identity
     * string and type with MultiSortComparator. Lists of 0 or 1 item and an empty query come back
     * unchanged. The query must already be normalized because matchScore compares it unchanged
     * with normalized text; searchLocal passes normalize(query).
     */
    public static List<SearchResult> sortResults(ArrayList<SearchResult> items, String query, String searchField) {
        if (items.size() <= 1) return items;
        if (query == null || query.isEmpty()) return items;

        List<StreamRequest> wrapped = new java.util.ArrayList<>(items.size());
        for (SearchResult item : items) {
            int score = 0;
            if (item != null && query != null && !query.isEmpty()) {
                String sField = searchField != null ? searchField : "all";
                // Title scores are 100 for an exact match, 90 for a prefix, 80 for a whole word
                // and 70 for a substring. Fuzzy similarity of 95, 88, 80 or 72 lifts the score to
                // at least 92, 84, 74 or 62.
                int titleScore = matchScore(item.title, query, 100, 90, 80, 70);
                int fuzzyTitle = TitleMatcher.similarity(query, item.title);
                if (fuzzyTitle >= 95) titleScore = Math.max(titleScore, 92);
                else if (fuzzyTitle >= 88) titleScore = Math.max(titleScore, 84);
                else if (fuzzyTitle >= 80) titleScore = Math.max(titleScore, 74);
                else if (fuzzyTitle >= 72) titleScore = Math.max(titleScore, 62);

                int descScore = 0;
                String type = item.type;
                Object view = item.payload;

                // The film description score takes the best of imageUrl, tmdbId and streamUrl at
                // 60/50/40/30, and the similarity bonuses from tmdbId and streamUrl, which reach
                // at most 58.
                if ("film".equals(type) && view instanceof FilmEntity) {
                    FilmEntity f = (FilmEntity) view;
                    descScore = Math.max(descScore, matchScore(f.imageUrl, query, 60, 50, 40, 30));
                    descScore = Math.max(descScore, matchScore(f.tmdbId, query, 60, 50, 40, 30));
                    descScore = Math.max(descScore, matchScore(f.streamUrl, query, 60, 50, 40, 30));
                    descScore = Math.max(descScore, similarityBonus(query, f.tmdbId));
                    descScore = Math.max(descScore, similarityBonus(query, f.streamUrl));
                } else if ("serie".equals(type) && view instanceof SerieEntity) {
                    SerieEntity s = (SerieEntity) view;
                    descScore = Math.max(descScore, matchScore(s.genre, query, 60, 50, 40, 30));
                    descScore = Math.max(descScore, matchScore(s.sortKey, query, 60, 50, 40, 30));
                    descScore = Math.max(descScore, matchScore(s.searchKey, query, 60, 50, 40, 30));
                    int fuzzySerie = TitleMatcher.similarity(query, s.title);
                    if (fuzzySerie >= 95) descScore = Math.max(descScore, 92);
                    else if (fuzzySerie >= 88) descScore = Math.max(descScore, 84);
                    else if (fuzzySerie >= 80) descScore = Math.max(descScore, 74);
                    else if (fuzzySerie >= 72) descScore = Math.max(descScore, 62);
                    descScore = Math.max(descScore, similarityBonus(query, s.sortKey));
                    descScore = Math.max(descScore, similarityBonus(query, s.searchKey));
                } else if ("program".equals(type) && view instanceof EPGEntity) {
                    EPGEntity p = (EPGEntity) view;
                    descScore = Math.max(descScore, matchScore(p.description, query, 60, 50, 40, 30));
                    descScore = Math.max(descScore, similarityBonus(query, p.category));
                    descScore = Math.max(descScore, similarityBonus(query, p.subtitle));
                } else if ("actor".equals(type)) {
                    descScore = Math.max(descScore, similarityBonus(query, null));
                } else {
                    descScore = Math.max(descScore, matchScore(item.url, query, 60, 50, 40, 30));
                    descScore = Math.max(descScore, similarityBonus(query, null));
                }

                // "title" and "description" rank by one score only. Any other field weighs the
                // title three times and adds 5 when both sides hit; e.g. title prefix 90 and
                // description word 40 give 270 + 40 + 5 = 315.
                if ("title".equalsIgnoreCase(sField)) {
                    score = titleScore;
                } else if ("description".equalsIgnoreCase(sField)) {
                    score = descScore;
                } else {
                    int combined = titleScore * 3 + descScore;
                    if (titleScore > 0 && descScore > 0) combined += 5;
                    score = combined;
                }
            }

            // Secondary sort key: the film's added value, the series release date (or modifiedTime
            // if it does not parse to above 0), or the program start time.
            long dateKey = 0L;
            if (item != null) {
                String type = item.type;
                Object view = item.payload;
                if ("film".equals(type) && view instanceof FilmEntity) {
                    dateKey = ((FilmEntity) view).episodeCount;
                } else if ("serie".equals(type) && view instanceof SerieEntity) {
                    SerieEntity s = (SerieEntity) view;
                    long parsed = DateParser.parseMillis(s.tagline);
                    dateKey = parsed > 0L ? parsed : s.modifiedTime;
                } else if ("program".equals(type) && view instanceof EPGEntity) {
                    EPGEntity p = (EPGEntity) view;
                    dateKey = DateParser.parseTimestamp(p.startTime);
                }
            }

            // A null item gets an empty title and identity with score and date key 0, so it still
            // sorts. The identity takes the form type:id:sourceId, e.g. "film:42:7".
            String titleNorm = normalize(item != null ? item.title : "");
            String idNorm = item != null
                    ? (item.type != null ? item.type : "") + ":" + (item.id != null ? item.id : "") + ":" + item.sourceId
                    : "";
            String typeKey = item != null && item.type != null ? item.type : "";
            wrapped.add(new StreamRequest(item, score, dateKey, titleNorm, idNorm, typeKey));
        }

        Collections.sort(wrapped, new MultiSortComparator(23));
        List<SearchResult> out = new java.util.ArrayList<>(items.size());
        // Only the original items come back, in a new list in the sorted order.
        for (StreamRequest sr : wrapped) out.add(sr.entity);
        return out;
    }

    /**
     * Scores value against an already-normalized query: exact beats prefix, and prefix beats a
     * whole-word hit, which beats a bare substring. Only the first occurrence is examined. Example
     * with "star": "star" is exact and "stargate" a prefix; "the star" is a word hit, bounded by a
     * space and the string end, and "superstar" only contains it, since a letter precedes it.
     */
    public static int matchScore(String value, String query, int exact, int prefix, int word, int contains) {
        if (value == null || query == null || query.isEmpty()) return 0;
        String norm = normalize(value);
        if (norm.isEmpty()) return 0;
        if (norm.equals(query)) return exact;
        if (norm.startsWith(query)) return prefix;
        int idx = norm.indexOf(query);
        if (idx >= 0) {
            int end = idx + query.length();
            boolean leftOk = idx == 0 || !Character.isLetterOrDigit(norm.charAt(idx - 1));
            boolean rightOk = end >= norm.length() || !Character.isLetterOrDigit(norm.charAt(end));
            if (leftOk && rightOk) return word;
            return contains;
        }
        return 0;
    }

    /**
     * Computes a film's score for one field mode, built like the film branch of sortResults but
     * without the streamUrl checks. The query is expected normalized, since matchScore compares it
     * unchanged.
     */
    public static int scoreFilm(FilmEntity film, String query, String searchField) {
        if (film == null || query.isEmpty()) return 0;
        int titleScore = matchScore(film.title, query, 100, 90, 80, 70);
        int fuzzyTitle = TitleMatcher.similarity(query, film.title);
        if (fuzzyTitle >= 95) titleScore = Math.max(titleScore, 92);
        else if (fuzzyTitle >= 88) titleScore = Math.max(titleScore, 84);
        else if (fuzzyTitle >= 80) titleScore = Math.max(titleScore, 74);
        else if (fuzzyTitle >= 72) titleScore = Math.max(titleScore, 62);
        int descScore = 0;
        descScore = Math.max(descScore, matchScore(film.imageUrl, query, 60, 50, 40, 30));
        descScore = Math.max(descScore, matchScore(film.tmdbId, query, 60, 50, 40, 30));
        descScore = Math.max(descScore, similarityBonus(query, film.tmdbId));

        if ("title".equalsIgnoreCase(searchField)) return titleScore;
        if ("description".equalsIgnoreCase(searchField)) return descScore;

        int combined = titleScore * 3 + descScore;
        if (titleScore > 0 && descScore > 0) combined += 5;
        return combined;
    }

    /**
     * Turns TitleMatcher's similarity value into a bonus: 95 or more gives 58, 88 gives 50, 80
     * gives 42, 72 gives 32, and anything below 72 nothing. A fuzzy hit therefore stays under an
     * exact description match of 60.
     */
    public static int similarityBonus(String query, String target) {
        int sim = TitleMatcher.similarity(query, target);
        if (sim >= 95) return 58;
        if (sim >= 88) return 50;
        if (sim >= 80) return 42;
        if (sim >= 72) return 32;
        return 0;
    }

    /**
     * Interrupts the running task through cancel(true) and fails an open promise, so anyone
     * waiting on it gets a CancellationException instead of an answer. Both fields end up null; in
     * this class, callers hold stateLock.
     */
    public final void cancelPending() {
        if (searchFuture != null) {
            searchFuture.cancel(true);
            searchFuture = null;
        }
        if (pendingFuture != null && !pendingFuture.isDone()) {
            pendingFuture.completeExceptionally(new CancellationException("Recherche annul\u00e9e"));
        }
        pendingFuture = null;
    }

    /**
     * A token of -1 makes every running task stale. The film cache is then emptied under its own
     * lock, after stateLock is released.
     */
    public final void reset() {
        synchronized (stateLock) {
            searchToken.set(-1);
            cancelPending();
        }
        synchronized (resultCache) {
            resultCache.clear();
        }
    }

    /**
     * Starts a search for one profile and returns its promise at once, while the work runs on the
     * pool. userId and epgStart are set even when the query turns out blank. A blank query or a
     * pageSize of 0 or less returns an already completed empty result and leaves the running
     * search untouched.
     */
    public final CompletableFuture<List<SearchResult>> startSearch(long token, long actorUserId, long profileId, String query, String searchField, int page, int pageSize, long timeoutMs, String sortOrder) {
        userId = actorUserId;
        epgStart = profileId;
        String trimmed = query != null ? query.trim() : "";
        if (trimmed.isEmpty() || pageSize <= 0) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        String normalizedQuery = normalize(trimmed);
        // The page index is passed on unchanged as the offset argument.
        int safeOffset = page;
        int safePageSize = pageSize;

        String sLower = searchField != null ? searchField.toLowerCase(Locale.ROOT) : "";
        // Only the first page of an "all" or "tout" search is flagged fastLocalOnly.
        boolean fastLocalOnly = safeOffset == 0 && ("all".equals(sLower) || "tout".equals(sLower));

        // isMovies is true for "movies", "all", "tout" and "films"; any other field, including "",
        // gives false.
        boolean isMovies;
        if (sLower != null) {
            switch (sLower) {
                case "movies":
                case "all":
                case "tout":
                case "films":
                    isMovies = true;
                    break;
                default:
                    isMovies = false;
            }
        } else {
            isMovies = false;
        }
        String mode = sortOrder != null ? sortOrder.toLowerCase(Locale.ROOT) : "all";

        // Clé de cache de la recherche
        StringBuilder sb = new StringBuilder();
        // The key joins ParentalLockManager.counter, user, profile, query, field, offset, page
        // size, sort mode and the EPG helper's key. A change to any of them, the parental counter
        // included, therefore produces a different key.
        sb.append(ParentalLockManager.counter.get()).append("_")
                .append(actorUserId).append("_")
                .append(profileId).append("_")
                .append(normalizedQuery).append("_")
                .append(sLower).append("_")
                .append(safeOffset).append("_")
                .append(safePageSize).append("_")
                .append(mode).append("_")
                .append(EpgSearchHelper.buildCacheKey(context, Collections.singletonList(profileId)));

        final CompletableFuture<List<SearchResult>> promise = new CompletableFuture<>();
        // The old search is cancelled, and the new token and promise are in place, before the task
        // is submitted. isCurrentSearch therefore already fails for the old token when the new
        // task starts.
        synchronized (stateLock) {
            cancelPending();
            searchToken.set(token);
            pendingFuture = promise;
            searchFuture = null;
        }
        Future runnable = executor.submit(new PlaylistSearchTask(
                this,
                token,
                promise,
                profileId,
                actorUserId,
                sLower,
                sb.toString(),
                safeOffset,
                safePageSize,
                fastLocalOnly,
                trimmed,
                mode,
                timeoutMs,
                isMovies,
                normalizedQuery
        ));
        // Stores the submitted task so the next cancelPending can interrupt it; the promise
        // returned is the one installed above.
        synchronized (stateLock) {
            searchFuture = runnable;
            return promise;
        }
    }

    /**
     * Works like startSearch but over several profiles, and sets epgStart to -1. Profile ids lose
     * nulls, values of 0 or less and duplicates, keeping first-seen order, e.g. [3, null, 3, 0, 7]
     * becomes [3, 7]. If no id is left, the result is an empty completed future.
     */
    public final CompletableFuture<List<SearchResult>> startSearchByIds(long token, long actorUserId, java.util.ArrayList<Long> profileIds, String query, String searchField, int page, int pageSize, long timeoutMs, String sortOrder) {
        userId = actorUserId;
        epgStart = -1;
        String trimmed = query != null ? query.trim() : "";
        if (trimmed.isEmpty() || pageSize <= 0) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        java.util.ArrayList<Long> filteredIds = new java.util.ArrayList<>();
        for (Long id : profileIds) {
            if (id == null || id <= 0) continue;
            if (!filteredIds.contains(id)) filteredIds.add(id);
        }
        if (filteredIds.isEmpty()) {
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        String normalizedQuery = normalize(trimmed);
        int safeOffset = page;
        int safePageSize = pageSize;

        String sLower = searchField != null ? searchField.toLowerCase(Locale.ROOT) : "";
        boolean fastLocalOnly = safeOffset == 0 && ("all".equals(sLower) || "tout".equals(sLower));

        boolean isMovies;
        if (sLower != null) {
            switch (sLower) {
                case "movies":
                case "all":
                case "tout":
                case "films":
                    isMovies = true;
                    break;
                default:
                    isMovies = false;
            }
        } else {
            isMovies = false;
        }
        String mode = sortOrder != null ? sortOrder.toLowerCase(Locale.ROOT) : "all";

        // Clé de cache de la recherche
        StringBuilder sb = new StringBuilder();
        // The profile part of the key is the cleaned ids joined by commas in input order, e.g.
        // "3,7".
        sb.append(ParentalLockManager.counter.get()).append("_")
                .append(actorUserId).append("_");
        if (!filteredIds.isEmpty()) {
            StringBuilder idsBuilder = new StringBuilder();
            for (int i = 0; i < filteredIds.size(); i++) {
                Long id = filteredIds.get(i);
                if (id == null) continue;
                if (idsBuilder.length() > 0) idsBuilder.append(",");
                idsBuilder.append(id);
            }
            sb.append(idsBuilder.length() > 0 ? idsBuilder.toString() : "none");
        } else {
            sb.append("none");
        }
        sb.append("_").append(normalizedQuery).append("_")
                .append(sLower).append("_")
                .append(safeOffset).append("_")
                .append(safePageSize).append("_")
                .append(mode).append("_")
                .append(EpgSearchHelper.buildCacheKey(context, filteredIds));

        final CompletableFuture<List<SearchResult>> promise = new CompletableFuture<>();
        // Performs the same handover as in startSearch: the old search is cancelled and the new
        // token and promise are installed before submission.
        synchronized (stateLock) {
            cancelPending();
            searchToken.set(token);
            pendingFuture = promise;
            searchFuture = null;
        }
        Future runnable = executor.submit(new SearchTask(
                this,
                token,
                promise,
                safeOffset,
                safePageSize,
                actorUserId,
                trimmed,
                sLower,
                timeoutMs,
                mode,
                fastLocalOnly,
                isMovies,
                filteredIds,
                sb.toString(),
                normalizedQuery
        ));
        synchronized (stateLock) {
            searchFuture = runnable;
            return promise;
        }
    }

    // Renvoie null si tous les groupes sont autorisés.
    public final Set<Long> resolveAllowedGroupIds(long token, long actorUserId) {
        AppDatabase db = database;
        ParentalFilter parental = ParentalFilter.createForUser(db, token);
        boolean allAllowed = true;
        Context ctx = context;
        boolean showHidden = ctx != null && AppUtils.includeHiddenGroups(ctx, token);
        try {
            ArrayList<GroupEntity> groups = db.groupDao().getAllGroups(actorUserId);
            // With no groups at all, the result is an empty set when the parental filter reports
            // no blocked groups, which makes every search method return nothing. Otherwise it
            // falls through to null.
            if (groups.isEmpty()) {
                if (parental.hasNoBlockedGroups()) {
                    return Collections.emptySet();
                }
            } else {
                LinkedHashMap<Long, Boolean> overrides = db.groupVisibilityDao().findVisibilityByUser(token);
                HashSet<Long> allowed = new HashSet<>();
                for (GroupEntity group : groups) {
                    if (group == null) continue;
                    Boolean visible = overrides.get(group.getId());
                    // A group is allowed when the parental filter allows it and it is visible.
                    // With hidden groups shown, it always passes; otherwise the user's override
                    // decides, and the group's own flag applies when there is no override.
                    if (parental.isGroupAllowed(group.getId())
                            && (showHidden || (visible != null ? visible.booleanValue() : group.isVisible()))) {
                        allowed.add(group.getId());
                        continue;
                    }
                    allAllowed = false;
                }
                // If even one group was excluded, the explicit set is returned. When every group
                // passed, null lets the search methods skip group checks.
                if (!allAllowed) {
                    return allowed;
                }
            }
            return null;
        } catch (Exception e) {
            return Collections.emptySet();
        }
    }

    /**
     * Asks the repository to prepare the content types a scope needs, tagged "search_runtime".
     * English and French scope names map alike; program scopes need nothing, and null or unknown
     * scopes prepare films, series and channels. Nothing happens without a repository, or with a
     * token or user id of 0 or less.
     */
    public final void recordSearchRuntime(long token, long actorUserId, String searchScope) {
        if (repository == null || token <= 0 || actorUserId <= 0) return;
        EnumSet<ContentType> types;
        if (searchScope == null) {
            types = EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS);
        } else {
            switch (searchScope) {
                case "channels":
                case "cha\u00eenes tv":
                    types = EnumSet.of(ContentType.CHANNELS);
                    break;
                case "movies":
                case "films":
                    types = EnumSet.of(ContentType.FILMS);
                    break;
                case "series":
                case "s\u00e9ries":
                    types = EnumSet.of(ContentType.SERIES);
                    break;
                case "programs":
                case "programmes tv":
                    return;
                default:
                    types = EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS);
                    break;
            }
        }
        repository.ensurePlaylistReady(token, actorUserId, types, "search_runtime");
    }

    /**
     * Searches the user's in-memory PlaylistStore instead of the repository, then filters, ranks
     * and pages the rows. Scope names are compared exactly: "all" and "tout" take all three kinds,
     * and each other name takes one.
     */
    public final List<SearchResult> searchLocal(long token, long actorUserId, String query, String searchScope, int page, int pageSize, String searchField) {
        Context ctx = context;
        if (ctx == null || page < 0 || pageSize <= 0) return Collections.emptyList();
        PlaylistStore store = CatalogRegistry.getOrCreate(ctx, actorUserId);
        AppDatabase db = database;
        LinkedHashMap<Long, Boolean> overrides = db.groupVisibilityDao().findVisibilityByUser(token);
        ArrayList<SearchResult> items = new ArrayList<>();
        boolean wantFilms = "all".equals(searchScope) || "tout".equals(searchScope) || "films".equals(searchScope) || "movies".equals(searchScope);
        boolean wantSeries = "all".equals(searchScope) || "tout".equals(searchScope) || "s\u00e9ries".equals(searchScope) || "series".equals(searchScope);
        boolean wantChannels = "all".equals(searchScope) || "tout".equals(searchScope) || "cha\u00eenes tv".equals(searchScope) || "channels".equals(searchScope);

        if (wantFilms) {
            ArrayList<FilmEntity> films = store.findFilms(query);
            for (FilmEntity film : films) {
                Long groupId = film.fileSize;
                // Only groups whose override is explicitly false are skipped; groups without an
                // override are kept.
                if (groupId != null && Boolean.FALSE.equals(overrides.get(groupId))) continue;
                // The store's hits are checked again with matchesQuery. Films use imageUrl as
                // their description text and series use genre, while channels pass only a display
                // name, so a "description" search keeps no channel.
                if (!matchesQuery(film.title, film.imageUrl, query, searchField)) continue;
                items.add(toFilmItem(film));
            }
        }

        if (wantSeries) {
            List<SerieEntity> series = store.findSeries(query);
            for (SerieEntity serie : series) {
                Long groupId = serie.updatedAt;
                if (groupId != null && Boolean.FALSE.equals(overrides.get(groupId))) continue;
                if (!matchesQuery(serie.title, serie.genre, query, searchField)) continue;
                items.add(toSerieItem(serie));
            }
        }

        if (wantChannels) {
            List<ChaineTVEntity> channels = store.findChannels(query);
            for (ChaineTVEntity channel : channels) {
                Long groupId = channel.lastSeen;
                if (groupId != null && Boolean.FALSE.equals(overrides.get(groupId))) continue;
                if (!matchesQuery(channel.getDisplayName(), null, query, searchField)) continue;
                items.add(toChannelItem(channel));
            }
        }

        ParentalFilter parental = ParentalFilter.createForUser(db, token);
        // Parental filtering runs after conversion, on SearchResult rows. sortResults then needs
        // the normalized query.
        items = (ArrayList<SearchResult>) parental.filterAllowed(items);
        items = (ArrayList<SearchResult>) sortResults(items, normalize(query), searchField);

        // Example: with 25 rows and pageSize 10, page 2 gives rows 20 to 24, while page 3 starts
        // at 25 and comes back empty.
        int start = Math.min(items.size(), page * pageSize);
        int end = Math.min(items.size(), start + pageSize);
        if (start >= end) {
            return Collections.emptyList();
        }
        return new ArrayList<>(items.subList(start, end));
    }

    /**
     * Drops results when there is no callback or the token is stale, and turns null items into an
     * empty list. It posts a SearchResultsUpdater to the main thread carrying the parental counter
     * as read at posting time.
     */
    public final void postResults(long token, List<SearchResult> items, int page, int total, boolean isFinal) {
        if (callback == null || !isCurrentSearch(token)) return;
        List<SearchResult> safe = items != null ? items : Collections.emptyList();
        long guard = ParentalLockManager.counter.get();
        mainHandler.post(new SearchResultsUpdater(this, token, guard, isFinal, safe, total, page));
    }
}
