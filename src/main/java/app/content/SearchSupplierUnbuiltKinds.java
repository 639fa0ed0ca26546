// Kinds of SearchSupplier that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.content;

import android.text.TextUtils;
import androidx.media3.datasource.cache.TokenComparator;
import app.groups.ParentalFilter;
import app.ui.ContentType;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.io.Serializable;
import java.util.function.Supplier;

/**
 * Runs one catalog search chosen by mode; only mode 0 is handled, and every other mode returns
 * null. For mode 0, source is the ContentRecommender, query the external id, filter the title,
 * extra the year text and contentType picks films (MOVIE) or series (anything else); selectedId
 * feeds the result ordering.
 */
public final class SearchSupplierUnbuiltKinds implements Supplier {
    public final int mode;
    public final Object source;
    public final Serializable query;
    public final long playlistId;
    public final Serializable extra;
    public final long selectedId;
    public final ContentType contentType;
    public final Object filter;

    public SearchSupplierUnbuiltKinds(int mode, Object source, Serializable query, long playlistId, Serializable extra, long selectedId, ContentType contentType, Object filter) {
        this.mode = mode;
        this.source = source;
        this.query = query;
        this.playlistId = playlistId;
        this.extra = extra;
        this.selectedId = selectedId;
        this.contentType = contentType;
        this.filter = filter;
    }

