/*
 * Finds locally available films or series related to a title from a rating source, and ranks
 * free-text title matches against a parsed search query. loadRelatedOnBackground fetches candidate
 * ids and removes duplicates, then looks up matching local rows. buildFilmMap and buildSerieMap
 * group those rows by id and mark ids whose rows all sit in hidden groups; each uses isFilmVisible
 * or isSerieVisible, which fill a per-call cache from loadGroupVisibility. The method then turns
 * the remaining candidates into MediaItem2 entries and passes them through a parental filter.
 * scoreMatch and its helpers (tokenize, extractYear, joinTokens) are static and share only the
 * constant patterns and the noise-token set.
 */
package app.content;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.groups.ParentalFilter;
import app.core.AppUtils;
import app.core.PlaylistCloner;
import app.core.SearchEngine;
import app.dao.SessionUpdateHelper;
import app.ratings.CandidateItem;
import app.ratings.FeatureFlags;
import app.ui.ContentType;
import app.ui.MediaItem2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances hold the application context and database handle; the static scoring and string
 * helpers need no instance.
 */
public final class ContentRecommender {

    /**
     * Cap on de-duplicated candidates kept in their original order; ids past the twentieth are
     * dropped before any database lookup.
     */
    private static final int MAX_RECOMMENDATIONS = 20;
    private static final int SCORE_EXACT_TITLE = 1500;
    /**
     * Score for a title whose joined tokens equal the query's normalized title exactly; it is
     * returned before any token counting.
     */
    private static final int SCORE_NORMALIZED_EXACT = 1800;
    private static final int SCORE_TOKEN_MATCH_WEIGHT = 200;
    /**
     * Base and per-token values for the weakest accepted tier, where two or more tokens match and
     * one normalized text contains the other, but coverage is too low for the strong tier.
     */
    private static final int SECONDARY_SCORE_BASE = 720;
    private static final int SECONDARY_SCORE_PER_TOKEN = 80;
    /**
     * Strong-tier score is SCORE_TOKEN_BASE plus SCORE_TOKEN_PER_MATCH for each matched token,
     * plus coverage times SCORE_TOKEN_MATCH_WEIGHT, plus the year bonus.
     */
    private static final int SCORE_TOKEN_BASE = 1000;
    private static final int SCORE_TOKEN_PER_MATCH = 120;
    private static final int SCORE_NORMALIZED_CONTAINS_BONUS = 80;
    /**
     * Returned when the candidate id equals the query id, whatever the title says.
     */
    private static final int SCORE_HARD_MATCH = 4000;
    /**
     * The strong tier needs at least two matches and 60% coverage on both sides. The soft tier
     * needs three matches and 50% of the query tokens, with no limit on coverage of the title.
     */
    private static final int MIN_TOKEN_MATCHES_STRONG = 2;
    private static final int MIN_TOKEN_MATCHES_SOFT = 3;
    private static final float MIN_SEARCH_COVERAGE_STRONG = 0.60f;
    private static final float MIN_TEXT_COVERAGE_STRONG = 0.60f;
    private static final float MIN_SEARCH_COVERAGE_SOFT = 0.50f;
    /**
     * Matches four-digit years 1900 to 2099 standing as whole words, so "20101" does not yield
     * 2010.
     */
    public static final Pattern YEAR_PATTERN = Pattern.compile("\\b(19|20)\\d{2}\\b");
    /**
     * Any run of characters that are neither letters nor decimal digits is a separator, so
     * punctuation and dots split tokens.
     */
    public static final Pattern SEPARATOR_PATTERN = Pattern.compile("[^\\p{L}\\p{Nd}]+");
    /**
     * Whole-token episode markers such as s1e2 or s01e123; anchored, so it only matches a complete
     * token.
     */
    public static final Pattern S_E_PATTERN = Pattern.compile("^s\\d{1,2}e\\d{1,3}$");
    /**
     * A 2 to 4 letter lowercase code followed by a pipe, at the start or after whitespace, such as
     * "fr | ". It is removed before splitting.
     */
    public static final Pattern LANG_PREFIX_PATTERN = Pattern.compile("(^|\\s)[a-z]{2,4}\\s*\\|\\s*");
    /**
     * Checked by exact lookup in tokenize; the entries are lowercase, so they only filter tokens
     * that are already lowercase.
     */
    public static final HashSet<String> NOISE_TOKENS = new HashSet<>();

