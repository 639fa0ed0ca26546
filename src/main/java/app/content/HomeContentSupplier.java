/*
 * Builds the home screen for one user, playlist and content type as a pair of featured items and
 * ordered sections, and stores any non-empty pair in MyWaveLookup.STATIC_CACHE under cacheKey.
 * get() first derives the effective configuration from custom groups. It then joins up to four
 * TMDB list futures and matches their candidates against film or series rows from the database. It
 * adds last-added, recent-release and custom-group sections, orders them by the configuration,
 * draws featured items at random from the hero sections, and runs a parental filter over both
 * before caching. The final fields set by the constructor are only read.
 */
package app.content;

import app.core.AppUtils;
import app.profile.ProfileContracts;

import android.text.TextUtils;

import app.groups.ParentalFilter;
import app.mywave.MyWaveUtils;
import app.ratings.CandidateItem;
import app.ratings.FeatureFlags;
import app.ui.ContentType;
import app.ui.ItemHost;
import app.ui.ListPair;
import app.ui.MediaItem2;
import app.ui.SectionData;
import app.ui.SectionId;
import app.ui.SectionType;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import stalker.PlaylistStore;
import stalker.StalkerConfigException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * Собирает секции домашнего экрана (TMDB-подборки, последние добавленные, свежие сериалы,
 * пользовательские группы и подборку для показа) и кэширует непустой результат по {@code cacheKey}.
 */
public final class HomeContentSupplier implements Supplier<ListPair> {

    /**
     * Supplies the database, application context, caches, playlist stores and lookup helpers used
     * throughout get().
     */
    public final MyWaveLookup repository;
    public final long userId;
    public final long playlistId;
    /**
     * Custom group rows are read only when this is true and the repository also reports
     * custom-groups access.
     */
    public final boolean withUserData;
    public final ItemHost homeConfig;
    /**
     * MOVIE picks the movie TMDB lists, film tables and movieSections; the other branches use
     * series tables and tvSections.
     */
    public final ContentType type;
    /**
     * Passed to every TMDB loader and included in each list's runAsync key, so lists for different
     * locales get different keys.
     */
    public final String listLocale;
    /**
     * Key under which a non-empty result is stored in MyWaveLookup.STATIC_CACHE at the end of
     * get().
     */
    public final String cacheKey;

    public HomeContentSupplier(MyWaveLookup repository, long userId, long playlistId, boolean withUserData,
                               ItemHost homeConfig, ContentType type, String listLocale, String cacheKey) {
        this.repository = repository;
        this.userId = userId;
        this.playlistId = playlistId;
        this.withUserData = withUserData;
        this.homeConfig = homeConfig;
        this.type = type;
        this.listLocale = listLocale;
        this.cacheKey = cacheKey;
    }