    @Override
    public final Object get() {
        ListPair listPair;
        switch (this.mode) {
            case 0:
                ContentRecommender contentRecommender = (ContentRecommender) this.source;
                String externalId = (String) this.query;
                String title = (String) this.filter;
                String yearText = (String) this.extra;
                AppDatabase appDatabase = contentRecommender.database;
                long playlistId = this.playlistId;
                // The parental filter is built before any search and applied at the single return
                // of mode 0, so every result list, empty ones too, passes through it.
                ParentalFilter parentalFilter = ParentalFilter.create(appDatabase, playlistId, null, true, true);
                AppDatabase searchDatabase = contentRecommender.database;
                List list;
                // A playlist id of zero or below returns an empty list without querying the
                // database.
                if (playlistId <= 0) {
                    list = Collections.EMPTY_LIST;
                } else {
                    String trimmedId = ContentRecommender.trimOrNull(externalId);
                    Integer year = ContentRecommender.extractYear(yearText);
                    // The year comes from the year text first; the title is tried only when the
                    // year text gives none.
                    if (year == null) {
                        year = ContentRecommender.extractYear(title);
                    }
                    List tokens = ContentRecommender.tokenize(title);
                    String joinedTokens = ContentRecommender.joinTokens(tokens);
                    List keyTokens;
                    if (!tokens.isEmpty()) {
                        // The LinkedHashSet drops repeated tokens, keeping first-seen order,
                        // before sorting, so one word repeated in the title cannot take more than
                        // one of the three keyword slots.
                        ArrayList sortedTokens = new ArrayList(new LinkedHashSet(tokens));
                        sortedTokens.sort(new TokenComparator(17));
                        // keep at most three tokens of three or more characters
                        ArrayList longTokens = new ArrayList();
                        // For sorted tokens [a, matrix, of, the, war] the loop skips a and of,
                        // keeps matrix, the and war, and stops once it has three. A title whose
                        // tokens are all shorter than three characters leaves keyTokens empty.
                        for (Object token : sortedTokens) {
                            String s = (String) token;
                            if (s.length() >= 3) {
                                longTokens.add(s);
                                if (longTokens.size() >= 3) {
                                    break;
                                }
                            }
                        }
                        keyTokens = longTokens;
                    } else {
                        keyTokens = Collections.EMPTY_LIST;
                    }
                    SearchQuery criteria = new SearchQuery(trimmedId, tokens, joinedTokens, keyTokens, title, year);
                    // With neither an id nor title tokens there is nothing to search or score, so
                    // the result is empty.
                    if (TextUtils.isEmpty(trimmedId) && !criteria.hasTitleTokens()) {
                        list = Collections.EMPTY_LIST;
                    } else if (this.contentType == ContentType.MOVIE) {
                        // Candidates from the id lookup and the name searches are gathered in this
                        // map, and its insertion order is the order they are scored in.
                        LinkedHashMap filmsById = new LinkedHashMap();
                        if (!TextUtils.isEmpty(trimmedId)) {
                            ContentRecommender.putFilmsIfAbsent(filmsById, searchDatabase.filmDao().findByExternalId(playlistId, trimmedId));
                        }
                        // Each keyword is searched through a LIKE pattern. The whole playlist is
                        // added only when the map is still empty (no id hit and no name hit) or
                        // there were no keywords. For example, a title with only short tokens
                        // scores every film of the playlist.
                        if (criteria.hasTitleTokens()) {
                            for (String token : (List<String>) keyTokens) {
                                ContentRecommender.putFilmsIfAbsent(filmsById, searchDatabase.filmDao().searchByName(playlistId, MyWaveLookup.likePattern(token)));
                            }
                            if (filmsById.isEmpty() || keyTokens.isEmpty()) {
                                ContentRecommender.putFilmsIfAbsent(filmsById, searchDatabase.filmDao().getAll(playlistId));
                            }
                        }
                        if (filmsById.isEmpty()) {
                            list = Collections.EMPTY_LIST;
                        } else {
                            // The same map is passed to each visibility check of this search, and
                            // hidden or null films are skipped before scoring.
                            HashMap visibility = new HashMap();
                            ArrayList scoredFilms = new ArrayList();
                            for (FilmEntity filmEntity : (Collection<FilmEntity>) filmsById.values()) {
                                if (filmEntity != null && contentRecommender.isFilmVisible(playlistId, filmEntity, visibility)) {
                                    // A score of zero or below drops the film, so a candidate from
                                    // getAll stays only if scoreMatch accepts it.
                                    int score = ContentRecommender.scoreMatch(criteria, filmEntity.trailerUrl, filmEntity.title, filmEntity.score);
                                    if (score > 0) {
                                        scoredFilms.add(new FilmItem(filmEntity, score));
                                    }
                                }
                            }
                            if (scoredFilms.isEmpty()) {
                                list = Collections.EMPTY_LIST;
                            } else {
                                // Films are ordered by a SyncOrderComparator built from
                                // selectedId, and the scores are then dropped, leaving only the
                                // entities in that order.
                                scoredFilms.sort(new SyncOrderComparator(this.selectedId, 2));
                                ArrayList films = new ArrayList(scoredFilms.size());
                                for (Object item : scoredFilms) {
                                    films.add(((FilmItem) item).film);
                                }
                                list = films;
                            }
                        }
                    } else {
                        // Mirrors the film branch for series: the same id, keyword and getAll
                        // rules fill the map, and scoring uses the external id, serieTitle and
                        // year.
                        LinkedHashMap seriesById = new LinkedHashMap();
                        if (!TextUtils.isEmpty(trimmedId)) {
                            ContentRecommender.putSeriesIfAbsent(seriesById, searchDatabase.serieDao().findByExternalId(playlistId, trimmedId));
                        }
                        if (criteria.hasTitleTokens()) {
                            for (String token : (List<String>) keyTokens) {
                                ContentRecommender.putSeriesIfAbsent(seriesById, searchDatabase.serieDao().searchByName(playlistId, MyWaveLookup.likePattern(token)));
                            }
                            if (seriesById.isEmpty() || keyTokens.isEmpty()) {
                                ContentRecommender.putSeriesIfAbsent(seriesById, searchDatabase.serieDao().getAll(playlistId));
                            }
                        }
                        if (seriesById.isEmpty()) {
                            list = Collections.EMPTY_LIST;
                        } else {
                            HashMap visibility = new HashMap();
                            ArrayList scoredSeries = new ArrayList();
                            for (SerieEntity serieEntity : (Collection<SerieEntity>) seriesById.values()) {
                                if (serieEntity != null && contentRecommender.isSerieVisible(playlistId, serieEntity, visibility)) {
                                    int score = ContentRecommender.scoreMatch(criteria, serieEntity.externalId, ContentRecommender.serieTitle(serieEntity), serieEntity.year);
                                    if (score > 0) {
                                        scoredSeries.add(new SerieItem(serieEntity, score));
                                    }
                                }
                            }
                            if (scoredSeries.isEmpty()) {
                                list = Collections.EMPTY_LIST;
                            } else {
                                // The comparator takes 1 here where the film branch passes 2; the
                                // rest of the ordering and the unwrapping match the film branch.
                                scoredSeries.sort(new SyncOrderComparator(this.selectedId, 1));
                                ArrayList series = new ArrayList(scoredSeries.size());
                                for (Object item : scoredSeries) {
                                    series.add(((SerieItem) item).serie);
                                }
                                list = series;
                            }
                        }
                    }
                }
                // The only return of mode 0; every branch above just sets list.
                return parentalFilter.filterAllowed(list);
        }
        // Reached for any mode other than 0.
        return null;
    }
}