    static {
        Collections.addAll(NOISE_TOKENS,
                "hd", "fhd", "uhd", "sd", "4k", "8k", "hdr", "dv",
                "x264", "x265", "h264", "h265", "hevc",
                "hdrip", "brrip", "bluray", "webrip", "webdl", "web", "rip",
                "proper", "extended", "remastered", "uncut", "repack",
                "multi", "vf", "vostfr", "vo",
                "saison", "season", "episode", "ep");
    }

    public final Context context;
    public final AppDatabase database;
    /**
     * Fixed pool of four threads created with every instance.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Keeps the application context rather than the caller's, so the stored reference does not tie
     * this object to a shorter-lived component.
     */
    public ContentRecommender(@NonNull Application application) {
        this.context = application.getApplicationContext();
        this.database = AppDatabase.getInstance(context);
    }

    public static void putFilmsIfAbsent(@NonNull LinkedHashMap<String, FilmEntity> map, @Nullable List<FilmEntity> films) {
        if (films == null || films.isEmpty()) {
            return;
        }
        for (FilmEntity film : films) {
            if (film == null) {
                continue;
            }
            // The key combines startTime, endTime and type. The first row with a key wins, later
            // duplicates are ignored, and insertion order is kept. Null lists and null rows are
            // skipped.
            map.putIfAbsent(film.startTime + ":" + film.endTime + ":" + film.type, film);
        }
    }

    public static void putSeriesIfAbsent(@NonNull LinkedHashMap<String, SerieEntity> map, @Nullable List<SerieEntity> series) {
        if (series == null || series.isEmpty()) {
            return;
        }
        for (SerieEntity serie : series) {
            if (serie == null) {
                continue;
            }
            // The key combines serieId, episodeNumber and providerId, with the same first-wins rule.
            map.putIfAbsent(serie.serieId + ":" + serie.episodeNumber + ":" + serie.providerId, serie);
        }
    }