        /**
         * Everything runs in the calling thread: the database queries, the playlist store reads
         * and the waits on the TMDB list futures.
         */
        @Override
        public ListPair get() {
            // A non-positive user (userId) or a negative playlist (playlistId) yields two empty
            // lists, and nothing is cached. Playlist 0 (all playlists) passes this check.
            if (userId <= 0L || playlistId < 0L) {
                return new ListPair(Collections.emptyList(), Collections.emptyList());
            }
            // This flag gates every custom-group step below: row loading, config changes and the
            // custom sections. When it is false, both row lists are immutable empty lists.
            boolean useCustomGroups = withUserData && repository.hasCustomGroupsAccess();
            List<GroupEntity> vodRows = useCustomGroups
                    ? repository.database.groupDao().groupsByType(userId, "VOD")
                    : Collections.emptyList();
            List<GroupEntity> serieRows = useCustomGroups
                    ? repository.database.groupDao().groupsByType(userId, "SERIE")
                    : Collections.emptyList();
            // The configuration used from here on. It equals homeConfig unless custom groups are
            // active; then it is rebuilt from all of the user's VOD and SERIE group rows before
            // those rows are narrowed to the playlist.
            ItemHost effectiveConfig = homeConfig;
            if (useCustomGroups) {
                boolean allowLoadMore = !ProfileContracts.isDefaultProfile(playlistId);
                effectiveConfig = MyWaveUtils.applyConfigChanges(
                        repository.appContext,
                        homeConfig,
                        vodRows,
                        serieRows,
                        playlistId,
                        allowLoadMore
                );
            }
            // Only these playlist-filtered lists drive the custom sections further down.
            List<GroupEntity> vodGroups = MyWaveLookup.filterGroupsForPlaylist(playlistId, vodRows);
            List<GroupEntity> serieGroups = MyWaveLookup.filterGroupsForPlaylist(playlistId, serieRows);
            boolean hasTmdbApiKey = FeatureFlags.hasTmdbApiKey();
            // Hidden-content map for this user, playlist and type. Every isAllowed,
            // filterVisibleSeries and hidden-id step below consults it, and an empty map lets the
            // last-added movie path skip per-row checks.
            Map<Integer, Set<String>> categoryHidden = repository.loadHiddenContent(userId, playlistId, type);
            // Each TMDB list starts as an already-completed empty future, so a list that is
            // switched off or lacks an API key costs nothing and still joins to an empty list.
            CompletableFuture<List<CandidateItem>> trendingFuture =
                    CompletableFuture.completedFuture(Collections.emptyList());
            CompletableFuture<List<CandidateItem>> popularFuture =
                    CompletableFuture.completedFuture(Collections.emptyList());
            CompletableFuture<List<CandidateItem>> topRatedFuture =
                    CompletableFuture.completedFuture(Collections.emptyList());
            CompletableFuture<List<CandidateItem>> upcomingFuture =
                    CompletableFuture.completedFuture(Collections.emptyList());
            // Without a TMDB API key no list is requested, and the four TMDB sections end up empty
            // and are dropped when sections are assembled.
            if (hasTmdbApiKey) {
                if (type == ContentType.MOVIE) {
                    if (effectiveConfig.showTrending) {
                        trendingFuture = repository.runAsync(
                                MyWaveLookup.joinKey("movie", "trending", listLocale),
                                new TmdbListLoader(listLocale, 4)
                        );
                    }
                    if (effectiveConfig.showPopular) {
                        popularFuture = repository.runAsync(
                                MyWaveLookup.joinKey("movie", "popular", listLocale),
                                new TmdbListLoader(listLocale, 5)
                        );
                    }
                    if (effectiveConfig.showTopRated) {
                        topRatedFuture = repository.runAsync(
                                MyWaveLookup.joinKey("movie", "top_rated", listLocale),
                                new TmdbListLoader(listLocale, 6)
                        );
                    }
                    if (effectiveConfig.showUpcoming) {
                        upcomingFuture = repository.runAsync(
                                MyWaveLookup.joinKey("movie", "upcoming", listLocale),
                                new TmdbListLoader(listLocale, 7)
                        );
                    }
                } else {
                    if (effectiveConfig.showTrending) {
                        trendingFuture = repository.runAsync(
                                MyWaveLookup.joinKey("tv", "trending", listLocale),
                                new TmdbListLoader(listLocale, 8)
                        );
                    }
                    if (effectiveConfig.showPopular) {
                        popularFuture = repository.runAsync(
                                MyWaveLookup.joinKey("tv", "popular", listLocale),
                                new TmdbListLoader(listLocale, 0)
                        );
                    }
                    if (effectiveConfig.showTopRated) {
                        topRatedFuture = repository.runAsync(
                                MyWaveLookup.joinKey("tv", "top_rated", listLocale),
                                new TmdbListLoader(listLocale, 1)
                        );
                    }
                    if (effectiveConfig.showUpcoming) {
                        // For series, the upcoming slot reads either the on_the_air or the
                        // airing_today list, depending on tvUpcomingOnTheAir; both share the
                        // upcoming limit and section.
                        upcomingFuture = effectiveConfig.tvUpcomingOnTheAir
                                ? repository.runAsync(
                                MyWaveLookup.joinKey("tv", "on_the_air", listLocale),
                                new TmdbListLoader(listLocale, 2)
                        )
                                : repository.runAsync(
                                MyWaveLookup.joinKey("tv", "airing_today", listLocale),
                                new TmdbListLoader(listLocale, 3)
                        );
                    }
                }
            }
            // Joins come only after every enabled list request has been started, so no list waits
            // for another to be submitted.
            List<CandidateItem> trendingRaw = MyWaveLookup.joinOrEmpty(trendingFuture);
            List<CandidateItem> popularRaw = MyWaveLookup.joinOrEmpty(popularFuture);
            List<CandidateItem> topRatedRaw = MyWaveLookup.joinOrEmpty(topRatedFuture);
            List<CandidateItem> upcomingRaw = MyWaveLookup.joinOrEmpty(upcomingFuture);
            // Duplicates are removed before the per-list limit, so repeated candidates do not use
            // up slots. For example, 25 raw trending items with 5 repeats leave 20 distinct ones,
            // and limitList then applies trendingLimit to those.
            List<CandidateItem> trendingDistinct = MyWaveLookup.distinctCandidates(trendingRaw);
            List<CandidateItem> trendingSelected = MyWaveLookup.limitList(effectiveConfig.trendingLimit, trendingDistinct);
            List<CandidateItem> popularDistinct = MyWaveLookup.distinctCandidates(popularRaw);
            List<CandidateItem> popularSelected = MyWaveLookup.limitList(effectiveConfig.popularLimit, popularDistinct);
            List<CandidateItem> topRatedDistinct = MyWaveLookup.distinctCandidates(topRatedRaw);
            List<CandidateItem> topRatedSelected = MyWaveLookup.limitList(effectiveConfig.topRatedLimit, topRatedDistinct);
            List<CandidateItem> upcomingDistinct = MyWaveLookup.distinctCandidates(upcomingRaw);
            List<CandidateItem> upcomingSelected = MyWaveLookup.limitList(effectiveConfig.upcomingLimit, upcomingDistinct);
            // Candidates from all four lists are pooled in the order trending, popular, top rated,
            // upcoming. The pool's keys become the id list for the single database query below,
            // and the pool is later handed to the last-added and recent builders.
            LinkedHashMap<String, CandidateItem> rawTmdbItems = new LinkedHashMap<>();
            MyWaveLookup.putCandidatesIfAbsent(rawTmdbItems, trendingSelected);
            MyWaveLookup.putCandidatesIfAbsent(rawTmdbItems, popularSelected);
            MyWaveLookup.putCandidatesIfAbsent(rawTmdbItems, topRatedSelected);
            MyWaveLookup.putCandidatesIfAbsent(rawTmdbItems, upcomingSelected);
            Map<String, FilmEntity> movieLookup = Collections.emptyMap();
            Map<String, SerieEntity> serieLookup = Collections.emptyMap();
            Set<String> hiddenIds = Collections.emptySet();
            // For the default profile, availability means any of the user's playlists passes
            // AppUtils.isStalkerPlaylist; for a specific playlist it is that playlist's active
            // state. The flag goes to every buildResults call.
            boolean playlistAvailable = ProfileContracts.isDefaultProfile(playlistId)
                    ? repository.database.playlistDao().playlistsByUser(userId).stream()
                            .anyMatch(AppUtils::isStalkerPlaylist)
                    : repository.isPlaylistActive(playlistId);
            // The database is queried only when at least one TMDB candidate exists; otherwise both
            // lookups stay empty maps and hiddenIds stays an empty set.
            if (!rawTmdbItems.isEmpty()) {
                List<String> tmdbIdsList = new ArrayList<>(rawTmdbItems.keySet());
                if (type == ContentType.MOVIE) {
                    // The default profile searches all of the user's films by TMDB id; a specific
                    // playlist restricts the search to that playlist.
                    List<FilmEntity> dbMovies = ProfileContracts.isDefaultProfile(playlistId)
                            ? repository.database.filmDao().moviesByTmdbIds(userId, tmdbIdsList)
                            : repository.database.filmDao().findByTmdbIdsInPlaylist(tmdbIdsList, userId, playlistId);
                    dbMovies = repository.distinctFilmsByStream(dbMovies);
                    // The lookup and the hidden ids are both computed from the same deduplicated
                    // rows and categoryHidden.
                    movieLookup = MyWaveLookup.groupFilmsByTmdbId(dbMovies, categoryHidden);
                    hiddenIds = MyWaveLookup.hiddenFilmTmdbIds(dbMovies, categoryHidden);
                } else {
                    List<SerieEntity> dbSeries = ProfileContracts.isDefaultProfile(playlistId)
                            ? repository.database.serieDao().seriesByTmdbIds(userId, tmdbIdsList)
                            : repository.database.serieDao().findByIds(tmdbIdsList, userId, playlistId);
                    dbSeries = repository.distinctSeriesByTitle(dbSeries);
                    serieLookup = MyWaveLookup.groupSeriesByTmdbId(dbSeries, categoryHidden);
                    hiddenIds = MyWaveLookup.hiddenSerieTmdbIds(dbSeries, categoryHidden);
                }
            }
            // The four sections are built with the same lookups, hidden ids, config and
            // availability; only the selected candidate list differs.
            List<MediaItem2> trendingItems = repository.buildResults(
                    type,
                    trendingSelected,
                    movieLookup,
                    serieLookup,
                    hiddenIds,
                    effectiveConfig,
                    userId,
                    playlistId,
                    playlistAvailable
            );
            List<MediaItem2> popularItems = repository.buildResults(
                    type,
                    popularSelected,
                    movieLookup,
                    serieLookup,
                    hiddenIds,
                    effectiveConfig,
                    userId,
                    playlistId,
                    playlistAvailable
            );
            List<MediaItem2> topRatedItems = repository.buildResults(
                    type,
                    topRatedSelected,
                    movieLookup,
                    serieLookup,
                    hiddenIds,
                    effectiveConfig,
                    userId,
                    playlistId,
                    playlistAvailable
            );
            List<MediaItem2> upcomingItems = repository.buildResults(
                    type,
                    upcomingSelected,
                    movieLookup,
                    serieLookup,
                    hiddenIds,
                    effectiveConfig,
                    userId,
                    playlistId,
                    playlistAvailable
            );
            // Holds the LAST_ADDED section for both types: film items for MOVIE, series items
            // otherwise. It stays empty when showLastAdded is off.
            List<MediaItem2> latestMovieItems = Collections.emptyList();
            if (effectiveConfig.showLastAdded) {
                if (type == ContentType.MOVIE) {
                    // Database rows come first. Rows from linked playlist stores are appended
                    // after the stream dedupe, so duplicates across the two are not removed on
                    // this path.
                    List<FilmEntity> latestMovies = ProfileContracts.isDefaultProfile(playlistId)
                            ? repository.database.filmDao().latestMovies(effectiveConfig.lastAddedLimit, userId)
                            : repository.database.filmDao().findTop(effectiveConfig.lastAddedLimit, userId, playlistId);
                    List<FilmEntity> latestDeduped = new ArrayList<>(repository.distinctFilmsByStream(latestMovies));
                    // Добавляем свежие фильмы из связанных источников плейлиста
                    int latestLimit = effectiveConfig.lastAddedLimit;
                    // With a limit of 0 or less, no external store is opened, and the result is
                    // trimmed to empty further down anyway.
                    if (latestLimit > 0) {
                        List<Long> latestPlaylists = repository.resolvePlaylistIds(userId, playlistId);
                        for (Long latestPlaylistId : latestPlaylists) {
                            PlaylistStore latestStore = repository.openPlaylistStore(latestPlaylistId);
                            // A playlist id with no openable store is skipped. Only
                            // RuntimeException from a store is swallowed below, so other
                            // throwables still leave get().
                            if (latestStore == null) {
                                continue;
                            }
                            try {
                                latestDeduped.addAll(latestStore.recentMovies(latestLimit));
                            } catch (RuntimeException e) {
                                // ошибка одного источника не прерывает сборку
                            }
                        }
                    }
                    List<FilmEntity> latestVisible;
                    // There are three cases. Nothing found gives an immutable empty list, which
                    // the sort below leaves untouched. An empty hidden map keeps every row
                    // unchecked. Otherwise null rows and rows whose fileSize is not allowed are
                    // dropped.
                    if (latestDeduped.isEmpty()) {
                        latestVisible = Collections.emptyList();
                    } else if (categoryHidden.isEmpty()) {
                        latestVisible = new ArrayList<>(latestDeduped);
                    } else {
                        latestVisible = new ArrayList<>();
                        for (FilmEntity candidate : latestDeduped) {
                            if (candidate == null || !MyWaveLookup.isAllowed(candidate.fileSize, categoryHidden)) {
                                continue;
                            }
                            latestVisible.add(candidate);
                        }
                    }
                    // Sorting happens after the external rows are merged, so the limit below keeps
                    // the top rows across all sources rather than database rows first.
                    latestVisible.sort(new androidx.media3.datasource.cache.DispatchingOrderComparator(20));
                    // Example: 30 visible films with lastAddedLimit 12 keep the first 12 after
                    // sorting; a limit of 0 or less yields an empty section.
                    if (effectiveConfig.lastAddedLimit > 0 && !latestVisible.isEmpty()) {
                        int max = Math.min(latestVisible.size(), effectiveConfig.lastAddedLimit);
                        latestVisible = new ArrayList<>(latestVisible.subList(0, max));
                    } else {
                        latestVisible = Collections.emptyList();
                    }
                    latestMovieItems = MyWaveLookup.toFilmItems(latestVisible, rawTmdbItems);
                } else {
                    // Same source choice as for films: all of the user's series for the default
                    // profile, one playlist's range otherwise, both queried with lastAddedLimit.
                    List<SerieEntity> latestSeries = ProfileContracts.isDefaultProfile(playlistId)
                            ? repository.database.serieDao().latestSeries(effectiveConfig.lastAddedLimit, userId)
                            : repository.database.serieDao().findByProviderRange(effectiveConfig.lastAddedLimit, userId, playlistId);
                    ArrayList<SerieEntity> latestDeduped = new ArrayList<>(repository.distinctSeriesByTitle(latestSeries));
                    // These rows are added after the title dedupe, so duplicates between the two
                    // are removed only by distinctSeries after the sort.
                    latestDeduped.addAll(repository.loadContent(effectiveConfig.lastAddedLimit, userId, playlistId));
                    List<SerieEntity> latestVisible = MyWaveLookup.filterVisibleSeries(
                            latestDeduped,
                            categoryHidden
                    );
                    latestVisible.sort(new androidx.media3.datasource.cache.DispatchingOrderComparator(24));
                    latestVisible = MyWaveLookup.distinctSeries(latestVisible);
                    if (effectiveConfig.lastAddedLimit > 0 && !latestVisible.isEmpty()) {
                        int max = Math.min(latestVisible.size(), effectiveConfig.lastAddedLimit);
                        latestVisible = new ArrayList<>(latestVisible.subList(0, max));
                    } else {
                        latestVisible = Collections.emptyList();
                    }
                    latestMovieItems = MyWaveLookup.toSerieItems(latestVisible, rawTmdbItems);
                }
            }
            // Recent releases exist only for the TV type; for movies this section stays empty.
            List<MediaItem2> recentOngoingItems = Collections.emptyList();
            if (type == ContentType.TV && effectiveConfig.showRecentReleases) {
                List<SerieEntity> recentSeries = Collections.emptyList();
                // The scan window grows with the limit. A scanLimit of 20 gives a page size of
                // max(120, min(500, 80)) = 120 and at most max(120, min(2000, 400)) = 400 rows
                // scanned; a scanLimit of 200 gives pages of 500 and a 2000-row cap.
                int scanLimit = effectiveConfig.recentReleasesLimit;
                if (scanLimit > 0) {
                    int targetCount = Math.max(120, Math.min(500, scanLimit * 4));
                    int maxScan = Math.max(targetCount, Math.min(2000, scanLimit * 20));
                    List<SerieEntity> candidates = new ArrayList<>();
                    Set<String> seenKeys = new HashSet<>();
                    // Paging stops once maxScan rows have been read or scanLimit candidates are
                    // collected. It also stops when a page comes back empty or shorter than
                    // targetCount, which marks the last page.
                    int offset = 0;
                    // Постраничный обход сериалов с дедупликацией по ключу группы
                    while (offset < maxScan && candidates.size() < scanLimit) {
                        // The default profile pages through findRecentPage with playlistId; other
                        // playlists page through the user's own series.
                        List<SerieEntity> batch = ProfileContracts.isDefaultProfile(playlistId)
                                ? repository.database.serieDao().findRecentPage(targetCount, offset, playlistId)
                                : repository.database.serieDao().seriesPageForUser(targetCount, offset, userId, playlistId);
                        if (batch.isEmpty()) {
                            break;
                        }
                        for (SerieEntity serie : batch) {
                            if (serie == null) {
                                continue;
                            }
                            if (repository.isPlaylistActive(serie.episodeNumber)) {
                                continue;
                            }
                            if (!MyWaveLookup.isAllowed(serie.updatedAt, categoryHidden)) {
                                continue;
                            }
                            // A null or empty dedupe key drops the series, and seenKeys.add
                            // returns false for a key already seen, so only the first series per
                            // key across all pages is kept.
                            String key = MyWaveLookup.serieDedupKey(serie);
                            if (TextUtils.isEmpty(key) || !seenKeys.add(key)) {
                                continue;
                            }
                            candidates.add(serie);
                        }
                        // The offset advances by the rows actually read, including those skipped
                        // above, so the next page starts after them.
                        offset += batch.size();
                        if (batch.size() < targetCount) {
                            break;
                        }
                    }
                    // A full page can add more than scanLimit candidates, so the list is sorted
                    // first and then cut. For example, 120 distinct series with a scanLimit of 20
                    // keep the first 20 after sorting.
                    if (!candidates.isEmpty()) {
                        HashMap<String, Long> createdAtMap = new HashMap<>();
                        candidates.sort(new EntityComparator(createdAtMap, 0));
                        if (candidates.size() > scanLimit) {
                            candidates = new ArrayList<>(candidates.subList(0, scanLimit));
                        }
                        recentSeries = candidates;
                    } else {
                        recentSeries = Collections.emptyList();
                    }
                }
                ArrayList<SerieEntity> recentCandidates = new ArrayList<>(recentSeries);
                // Extra rows from loadContent are appended after the scan and its cut, so the
                // combined list can exceed the limit until the final trim below.
                recentCandidates.addAll(repository.loadContent(effectiveConfig.recentReleasesLimit, userId, playlistId));
                List<SerieEntity> recentVisible = MyWaveLookup.filterVisibleSeries(
                        recentCandidates,
                        categoryHidden
                );
                HashMap<String, Long> createdAtMap = new HashMap<>();
                // Here deduplication runs before sorting, unlike the last-added series path. The
                // comparator is built with 1 instead of the 0 used for the scan.
                recentVisible = MyWaveLookup.distinctSeries(recentVisible);
                recentVisible.sort(new EntityComparator(createdAtMap, 1));
                if (effectiveConfig.recentReleasesLimit > 0 && !recentVisible.isEmpty()) {
                    int max = Math.min(recentVisible.size(), effectiveConfig.recentReleasesLimit);
                    recentVisible = new ArrayList<>(recentVisible.subList(0, max));
                } else {
                    recentVisible = Collections.emptyList();
                }
                recentOngoingItems = MyWaveLookup.toSerieItems(recentVisible, rawTmdbItems);
            }
            // Built-in sections are always registered, even when empty; empty ones are dropped
            // during assembly. sectionLabels gets entries only for custom groups, so built-in
            // sections carry a null label.
            Map<SectionId, List<MediaItem2>> sectionsMap = new LinkedHashMap<>();
            Map<SectionId, String> sectionLabels = new LinkedHashMap<>();
            sectionsMap.put(SectionId.ofBuiltin(SectionType.LAST_ADDED), latestMovieItems);
            sectionsMap.put(SectionId.ofBuiltin(SectionType.RECENT_RELEASES), recentOngoingItems);
            sectionsMap.put(SectionId.ofBuiltin(SectionType.TRENDING), trendingItems);
            sectionsMap.put(SectionId.ofBuiltin(SectionType.POPULAR), popularItems);
            sectionsMap.put(SectionId.ofBuiltin(SectionType.TOP_RATED), topRatedItems);
            sectionsMap.put(SectionId.ofBuiltin(SectionType.UPCOMING), upcomingItems);
            // Custom group sections also need showMovieGroups or showTvGroups for the current
            // type. Access is queried again here rather than taken from useCustomGroups alone.
            if (useCustomGroups && repository.hasCustomGroupsAccess()) {
                boolean showCustomSections = type == ContentType.MOVIE
                        ? effectiveConfig.showMovieGroups
                        : effectiveConfig.showTvGroups;
                if (showCustomSections) {
                    for (GroupEntity group : (type == ContentType.MOVIE ? vodGroups : serieGroups)) {
                        // A group is skipped when it is null, has an id of 0 or less, is hidden by
                        // categoryHidden, or is disabled in the configuration. For the rest, the
                        // id serves as the category for the queries and for the section id.
                        if (group == null || group.getId() <= 0) {
                            continue;
                        }
                        long categoryId = group.getId();
                        if (!MyWaveLookup.isAllowed(categoryId, categoryHidden) || !effectiveConfig.isGroupEnabled(categoryId)) {
                            continue;
                        }
                        List<MediaItem2> sectionItemsList = Collections.emptyList();
                        if (type == ContentType.MOVIE) {
                            // Film rows for the group come from its category in the database,
                            // deduplicated by stream. Rows that external playlist stores return
                            // for the ids listed per playlist in the content map are added to
                            // them.
                            List<FilmEntity> localRows = new ArrayList<>(repository.distinctFilmsByStream(
                                    repository.database.filmDao().moviesByCategory(userId, categoryId)));
                            Map<Long, List<String>> contentMap =
                                    repository.customGroupContentMap(userId, categoryId, "VOD");
                            // With an empty content map, the immutable empty list is never written
                            // to, because the loop below has no entries.
                            List<FilmEntity> changedRows =
                                    contentMap.isEmpty() ? Collections.emptyList() : new ArrayList<>();
                            for (Map.Entry<Long, List<String>> entry : contentMap.entrySet()) {
                                PlaylistStore pSource = repository.openPlaylistStore(entry.getKey());
                                if (pSource == null) continue;
                                try {
                                    changedRows.addAll(pSource.findFilmsByIds(entry.getValue()));
                                } catch (RuntimeException e) {
                                    // ошибка одного источника не прерывает сборку
                                }
                            }
                            localRows.addAll(changedRows);
                            if (!localRows.isEmpty()) {
                                List<MediaItem2> builtItems = new ArrayList<>();
                                // Every non-null film row becomes one MediaItem2 wrapping just
                                // that entity, built from the row's fields and the parsed id and
                                // rating. Film rows are not deduplicated again after the external
                                // rows join.
                                for (FilmEntity entity : localRows) {
                                    if (entity == null) {
                                        continue;
                                    }
                                    builtItems.add(new MediaItem2(
                                            MyWaveLookup.parseCustomGroupId(entity.trailerUrl),
                                            MyWaveLookup.trimOrEmpty(entity.title),
                                            entity.imageUrl,
                                            entity.writer,
                                            MyWaveLookup.parseRating(entity.posterUrl),
                                            null,
                                            null,
                                            MyWaveLookup.nullIfBlank(entity.releaseDate),
                                            MyWaveLookup.nullIfBlank(entity.subtitleUrl),
                                            null,
                                            true,
                                            false,
                                            false,
                                            ContentType.MOVIE,
                                            Collections.singletonList(entity),
                                            true,
                                            entity.endTime,
                                            entity.type
                                    ));
                                }
                                sectionItemsList = builtItems;
                            }
                        } else {
                            // Series rows for the group are looked up by playlistId and category,
                            // deduplicated by title, and then external store rows are appended. A
                            // group with no rows at all is skipped before any label is set.
                            List<SerieEntity> sectionDistinct = new ArrayList<>(repository.distinctSeriesByTitle(
                                    repository.database.serieDao().findByCategory(playlistId, categoryId)));
                            Map<Long, List<String>> contentMap =
                                    repository.customGroupContentMap(userId, categoryId, "SERIE");
                            List<SerieEntity> changedRows =
                                    contentMap.isEmpty() ? Collections.emptyList() : new ArrayList<>();
                            for (Map.Entry<Long, List<String>> entry : contentMap.entrySet()) {
                                PlaylistStore pSource = repository.openPlaylistStore(entry.getKey());
                                if (pSource == null) continue;
                                try {
                                    changedRows.addAll(pSource.findSeriesByIds(entry.getValue()));
                                } catch (RuntimeException e) {
                                    // ошибка одного источника не прерывает сборку
                                }
                            }
                            sectionDistinct.addAll(changedRows);
                            if (sectionDistinct.isEmpty()) continue;
                            List<MediaItem2> builtItems = new ArrayList<>();
                            // distinctSeries removes duplicates across database and external rows
                            // before items are built. The displayed title prefers backdropUrl and
                            // falls back to title.
                            for (SerieEntity serie : (List<SerieEntity>) MyWaveLookup.distinctSeries(sectionDistinct)) {
                                if (serie == null) {
                                    continue;
                                }
                                String title = !TextUtils.isEmpty(serie.backdropUrl) ? serie.backdropUrl : serie.title;
                                builtItems.add(new MediaItem2(
                                        MyWaveLookup.parseCustomGroupId(serie.externalId),
                                        MyWaveLookup.trimOrEmpty(title),
                                        serie.genre,
                                        serie.tagline,
                                        MyWaveLookup.parseRating(serie.language),
                                        null,
                                        null,
                                        MyWaveLookup.nullIfBlank(serie.posterUrl),
                                        MyWaveLookup.nullIfBlank(serie.director),
                                        null,
                                        true,
                                        false,
                                        false,
                                        ContentType.TV,
                                        Collections.singletonList(serie),
                                        true,
                                        serie.episodeNumber,
                                        serie.providerId
                                ));
                            }
                            sectionItemsList = builtItems;
                        }
                        // Only a group that produced items gets a section and a label. The label
                        // falls back from custom name to original name to category id to the
                        // resource string, trimming whichever is used.
                        if (!sectionItemsList.isEmpty()) {
                            SectionId groupSectionId = SectionId.ofCustom(categoryId);
                            sectionsMap.put(groupSectionId, sectionItemsList);
                            String groupName = group.getCustomName();
                            if (!TextUtils.isEmpty(groupName)) {
                                groupName = groupName.trim();
                            } else {
                                groupName = group.getOriginalName();
                                if (!TextUtils.isEmpty(groupName)) {
                                    groupName = groupName.trim();
                                } else {
                                    groupName = group.getCategoryId();
                                    if (!TextUtils.isEmpty(groupName)) {
                                        groupName = groupName.trim();
                                    } else {
                                        groupName = repository.appContext.getString(R.string.custom_groups_header_title);
                                    }
                                }
                            }
                            sectionLabels.put(groupSectionId, groupName);
                        }
                    }
                }
            }
            // The configured order list decides both which sections appear and in what order. Ids
            // that are disabled for the type, missing from sectionsMap or empty are skipped.
            List<SectionId> sectionOrder = type == ContentType.MOVIE
                    ? effectiveConfig.movieSections
                    : effectiveConfig.tvSections;
            List<SectionData> sections = new ArrayList<>();
            for (SectionId sectionId : sectionOrder) {
                if (!effectiveConfig.isSectionEnabled(type, sectionId)) {
                    continue;
                }
                List<MediaItem2> items = sectionsMap.get(sectionId);
                if (items == null || items.isEmpty()) {
                    continue;
                }
                String label = sectionLabels.get(sectionId);
                sections.add(new SectionData(sectionId, label, items));
            }
            List<MediaItem2> featuredItems;
            // Hero sections are read from sectionsMap directly. A hero section absent from the
            // configured section order can therefore still feed featured items, as long as it is
            // enabled.
            if (effectiveConfig.showHero && effectiveConfig.heroCount > 0) {
                // Items are merged across heroSections by buildKey. The first playable item
                // for a key wins, so the order of heroSections decides which copy is kept.
                Map<String, MediaItem2> mergedItems = new LinkedHashMap<>();
                for (SectionId sectionId : effectiveConfig.heroSections) {
                    if (!effectiveConfig.isSectionEnabled(type, sectionId)) {
                        continue;
                    }
                    List<MediaItem2> items = sectionsMap.get(sectionId);
                    if (items == null) {
                        continue;
                    }
                    for (MediaItem2 item : items) {
                        if (item == null || !item.playable) {
                            continue;
                        }
                        String key = item.buildKey();
                        if (!mergedItems.containsKey(key)) {
                            mergedItems.put(key, item);
                        }
                    }
                }
                List<MediaItem2> candidatesList = new ArrayList<>(mergedItems.values());
                // When no hero section gives a playable item, the whole last-added list is used,
                // or the recent-releases list if last-added is empty too. Items that are not
                // playable are filtered out in the pick below.
                if (candidatesList.isEmpty()) {
                    candidatesList.addAll(latestMovieItems);
                    if (candidatesList.isEmpty()) {
                        candidatesList.addAll(recentOngoingItems);
                    }
                }
                // The shuffle gives each build a random pick. Because the pair is cached below,
                // that pick is kept with the cached copy.
                Collections.shuffle(candidatesList);
                List<MediaItem2> selected = new ArrayList<>();
                for (MediaItem2 item : candidatesList) {
                    if (selected.size() >= effectiveConfig.heroCount) {
                        break;
                    }
                    if (!item.playable) {
                        continue;
                    }
                    selected.add(item);
                }
                // Недобор добиваем последними добавленными и свежими, без повторов по ключу
                if (selected.size() < effectiveConfig.heroCount) {
                    // Backup items keep their unshuffled order, last-added before recent releases.
                    // Example: with heroCount 5 and 3 picked, the loop adds up to 2 more playable
                    // items whose buildKey matches none already selected.
                    List<MediaItem2> backup = new ArrayList<>();
                    backup.addAll(latestMovieItems);
                    backup.addAll(recentOngoingItems);
                    for (MediaItem2 item : backup) {
                        if (selected.size() >= effectiveConfig.heroCount) {
                            break;
                        }
                        if (!item.playable) {
                            continue;
                        }
                        boolean exists = false;
                        for (MediaItem2 selectedItem : selected) {
                            if (selectedItem.buildKey().equals(item.buildKey())) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            selected.add(item);
                        }
                    }
                }
                featuredItems = selected;
            } else {
                featuredItems = Collections.emptyList();
            }
            // The parental filter runs after the featured pick, so featured may end with fewer
            // than heroCount items. Sections keep their order and labels; only their items are
            // filtered.
            ParentalFilter parentalFilter = ParentalFilter.create(repository.database, userId, null, true, true);
            if (featuredItems == null) {
                featuredItems = Collections.emptyList();
            }
            // Each section is rebuilt with its header, its title and only the allowed items, so a
            // section left empty by filtering is still kept.
            List<SectionData> safeSections = new ArrayList<>();
            for (SectionData section : sections) {
                List<MediaItem2> safeItems = parentalFilter.filterAllowed(section.items);
                safeSections.add(new SectionData(section.header, section.title, safeItems));
            }
            ListPair pair = new ListPair(parentalFilter.filterAllowed(featuredItems), safeSections);
            // An all-empty pair is returned but not cached, so the next call builds again. Writes
            // to the shared static cache are serialized on STATIC_LOCK.
            if (!pair.first.isEmpty() || !pair.second.isEmpty()) {
                synchronized (MyWaveLookup.STATIC_LOCK) {
                    MyWaveLookup.STATIC_CACHE.put(cacheKey, new CachedValue(pair, System.currentTimeMillis()));
                }
            }
            return pair;
        }

}
