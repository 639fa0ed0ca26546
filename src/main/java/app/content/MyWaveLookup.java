/*
 * Finds the local catalogue entries, meaning playlist films and series, that match candidate
 * titles carrying TMDB ids, and builds the home-page results that show them. searchAsync,
 * fetchBatchAsync and runAsync start work on the instance's thread pools. enrichResult runs a
 * per-item lookup on a single-thread executor. searchCatalog gathers entries by TMDB id, then
 * optionally by title through a playlist store, the search index or Room LIKE queries, filters
 * them by group visibility and ranks them with scoreCandidate. The instance-level LRU caches and
 * the class-wide STATIC_CACHE hold metadata, lookup outcomes and whole search results, each with
 * its own freshness window. shutdownExecutors interrupts all three pools, and running lookups turn
 * that interrupt into CancellationException.
 */
package app.content;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import account.ParentalLockManager;
import account.PremiumManager;
import app.dispatch2.SwitchRunnable;
import app.mywave.MyWaveUtils;
import app.jalmevan.ResultMapper;
import app.query.AppProvider;
import app.ratings.CandidateItem;
import app.ratings.FeatureFlags;
import app.ratings.FilmMetadata;
import app.ratings.SerieMetadata;
import app.ui.ContentType;
import app.ui.ItemHost;
import app.ui.ListFactory;
import app.ui.ListPair;
import app.ui.MediaItem2;
import app.ui.SectionId;
import async.AdapterHolder;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;
import stalker.StalkerConfigException;
import app.core.AppUtils;
import app.core.SearchIndexManager;
import app.core.SearchEngine;
import wave.epg.EpgRoomDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance owns three thread pools and several LRU caches. The class-wide search cache is
 * shared by every instance.
 */
public final class MyWaveLookup {

    /**
     * Matches four-digit years from 1900 to 2099 as whole words. extractYear keeps the last match,
     * so "Blade Runner 2049 (2017)" yields 2017.
     */
    public static final Pattern YEAR_PATTERN = Pattern.compile("\\b(19|20)\\d{2}\\b");
    /**
     * Any run of characters that are neither letters nor decimal digits. tokenizeTitle turns each
     * run into one space, so "spider-man.2" splits into "spider", "man" and "2".
     */
    public static final Pattern NON_ALNUM_PATTERN = Pattern.compile("[^\\p{L}\\p{Nd}]+");
    /**
     * Checked against each whole token after splitting. Only lower-case forms such as "s1e5" or
     * "s02e103" match, and such tokens are dropped from title words.
     */
    public static final Pattern EPISODE_CODE_PATTERN = Pattern.compile("^s\\d{1,2}e\\d{1,3}$");
    /**
     * A prefix of two to four lower-case letters followed by a pipe, at the start or after
     * whitespace, as in "fr | title". tokenizeTitle replaces it with a space before splitting.
     */
    public static final Pattern LANGUAGE_PREFIX_PATTERN = Pattern.compile("(^|\\s)[a-z]{2,4}\\s*\\|\\s*");
    public static final HashSet STOP_WORDS;
    /**
     * Guards every read, write and removal on STATIC_CACHE in searchAsync. The cache is static, so
     * the lock has to be static as well.
     */
    public static final Object STATIC_LOCK;
    /**
     * Holds at most 12 whole search results, each wrapped in a CachedValue, keyed by the long
     * string searchAsync builds. Each instance reads and evicts the same entries.
     */
    public static final LruCache STATIC_CACHE;

    public final Context appContext;
    public final AppDatabase database;
    public final SearchIndexManager contentRepository;
    public final ExecutorService searchExecutor;
    /**
     * A pool of four threads. runAsync submits its tasks here, and serialExecutor wraps this same
     * pool.
     */
    public final ExecutorService fetchExecutor;
    /**
     * A single thread, so the FetchTask jobs submitted by enrichResult run one after another
     * rather than in parallel.
     */
    public final ExecutorService singleExecutor;
    public final MetadataLookupCache playlistSyncer;
    public final AdapterHolder serialExecutor;
    public final LruCache filmCache;
    public final LruCache serieCache;
    /**
     * Metadata keyed by buildCacheKey, with at most 96 entries. It is read through getIfFresh with
     * a 12-hour window and is only touched while holding metadataLock.
     */
    public final LruCache metadataCache;
    /**
     * Lookup outcomes keyed by buildLookupKey, at most 180 entries. getCachedLookup reads it and
     * applies a time-to-live that depends on whether the outcome found items.
     */
    public final LruCache resultCache;
    public final HashMap visibilityCache;
    /**
     * A per-thread flag. collectFilmMatches and collectSerieMatches set it to TRUE when a playlist
     * store cannot be opened or its search throws, so the thread that ran the lookup can see that
     * the store path failed.
     */
    public final ThreadLocal lookupFlag;
    public final Object filmLock;
    public final Object metadataLock;