    /**
     * Scores how well a title matches the query; 0 means no match.
     */
    @SuppressWarnings("unchecked")
    public static int scoreMatch(@NonNull SearchQuery query,
                                 @Nullable String tmdbId,
                                 @Nullable String title,
                                 @Nullable String releaseDate) {
        // trimOrNull turns "0", "null" and blank ids into null, so such ids never produce a hard
        // match.
        String candidateId = trimOrNull(tmdbId);
        String queryId = query.tmdbId;
        boolean noQueryId = TextUtils.isEmpty(queryId);
        Integer queryYear = query.year;
        if (!noQueryId && !TextUtils.isEmpty(candidateId) && queryId.equals(candidateId)) {
            return SCORE_HARD_MATCH;
        }
        // Without title tokens, only the id comparison above can score; everything else falls
        // through to 0.
        if (query.hasTitleTokens()) {
            MatchScore result;
            if (TextUtils.isEmpty(title)) {
                result = MatchScore.noMatch();
            } else {
                // The release date's year takes priority; the title is scanned only when the date
                // has none.
                Integer year = extractYear(releaseDate);
                if (year == null) {
                    year = extractYear(title);
                }
                List<String> queryTokens = (List<String>) query.tokens;
                String queryText = query.normalizedTitle;
                // A known year on both sides that differs rejects the title outright. For example,
                // a 2008 query against a 2012 release gives 0 even for an identical title. A
                // missing year on either side never rejects.
                if (queryYear != null && year != null && !queryYear.equals(year)) {
                    result = MatchScore.noMatch();
                } else {
                    // Tokens are joined back into a single-spaced string so they can be compared
                    // with the query's normalized title, which is assumed to use the same form.
                    List<String> tokens = tokenize(title);
                    if (tokens.isEmpty()) {
                        result = MatchScore.noMatch();
                    } else {
                        String text = joinTokens(tokens);
                        if (text.isEmpty()) {
                            result = MatchScore.noMatch();
                        } else {
                            // small bonus when both years are known and equal
                            int bonus = queryYear != null && year != null && queryYear.equals(year) ? 80 : 0;
                            // Exact equality of the normalized strings wins first, so a 2008 query
                            // matching a 2008 title scores 1800 + 80 = 1880.
                            if (queryText.equals(text)) {
                                result = new MatchScore(true, Math.max(bonus + SCORE_NORMALIZED_EXACT, 1));
                            } else {
                                // Duplicate title tokens collapse in the set, but each query token
                                // is counted separately, so a query that repeats a token can count
                                // it twice.
                                Set<String> tokenSet = new LinkedHashSet<>(tokens);
                                int matches = 0;
                                for (String token : queryTokens) {
                                    if (tokenSet.contains(token)) {
                                        matches++;
                                    }
                                }
                                // No shared token means no match, whatever the year bonus would
                                // be.
                                if (matches == 0) {
                                    result = MatchScore.noMatch();
                                } else if (queryTokens.size() == 1 && tokens.size() == 1
                                        && queryTokens.get(0).equals(tokens.get(0))) {
                                    // Reached when the joined strings differ but both sides reduce
                                    // to the same single token, for example when the query's
                                    // normalized title still holds a noise word that tokenize
                                    // dropped; it scores 1500 plus the year bonus.
                                    result = new MatchScore(true, Math.max(bonus + SCORE_EXACT_TITLE, 1));
                                } else {
                                    // Coverage is matches divided by each side's token count; the
                                    // smaller of the two drives the weighted part of the score.
                                    float matchCount = matches;
                                    float queryCoverage = matchCount / queryTokens.size();
                                    float textCoverage = matchCount / tokens.size();
                                    float coverage = Math.min(queryCoverage, textCoverage);
                                    if (matches >= MIN_TOKEN_MATCHES_STRONG
                                            && queryCoverage >= MIN_SEARCH_COVERAGE_STRONG
                                            && textCoverage >= MIN_TEXT_COVERAGE_STRONG) {
                                        // Example: query tokens [dark, knight] against title
                                        // tokens [the, dark, knight] give 2 matches, query
                                        // coverage 1.0 and text coverage 0.667. That is
                                        // round(0.667 × 200) = 133, plus 2 × 120 + 1000 = 1240,
                                        // for 1373. If the normalized query "dark knight" is
                                        // contained in "the dark knight", 80 more gives 1453.
                                        int score = Math.round(coverage * SCORE_TOKEN_MATCH_WEIGHT)
                                                + (matches * SCORE_TOKEN_PER_MATCH + SCORE_TOKEN_BASE) + bonus;
                                        result = new MatchScore(true, Math.max(
                                                queryText.contains(text) || text.contains(queryText)
                                                        ? score + SCORE_NORMALIZED_CONTAINS_BONUS : score, 1));
                                    } else if (matches >= MIN_TOKEN_MATCHES_SOFT
                                            && queryCoverage >= MIN_SEARCH_COVERAGE_SOFT) {
                                        // Soft tier, for long titles with many matches. Example: 4
                                        // query tokens and 6 title tokens with 3 matches give
                                        // query coverage 0.75 and text coverage 0.5, which fails
                                        // the strong tier; round(0.5 × 120) + 3 × 90 + 800 = 1130.
                                        result = new MatchScore(true, Math.max(
                                                Math.round(coverage * 120.0F) + (matches * 90 + 800) + bonus, 1));
                                    } else if (matches >= MIN_TOKEN_MATCHES_STRONG
                                            && (queryText.contains(text) || text.contains(queryText))) {
                                        // Example: query [dark, knight] against title [the, dark,
                                        // knight, rises, again] has text coverage 0.4 and only 2
                                        // matches, but the title text contains "dark knight", so
                                        // it scores 2 × 80 + 720 = 880.
                                        result = new MatchScore(true, Math.max(
                                                matches * SECONDARY_SCORE_PER_TOKEN + SECONDARY_SCORE_BASE + bonus, 1));
                                    } else {
                                        result = MatchScore.noMatch();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every accepted tier clamps its score to at least 1, so a matched title can never be
            // mistaken for the 0 that means no match.
            if (result.matched) {
                return result.score;
            }
        }
        // Also reached when the query has a title but the candidate title yields no usable tokens.
        return 0;
    }

    /**
     * Returns the last year found in the text, or null.
     */
    @Nullable
    public static Integer extractYear(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Matcher matcher = YEAR_PATTERN.matcher(value);
        Integer year = null;
        // Keeps overwriting, so the last year wins: "Remake 1999 of 2005" gives 2005.
        while (matcher.find()) {
            try {
                year = Integer.parseInt(matcher.group());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return year;
    }

    @NonNull
    public static String joinTokens(@NonNull List<String> tokens) {
        if (tokens.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String token : tokens) {
            // Null or empty entries are skipped without adding a separator, so the result never
            // has double or trailing spaces.
            if (TextUtils.isEmpty(token)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(token);
        }
        return builder.toString();
    }

    @Nullable
    public static String normalizeOrNull(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        final String normalized = value.trim();
        // Placeholder strings "null" and "n/a" in any case are treated as absent, like blank ones.
        if (normalized.isEmpty() || "null".equalsIgnoreCase(normalized) || "n/a".equalsIgnoreCase(normalized)) {
            return null;
        }

        return normalized;
    }

    @Nullable
    public static String trimOrNull(@Nullable String value) {
        if (value == null) {
            return null;
        }
        final String trimmed = value.trim();

        // Unlike normalizeOrNull, "0" counts as absent here because ids of 0 mark a missing value,
        // while "n/a" is kept.
        return trimmed.isEmpty() || "0".equals(trimmed) || "null".equalsIgnoreCase(trimmed) ? null : trimmed;
    }

    @NonNull
    public static String languageOrDefault(@Nullable String language) {
        // Falls back to the device locale as a BCP 47 tag, for example "en-US".
        return !TextUtils.isEmpty(language) ? language : Locale.getDefault().toLanguageTag();
    }

    @NonNull
    public static String serieTitle(@NonNull SerieEntity serie) {
        // A backdropUrl made only of whitespace passes the emptiness check and yields an empty
        // string instead of falling back to title.
        if (!TextUtils.isEmpty(serie.backdropUrl)) {
            return trimOrEmpty(serie.backdropUrl);
        }
        return trimOrEmpty(serie.title);
    }

    @NonNull
    public static String trimOrEmpty(@Nullable String value) {
        return TextUtils.isEmpty(value) ? "" : value.trim();
    }

    @NonNull
    public static <T> List<T> nonNullCopy(@Nullable List<T> source) {
        // Null or empty input returns the shared immutable empty list; otherwise a new list the
        // caller may modify.
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }
        final List<T> copy = new ArrayList<>();
        for (T item : source) {
            if (item != null) {
                copy.add(item);
            }
        }
        return copy;
    }

    /**
     * Splits a title into significant lowercase tokens, dropping language prefixes,
     * quality tags, episode markers, resolutions and years.
     */
    @NonNull
    public static List<String> tokenize(@Nullable String value) {
        // Example: a normalized value "en | movie.title 1080p 2010" loses the "en | " prefix and
        // has its dot turned into a space, keeping only [movie, title].
        String normalized = SearchEngine.normalize(value);
        String cleaned;
        if (normalized.isEmpty()) {
            cleaned = "";
        } else {
            // Pipes outside a recognised prefix are also turned into spaces so they act as
            // separators.
            String withoutPrefix = LANG_PREFIX_PATTERN.matcher(normalized).replaceAll(" ").replace('|', ' ');
            cleaned = SEPARATOR_PATTERN.matcher(withoutPrefix).replaceAll(" ").trim().replaceAll("\\s+", " ").trim();
        }
        if (cleaned.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> tokens = new ArrayList<>();
        for (String token : cleaned.split(" ")) {
            // Single-character tokens, noise words, episode markers, resolutions like 720p or
            // 2160p, and bare years are all dropped, so a title made only of these yields an empty
            // list and cannot match.
            if (!TextUtils.isEmpty(token) && token.length() > 1 && !NOISE_TOKENS.contains(token)
                    && !S_E_PATTERN.matcher(token).matches()
                    && !token.matches("\\d{3,4}p") && !token.matches("(19|20)\\d{2}")) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    public final boolean isFilmVisible(long profileId,
                                       @NonNull FilmEntity film,
                                       @NonNull HashMap<Long, Map<Long, Boolean>> groupCache) {
        // The film's endTime is used as the group id and fileSize as the subgroup id; a value of
        // zero or less means no group, so the film counts as visible.
        final long groupId = film.endTime;
        if (groupId <= 0) {
            return true;
        }
        // The group's map is loaded once per cache and stored even when empty, so later rows in
        // the same group skip the database.
        Map<Long, Boolean> subgroups = groupCache.get(groupId);
        if (subgroups == null) {
            subgroups = loadGroupVisibility(profileId, groupId, ContentType.MOVIE);
            groupCache.put(groupId, subgroups);
        }
        final long subGroupId = film.fileSize != null ? film.fileSize : 0L;
        if (subGroupId <= 0) {
            return true;
        }
        final Boolean visible = subgroups.get(subGroupId);
        // Only an explicit false hides a film. With endTime 7 and fileSize 42, a map {42=false}
        // hides it, while an empty map or a missing key leaves it visible.
        return visible == null || visible;
    }

    public final boolean isSerieVisible(long profileId,
                                        @NonNull SerieEntity serie,
                                        @NonNull HashMap<Long, Map<Long, Boolean>> groupCache) {
        // Same rule as for films, with episodeNumber as the group id and updatedAt as the subgroup
        // id.
        final long groupId = serie.episodeNumber;
        if (groupId <= 0) {
            return true;
        }
        Map<Long, Boolean> subgroups = groupCache.get(groupId);
        if (subgroups == null) {
            subgroups = loadGroupVisibility(profileId, groupId, ContentType.TV);
            groupCache.put(groupId, subgroups);
        }
        // A null updatedAt counts as 0, so the series stays visible without a map lookup.
        final long subGroupId = serie.updatedAt != null ? serie.updatedAt : 0L;
        if (subGroupId <= 0) {
            return true;
        }
        final Boolean visible = subgroups.get(subGroupId);
        return visible == null || visible;
    }

    @WorkerThread
    @NonNull
    @SuppressWarnings("unchecked")
    public final List<MediaItem2> loadRelatedOnBackground(@NonNull ContentType contentType,
                                                          @Nullable String tmdbId,
                                                          long profileId,
                                                          long playlistId,
                                                          @Nullable String language,
                                                          boolean recommendations) {
        // Any missing precondition returns an empty list before a fetch is made: the flag is off,
        // the id is blank, or the profile or playlist id is not positive.
        if (!FeatureFlags.isEnabled() || TextUtils.isEmpty(tmdbId) || profileId <= 0L || playlistId <= 0L) {
            return Collections.emptyList();
        }
        final String lang = languageOrDefault(language);
        List<CandidateItem> candidates;
        // Content type picks "movie" or "tv", and the recommendations flag picks "recommendations"
        // or "similar"; any type other than MOVIE is treated as tv.
        if (contentType == ContentType.MOVIE) {
            if (recommendations) {
                candidates = FeatureFlags.fetchRelated("movie", tmdbId, "recommendations", lang);
            } else {
                candidates = FeatureFlags.fetchRelated("movie", tmdbId, "similar", lang);
            }
        } else {
            if (recommendations) {
                candidates = FeatureFlags.fetchRelated("tv", tmdbId, "recommendations", lang);
            } else {
                candidates = FeatureFlags.fetchRelated("tv", tmdbId, "similar", lang);
            }
        }
        if (candidates == null || candidates.isEmpty()) {
            return Collections.emptyList();
        }
        // Removes duplicates by numeric id and keeps the first occurrence and its position; ids of
        // zero or less are dropped.
        Map<Integer, CandidateItem> uniqueCandidates = new LinkedHashMap<>();
        for (CandidateItem candidate : candidates) {
            if (candidate == null || candidate.id <= 0) {
                continue;
            }
            uniqueCandidates.putIfAbsent(candidate.id, candidate);
        }
        candidates = new ArrayList<>(uniqueCandidates.values());
        if (candidates.isEmpty()) {
            return Collections.emptyList();
        }
        if (candidates.size() > MAX_RECOMMENDATIONS) {
            candidates = new ArrayList<>(candidates.subList(0, MAX_RECOMMENDATIONS));
        }
        // String ids feed the DAO lookup and later serve as keys into the grouped maps and the
        // excluded set.
        List<String> tmdbIds = new ArrayList<>();
        for (CandidateItem candidate : candidates) {
            tmdbIds.add(String.valueOf(candidate.id));
        }
        final Map<String, List<FilmEntity>> filmMap;
        final Map<String, List<SerieEntity>> serieMap;
        final Set<String> excluded;
        // The two builders return different holder types, so the map and the set are read from
        // fields named differently and cast back to their typed forms.
        if (contentType == ContentType.MOVIE) {
            List<FilmEntity> rows = database.filmDao().findByTmdbIds(profileId, tmdbIds);
            SessionUpdateHelper mapped = buildFilmMap(profileId, rows, playlistId);
            filmMap = (Map<String, List<FilmEntity>>) mapped.first;
            excluded = (Set<String>) mapped.second;
            serieMap = Collections.emptyMap();
        } else {
            List<SerieEntity> rows = database.serieDao().findByTmdbIds(profileId, tmdbIds);
            PlaylistCloner mapped = buildSerieMap(profileId, rows, playlistId);
            serieMap = (Map<String, List<SerieEntity>>) mapped.primary;
            excluded = (Set<String>) mapped.secondary;
            filmMap = Collections.emptyMap();
        }

        // The filter is built once per call and applied to the finished list in one pass at the
        // end.
        final ParentalFilter parentalFilter = ParentalFilter.create(database, profileId, null, true, true);
        final List<MediaItem2> rawMediaItems = candidates.isEmpty() ? Collections.<MediaItem2>emptyList() : new ArrayList<MediaItem2>();

        for (CandidateItem candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            String title = candidate.title;
            String id = String.valueOf(candidate.id);
            // Candidates whose local rows were all in hidden groups are skipped; candidates with
            // no local rows at all still produce an item.
            if (excluded.contains(id)) {
                continue;
            }
            if (contentType == ContentType.MOVIE) {
                List<FilmEntity> sources = filmMap.get(id);
                // The flag is true only when at least one visible local row exists for this id.
                boolean trailerAvailable = sources != null && !sources.isEmpty();
                String releaseDate = null;
                // Takes the first non-placeholder value in the order buildFilmMap sorted the rows,
                // so sorting decides which source supplies it.
                if (sources != null) {
                    for (FilmEntity e : sources) {
                        if (e == null) {
                            continue;
                        }
                        String raw = normalizeOrNull(e.releaseDate);
                        if (!TextUtils.isEmpty(raw)) {
                            releaseDate = raw;
                            break;
                        }
                    }
                }
                String subtitleUrl = null;
                if (sources != null) {
                    for (FilmEntity e : sources) {
                        if (e == null) {
                            continue;
                        }
                        String raw = normalizeOrNull(e.subtitleUrl);
                        if (!TextUtils.isEmpty(raw)) {
                            subtitleUrl = raw;
                            break;
                        }
                    }
                }
                // Text fields come from the candidate; the last fields come from the matching
                // local rows and may be null when none exist.
                rawMediaItems.add(new MediaItem2(
                        id,
                        trimOrEmpty(title),
                        candidate.overview,
                        candidate.releaseDate,
                        candidate.rating,
                        candidate.posterPath,
                        candidate.backdropPath,
                        releaseDate,
                        subtitleUrl,
                        trailerAvailable,
                        contentType,
                        nonNullCopy(sources)
                ));
            } else {
                List<SerieEntity> sources = serieMap.get(id);
                // For series, the first non-placeholder posterUrl and director values, in sorted
                // order, fill the two URL slots passed to MediaItem2.
                boolean trailerAvailable = sources != null && !sources.isEmpty();
                String logoUrl = null;
                if (sources != null) {
                    for (SerieEntity e : sources) {
                        if (e == null) {
                            continue;
                        }
                        String raw = normalizeOrNull(e.posterUrl);
                        if (!TextUtils.isEmpty(raw)) {
                            logoUrl = raw;
                            break;
                        }
                    }
                }
                String trailerUrl = null;
                if (sources != null) {
                    for (SerieEntity e : sources) {
                        if (e == null) {
                            continue;
                        }
                        String raw = normalizeOrNull(e.director);
                        if (!TextUtils.isEmpty(raw)) {
                            trailerUrl = raw;
                            break;
                        }
                    }
                }
                rawMediaItems.add(new MediaItem2(
                        id,
                        trimOrEmpty(title),
                        candidate.overview,
                        candidate.releaseDate,
                        candidate.rating,
                        candidate.posterPath,
                        candidate.backdropPath,
                        logoUrl,
                        trailerUrl,
                        trailerAvailable,
                        contentType,
                        nonNullCopy(sources)
                ));
            }
        }
        // The parental filter runs last, so the result can be shorter than the list of candidates
        // kept above.
        return parentalFilter.filterAllowed(rawMediaItems);
    }

    @WorkerThread
    @NonNull
    private SessionUpdateHelper buildFilmMap(long profileId,
                                             @NonNull List<FilmEntity> rows,
                                             long playlistId) {
        // The holder's two trailing arguments are the same constants on every return path of this
        // method.
        if (rows.isEmpty()) {
            return new SessionUpdateHelper(Collections.emptyMap(), Collections.emptySet(), false, 12);
        }
        // The cache lives only for this call, so visibility changes made between calls are picked
        // up next time.
        final HashMap<Long, Map<Long, Boolean>> groupCache = new HashMap<>();
        final LinkedHashMap<String, List<FilmEntity>> grouped = new LinkedHashMap<>();
        final Set<String> includedTmdbIds = new HashSet<>();
        final Set<String> excludedTmdbIds = new HashSet<>();
        for (FilmEntity row : rows) {
            if (row == null) {
                continue;
            }
            // Each row's trailerUrl field, trimmed, is the key matched against candidate ids; rows
            // whose key is blank, "0" or "null" are ignored.
            final String tmdbId = trimOrNull(row.trailerUrl);
            if (TextUtils.isEmpty(tmdbId)) {
                continue;
            }
            // Visible rows are grouped under their id in insertion order; invisible rows only
            // record the id as a candidate for exclusion.
            if (isFilmVisible(profileId, row, groupCache)) {
                grouped.computeIfAbsent(tmdbId, ignored -> new ArrayList<>()).add(row);
                includedTmdbIds.add(tmdbId);
            } else {
                excludedTmdbIds.add(tmdbId);
            }
        }
        // With no visible row, every id seen is excluded, so no removal against included ids is
        // needed.
        if (grouped.isEmpty()) {
            return new SessionUpdateHelper(
                    Collections.emptyMap(),
                    excludedTmdbIds.isEmpty() ? Collections.emptySet() : excludedTmdbIds,
                    false,
                    12
            );
        }
        // Each group is sorted with the playlist id so that the row choice in
        // loadRelatedOnBackground is deterministic.
        for (List<FilmEntity> list : grouped.values()) {
            list.sort(new SyncOrderComparator(playlistId, 3));
        }
        // An id is excluded only when none of its rows is visible; one visible row keeps it. For
        // example, rows A hidden and A visible leave A included.
        excludedTmdbIds.removeAll(includedTmdbIds);
        return new SessionUpdateHelper(grouped, excludedTmdbIds.isEmpty() ? Collections.emptySet() : excludedTmdbIds, false, 12);
    }

    @WorkerThread
    @NonNull
    private PlaylistCloner buildSerieMap(long profileId,
                                         @NonNull List<SerieEntity> rows,
                                         long playlistId) {
        // The series variant follows the same rules, reading ids from externalId and sorting with
        // a different second comparator argument.
        if (rows.isEmpty()) {
            return new PlaylistCloner(Collections.emptyMap(), Collections.emptySet(), 10);
        }
        final HashMap<Long, Map<Long, Boolean>> groupCache = new HashMap<>();
        final LinkedHashMap<String, List<SerieEntity>> grouped = new LinkedHashMap<>();
        final Set<String> includedTmdbIds = new HashSet<>();
        final Set<String> excludedTmdbIds = new HashSet<>();
        for (SerieEntity row : rows) {
            if (row == null) {
                continue;
            }
            // The row's externalId, trimmed, is the key for series; blank, "0" or "null" values
            // skip the row.
            final String tmdbId = trimOrNull(row.externalId);
            if (TextUtils.isEmpty(tmdbId)) {
                continue;
            }
            if (isSerieVisible(profileId, row, groupCache)) {
                grouped.computeIfAbsent(tmdbId, ignored -> new ArrayList<>()).add(row);
                includedTmdbIds.add(tmdbId);
            } else {
                excludedTmdbIds.add(tmdbId);
            }
        }
        if (grouped.isEmpty()) {
            return new PlaylistCloner(Collections.emptyMap(), excludedTmdbIds.isEmpty() ? Collections.emptySet() : excludedTmdbIds, 10);
        }
        for (List<SerieEntity> list : grouped.values()) {
            // Each series group is sorted by playlist id with a comparator mode of 0, while film
            // groups use 3.
            list.sort(new SyncOrderComparator(playlistId, 0));
        }
        excludedTmdbIds.removeAll(includedTmdbIds);
        return new PlaylistCloner(grouped, excludedTmdbIds.isEmpty() ? Collections.emptySet() : excludedTmdbIds, 10);
    }

    @WorkerThread
    @NonNull
    public final Map<Long, Boolean> loadGroupVisibility(long profileId,
                                                        long playlistId,
                                                        @NonNull ContentType contentType) {
        // When hidden groups are to be included, the empty map makes every lookup miss, which the
        // visibility checks treat as visible.
        if (AppUtils.includeHiddenGroups(context, profileId)) {
            return Collections.emptyMap();
        }
        final AppDatabase db = database;
        final GroupDao groupDao = db.groupDao();
        final GroupVisibilityDao visibilityDao = db.groupVisibilityDao();
        // Movies use the "VOD" group type and every other content type uses "SERIE".
        final String typeKey = contentType == ContentType.MOVIE ? "VOD" : "SERIE";
        final List<GroupEntity> refreshed = groupDao.getGroupsByPlaylistType(playlistId, typeKey);
        final List<GroupEntity> userGroups = groupDao.getGroupsByUser(profileId, playlistId, typeKey);
        final LinkedHashMap<Long, Boolean> overrides = visibilityDao.findVisibilityByUser(profileId);

        final Map<Long, Boolean> visibilityMap = new LinkedHashMap<>();
        // A per-user override beats the group's own flag; user groups are applied after playlist
        // groups, so they replace any entry with the same id.
        for (GroupEntity group : refreshed) {
            if (group == null) {
                continue;
            }
            final Long groupId = group.getId();
            final Boolean forced = overrides.get(group.getId());
            visibilityMap.put(groupId, forced != null ? forced : group.isVisible());
        }
        for (GroupEntity group : userGroups) {
            if (group == null) {
                continue;
            }
            final Long groupId = group.getId();
            final Boolean forced = overrides.get(group.getId());
            visibilityMap.put(groupId, forced != null ? forced : group.isVisible());
        }
        // Overrides for groups not in either list are still added, so a subgroup can be hidden
        // even if its group row was not loaded.
        if (!overrides.isEmpty()) {
            for (Map.Entry<Long, Boolean> entry : overrides.entrySet()) {
                visibilityMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        // The returned map keeps insertion order: playlist groups first, then new user groups,
        // then any remaining overrides.
        return visibilityMap;
    }

}