    static {
        // Release tags and episode words that are dropped from title tokens
        HashSet set = new HashSet();
        Collections.addAll(set,
                new String[]{"hd", "fhd", "uhd", "sd", "4k", "8k", "hdr", "dv", "x264", "x265", "h264", "h265", "hevc",
                "hdrip", "brrip", "bluray", "webrip", "webdl", "web", "rip", "proper", "extended", "remastered",
                "uncut", "repack", "multi", "vf", "vostfr", "vo", "saison", "season", "episode", "ep"});
        STOP_WORDS = set;
        STATIC_LOCK = new Object();
        // Android's LruCache counts entries by default, so 12 here, like the capacities in the
        // constructor, is a number of entries and not a size in bytes.
        STATIC_CACHE = new LruCache(12);
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived pools and caches
     * do not hold an Activity. The pools created here keep running until shutdownExecutors.
     * playlistSyncer is built last because it needs both database and searchExecutor to be
     * assigned first.
     */
    public MyWaveLookup(Context context) {
        this.filmLock = new Object();
        this.metadataLock = new Object();
        this.filmCache = new LruCache(24);
        this.serieCache = new LruCache(80);
        this.metadataCache = new LruCache(96);
        this.resultCache = new LruCache(180);
        this.appContext = context.getApplicationContext();
        AppDatabase db = AppDatabase.getInstance(context.getApplicationContext());
        SearchIndexManager idx = SearchIndexManager.getInstance(context.getApplicationContext());
        this.searchExecutor = Executors.newFixedThreadPool(4);
        this.fetchExecutor = Executors.newFixedThreadPool(4);
        this.singleExecutor = Executors.newSingleThreadExecutor();
        this.serialExecutor = new AdapterHolder(this.fetchExecutor);
        this.visibilityCache = new HashMap();
        this.lookupFlag = ThreadLocal.withInitial(new LookupFlagInitializer());
        this.database = db;
        this.contentRepository = idx;
        this.playlistSyncer = new MetadataLookupCache(this.database, this.searchExecutor);
    }

    /**
     * Turns a TMDB or group id string into a canonical positive decimal, so ids from different
     * sources compare equal. For example " 0042 " gives "42", while "0", "-3", "12a", an
     * overflowing number and null all give null. Nearly every id comparison in this class goes
     * through this method first.
     */
    public static String parseCustomGroupId(String s) {
        if (s == null) {
            return null;
        }
        try {
            long id = Long.parseLong(s.trim());
            if (id <= 0) {
                return null;
            }
            return String.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the trimmed text, or null for null, empty or whitespace-only input and for the
     * literal words "null" or "n/a" in any case. For example " N/A " gives null and " poster.jpg "
     * gives "poster.jpg", so placeholder text never counts as artwork.
     */
    public static String nullIfBlank(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        String t = s.trim();
        if (t.isEmpty()) {
            return null;
        }
        if (!"null".equalsIgnoreCase(t)) {
            if (!"n/a".equalsIgnoreCase(t)) {
                return t;
            }
        }
        return null;
    }

    // Entries older than 12 hours are dropped
    public static Object getIfFresh(LruCache cache, String key) {
        CachedValue entry = (CachedValue) cache.get(key);
        if (entry == null) {
            return null;
        }
        // 43,200,000 ms is 12 × 3,600,000, which is 12 hours. An expired entry is removed as it is
        // read, so the caller must hold whatever lock guards the cache. lookupMetadata calls this
        // under metadataLock.
        if (System.currentTimeMillis() - entry.timestamp <= 43200000L) {
            return entry.value;
        }
        cache.remove(key);
        return null;
    }

    /**
     * 180 distinct entries is the cap for the keyword search loops. It is checked only after each
     * whole batch has been added, so a map can end up somewhat larger than 180.
     */
    public static boolean isFull(LinkedHashMap map) {
        return map.size() >= 180;
    }

    /**
     * Only an explicit FALSE hides a group. A null or non-positive id, or an id missing from the
     * map, passes. With {7=false}, id 7 gives false, while id 8 and null both give true.
     */
    public static boolean isAllowed(Long groupId, Map visibility) {
        if (groupId != null && groupId > 0L) {
            Boolean visible = (Boolean) visibility.get(groupId);
            if (visible != null && !visible) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips null or empty words and puts one space between the rest, so ["star", "", "wars"]
     * becomes "star wars". The list itself must not be null.
     */
    public static String joinWords(List words) {
        if (words.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String word : (List<String>) words) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word);
        }
        return builder.toString();
    }

    /**
     * Copies only the first max elements when the list is longer. Otherwise it returns the same
     * list object, and a max of zero or less means no limit.
     */
    public static List limitList(int max, List list) {
        if (max > 0 && list.size() > max) {
            return new ArrayList(list.subList(0, max));
        }
        return list;
    }

    /**
     * film.trailerUrl supplies the TMDB id, and film.fileSize is the group id checked against the
     * visibility map. Films that are hidden or lack a valid id are dropped. The LinkedHashMap
     * keeps ids in first-seen order, and each list holds the films sharing one normalised id. Null
     * or empty input gives an immutable empty map.
     */
    public static Map groupFilmsByTmdbId(List films, Map visibility) {
        if (films != null && !films.isEmpty()) {
            Map grouped = new LinkedHashMap();
            for (FilmEntity film : (List<FilmEntity>) films) {
                if (film == null || !isAllowed(film.fileSize, visibility)) {
                    continue;
                }
                String tmdbId = parseCustomGroupId(film.trailerUrl);
                if (TextUtils.isEmpty(tmdbId)) {
                    continue;
                }
                ((List) grouped.computeIfAbsent(tmdbId, new ListFactory(22))).add(film);
            }
            return grouped;
        }
        return Collections.emptyMap();
    }

    /**
     * Builds one MediaItem2 per non-null film. Each item gets TMDB artwork from the candidate map
     * and local artwork from film.releaseDate and film.subtitleUrl, both passed through
     * nullIfBlank. A film without a valid id still produces an item, with a null id and no
     * candidate artwork. Each item's entry list holds only that film.
     */
    public static List toFilmItems(List films, Map candidates) {
        if (films != null && !films.isEmpty()) {
            ArrayList items = new ArrayList();
            for (FilmEntity film : (List<FilmEntity>) films) {
                if (film == null) {
                    continue;
                }
                String tmdbId = parseCustomGroupId(film.trailerUrl);
                String backdropPath = null;
                CandidateItem candidate;
                if (tmdbId != null) {
                    candidate = (CandidateItem) candidates.get(tmdbId);
                } else {
                    candidate = null;
                }
                String title = trimOrEmpty(film.title);
                String overview = film.imageUrl;
                String releaseDate = film.writer;
                // film.posterUrl holds the rating text here, and anything unparseable becomes 0.0.
                double rating = parseRating(film.posterUrl);
                String posterPath = candidate != null ? candidate.posterPath : null;
                if (candidate != null) {
                    backdropPath = candidate.backdropPath;
                }
                String localPoster = nullIfBlank(film.releaseDate);
                String localBackdrop = nullIfBlank(film.subtitleUrl);
                List entries = Collections.singletonList(film);
                long playlistId = film.endTime;
                int streamId = film.type;
                ContentType type = ContentType.MOVIE;
                items.add(new MediaItem2(tmdbId, title, overview, releaseDate, rating, posterPath, backdropPath,
                        localPoster, localBackdrop, null, true, false, false, type, entries, true, playlistId,
                        streamId));
            }
            return items;
        }
        return Collections.emptyList();
    }

    /**
     * Mirrors toFilmItems for series. The id comes from externalId and the local artwork from
     * posterUrl and director. The title falls back to backdropUrl when the title is empty, so a
     * serie named only there still shows a label.
     */
    public static List toSerieItems(List series, Map candidates) {
        if (series != null && !series.isEmpty()) {
            ArrayList items = new ArrayList();
            for (SerieEntity serie : (List<SerieEntity>) series) {
                if (serie == null) {
                    continue;
                }
                String tmdbId = parseCustomGroupId(serie.externalId);
                String backdropPath = null;
                CandidateItem candidate;
                if (tmdbId != null) {
                    candidate = (CandidateItem) candidates.get(tmdbId);
                } else {
                    candidate = null;
                }
                String rawTitle = serie.title;
                if (TextUtils.isEmpty(rawTitle)) {
                    rawTitle = serie.backdropUrl;
                }
                String title = trimOrEmpty(rawTitle);
                String overview = serie.genre;
                String releaseDate = serie.tagline;
                double rating = parseRating(serie.language);
                String posterPath = candidate != null ? candidate.posterPath : null;
                if (candidate != null) {
                    backdropPath = candidate.backdropPath;
                }
                String localPoster = nullIfBlank(serie.posterUrl);
                String localBackdrop = nullIfBlank(serie.director);
                List entries = Collections.singletonList(serie);
                long playlistId = serie.episodeNumber;
                int seriesId = serie.providerId;
                ContentType type = ContentType.TV;
                items.add(new MediaItem2(tmdbId, title, overview, releaseDate, rating, posterPath, backdropPath,
                        localPoster, localBackdrop, null, true, false, false, type, entries, true, playlistId,
                        seriesId));
            }
            return items;
        }
        return Collections.emptyList();
    }

    /**
     * Same grouping as groupFilmsByTmdbId, but series use updatedAt as the group id for visibility
     * and externalId as the TMDB id.
     */
    public static Map groupSeriesByTmdbId(List series, Map visibility) {
        if (series != null && !series.isEmpty()) {
            Map grouped = new LinkedHashMap();
            for (SerieEntity serie : (List<SerieEntity>) series) {
                if (serie == null || !isAllowed(serie.updatedAt, visibility)) {
                    continue;
                }
                String tmdbId = parseCustomGroupId(serie.externalId);
                if (TextUtils.isEmpty(tmdbId)) {
                    continue;
                }
                ((List) grouped.computeIfAbsent(tmdbId, new ListFactory(21))).add(serie);
            }
            return grouped;
        }
        return Collections.emptyMap();
    }

    /**
     * Double.parseDouble accepts "7.4" and gives 7.4. A comma decimal such as "7,4" throws and
     * becomes 0.0, as do null and empty text.
     */
    public static double parseRating(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0.0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    // TMDB ids that only occur in hidden groups
    public static Set hiddenFilmTmdbIds(List films, Map visibility) {
        if (films != null && !films.isEmpty()) {
            HashSet visibleIds = new HashSet();
            HashSet hiddenIds = new HashSet();
            for (FilmEntity film : (List<FilmEntity>) films) {
                if (film == null) {
                    continue;
                }
                String tmdbId = parseCustomGroupId(film.trailerUrl);
                if (TextUtils.isEmpty(tmdbId)) {
                    continue;
                }
                if (isAllowed(film.fileSize, visibility)) {
                    visibleIds.add(tmdbId);
                    continue;
                }
                hiddenIds.add(tmdbId);
            }
            if (hiddenIds.isEmpty()) {
                return Collections.emptySet();
            }
            // An id found in both a visible group and a hidden group is taken out here. For
            // example, id 42 in hidden group 3 and visible group 5 is not returned.
            hiddenIds.removeAll(visibleIds);
            return hiddenIds;
        }
        return Collections.emptySet();
    }

    // TMDB ids that only occur in hidden groups
    public static Set hiddenSerieTmdbIds(List series, Map visibility) {
        if (series != null && !series.isEmpty()) {
            HashSet visibleIds = new HashSet();
            HashSet hiddenIds = new HashSet();
            for (SerieEntity serie : (List<SerieEntity>) series) {
                if (serie == null) {
                    continue;
                }
                String tmdbId = parseCustomGroupId(serie.externalId);
                if (TextUtils.isEmpty(tmdbId)) {
                    continue;
                }
                if (isAllowed(serie.updatedAt, visibility)) {
                    visibleIds.add(tmdbId);
                    continue;
                }
                hiddenIds.add(tmdbId);
            }
            if (hiddenIds.isEmpty()) {
                return Collections.emptySet();
            }
            hiddenIds.removeAll(visibleIds);
            return hiddenIds;
        }
        return Collections.emptySet();
    }

    /**
     * Scans in list order. searchCatalog passes films already ranked, so the best-scoring film
     * with a non-blank subtitleUrl supplies the backdrop. Null elements are skipped, but the list
     * itself must not be null.
     */
    public static String firstFilmBackdrop(List films) {
        for (FilmEntity film : (List<FilmEntity>) films) {
            if (film != null) {
                String value = nullIfBlank(film.subtitleUrl);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    // Keyed by playlist id and stream id
    public static void putFilmsIfAbsent(LinkedHashMap map, List films) {
        if (films != null && !films.isEmpty()) {
            for (FilmEntity film : (List<FilmEntity>) films) {
                if (film == null) {
                    continue;
                }
                // endTime and type are joined with a pipe, for example "5|1203". putIfAbsent keeps
                // the first film seen under a key, so sources added earlier keep priority.
                map.putIfAbsent(film.endTime + "|" + film.type, film);
            }
        }
    }

    /**
     * Series counterpart of firstFilmBackdrop. It reads the director field, which toSerieItems
     * also uses as the local backdrop.
     */
    public static String firstSerieBackdrop(List series) {
        for (SerieEntity serie : (List<SerieEntity>) series) {
            if (serie != null) {
                String value = nullIfBlank(serie.director);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    // Keyed by playlist id and series id
    public static void putSeriesIfAbsent(LinkedHashMap map, List series) {
        if (series != null && !series.isEmpty()) {
            for (SerieEntity serie : (List<SerieEntity>) series) {
                if (serie == null) {
                    continue;
                }
                // episodeNumber and providerId form the key, matching the playlist id and series
                // id that toSerieItems passes to MediaItem2.
                map.putIfAbsent(serie.episodeNumber + "|" + serie.providerId, serie);
            }
        }
    }

    /**
     * Appends the label and then each section's key followed by a comma, so "|movie:" with two
     * sections becomes "|movie:a,b,". The trailing comma keeps the sections for different labels
     * apart inside searchAsync's cache key.
     */
    public static void appendIds(StringBuilder builder, String label, List sections) {
        builder.append(label);
        for (SectionId section : (List<SectionId>) sections) {
            if (section == null) {
                continue;
            }
            builder.append(section.toKey());
            builder.append(',');
        }
    }

    /**
     * Reads film.releaseDate, which toFilmItems also uses as the local poster. The result is the
     * first non-blank value in list order.
     */
    public static String firstFilmPoster(List films) {
        for (FilmEntity film : (List<FilmEntity>) films) {
            if (film != null) {
                String value = nullIfBlank(film.releaseDate);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Entries from the lookup outcome go in first, then the item's own genres entries,
     * deduplicated on the same keys putFilmsIfAbsent and putSeriesIfAbsent use. The outcome's copy
     * of a shared entry therefore wins. Artwork comes from the outcome only when it has some, and
     * otherwise stays as the item's local poster and backdrop.
     */
    public static MediaItem2 mergeWithLookup(MediaItem2 item, LookupOutcome outcome) {
        LinkedHashMap merged = new LinkedHashMap();
        for (Object entry : outcome.items) {
            if (entry instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) entry;
                merged.putIfAbsent(film.endTime + "|" + film.type, entry);
                continue;
            }
            if (entry instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) entry;
                merged.putIfAbsent(serie.episodeNumber + "|" + serie.providerId, entry);
            }
        }
        for (Object entry : item.genres) {
            if (entry instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) entry;
                merged.putIfAbsent(film.endTime + "|" + film.type, entry);
                continue;
            }
            if (entry instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) entry;
                merged.putIfAbsent(serie.episodeNumber + "|" + serie.providerId, entry);
            }
        }
        String poster = outcome.hasArtwork() ? outcome.poster : item.logoUrl;
        String backdrop = outcome.hasArtwork() ? outcome.backdrop : item.trailerUrl;
        // The flag after !merged.isEmpty() and false is true when the item already had hero set,
        // or when the lookup found items without an exact TMDB id match.
        return new MediaItem2(item.tmdbId, item.title, item.description, item.releaseDate, item.rating, item.posterUrl,
                item.backdropUrl, poster, backdrop, item.thumbnailUrl, !merged.isEmpty(), false,
                item.hero || outcome.hasItems() && !outcome.exactMatch, item.type,
                new ArrayList(merged.values()), item.local, item.localId, item.localPosition, item.source,
                item.flagged);
    }

    public static String firstSeriePoster(List series) {
        for (SerieEntity serie : (List<SerieEntity>) series) {
            if (serie != null) {
                String value = nullIfBlank(serie.posterUrl);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * join wraps a failed or cancelled future in a runtime exception, which is caught here. A
     * failure and a null result both become an empty list instead of propagating.
     */
    public static List joinOrEmpty(CompletableFuture future) {
        try {
            List list = (List) future.join();
            return list == null ? Collections.emptyList() : list;
        } catch (RuntimeException e) {
            return Collections.emptyList();
        }
    }

    // Parsed release times are cached by their raw text
    public static long parseReleaseTime(SerieEntity serie, HashMap cache) {
        long time = 0L;
        if (serie != null) {
            String rawDate = serie.tagline;
            if (!TextUtils.isEmpty(rawDate)) {
                String value = rawDate.trim();
                if (!value.isEmpty()) {
                    Long cached = (Long) cache.get(value);
                    if (cached != null) {
                        return cached;
                    }
                    // The formats are tried in order with strict parsing, and the first success
                    // wins. "2021-03-05" matches the first format. "05/03/2021" fails it and is
                    // read by dd/MM/yyyy as 5 March, so a day-first reading beats MM/dd/yyyy.
                    // DateFormat.parse(String) also accepts a matching prefix, so "2021-03-05
                    // 10:00:00" already stops at yyyy-MM-dd.
                    String[] patterns = {"yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "yyyy/MM/dd", "MM/dd/yyyy",
                            "yyyyMMdd", "yyyy-MM-dd HH:mm:ss"};
                    boolean parsed = false;
                    for (String pattern : patterns) {
                        try {
                            DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                            format.setLenient(false);
                            Date date = format.parse(value);
                            if (date != null) {
                                time = date.getTime();
                                parsed = true;
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A bare four-digit year is tried only when none of the longer formats parsed
                    // it.
                    if (!parsed && value.matches("\\d{4}")) {
                        try {
                            Date date = new SimpleDateFormat("yyyy", Locale.getDefault()).parse(value);
                            if (date != null) {
                                time = date.getTime();
                                parsed = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (!parsed) {
                        // Plain numbers are epoch seconds or milliseconds
                        try {
                            time = Long.parseLong(value);
                            // Numbers below 10,000,000,000 are taken as seconds. So 1600000000
                            // becomes 1600000000000 ms, while a 13-digit value is left as
                            // milliseconds.
                            if (time < 10000000000L) {
                                time *= 1000L;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    // Failures are cached too, as 0, so the same unparseable text is not run
                    // through every format again.
                    cache.put(value, time);
                    return time;
                }
            }
        }
        return 0L;
    }

    /**
     * Wraps the value in percent signs, so "dune" becomes "%dune%". It is used as a substring
     * pattern for the DAO LIKE queries.
     */
    public static String likePattern(String value) {
        return kotlin.collections.unsigned.CommonHelpers.concat("%", value, "%");
    }

    /**
     * Series scoring uses this title, which falls back to backdropUrl when the title is empty, in
     * the same way toSerieItems does.
     */
    public static String serieTitleKey(SerieEntity serie) {
        if (!TextUtils.isEmpty(serie.title)) {
            return trimOrEmpty(serie.title);
        }
        return trimOrEmpty(serie.backdropUrl);
    }

    /**
     * Gives, for example, "MOVIE|42|fr-FR", with the device language tag when none is given. It
     * returns null for an invalid id, and lookupMetadata then skips both the cache and the
     * network.
     */
    public static String buildCacheKey(ContentType contentType, String tmdbId, String language) {
        String safeId = parseCustomGroupId(tmdbId);
        if (TextUtils.isEmpty(safeId)) {
            return null;
        }
        return new StringBuilder().append(contentType.name()).append("|").append(safeId).append("|")
                .append(TextUtils.isEmpty(language) ? Locale.getDefault().toLanguageTag() : language).toString();
    }

    public static String trimOrEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.trim();
    }

    public static String joinKey(String first, String second, String third) {
        return first + "|" + second + "|" + third;
    }

    /**
     * Gives "tmdb:42" when the id is valid, otherwise "title:" plus the trimmed lower-cased title.
     * Lower-casing with Locale.US keeps keys stable on devices with other default locales. It
     * returns null when neither exists, and distinctSeries drops such series.
     */
    public static String serieDedupKey(SerieEntity serie) {
        String tmdbId = parseCustomGroupId(serie.externalId);
        if (!TextUtils.isEmpty(tmdbId)) {
            return com.google.android.recaptcha.internal.MiscUtils.concat("tmdb:", tmdbId);
        }
        String title = serie.title;
        if (TextUtils.isEmpty(title)) {
            title = serie.title;
        }
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        return "title:" + title.trim().toLowerCase(Locale.US);
    }

    /**
     * Checks the interrupt flag without clearing it, so repeated checks keep failing. shutdownNow
     * sets that flag, and the CancellationException unwinds searchCatalog and the collectors.
     */
    public static void throwIfCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("MyWave lookup cancelled");
        }
    }

    /**
     * Returns a new list without nulls. Empty input gives the immutable empty list.
     */
    public static List nonNullCopy(List list) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList copy = new ArrayList();
        for (Object item : list) {
            if (item != null) {
                copy.add(item);
            }
        }
        return copy;
    }

    /**
     * Keys candidates by their id as a string, and the first candidate with a given id is kept.
     */
    public static void putCandidatesIfAbsent(LinkedHashMap map, List candidates) {
        for (CandidateItem candidate : (List<CandidateItem>) candidates) {
            if (candidate == null) {
                continue;
            }
            String key = String.valueOf(candidate.id);
            if (!map.containsKey(key)) {
                map.put(key, candidate);
            }
        }
    }

    // Lower-case title words without language prefixes, release tags, episode codes, resolutions and years
    public static List tokenizeTitle(String title) {
        String normalized = SearchEngine.normalize(title);
        String cleaned;
        if (normalized.isEmpty()) {
            cleaned = "";
        } else {
            // Example on already lower-case input: "en | the.office.s01e02.720p" loses its prefix
            // and punctuation, giving "the office s01e02 720p". The loop below then keeps only
            // "the" and "office".
            String stripped = LANGUAGE_PREFIX_PATTERN.matcher(normalized).replaceAll(" ").replace('|', ' ');
            cleaned = NON_ALNUM_PATTERN.matcher(stripped).replaceAll(" ").trim().replaceAll("\\s+", " ").trim();
        }
        if (cleaned.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList tokens = new ArrayList();
        for (String token : cleaned.split(" ")) {
            // Tokens must be longer than one character. They also must not be a stop word, an
            // episode code, a resolution such as "1080p", or a year from 1900 to 2099.
            if (!TextUtils.isEmpty(token) && token.length() > 1 && !STOP_WORDS.contains(token)
                    && !EPISODE_CODE_PATTERN.matcher(token).matches()
                    && !token.matches("\\d{3,4}p") && !token.matches("(19|20)\\d{2}")) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    // 4000 for a matching TMDB id, otherwise a title score; 0 means no match
    public static int scoreCandidate(SearchQuery query, String tmdbId, String title, String releaseDate) {
        String candidateId = parseCustomGroupId(tmdbId);
        String queryId = query.tmdbId;
        boolean empty = TextUtils.isEmpty(queryId);
        Integer queryYear = query.year;
        // Title scoring is reached only when the query or the candidate lacks an id. When both
        // have ids that differ, the method returns 0 without looking at titles.
        if (!empty && !TextUtils.isEmpty(candidateId)) {
            if (queryId.equals(candidateId)) {
                return 4000;
            }
        } else if (query.hasTitleTokens()) {
            MatchScore match;
            if (TextUtils.isEmpty(title)) {
                match = MatchScore.noMatch();
            } else {
                Integer year = extractYear(releaseDate);
                if (year == null) {
                    year = extractYear(title);
                }
                List queryTokens = query.tokens;
                String queryTitle = query.normalizedTitle;
                // Years that are known on both sides but differ rule out a match. A year missing
                // on either side does not.
                if (queryYear != null && year != null && !queryYear.equals(year)) {
                    match = MatchScore.noMatch();
                } else {
                    List tokens = tokenizeTitle(title);
                    if (tokens.isEmpty()) {
                        match = MatchScore.noMatch();
                    } else {
                        String joined = joinWords(tokens);
                        if (joined.isEmpty()) {
                            match = MatchScore.noMatch();
                        } else {
                            int bonus;
                            // Agreeing years add 80 to every score below. An exact match of the
                            // joined title scores 1800 + 80 = 1880 at most, so a TMDB id match at
                            // 4000 always ranks higher.
                            if (queryYear != null && year != null && queryYear.equals(year)) {
                                bonus = 80;
                            } else {
                                bonus = 0;
                            }
                            if (queryTitle.equals(joined)) {
                                bonus += 1800;
                                int max = Math.max(bonus, 1);
                                match = new MatchScore(true, max);
                            } else {
                                Set tokenSet = new LinkedHashSet(tokens);
                                int shared = 0;
                                for (String token : (List<String>) queryTokens) {
                                    if (tokenSet.contains(token)) {
                                        shared++;
                                    }
                                }
                                if (shared == 0) {
                                    match = MatchScore.noMatch();
                                } else if (queryTokens.size() == 1 && tokens.size() == 1
                                        && ((String) queryTokens.get(0)).equals(tokens.get(0))) {
                                    bonus += 1500;
                                    int max = Math.max(bonus, 1);
                                    match = new MatchScore(true, max);
                                } else {
                                    float sharedCount = shared;
                                    float queryCoverage = sharedCount / queryTokens.size();
                                    float titleCoverage = sharedCount / tokens.size();
                                    float minCoverage = Math.min(queryCoverage, titleCoverage);
                                    // Example: query tokens [star, wars, empire] against the title
                                    // [star, wars, empire, strikes, back] share 3 tokens. Query
                                    // coverage is 1.0 and title coverage is 0.6. The score is
                                    // round(0.6×200) = 120, plus 3×120 + 1000 = 1360, giving 1480,
                                    // and containment of the joined titles adds 80, giving 1560.
                                    // Math.max with 1 keeps any match positive, since 0 means no
                                    // match.
                                    if (shared >= 2 && queryCoverage >= 0.6F && titleCoverage >= 0.6F) {
                                        int score = Math.round(minCoverage * 200.0F) + (shared * 120 + 1000) + bonus;
                                        int max = Math.max(queryTitle.contains(joined) || joined.contains(queryTitle)
                                                ? score + 80 : score, 1);
                                        match = new MatchScore(true, max);
                                    } else if (shared >= 3 && queryCoverage >= 0.5F) {
                                        int max = Math.max(Math.round(minCoverage * 120.0F) + (shared * 90 + 800)
                                                + bonus, 1);
                                        match = new MatchScore(true, max);
                                    } else if (shared >= 2 && (queryTitle.contains(joined)
                                            || joined.contains(queryTitle))) {
                                        int max = Math.max(shared * 80 + 720 + bonus, 1);
                                        match = new MatchScore(true, max);
                                    } else {
                                        match = MatchScore.noMatch();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (match.matched) {
                return match.score;
            }
        }
        return 0;
    }

    /**
     * Deduplicates by integer id, keeping the first candidate and dropping candidates with
     * non-positive ids. Null or empty input gives an immutable empty list.
     */
    public static List distinctCandidates(List candidates) {
        if (candidates != null && !candidates.isEmpty()) {
            LinkedHashMap map = new LinkedHashMap();
            for (CandidateItem candidate : (List<CandidateItem>) candidates) {
                if (candidate != null) {
                    int id = candidate.id;
                    if (id <= 0) {
                        continue;
                    }
                    map.putIfAbsent(id, candidate);
                }
            }
            return new ArrayList(map.values());
        }
        return Collections.emptyList();
    }

    /**
     * Series whose serieDedupKey is null are dropped, and for equal keys the first serie in list
     * order is kept.
     */
    public static List distinctSeries(List series) {
        if (series != null && !series.isEmpty()) {
            LinkedHashMap map = new LinkedHashMap();
            for (SerieEntity serie : (List<SerieEntity>) series) {
                if (serie == null) {
                    continue;
                }
                String key = serieDedupKey(serie);
                if (TextUtils.isEmpty(key) || map.containsKey(key)) {
                    continue;
                }
                map.put(key, serie);
            }
            return new ArrayList(map.values());
        }
        return Collections.emptyList();
    }

    public static LookupOutcome emptyResult() {
        return new LookupOutcome(Collections.emptyList(), false, null, null);
    }

    /**
     * Returns null, not an empty set, for an empty map. That is what loadHiddenContent returns
     * when hidden groups are included, and the null is passed on to IdSetFilter and the index
     * searches. Otherwise it collects the group ids explicitly marked TRUE.
     */
    public static LinkedHashSet enabledIds(Map visibility) {
        if (visibility.isEmpty()) {
            return null;
        }
        LinkedHashSet ids = new LinkedHashSet();
        for (Map.Entry entry : (Set<Map.Entry>) visibility.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                ids.add((Long) entry.getKey());
            }
        }
        return ids;
    }

    // Last year found in the text
    public static Integer extractYear(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = YEAR_PATTERN.matcher(text);
        Integer year = null;
        while (matcher.find()) {
            try {
                year = Integer.parseInt(matcher.group());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return year;
    }

    /**
     * Reduces the language tag to a language code and builds the image-language list. "fr-FR"
     * gives "fr,en,null", while "en-US" or an empty code gives "en,null". The full tag is still
     * passed to the loaders as their last argument.
     */
    public static MetadataResult fetchMetadata(ContentType contentType, String tmdbId, String language) {
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().toLanguageTag();
        }
        Locale locale = Locale.forLanguageTag(language);
        String languageCode = (locale == null ? Locale.getDefault() : locale).getLanguage();
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = Locale.getDefault().getLanguage();
        }
        String trimmed;
        if (languageCode != null) {
            trimmed = languageCode.trim();
        } else {
            trimmed = "";
        }
        String imageLanguages;
        if (!trimmed.isEmpty() && !"en".equalsIgnoreCase(trimmed)) {
            imageLanguages = trimmed.concat(",en,null");
        } else {
            imageLanguages = "en,null";
        }
        if (contentType == ContentType.MOVIE) {
            FilmMetadata details = FeatureFlags.loadFilm(tmdbId, languageCode, imageLanguages, language);
            // The details lookup carries no tagline; the artwork comes back as full image URLs, as
            // the candidates' posterPath/backdropPath do.
            return new MetadataResult(details.voteAverage, details.posterUrl, details.backdropUrl, details.title,
                    details.overview, null);
        }
        SerieMetadata details = FeatureFlags.loadSerie(tmdbId, languageCode, imageLanguages, language);
        return new MetadataResult(details.voteAverage, details.posterUrl, details.backdropUrl, details.title,
                details.overview, null);
    }

    // Groups of the playlist first, then groups shared by all playlists
    public static List filterGroupsForPlaylist(long playlistId, List groups) {
        if (groups != null && !groups.isEmpty()) {
            if (AppProvider.isAllPlaylists(playlistId)) {
                return new ArrayList(groups);
            }
            if (playlistId < 0L) {
                return Collections.emptyList();
            }
            ArrayList result = new ArrayList();
            HashSet ids = new HashSet();
            for (GroupEntity group : (List<GroupEntity>) groups) {
                if (group != null && group.getPlaylistId() == playlistId) {
                    result.add(group);
                    ids.add(group.getId());
                }
            }
            for (GroupEntity group : (List<GroupEntity>) groups) {
                if (group != null && group.isAllPlaylists() && !ids.contains(group.getId())) {
                    result.add(group);
                }
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * An empty visibility map returns a copy with nulls kept. Otherwise nulls and series whose
     * updatedAt group is explicitly hidden are dropped.
     */
    public static List filterVisibleSeries(ArrayList series, Map visibility) {
        if (series.isEmpty()) {
            return Collections.emptyList();
        }
        if (visibility.isEmpty()) {
            return new ArrayList(series);
        }
        ArrayList result = new ArrayList();
        Iterator it = series.iterator();
        while (it.hasNext()) {
            SerieEntity serie = (SerieEntity) it.next();
            if (serie == null || !isAllowed(serie.updatedAt, visibility)) {
                continue;
            }
            result.add(serie);
        }
        return result;
    }

    public final MetadataResult lookupMetadata(ContentType contentType, String tmdbId, String language) {
        // With the feature off, or with an invalid id below, the result is an all-null
        // MetadataResult and nothing is cached.
        if (!app.ratings.FeatureFlags.isEnabled()) {
            return new MetadataResult(null, null, null, null, null, null);
        }
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().toLanguageTag();
        }
        String buildCacheKey = buildCacheKey(contentType, tmdbId, language);
        if (buildCacheKey == null) {
            return new MetadataResult(null, null, null, null, null, null);
        }
        String parseCustomGroupId = parseCustomGroupId(tmdbId);
        synchronized (this.metadataLock) {
            MetadataResult cached = (MetadataResult) getIfFresh(this.metadataCache, buildCacheKey);
            if (cached != null) {
                return cached;
            }
        }
        // The fetch runs outside metadataLock so other callers can still read the cache meanwhile.
        // Two callers that miss at the same moment may both fetch.
        MetadataResult result = fetchMetadata(contentType, parseCustomGroupId, language);
        // When the requested language returns no data, the lookup is retried in en-US. The result,
        // even an empty one, is stored under the originally requested language's key, so the retry
        // is not repeated for 12 hours.
        if (!result.hasData() && !"en-US".equalsIgnoreCase(language)) {
            result = fetchMetadata(contentType, parseCustomGroupId, "en-US");
        }
        synchronized (this.metadataLock) {
            this.metadataCache.put(buildCacheKey, new CachedValue(result, System.currentTimeMillis()));
        }
        return result;
    }

    /**
     * The cache key covers everything that changes the home content. That means the parental lock
     * counter, type, user, playlist, language, hidden and custom-group access, and every ItemHost
     * limit, flag and section list. It also covers the custom group toggles and the match mode, so
     * any change to these misses STATIC_CACHE.
     */
    public final CompletableFuture searchAsync(ContentType contentType, long userId, long playlistId, String language, ItemHost itemHost) {
        String language2;
        if (!TextUtils.isEmpty(language)) {
            language2 = language;
        } else {
            language2 = Locale.getDefault().toLanguageTag();
        }
        boolean includeHidden = AppUtils.includeHiddenGroups(this.appContext, userId);
        boolean hasCustomGroups = hasCustomGroupsAccess();
        StringBuilder sb = new StringBuilder().append(ParentalLockManager.counter.get()).append("|");
        StringBuilder sb1 = new StringBuilder();
        sb1.append(contentType.name()).append("|").append(userId);
        androidx.media3.exoplayer.analytics.ConcatAndHash.appendWrapped(playlistId, "|", "|", sb1);
        sb1.append(language2).append("|hidden:").append(includeHidden).append("|custom_groups:").append(hasCustomGroups).append("|");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("max:").append(itemHost.lastAddedLimit).append(',').append(itemHost.recentReleasesLimit).append(',').append(itemHost.trendingLimit).append(',').append(itemHost.popularLimit).append(',').append(itemHost.topRatedLimit).append(',').append(itemHost.upcomingLimit).append(',').append(itemHost.heroCount).append(',').append(itemHost.heroRotationMs);
        sb2.append("|flags:").append(itemHost.showLastAdded).append(',').append(itemHost.showRecentReleases).append(',').append(itemHost.showTrending).append(',').append(itemHost.showPopular).append(",true,true,").append(itemHost.showTopRated).append(',').append(itemHost.requireLocalMatch).append(',').append(itemHost.showUpcoming).append(',').append(itemHost.showMovieGroups).append(',').append(itemHost.showTvGroups).append(',').append(itemHost.showHero).append(',').append(itemHost.autoRotate).append(',').append(itemHost.pauseOnHeroFocus).append(',').append(itemHost.heroFollowsFocus).append(',').append(itemHost.showUnavailableBadge).append(',').append(itemHost.tvUpcomingOnTheAir);
        appendIds(sb2, "|movie:", itemHost.movieSections);
        appendIds(sb2, "|tv:", itemHost.tvSections);
        appendIds(sb2, "|hero:", itemHost.heroSections);
        Map customGroups = itemHost.customGroups;
        sb2.append("|custom:");
        if (!customGroups.isEmpty()) {
            ArrayList customIds = new ArrayList(customGroups.keySet());
            // The custom group ids are sorted so the HashMap's iteration order cannot give the
            // same settings two different keys.
            Collections.sort(customIds);
            for (Object customIdObj : customIds) {
                Long customId = (Long) customIdObj;
                if (customId != null) {
                    sb2.append(customId).append('=').append(Boolean.TRUE.equals(customGroups.get(customId))).append(',');
                }
            }
        }
        sb1.append(sb2.toString());
        sb1.append("|match:").append(androidx.media3.exoplayer.analytics.ConcatAndHash.matchModeKey(MyWaveUtils.getMatchMode(this.appContext, userId)));
        String cacheKey = sb.append(sb1.toString()).toString();
        ListPair listPair;
        // Cached results stay valid for 5 minutes
        synchronized (STATIC_LOCK) {
            CachedValue cached = (CachedValue) STATIC_CACHE.get(cacheKey);
            if (cached == null || cached.value == null) {
                listPair = null;
            } else if (System.currentTimeMillis() - cached.timestamp <= 300000) {
                listPair = (ListPair) cached.value;
            } else {
                STATIC_CACHE.remove(cacheKey);
                listPair = null;
            }
        }
        if (listPair != null) {
            // Even a cache hit returns through searchExecutor, via CachedSearchSupplier, rather
            // than as an already completed future.
            return CompletableFuture.supplyAsync(new CachedSearchSupplier(this, userId, listPair), this.searchExecutor);
        }
        return CompletableFuture.supplyAsync(new HomeContentSupplier(this, userId, playlistId, hasCustomGroups, itemHost, contentType, language2, cacheKey), this.searchExecutor);
    }

    /**
     * The limit applies per playlist, so with three playlists up to three times limit movies can
     * come back. A store that is null or throws contributes nothing and does not stop the other
     * playlists.
     */
    public final List loadContent(int limit, long userId, long playlistId) {
        if (limit <= 0) {
            return Collections.emptyList();
        }
        ArrayList result = new ArrayList();
        List playlistIds = resolvePlaylistIds(userId, playlistId);
        Iterator it = playlistIds.iterator();
        while (it.hasNext()) {
            PlaylistStore store = openPlaylistStore(((Long) it.next()).longValue());
            if (store != null) {
                try {
                    result.addAll(store.recentMovies(limit));
                } catch (RuntimeException e) {
                }
            }
        }
        return result;
    }

    /**
     * Copies each inner list and each range before the background supplier runs, so later changes
     * by the caller cannot reach it. Null ranges and ranges shorter than two are dropped, and
     * longer ones are cut to their first two values.
     */
    public final CompletableFuture fetchBatchAsync(ContentType contentType, List seedGroups, ArrayList ranges, long userId, long playlistId, ItemHost itemHost) {
        ArrayList groupsCopy = new ArrayList();
        Iterator it = seedGroups.iterator();
        while (it.hasNext()) {
            groupsCopy.add(new ArrayList((List) it.next()));
        }
        ArrayList rangesCopy = new ArrayList();
        Iterator it2 = ranges.iterator();
        while (it2.hasNext()) {
            long[] range = (long[]) it2.next();
            if (range != null && range.length >= 2) {
                rangesCopy.add(new long[]{range[0], range[1]});
            }
        }
        return CompletableFuture.supplyAsync(new SearchSupplier(this, userId, playlistId, groupsCopy, contentType, itemHost, rangesCopy), this.searchExecutor);
    }

    /**
     * Builds one result per candidate whose id is not in skipIds. Local entries come from
     * moviesById or seriesById, with a cached lookup outcome as the fallback. When
     * requireLocalMatch is set, a candidate with neither is dropped unless the user has custom
     * group access. Null or empty skipIds and maps must be non-null.
     */
    public final List buildResults(ContentType contentType, List items, Map moviesById, Map seriesById, Set skipIds, ItemHost itemHost, long userId, long playlistId, boolean hasCustomGroups) {
        ArrayList results;
        LookupOutcome cachedOutcome;
        if (items.isEmpty()) {
            return Collections.emptyList();
        }
        results = new ArrayList();
        for (CandidateItem item : (List<CandidateItem>) items) {
            if (item != null) {
                String title = item.title;
                String idStr = String.valueOf(item.id);
                if (!skipIds.contains(idStr)) {
                    // The lookup key must be built exactly as enrichResult builds it, or outcomes
                    // cached there are never found here.
                    cachedOutcome = getCachedLookup(buildLookupKey(contentType, userId, playlistId, idStr, item.title, item.releaseDate, AppUtils.includeHiddenGroups(this.appContext, userId)));
                    if (contentType == (ContentType.MOVIE)) {
                        List entries = (List) moviesById.get(idStr);
                        boolean hasAffiliates = entries != null && !entries.isEmpty();
                        if (!hasAffiliates && cachedOutcome != null) {
                            hasAffiliates = cachedOutcome.hasItems();
                        }
                        boolean isFallback = cachedOutcome == null;
                        if (itemHost.requireLocalMatch && !hasAffiliates && !hasCustomGroups) {
                            continue;
                        }
                        boolean isNew = cachedOutcome != null && cachedOutcome.hasArtwork();
                        // Local entries supply the artwork first. Otherwise the cached outcome's
                        // artwork is used when it has some, and otherwise the artwork is null.
                        String posterPart = hasAffiliates && entries != null && !entries.isEmpty() ? firstFilmPoster(entries) : isNew ? cachedOutcome.poster : null;
                        String backdropPart = hasAffiliates && entries != null && !entries.isEmpty() ? firstFilmBackdrop(entries) : isNew ? cachedOutcome.backdrop : null;
                        // The entry list prefers the cached outcome's items over the local
                        // entries. isFallback is true only when no outcome was cached at all.
                        List affiliates = cachedOutcome != null && cachedOutcome.hasItems() ? cachedOutcome.items : entries != null ? nonNullCopy(entries) : Collections.emptyList();
                        results.add(new MediaItem2(idStr, trimOrEmpty(title), item.overview, item.releaseDate, item.rating, item.posterPath, item.backdropPath, posterPart, backdropPart, hasAffiliates, isFallback, cachedOutcome != null && cachedOutcome.hasItems() && !cachedOutcome.exactMatch, contentType, affiliates));
                    } else {
                        List entries2 = (List) seriesById.get(idStr);
                        boolean hasAffiliates2 = entries2 != null && !entries2.isEmpty();
                        if (!hasAffiliates2 && cachedOutcome != null) {
                            hasAffiliates2 = cachedOutcome.hasItems();
                        }
                        boolean isFallback2 = cachedOutcome == null;
                        if (itemHost.requireLocalMatch && !hasAffiliates2 && !hasCustomGroups) {
                            continue;
                        }
                        boolean isNew2 = cachedOutcome != null && cachedOutcome.hasArtwork();
                        String posterPart2 = hasAffiliates2 && entries2 != null && !entries2.isEmpty() ? firstSeriePoster(entries2) : isNew2 ? cachedOutcome.poster : null;
                        String backdropPart2 = hasAffiliates2 && entries2 != null && !entries2.isEmpty() ? firstSerieBackdrop(entries2) : isNew2 ? cachedOutcome.backdrop : null;
                        List affiliates2 = cachedOutcome != null && cachedOutcome.hasItems() ? cachedOutcome.items : entries2 != null ? nonNullCopy(entries2) : Collections.emptyList();
                        results.add(new MediaItem2(idStr, trimOrEmpty(title), item.overview, item.releaseDate, item.rating, item.posterPath, item.backdropPath, posterPart2, backdropPart2, hasAffiliates2, isFallback2, cachedOutcome != null && cachedOutcome.hasItems() && !cachedOutcome.exactMatch, contentType, affiliates2));
                    }
                }
            }
        }
        return results;
    }

    /**
     * Returns content ids grouped by playlist id for one custom group. Only entries of this user
     * and content type, compared ignoring case, are kept, and only when the id fits in an int and
     * the playlist is active. Entry order is preserved within each playlist's list.
     */
    public final Map customGroupContentMap(long userId, long groupId, String contentType) {
        List entries = this.database.customGroupEntryDao().getEntriesForGroup(groupId);
        if (entries.isEmpty()) {
            return Collections.emptyMap();
        }
        LinkedHashMap result = new LinkedHashMap();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            CustomGroupEntryEntity entry = (CustomGroupEntryEntity) it.next();
            if (entry != null) {
                long entryUserId = entry.userId;
                if (entryUserId == userId) {
                    if (contentType.equalsIgnoreCase(entry.contentType)) {
                        long contentId = entry.contentId;
                        if (contentId >= -2147483648L && contentId <= 2147483647L && isPlaylistActive(entry.playlistId)) {
                            ((List) result.computeIfAbsent(entry.playlistId, new ListFactory(23))).add(Integer.valueOf((int) entry.contentId));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds group id to visible: listed groups first, then the user's custom groups, then any
     * stored override with no listed group. For each group an override beats the group's own flag.
     * For example, group 3 visible with override 3=false gives false, and a lone override 9=false
     * still appears as 9=false.
     */
    public final LinkedHashMap groupVisibilityMap(long userId, long playlistId, ContentType contentType, List groups) {
        AppDatabase db = this.database;
        GroupDao groupDao = db.groupDao();
        GroupVisibilityDao visibilityDao = db.groupVisibilityDao();
        String baseType = contentType == (ContentType.MOVIE) ? "VOD" : "SERIE";
        boolean wantsCustom = hasCustomGroupsAccess();
        List customGroups;
        // Custom groups are read only when the user has access and a single playlist is selected.
        // For the all-playlists id they are skipped.
        if (wantsCustom && !AppProvider.isAllPlaylists(playlistId)) {
            customGroups = groupDao.getGroupsByUser(userId, playlistId, baseType);
        } else {
            customGroups = Collections.emptyList();
        }
        LinkedHashMap visibilityOverride = visibilityDao.findVisibilityByUser(userId);
        LinkedHashMap visible = new LinkedHashMap();
        if (groups != null) {
            Iterator it1 = groups.iterator();
            while (it1.hasNext()) {
                GroupEntity group = (GroupEntity) it1.next();
                if (group != null && (!group.isCustom() || wantsCustom)) {
                    Long groupId = group.getId();
                    Boolean override = (Boolean) visibilityOverride.get(group.getId());
                    visible.put(groupId, override != null ? override.booleanValue() : group.isVisible());
                }
            }
        }
        if (customGroups != null) {
            Iterator it2 = customGroups.iterator();
            while (it2.hasNext()) {
                GroupEntity group2 = (GroupEntity) it2.next();
                if (group2 != null) {
                    Long groupId2 = group2.getId();
                    Boolean override2 = (Boolean) visibilityOverride.get(group2.getId());
                    // A custom group with the same id as a listed group overwrites the value put
                    // in the earlier loop.
                    visible.put(groupId2, override2 != null ? override2.booleanValue() : group2.isVisible());
                }
            }
        }
        if (!visibilityOverride.isEmpty()) {
            for (Object o : visibilityOverride.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                visible.putIfAbsent((Long) entry.getKey(), (Boolean) entry.getValue());
            }
        }
        return visible;
    }

    /**
     * Returns the group visibility map that searchCatalog filters with. When the user includes
     * hidden groups, an empty map comes back, which makes isAllowed pass everything and enabledIds
     * return null. Other cases build the group list from the database or the playlist stores and
     * pass it to groupVisibilityMap.
     */
    public final Map loadHiddenContent(long userId, long playlistId, ContentType contentType) {
        if (AppUtils.includeHiddenGroups(this.appContext, userId)) {
            return Collections.emptyMap();
        }
        AppDatabase db = this.database;
        GroupDao daoGroup = db.groupDao();
        String baseType = contentType == (ContentType.MOVIE) ? "VOD" : "SERIE";
        List groups;
        if (AppProvider.isAllPlaylists(playlistId) || !isPlaylistActive(playlistId)) {
            List dbGroups = !AppProvider.isAllPlaylists(playlistId) ? daoGroup.getGroupsByPlaylistType(playlistId, baseType) : daoGroup.getGroupsByCategory(userId, baseType);
            ArrayList filtered = new ArrayList();
            Iterator it1 = dbGroups.iterator();
            while (it1.hasNext()) {
                GroupEntity group = (GroupEntity) it1.next();
                // Database groups are kept only for playlists that are not active. For the
                // all-playlists case, active playlists contribute their categories from their
                // stores just below.
                if (group != null && !isPlaylistActive(group.getPlaylistId())) {
                    filtered.add(group);
                }
            }
            if (AppProvider.isAllPlaylists(playlistId)) {
                List playlists = db.playlistDao().findByUser(userId);
                Iterator it2 = playlists.iterator();
                while (it2.hasNext()) {
                    PlaylistEntity pd = (PlaylistEntity) it2.next();
                    if (AppUtils.isStalkerPlaylist(pd)) {
                        PlaylistStore store = openPlaylistStore(pd.getPlaylistId());
                        if (store != null) {
                            try {
                                // A store that fails with StalkerConfigException adds no
                                // categories but does not stop the other playlists.
                                filtered.addAll(store.fetchCategories(baseType).items);
                            } catch (StalkerConfigException e) {
                            }
                        }
                    }
                }
            }
            groups = filtered;
        } else {
            PlaylistStore store = openPlaylistStore(playlistId);
            if (store == null) {
                groups = Collections.emptyList();
            } else {
                try {
                    groups = store.fetchCategories(baseType).items;
                } catch (StalkerConfigException e) {
                    groups = Collections.emptyList();
                }
            }
        }
        return groupVisibilityMap(userId, playlistId, contentType, groups);
    }

    /**
     * Returns an EpgRoomDao holding the item's future and, when a task was submitted, its Future
     * handle. The item is returned unchanged when it is playable but not watchable, or when the
     * user or playlist id is out of range. A fresh cached outcome is merged at once. Otherwise a
     * FetchTask is queued on the single-thread executor.
     */
    public final EpgRoomDao enrichResult(MediaItem2 item, long userId, long playlistId) {
        if (item.playable && !item.watchable || userId <= 0 || playlistId < 0) {
            return new EpgRoomDao(CompletableFuture.completedFuture(item), null);
        }
        ContentType type = item.type;
        String itemTmdbId = item.tmdbId;
        String title = item.title;
        String releaseDate = item.releaseDate;
        String lookup = buildLookupKey(type, userId, playlistId, itemTmdbId, title, releaseDate, AppUtils.includeHiddenGroups(this.appContext, userId));
        LookupOutcome lookupOutcome = getCachedLookup(lookup);
        if (lookupOutcome != null) {
            return new EpgRoomDao(CompletableFuture.completedFuture(mergeWithLookup(item, lookupOutcome)), null);
        }
        CompletableFuture aiDataFuture = new CompletableFuture();
        CompletableFuture aiTaskFuture = new CompletableFuture();
        int matchMode = MyWaveUtils.getMatchMode(this.appContext, userId);
        FetchTask task = new FetchTask(this, item, userId, playlistId, matchMode, aiTaskFuture, lookup, aiDataFuture);
        Future handle = this.singleExecutor.submit(task);
        EpgRoomDao combinedFuture = new EpgRoomDao(aiDataFuture, handle);
        // When FetchTask completes aiTaskFuture, the SwitchRunnable bound to the combined result
        // runs.
        aiTaskFuture.thenRun(new SwitchRunnable(combinedFuture, 16));
        return combinedFuture;
    }

    /**
     * Builds a SearchQuery from the id, the year (taken from the release date first, then the
     * title), the title tokens and up to three keywords. It collects candidate entries and drops
     * those in hidden groups. It scores the rest, sorts them, and reports an exact match when the
     * top score reaches the 4000 given to an id match.
     */
    public final LookupOutcome searchCatalog(ContentType contentType, String tmdbId, String title, String releaseDate, long userId, long playlistId, int matchMode, SwitchRunnable callback) {
        List selected;
        throwIfCancelled();
        String safeId = parseCustomGroupId(tmdbId);
        Integer year = extractYear(releaseDate);
        if (year == null) {
            year = extractYear(title);
        }
        List tokens = tokenizeTitle(title);
        String raw = title != null ? title.trim() : "";
        String safeQuery = joinWords(tokens);
        if (!tokens.isEmpty()) {
            LinkedHashSet uniqueWords = new LinkedHashSet(tokens);
            ArrayList sortedList = new ArrayList(uniqueWords);
            sortedList.sort(new androidx.media3.datasource.cache.DispatchingOrderComparator(23));
            // Up to three words of at least three letters serve as search keywords
            ArrayList candidateWords = new ArrayList();
            Iterator it3 = sortedList.iterator();
            while (it3.hasNext()) {
                String word = (String) it3.next();
                if (word.length() < 3) {
                    continue;
                }
                candidateWords.add(word);
                if (candidateWords.size() >= 3) {
                    break;
                }
            }
            selected = candidateWords;
        } else {
            selected = Collections.emptyList();
        }
        if (raw.isEmpty()) {
            // When the original title is blank, the joined tokens become the raw title used by the
            // playlist store searches.
            raw = safeQuery;
        }
        SearchQuery query = new SearchQuery(safeId, tokens, safeQuery, selected, raw, year);
        query.matchMode = matchMode;
        query.onFallbackSearch = callback;
        // With neither a valid id nor any title tokens, there is nothing to search for.
        if (TextUtils.isEmpty(safeId) && !query.hasTitleTokens()) {
            return emptyResult();
        }
        AppDatabase db = this.database;
        ContentType movieType = ContentType.MOVIE;
        if (contentType == movieType) {
            throwIfCancelled();
            Map contentMap = loadHiddenContent(userId, playlistId, movieType);
            LinkedHashSet enabledSet = enabledIds(contentMap);
            LinkedHashMap groupItems = new LinkedHashMap();
            throwIfCancelled();
            if (!TextUtils.isEmpty(safeId)) {
                List items = AppProvider.isAllPlaylists(playlistId) ? db.filmDao().findByTmdbIds(userId, Collections.singletonList(safeId)) : db.filmDao().findByTmdbIdsInPlaylist(Collections.singletonList(safeId), userId, playlistId);
                // Results found by id go in first, so putFilmsIfAbsent keeps them ahead of title
                // matches for the same key.
                putFilmsIfAbsent(groupItems, distinctFilmsByStream(items));
            }
            boolean hasEnabledMatch = groupItems.values().stream().anyMatch(new IdSetFilter(enabledSet, 0));
            if (query.hasTitleTokens()) {
                int mode = query.matchMode;
                // Match mode 3 always runs the title search. Mode 1 runs it only when no id match
                // falls in an enabled group. Other modes use the id match alone.
                if (mode == 3 || mode == 1 && !hasEnabledMatch) {
                    throwIfCancelled();
                    // The callback runs before any title search starts, so the caller knows a
                    // slower fallback is underway.
                    query.onFallbackSearch.run();
                    if (AppProvider.isAllPlaylists(playlistId)) {
                        List playlists = db.playlistDao().findByUser(userId);
                        // A user with no playlist rows is searched across the whole film table.
                        // The whole title is tried first, and keywords only when that found
                        // nothing, stopping at 180 entries.
                        if (playlists.isEmpty()) {
                            putFilmsIfAbsent(groupItems, db.filmDao().findByNameLike(userId, likePattern(safeQuery)));
                            if (groupItems.isEmpty()) {
                                Iterator tokenIt = selected.iterator();
                                while (tokenIt.hasNext()) {
                                    String token = (String) tokenIt.next();
                                    throwIfCancelled();
                                    putFilmsIfAbsent(groupItems, db.filmDao().findByNameLike(userId, likePattern(token)));
                                    if (isFull(groupItems)) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            Iterator playlistIt = playlists.iterator();
                            while (playlistIt.hasNext()) {
                                PlaylistEntity pd = (PlaylistEntity) playlistIt.next();
                                if (pd != null && pd.getPlaylistId() > 0) {
                                    collectFilmMatches(userId, pd.getPlaylistId(), query, enabledSet, groupItems);
                                }
                            }
                        }
                    } else {
                        collectFilmMatches(userId, playlistId, query, enabledSet, groupItems);
                    }
                }
            }
            if (groupItems.isEmpty()) {
                return emptyResult();
            }
            ArrayList scored = new ArrayList();
            for (FilmEntity film : (Collection<FilmEntity>) groupItems.values()) {
                throwIfCancelled();
                // Films in explicitly hidden groups are skipped here, after collection. A score of
                // 0 also drops a film.
                if (film != null && isAllowed(film.fileSize, contentMap)) {
                    int score = scoreCandidate(query, film.trailerUrl, film.title, film.writer);
                    if (score <= 0) {
                        continue;
                    }
                    scored.add(new RankedFilm(film, score));
                }
            }
            if (scored.isEmpty()) {
                return emptyResult();
            }
            scored.sort(new androidx.media3.datasource.cache.DispatchingOrderComparator(22));
            ArrayList sortedFilms = new ArrayList(scored.size());
            Iterator sortedIt = scored.iterator();
            while (sortedIt.hasNext()) {
                RankedFilm ranked = (RankedFilm) sortedIt.next();
                throwIfCancelled();
                sortedFilms.add(ranked.film);
            }
            // Only an id match scores 4000, since title scores top out at 1880, so this is true
            // exactly when the best entry matched by TMDB id.
            boolean exactMatch = !scored.isEmpty() && ((RankedFilm) scored.get(0)).rank >= 4000;
            List safeItems = nonNullCopy(sortedFilms);
            String resultPoster = firstFilmPoster(sortedFilms);
            String resultBackdrop = firstFilmBackdrop(sortedFilms);
            return new LookupOutcome(safeItems, exactMatch, resultPoster, resultBackdrop);
        }
        // Series path, mirroring the film path above. It uses updatedAt for group visibility,
        // externalId and serieTitleKey for scoring, and tagline for the year.
        throwIfCancelled();
        Map activeContent = loadHiddenContent(userId, playlistId, ContentType.TV);
        LinkedHashSet enabledSet2 = enabledIds(activeContent);
        LinkedHashMap groupItems2 = new LinkedHashMap();
        throwIfCancelled();
        if (!TextUtils.isEmpty(safeId)) {
            List items2 = AppProvider.isAllPlaylists(playlistId) ? db.serieDao().findSeriesByTmdb(userId, safeId) : db.serieDao().findByIds(Collections.singletonList(safeId), userId, playlistId);
            putSeriesIfAbsent(groupItems2, distinctSeriesByTitle(items2));
        }
        boolean hasEnabledMatch2 = groupItems2.values().stream().anyMatch(new IdSetFilter(enabledSet2, 1));
        if (query.hasTitleTokens()) {
            int mode2 = query.matchMode;
            if (mode2 == 3 || mode2 == 1 && !hasEnabledMatch2) {
                throwIfCancelled();
                query.onFallbackSearch.run();
                if (AppProvider.isAllPlaylists(playlistId)) {
                    List playlists3 = db.playlistDao().findByUser(userId);
                    if (playlists3.isEmpty()) {
                        // Same whole-table fallback as for films, through getSeriesByPattern, for
                        // a user with no playlist rows.
                        putSeriesIfAbsent(groupItems2, db.serieDao().getSeriesByPattern(userId, likePattern(safeQuery)));
                        if (groupItems2.isEmpty()) {
                            Iterator tokenIt2 = selected.iterator();
                            while (tokenIt2.hasNext()) {
                                String token3 = (String) tokenIt2.next();
                                throwIfCancelled();
                                putSeriesIfAbsent(groupItems2, db.serieDao().getSeriesByPattern(userId, likePattern(token3)));
                                if (isFull(groupItems2)) {
                                    break;
                                }
                            }
                        }
                    } else {
                        Iterator playlistIt2 = playlists3.iterator();
                        while (playlistIt2.hasNext()) {
                            PlaylistEntity pd3 = (PlaylistEntity) playlistIt2.next();
                            if (pd3 != null) {
                                if (pd3.getPlaylistId() <= 0) {
                                    continue;
                                }
                                collectSerieMatches(userId, pd3.getPlaylistId(), query, enabledSet2, groupItems2);
                            }
                        }
                    }
                } else {
                    collectSerieMatches(userId, playlistId, query, enabledSet2, groupItems2);
                }
            }
        }
        if (groupItems2.isEmpty()) {
            return emptyResult();
        }
        ArrayList scored2 = new ArrayList();
        for (SerieEntity serie : (Collection<SerieEntity>) groupItems2.values()) {
            throwIfCancelled();
            if (serie != null && isAllowed(serie.updatedAt, activeContent)) {
                int score = scoreCandidate(query, serie.externalId, serieTitleKey(serie), serie.tagline);
                if (score <= 0) {
                    continue;
                }
                scored2.add(new RankedSerie(serie, score));
            }
        }
        if (scored2.isEmpty()) {
            return emptyResult();
        }
        scored2.sort(new androidx.media3.datasource.cache.DispatchingOrderComparator(21));
        ArrayList sortedSeries = new ArrayList(scored2.size());
        Iterator sortedIt2 = scored2.iterator();
        while (sortedIt2.hasNext()) {
            RankedSerie ranked2 = (RankedSerie) sortedIt2.next();
            throwIfCancelled();
            sortedSeries.add(ranked2.serie);
        }
        boolean exactMatch2 = !scored2.isEmpty() && ((RankedSerie) scored2.get(0)).rank >= 4000;
        List safeItems2 = nonNullCopy(sortedSeries);
        String resultPoster2 = firstSeriePoster(sortedSeries);
        String resultBackdrop2 = firstSerieBackdrop(sortedSeries);
        return new LookupOutcome(safeItems2, exactMatch2, resultPoster2, resultBackdrop2);
    }

    /**
     * shutdownNow interrupts running tasks, which throwIfCancelled turns into
     * CancellationException. Once shut down, the pools reject new work, so the instance cannot
     * start further searches.
     */
    public final void shutdownExecutors() {
        this.searchExecutor.shutdownNow();
        this.fetchExecutor.shutdownNow();
        this.singleExecutor.shutdownNow();
    }

    /**
     * Builds the key under which resultCache stores lookup outcomes. The key holds type, user and
     * playlist, then the hidden and match-mode part, then either the normalised TMDB id or the
     * joined title tokens and year (0 when there is none). Titles that differ only by release tags
     * or punctuation therefore share a key.
     */
    public final String buildLookupKey(ContentType contentType, long userId, long playlistId, String tmdbId, String title, String releaseDate, boolean includeHidden) {
        String hiddenPart = new StringBuilder().append(includeHidden ? "hidden:on" : "hidden:off").append("|match:")
                .append(androidx.media3.exoplayer.analytics.ConcatAndHash.matchModeKey(MyWaveUtils.getMatchMode(this.appContext, userId))).toString();
        String parseCustomGroupId = parseCustomGroupId(tmdbId);
        if (!TextUtils.isEmpty(parseCustomGroupId)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(contentType.name()).append("|").append(userId);
            androidx.media3.exoplayer.analytics.ConcatAndHash.appendWrapped(playlistId, "|", "|", sb2);
            return kotlin.collections.unsigned.CommonHelpers.appendToString(sb2, hiddenPart, "|", parseCustomGroupId);
        }
        Integer year = extractYear(releaseDate);
        if (year == null) {
            year = extractYear(title);
        }
        List titleTokens = tokenizeTitle(title);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(contentType.name()).append("|").append(userId);
        androidx.media3.exoplayer.analytics.ConcatAndHash.appendWrapped(playlistId, "|", "|", sb3);
        return sb3.append(hiddenPart).append("|").append(joinWords(titleTokens)).append("|")
                .append(year != null ? year.intValue() : 0).toString();
    }

    /**
     * Returns null for an inactive playlist or when the registry throws, so callers only need a
     * null check.
     */
    public final PlaylistStore openPlaylistStore(long playlistId) {
        if (!isPlaylistActive(playlistId)) {
            return null;
        }
        try {
            return CatalogRegistry.getOrCreate(this.appContext, playlistId);
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * A single playlist is returned only if active. For the all-playlists id, the user's playlists
     * that AppUtils.isStalkerPlaylist accepts are returned, in DAO order.
     */
    public final List resolvePlaylistIds(long userId, long playlistId) {
        if (!AppProvider.isAllPlaylists(playlistId)) {
            if (isPlaylistActive(playlistId)) {
                return Collections.singletonList(Long.valueOf(playlistId));
            }
            return Collections.emptyList();
        }
        List playlists = this.database.playlistDao().findByUser(userId);
        if (playlists.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList ids = new ArrayList();
        Iterator it = playlists.iterator();
        while (it.hasNext()) {
            PlaylistEntity pd = (PlaylistEntity) it.next();
            if (pd != null && AppUtils.isStalkerPlaylist(pd)) {
                ids.add(Long.valueOf(pd.getPlaylistId()));
            }
        }
        return ids;
    }

    /**
     * Three paths run. An active playlist searches its store by raw title. A ready index searches
     * the normalised title and then each keyword if nothing came back. An index that is not ready
     * falls back to Room LIKE queries and asks for the index to be built. Matches are gathered in
     * temp and copied into results at the end, replacing entries with equal keys.
     */
    public final void collectFilmMatches(long userId, long playlistId, SearchQuery query, LinkedHashSet excludeIds, LinkedHashMap results) {
        throwIfCancelled();
        LinkedHashMap temp = new LinkedHashMap();
        if (isPlaylistActive(playlistId)) {
            PlaylistStore store = openPlaylistStore(playlistId);
            if (store == null) {
                this.lookupFlag.set(Boolean.TRUE);
            }
            if (store != null) {
                try {
                    putFilmsIfAbsent(temp, store.findFilms(query.rawTitle));
                } catch (RuntimeException error) {
                    this.lookupFlag.set(Boolean.TRUE);
                }
            }
            results.putAll(temp);
            return;
        }
        app.core.ContentType indexType = app.core.ContentType.FILMS;
        if (this.contentRepository.isTypeReady(playlistId, indexType)) {
            List searched = this.contentRepository.searchFilms(userId, playlistId, query.normalizedTitle, 0, 80, excludeIds);
            // A null result from the index means it could not answer, so the database fallback
            // runs instead.
            if (searched == null) {
                queryFilmsFallback(userId, playlistId, query, temp);
                results.putAll(temp);
                return;
            }
            putFilmsIfAbsent(temp, searched);
            if (temp.isEmpty()) {
                Iterator tokenIt = query.keywords.iterator();
                while (tokenIt.hasNext()) {
                    String token = (String) tokenIt.next();
                    throwIfCancelled();
                    List tokenResults = this.contentRepository.searchFilms(userId, playlistId, token, 0, 80, excludeIds);
                    // A null result during the keyword loop switches to the database fallback.
                    // That fallback searches by keyword only if temp is still empty.
                    if (tokenResults == null) {
                        queryFilmsFallback(userId, playlistId, query, temp);
                        break;
                    }
                    putFilmsIfAbsent(temp, tokenResults);
                    if (isFull(temp)) {
                        break;
                    }
                }
            }
        } else {
            queryFilmsFallback(userId, playlistId, query, temp);
            EnumSet typesNeeded = EnumSet.of(indexType);
            // The index is only requested here, and this call still returns the database
            // fallback's matches.
            this.contentRepository.ensurePlaylistReady(userId, playlistId, typesNeeded, "my_wave_lazy_lookup_film");
        }
        results.putAll(temp);
    }

    /**
     * Runs a LIKE search on the whole normalised title. Keyword searches follow only when results
     * is still empty, stopping once 180 entries are reached. When called with a map that already
     * holds entries, the keyword step is skipped.
     */
    public final void queryFilmsFallback(long userId, long playlistId, SearchQuery query, LinkedHashMap results) {
        AppDatabase db = this.database;
        putFilmsIfAbsent(results, db.filmDao().findByTitleInPlaylist(userId, playlistId, likePattern(query.normalizedTitle)));
        if (results.isEmpty()) {
            Iterator tokenIt = query.keywords.iterator();
            while (tokenIt.hasNext()) {
                String token = (String) tokenIt.next();
                throwIfCancelled();
                putFilmsIfAbsent(results, db.filmDao().findByTitleInPlaylist(userId, playlistId, likePattern(token)));
                if (isFull(results)) {
                    return;
                }
            }
        }
    }

    public final void collectSerieMatches(long userId, long playlistId, SearchQuery query, LinkedHashSet excludeIds, LinkedHashMap results) {
        throwIfCancelled();
        LinkedHashMap temp = new LinkedHashMap();
        if (isPlaylistActive(playlistId)) {
            PlaylistStore store = openPlaylistStore(playlistId);
            if (store == null) {
                this.lookupFlag.set(Boolean.TRUE);
            }
            if (store != null) {
                try {
                    putSeriesIfAbsent(temp, store.findSeries(query.rawTitle));
                } catch (RuntimeException error) {
                    this.lookupFlag.set(Boolean.TRUE);
                }
            }
            results.putAll(temp);
            return;
        }
        app.core.ContentType indexType = app.core.ContentType.SERIES;
        if (this.contentRepository.isTypeReady(playlistId, indexType)) {
            List searched = this.contentRepository.searchSeries(userId, playlistId, query.normalizedTitle, 0, 80, excludeIds);
            if (searched == null) {
                querySeriesFallback(userId, playlistId, query, temp);
                results.putAll(temp);
                return;
            }
            putSeriesIfAbsent(temp, searched);
            if (temp.isEmpty()) {
                Iterator tokenIt = query.keywords.iterator();
                while (tokenIt.hasNext()) {
                    String token = (String) tokenIt.next();
                    throwIfCancelled();
                    List tokenResults = this.contentRepository.searchSeries(userId, playlistId, token, 0, 80, excludeIds);
                    if (tokenResults == null) {
                        querySeriesFallback(userId, playlistId, query, temp);
                        break;
                    }
                    putSeriesIfAbsent(temp, tokenResults);
                    if (isFull(temp)) {
                        break;
                    }
                }
            }
        } else {
            querySeriesFallback(userId, playlistId, query, temp);
            EnumSet typesNeeded = EnumSet.of(indexType);
            this.contentRepository.ensurePlaylistReady(userId, playlistId, typesNeeded, "my_wave_lazy_lookup_series");
        }
        results.putAll(temp);
    }

    /**
     * Checks films against a per-call map keyed by endTime, the playlist id part of
     * putFilmsIfAbsent's key. The Boolean that computeIfAbsent returns decides whether a film is
     * skipped.
     */
    public final List distinctFilmsByStream(List films) {
        if (films != null && !films.isEmpty()) {
            ArrayList unique = new ArrayList(films.size());
            HashMap seen = new HashMap();
            Iterator it = films.iterator();
            while (it.hasNext()) {
                FilmEntity film = (FilmEntity) it.next();
                if (film == null || (Boolean) seen.computeIfAbsent(film.endTime, new ResultMapper(this, 2))) {
                    continue;
                }
                unique.add(film);
            }
            return unique;
        }
        return Collections.emptyList();
    }

    /**
     * Series counterpart of queryFilmsFallback. It uses serieDao().search with the playlist id as
     * the first argument.
     */
    public final void querySeriesFallback(long userId, long playlistId, SearchQuery query, LinkedHashMap results) {
        AppDatabase db = this.database;
        putSeriesIfAbsent(results, db.serieDao().search(playlistId, userId, likePattern(query.normalizedTitle)));
        if (results.isEmpty()) {
            Iterator tokenIt = query.keywords.iterator();
            while (tokenIt.hasNext()) {
                String token = (String) tokenIt.next();
                throwIfCancelled();
                putSeriesIfAbsent(results, db.serieDao().search(playlistId, userId, likePattern(token)));
                if (isFull(results)) {
                    return;
                }
            }
        }
    }

    /**
     * Series are checked against a per-call map keyed by episodeNumber. The Boolean that
     * computeIfAbsent returns decides whether a serie is skipped.
     */
    public final List distinctSeriesByTitle(List series) {
        if (series != null && !series.isEmpty()) {
            ArrayList unique = new ArrayList(series.size());
            HashMap seen = new HashMap();
            Iterator it = series.iterator();
            while (it.hasNext()) {
                SerieEntity serie = (SerieEntity) it.next();
                if (serie == null || (Boolean) seen.computeIfAbsent(serie.episodeNumber, new ResultMapper(this, 2))) {
                    continue;
                }
                unique.add(serie);
            }
            return unique;
        }
        return Collections.emptyList();
    }

    /**
     * Wraps the task and its key in a PersonLoader and runs it on fetchExecutor, not on
     * searchExecutor.
     */
    public final CompletableFuture runAsync(String key, Callable task) {
        return CompletableFuture.supplyAsync(new PersonLoader(1, this, task, key), this.fetchExecutor);
    }

    // Outcomes with matches expire after 5 hours, empty ones after 12 hours
    public final LookupOutcome getCachedLookup(String cacheKey) {
        LruCache cache = this.resultCache;
        CachedValue entry = (CachedValue) cache.get(cacheKey);
        if (entry == null || entry.value == null) {
            return null;
        }
        LookupOutcome outcome = (LookupOutcome) entry.value;
        // 18,000,000 ms is 5 hours and 43,200,000 ms is 12 hours. An entry with a null value
        // counts as a miss, and an expired one is removed as it is read.
        long ttl = outcome.hasItems() ? 18000000L : 43200000L;
        if (System.currentTimeMillis() - entry.timestamp <= ttl) {
            return outcome;
        }
        cache.remove(cacheKey);
        return null;
    }

    /**
     * Ids of zero or less return false without a database query. Otherwise the playlist row is
     * looked up and the result is what AppUtils.isStalkerPlaylist returns for it.
     */
    public final boolean isPlaylistActive(long playlistId) {
        if (playlistId <= 0) {
            return false;
        }
        PlaylistEntity playlist = this.database.playlistDao().findByKey(playlistId);
        return AppUtils.isStalkerPlaylist(playlist);
    }

    /**
     * Any runtime failure in the premium check counts as no access, so searches go on without
     * custom groups.
     */
    public final boolean hasCustomGroupsAccess() {
        try {
            return PremiumManager.getInstance(this.appContext).isSupported();
        } catch (RuntimeException error) {
            return false;
        }
    }
}
