/*
 * Bundles three separate jobs into one task object whose three untyped fields are cast differently
 * by each entry point. runChecked either runs a delegated account action between two session
 * checks, or decides from a stored outbox row and a stored report snapshot whether a pending
 * outbound item counts as rejected. perform loads one page of a paged listing, writes paging
 * metadata into the page JSON and saves it as a snapshot; if loading fails, it returns the last
 * saved snapshot marked stale. run sends one sync action to the remote API (watchlist, favorites,
 * history, playback cleanup or scrobble), filling in missing movie or episode metadata from local
 * snapshots, local tables, shared static caches and remote lookups.
 */
package app.privavia.sync;

import trakt.sync.ThrowingTask;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import app.onboarding.callbacks.LatencyCache;
import app.ui.ContentType;

import catalog.SeriesCandidate;

import app.ratings.HostPort;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lastSession.ActionCodes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.PageLoader;

import trakt.sync.AccountHolder;
import trakt.sync.KeyCountPair;
import trakt.sync.LruCacheHolder;
import trakt.sync.MediaIds;
import trakt.sync.PlaybackEpisode;
import trakt.sync.ThrowingRunnable;
import trakt.sync.TitleUtils;
import trakt.sync.TraktClient;
import trakt.sync.TraktHttpException;
import trakt.sync.TraktListItem;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktActionExecutor;

/**
 * The same instance can be used as a checked task, an account action or a runnable, but only
 * runChecked reads kind; perform and run ignore it and cast the three fields to their own fixed
 * types.
 */
public final class TraktSyncTask implements ThrowingTask, AccountAction, ThrowingRunnable {
    /**
     * Selects the branch in runChecked: 0 runs the outbox rejection check, and every other value
     * runs the session-wrapped delegated action.
     */
    public final int kind;
    /**
     * context, input and detail are cast to different classes depending on the entry point and the
     * kind, so the creator must supply types that match the entry point that will run; a mismatch
     * surfaces as a ClassCastException at the cast.
     */
    public final Object context;
    public final Object input;
    public final Object detail;

    /**
     * The constructor takes kind last, although it is the first field assigned.
     */
    public TraktSyncTask(Object context, Object input, Object detail, int kind) {
        this.kind = kind;
        this.context = context;
        this.input = input;
        this.detail = detail;
    }

    public Object runChecked() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {
        switch (kind) {
            // Runs the delegated action between two session checks on the same cache; if either
            // check throws, the action's result is never returned.
            default: {
                PrivaViaRepository privaViaRepository = (PrivaViaRepository) context;
                LatencyCache latencyCache = (LatencyCache) input;
                AccountAction accountAction = (AccountAction) detail;
                privaViaRepository.checkSession(latencyCache);
                // The action receives the same cache object that both session checks use, and its
                // result is returned unchanged.
                Object result = accountAction.perform(latencyCache);
                privaViaRepository.checkSession(latencyCache);
                return result;
            }
            // Returns Boolean.TRUE only when the stored outbox row and its stored report snapshot
            // both describe a rejection of this exact pending entry; every other outcome,
            // including a missing row, a missing snapshot or an unparsable payload, returns
            // Boolean.FALSE.
            case 0: {
                PrivaViaRepository privaViaRepository2 = (PrivaViaRepository) context;
                LatencyCache latencyCache2 = (LatencyCache) input;
                PrivaViaOutboxEntity pending = (PrivaViaOutboxEntity) detail;
                privaViaRepository2.checkSession(latencyCache2);
                PrivaViaDao dao = privaViaRepository2.getDao();
                // The stored row is looked up by the cache's maxSize, currentSize and store string
                // plus the pending entry's query, so the comparisons below set the stored state
                // against the in-memory pending copy.
                PrivaViaOutboxEntity current = dao.findOutboxEntry(latencyCache2.maxSize, latencyCache2.currentSize, (String) latencyCache2.store, pending.query);
                Boolean rejected;
                // All six conditions must hold before the snapshot is read. For example, a row
                // already marked sent, or one with zero attempts, returns FALSE without any
                // snapshot lookup.
                if (current != null
                        && current.bindingId == pending.bindingId
                        && !current.sent
                        && current.attempts > 0
                        && current.generation == Long.MAX_VALUE
                        && current.contentType.equals(pending.contentType)) {
                    PrivaViaDao snapshotDao = privaViaRepository2.getDao();
                    String store = (String) latencyCache2.store;
                    // The report snapshot key is built from the binding id; a bindingId of 42
                    // gives "report:pending:42".
                    PrivaViaSnapshotEntity snapshot = snapshotDao.findSnapshotEntry(latencyCache2.maxSize, latencyCache2.currentSize, store, "report:pending:" + pending.bindingId);
                    if (snapshot == null) {
                        rejected = Boolean.FALSE;
                    } else {
                        try {
                            JSONObject json = new JSONObject(snapshot.payload);
                            // optInt returns 0 when httpStatus is absent, and 0 is not in the
                            // accepted set, so a report without a status code is never treated as
                            // a rejection.
                            int httpStatus = json.optInt("httpStatus");
                            // Worked case: query "q" and bindingId 42 need version 42, key "q@42",
                            // status "rejected" and an httpStatus of 400, 403, 404 or 422 to give
                            // TRUE; the same report with httpStatus 500 gives FALSE.
                            rejected = json.optLong("version") == pending.bindingId
                                    && (pending.query + "@" + pending.bindingId).equals(json.optString("key"))
                                    && "rejected".equals(json.optString("status"))
                                    && (httpStatus == 400 || httpStatus == 403 || httpStatus == 404 || httpStatus == 422);
                        } catch (JSONException unused) {
                            // A malformed payload counts as not rejected rather than propagating
                            // the JSON error.
                            rejected = Boolean.FALSE;
                        }
                    }
                } else {
                    rejected = Boolean.FALSE;
                }
                return rejected;
            }
        }
    }

    @Override
    public Object perform(LatencyCache latencyCache) throws PrivaViaException {
        try {
            PrivaViaRepository context = (PrivaViaRepository) this.context;
            String next = (String) this.input;
            String input = (String) this.detail;
            StringBuilder builder = com.google.android.recaptcha.internal.MiscUtils.builderOf("page:", next, ":");
            String next2 = "";
            // A null detail contributes nothing after the trailing colon, so a null detail and an
            // empty detail map to the same snapshot key.
            String snapshotKey = builder.append(input == null ? "" : input).toString();
            PagedResponse pagedResponse;
            try {
                // A fresh loader is created on each call. Only a PrivaViaException triggers the
                // snapshot fallback; any other throwable goes straight to the outer catch.
                pagedResponse = new PageLoader(context).load(latencyCache, next, input);
            } catch (PrivaViaException statEvent) {
                // Loading failed: serve the last stored page, marked as stale.
                context.checkSession(latencyCache);
                // A session check precedes the snapshot read, so the stale fallback is only served
                // while that check passes.
                JSONObject snapshotJson = context.loadSnapshot(latencyCache, snapshotKey);
                JSONObject page = snapshotJson.optJSONObject("_page");
                // Without stored paging metadata there is nothing meaningful to return, so the
                // original load failure is rethrown.
                if (page == null) {
                    throw statEvent;
                }
                // The cursor is saved as JSONObject.NULL when there is none, and optString renders
                // that as the text "null", so that text is treated as an absent cursor.
                String storedCursor = page.optString("next_cursor", "");
                if (!"null".equals(storedCursor)) {
                    next2 = storedCursor;
                }
                // page is the object nested inside snapshotJson, so these stale and error markers
                // appear in the returned JSON. They are not written back to the stored snapshot.
                page.put("stale", true).put("error", statEvent.code);
                // An empty stored cursor becomes null in the response, and has_more is passed in
                // its string form ("true" or "false"); a missing offset defaults to 0.
                return new PagedResponse(snapshotJson, next2.isEmpty() ? null : next2, String.valueOf(page.optBoolean("has_more")), -1L, page.optLong("offset", 0L), 100, false);
            }
            long nextOffset = pagedResponse.nextOffset;
            JSONObject json = pagedResponse.json;
            // has_more is copied as the loader reported it, and the rest of the paging fields are
            // chained onto the same object below.
            JSONObject page = new JSONObject().put("has_more", pagedResponse.hasMore);
            Object nextCursor = pagedResponse.nextCursor;
            // JSONObject.NULL keeps the next_cursor key present even when there is no next page,
            // which the fallback path relies on.
            json.put("_page",
                    page.put("next_cursor", nextCursor == null ? JSONObject.NULL : nextCursor)
                    .put("offset", Math.max(0L, nextOffset - pagedResponse.items.length())).put("next_offset", nextOffset));
            // The snapshot is saved only after "_page" is added, so a later fallback finds the
            // paging metadata; it is saved on every successful load, overwriting the previous page
            // for the same key.
            context.saveSnapshot(latencyCache, snapshotKey, json);
            return pagedResponse;
        } catch (Throwable t) {
            // Whatever was thrown, checked or not, propagates as is; an PrivaViaException reaches
            // the caller unwrapped.
            throw rethrow(t);
        }
    }

    @Override
    public void run() throws JSONException, TraktHttpException {
        TraktActionExecutor actionExecutor = (TraktActionExecutor) context;
        String token = (String) input;
        TitleUtils request = (TitleUtils) detail;
        int progress = request.progress;
        TraktSyncManager manager = actionExecutor.store;
        int actionCode = request.actionCode;
        long playbackId = request.playbackId;
        Integer number = request.number;
        Integer season = request.season;
        long userId = request.userId;
        ContentType contentType = request.contentType;
        MediaIds ids = request.ids;
        String imdbId = ids.imdb;
        String traktId = ids.trakt;
        String slug = ids.slug;
        String tmdbId = ids.tmdb;
        // The request's actionCode is mapped to a smaller kind for the switch, but the scrobble
        // calls below still pass the original actionCode.
        int type = ActionCodes.kindOf(actionCode);
        ContentType movieType = ContentType.MOVIE;
        switch (type) {
            // Kinds 0 to 3 each post a single-item body with no watched time, season or number, so
            // they act on the whole title.
            case 0: {
                TraktClient.requestJson(TraktClient.buildApiUrl("sync/watchlist"), "POST", token, TraktClient.buildSingleSyncBody(contentType, ids, null, null, null));
                return;
            }
            case 1: {
                TraktClient.requestJson(TraktClient.buildApiUrl("sync/watchlist/remove"), "POST", token, TraktClient.buildSingleSyncBody(contentType, ids, null, null, null));
                return;
            }
            case 2: {
                TraktClient.requestJson(TraktClient.buildApiUrl("sync/favorites"), "POST", token, TraktClient.buildSingleSyncBody(contentType, ids, null, null, null));
                return;
            }
            case 3: {
                TraktClient.requestJson(TraktClient.buildApiUrl("sync/favorites/remove"), "POST", token, TraktClient.buildSingleSyncBody(contentType, ids, null, null, null));
                return;
            }
            case 4: {
                boolean inWatchlist = false;
                AppDatabase appDatabase = manager.database;
                // Only locally stored WATCHLIST snapshots for this user and content type are
                // checked, so the watchlist re-add below depends on the local copy being current.
                ArrayList snapshots = appDatabase.traktSectionSnapshotDao().findSnapshots(userId, contentType.name(), "WATCHLIST");
                if (!snapshots.isEmpty()) {
                    int size = snapshots.size();
                    int index = 0;
                    while (index < size) {
                        Object item = snapshots.get(index);
                        index++;
                        TraktSectionSnapshotEntity snapshot = (TraktSectionSnapshotEntity) item;
                        // Null snapshots and ones not flagged inWatchlist are skipped; the first
                        // snapshot whose ids match stops the scan.
                        if (snapshot != null && snapshot.inWatchlist) {
                            MediaIds snapshotIds = TraktActionExecutor.toIds(snapshot);
                            if (snapshotIds != null && TraktActionExecutor.sameIds(snapshotIds, ids)) {
                                inWatchlist = true;
                                break;
                            }
                        }
                    }
                }
                String watchedAt = request.watchedAt;
                // Unlike kinds 0 to 3, the history body carries the watched time and the optional
                // season and episode number.
                TraktClient.requestJson(TraktClient.buildApiUrl("sync/history"), "POST", token, TraktClient.buildSingleSyncBody(contentType, ids, watchedAt, season, number));
                // Marking as watched drops the item from the watchlist on the server, so it is added back.
                if (inWatchlist) {
                    TraktClient.requestJson(TraktClient.buildApiUrl("sync/watchlist"), "POST", token, TraktClient.buildSingleSyncBody(contentType, ids, null, null, null));
                }
                break;
            }
            case 5: {
                // Passing season and number lets the removal target one episode or season, while
                // null values address the whole title.
                TraktClient.requestJson(TraktClient.buildApiUrl("sync/history/remove"), "POST", token, TraktClient.buildSingleSyncBody(contentType, ids, null, season, number));
                return;
            }
            case 6: {
                int index = 0;
                TraktClient.requestJson(TraktClient.buildApiUrl("sync/history/remove"), "POST", token, TraktClient.buildSingleSyncBody(contentType, ids, null, season, number));
                // Tracks playback ids already deleted, so each playback entry is removed at most
                // once even if it appears twice in the fetched list.
                HashSet<Long> removed = new HashSet<>();
                // Movies only fetch the movie playback list and then stop; episode playback is
                // fetched only for other content types.
                if (contentType == movieType) {
                    ArrayList playbackMovies = TraktClient.fetchPlaybackMovies(token);
                    int size = playbackMovies.size();
                    while (index < size) {
                        Object item = playbackMovies.get(index);
                        index++;
                        TraktListItem movie = (TraktListItem) item;
                        if (movie != null) {
                            long playbackItemId = movie.traktId;
                            // An entry is deleted only when its id is positive, its ids match the
                            // request and the id has not been deleted yet; add returns false for a
                            // repeat id.
                            if (playbackItemId > 0L && TraktActionExecutor.sameIds(movie.ids, ids) && removed.add(playbackItemId)) {
                                TraktClient.removePlaybackItem(playbackItemId, token);
                            }
                        }
                    }
                    break;
                }
                ArrayList playbackEpisodes = TraktClient.fetchPlaybackEpisodes(token);
                int size = playbackEpisodes.size();
                while (index < size) {
                    Object item = playbackEpisodes.get(index);
                    index++;
                    PlaybackEpisode episode = (PlaybackEpisode) item;
                    if (episode != null) {
                        long playbackItemId = episode.id;
                        // An episode entry is skipped if its id is not positive, if neither its
                        // own ids nor its show ids match, if a season of 0 or more is given and
                        // differs, if a number above 0 is given and differs, or if it was already
                        // removed. With season 2 and no number, every playback entry of that show
                        // in season 2 is cleared; with season -1, no season filter applies.
                        if (playbackItemId <= 0L || !TraktActionExecutor.sameIds(episode.ids, ids) && !TraktActionExecutor.sameIds(episode.showIds, ids)
                                || season != null && season.intValue() >= 0 && episode.season != season.intValue()
                                || number != null && number.intValue() > 0 && episode.number != number.intValue()
                                || !removed.add(playbackItemId)) {
                            continue;
                        }
                        TraktClient.removePlaybackItem(playbackItemId, token);
                    }
                }
                break;
            }
            // Kinds 7, 8 and 9 share one scrobble path, and the original actionCode decides which
            // scrobble endpoint postScrobble uses.
            case 7:
            case 8:
            case 9: {
                if (contentType == movieType) {
                    String movieTitle = request.movieTitle;
                    Integer releaseYear = request.releaseYear;
                    String parsedTitle = TraktActionExecutor.parseTitle(movieTitle);
                    HostPort match;
                    // Title and year come from the request first, then from snapshots, then from local films.
                    resolve: {
                        // The request's own title and year are used only when the parsed title is
                        // non-empty and the year is above 0; otherwise the lookups below run.
                        if (!TextUtils.isEmpty(parsedTitle) && releaseYear != null && releaseYear.intValue() > 0) {
                            match = new HostPort(parsedTitle, releaseYear.intValue(), false);
                        } else {
                            String tmdbKey = TitleUtils.normalize(tmdbId);
                            lookup: {
                                if (!TextUtils.isEmpty(tmdbKey)) {
                                    // Movie snapshots are searched by the normalized tmdb id. The
                                    // do-while keeps advancing until a snapshot gives a parsed
                                    // title and a year above 0, and falls through to the local
                                    // films once the list is exhausted.
                                    ArrayList snapshots = manager.database.traktSectionSnapshotDao().findSnapshotItems(userId, "MOVIE", tmdbKey);
                                    int size = snapshots.size();
                                    int index = 0;
                                    String snapshotTitle;
                                    int year;
                                    do {
                                        if (index >= size) {
                                            ArrayList films = manager.database.filmDao().findByTmdbId(userId, tmdbKey);
                                            filmSearch: {
                                                if (films.isEmpty()) {
                                                    match = null;
                                                } else {
                                                    int filmCount = films.size();
                                                    int filmIndex = 0;
                                                    // Holds the first film with a usable title and year,
                                                    // used when no film matches the playback id.
                                                    HostPort firstMatch = null;
                                                    while (filmIndex < filmCount) {
                                                        Object item = films.get(filmIndex);
                                                        filmIndex++;
                                                        FilmEntity film = (FilmEntity) item;
                                                        if (film != null) {
                                                            String filmTitle = TraktActionExecutor.parseTitle(film.title);
                                                            // score is read as the year; when it is missing or
                                                            // not positive, the first four characters of the
                                                            // normalized writer field are parsed instead. For
                                                            // example, "2014-05-02" gives 2014, while "abcd" or
                                                            // a value shorter than four characters gives no
                                                            // year.
                                                            Integer filmYear = film.score;
                                                            if (filmYear == null || filmYear.intValue() <= 0) {
                                                                String releaseDate = TitleUtils.normalize(film.writer);
                                                                if (releaseDate != null && releaseDate.length() >= 4) {
                                                                    try {
                                                                        int parsedYear = Integer.parseInt(releaseDate.substring(0, 4));
                                                                        if (parsedYear > 0) {
                                                                            filmYear = parsedYear;
                                                                        } else {
                                                                            filmYear = null;
                                                                        }
                                                                    } catch (NumberFormatException unused) {
                                                                        filmYear = null;
                                                                    }
                                                                } else {
                                                                    filmYear = null;
                                                                }
                                                            }
                                                            if (filmTitle != null && filmYear != null && filmYear.intValue() > 0) {
                                                                match = new HostPort(filmTitle, filmYear.intValue(), false);
                                                            } else {
                                                                match = null;
                                                            }
                                                        } else {
                                                            match = null;
                                                        }
                                                        if (match != null) {
                                                            // A film whose endTime equals the request's
                                                            // playbackId wins at once with its own title and
                                                            // year; otherwise the search keeps only the first
                                                            // usable film.
                                                            if (film != null && film.endTime == playbackId) {
                                                                break filmSearch;
                                                            }
                                                            if (firstMatch == null) {
                                                                firstMatch = match;
                                                            }
                                                        }
                                                    }
                                                    // Reached only when no film matched the playback id;
                                                    // firstMatch is null when no film had a usable title
                                                    // and year.
                                                    match = firstMatch;
                                                }
                                            }
                                            if (match != null) {
                                                break resolve;
                                            }
                                            // With no film match, control leaves lookup and ends
                                            // with match set to null, the same result as an empty
                                            // tmdb id.
                                            break lookup;
                                        }
                                        Object item = snapshots.get(index);
                                        index++;
                                        TraktSectionSnapshotEntity snapshot = (TraktSectionSnapshotEntity) item;
                                        snapshotTitle = TraktActionExecutor.parseTitle(snapshot != null ? snapshot.title : null);
                                        if (snapshot != null) {
                                            year = snapshot.year;
                                        } else {
                                            year = 0;
                                        }
                                    } while (snapshotTitle == null || year <= 0);
                                    // The first snapshot with a parsed title and positive year
                                    // supplies the match, and the local films are not consulted.
                                    match = new HostPort(snapshotTitle, year, false);
                                    break resolve;
                                }
                            }
                            match = null;
                        }
                    }
                    String title = match != null ? match.host : null;
                    int year = match != null ? match.port : 0;
                    // If local sources gave no usable title and year, they come from the shared
                    // cache or from a remote lookup keyed by the ids.
                    if (TextUtils.isEmpty(title) || year <= 0) {
                        LruCache cache = LruCacheHolder.cache;
                        String key = ids.getKey();
                        if (key == null) {
                            // Without any id key there is nothing to cache or search by, so the
                            // scrobble fails with a 400-style error.
                            throw new TraktHttpException(400, "missing_movie_ids");
                        }
                        // The cache is a static LruCache shared by all tasks, so a title resolved
                        // once is reused for later scrobbles of the same ids without a network
                        // call.
                        KeyCountPair cached = (KeyCountPair) cache.get(key);
                        if (cached == null) {
                            String idType;
                            // Picks the id kind to search by, in the order trakt, then tmdb, then
                            // imdb. For example, an empty trakt id and a tmdb id of "603" searches
                            // search/tmdb/603 with ?type=movie.
                            if (!TextUtils.isEmpty(traktId)) {
                                idType = "trakt";
                            } else if (!TextUtils.isEmpty(tmdbId)) {
                                idType = "tmdb";
                            } else {
                                idType = "imdb";
                            }
                            String idValue = traktId;
                            if (!"trakt".equals(idType)) {
                                if ("tmdb".equals(idType)) {
                                    idValue = tmdbId;
                                } else {
                                    idValue = imdbId;
                                }
                            }
                            JSONObject movie;
                            search: {
                                // When the chosen id is empty (which only happens after falling
                                // through to imdb), the slug is tried through a direct movie
                                // request instead.
                                if (!TextUtils.isEmpty(idValue)) {
                                    JSONArray results = TraktClient.requestJsonArray(TraktClient.buildApiUrl(com.google.android.recaptcha.internal.MiscUtils.builderOf("search/",
                                            idType, "/").append(Uri.encode(idValue)).append("?type=movie").toString()), token);
                                    for (int index = 0; index < results.length(); index++) {
                                        JSONObject result = results.optJSONObject(index);
                                        if (result != null) {
                                            movie = result.optJSONObject("movie");
                                        } else {
                                            movie = null;
                                        }
                                        JSONObject movieIds;
                                        if (movie != null) {
                                            movieIds = movie.optJSONObject("ids");
                                        } else {
                                            movieIds = null;
                                        }
                                        // A search result is accepted only when its ids entry for
                                        // the chosen kind equals the searched value as a string;
                                        // the first such result wins, and no match leaves movie
                                        // null.
                                        if (movieIds != null && idValue.equals(movieIds.optString(idType))) {
                                            break search;
                                        }
                                    }
                                    movie = null;
                                } else if (!TextUtils.isEmpty(slug)) {
                                    // The slug request returns the movie object itself, so no ids
                                    // check is applied to it.
                                    movie = TraktClient.requestJson(TraktClient.buildApiUrl("movies/" + Uri.encode(slug)), "GET", token, null);
                                } else {
                                    movie = null;
                                }
                            }
                            if (movie == null) {
                                throw new TraktHttpException(404, "movie_not_found");
                            }
                            String foundTitle = movie.optString("title", "").trim();
                            int foundYear = movie.optInt("year", 0);
                            // A found movie without a title or a positive year is not cached; the
                            // return after the helper call means no scrobble is sent on this path.
                            if (foundTitle.isEmpty() || foundYear <= 0) {
                                ThrowHelper.throwIomError("missing_movie_scrobble_metadata");
                                return;
                            }
                            cached = new KeyCountPair(foundTitle, foundYear);
                            // Only complete title and year pairs are cached, so a failed lookup is
                            // retried on the next scrobble.
                            cache.put(key, cached);
                        }
                        title = cached.key;
                        year = cached.count;
                    }
                    JSONObject body = new JSONObject();
                    // Progress is clamped to 0 to 100, so 130 is sent as 100 and -5 as 0.
                    body.put("progress", Math.max(0, Math.min(100, progress)));
                    JSONObject movieJson = new JSONObject();
                    movieJson.put("title", title);
                    movieJson.put("year", year);
                    // The ids are sent along with the title and year so the server can match the
                    // movie by either.
                    movieJson.put("ids", TraktClient.idsToJson(ids));
                    body.put("movie", movieJson);
                    TraktClient.trimToNull(TraktClient.postScrobble(actionCode, token, body).optString("action", null));
                    break;
                }
                // Episode scrobbles need both a season and a number; if either is null, this kind
                // sends nothing and the switch ends.
                if (season != null && number != null) {
                    AppDatabase appDatabase = manager.database;
                    // Without trakt id or slug, borrow them from a stored snapshot of the same show.
                    if (TextUtils.isEmpty(slug) && TextUtils.isEmpty(traktId)) {
                        String tmdbKey = TitleUtils.normalize(tmdbId);
                        if (!TextUtils.isEmpty(tmdbKey)) {
                            // The first TV snapshot for this tmdb id that has a slug or a trakt id
                            // supplies the missing ids. The snapshot's value is passed first to
                            // firstNonEmpty for each field, and the request's values are the
                            // fallback.
                            ArrayList snapshots = appDatabase.traktSectionSnapshotDao().findSnapshotItems(userId, "TV", tmdbKey);
                            if (!snapshots.isEmpty()) {
                                int size = snapshots.size();
                                int index = 0;
                                while (index < size) {
                                    Object item = snapshots.get(index);
                                    index++;
                                    MediaIds snapshotIds = TraktActionExecutor.toIds((TraktSectionSnapshotEntity) item);
                                    if (snapshotIds == null) {
                                        continue;
                                    }
                                    String snapshotTrakt = snapshotIds.trakt;
                                    String snapshotSlug = snapshotIds.slug;
                                    if (!TextUtils.isEmpty(snapshotSlug) || !TextUtils.isEmpty(snapshotTrakt)) {
                                        ids = new MediaIds(TraktActionExecutor.firstNonEmpty(snapshotTrakt, traktId), TraktActionExecutor.firstNonEmpty(snapshotSlug, slug), TraktActionExecutor.firstNonEmpty(snapshotIds.imdb, imdbId),
                                                TraktActionExecutor.firstNonEmpty(snapshotIds.tmdb, tmdbId), TraktActionExecutor.firstNonEmpty(snapshotIds.tvdb, ids.tvdb));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Show ids are resolved from the ids, which may have been merged from a
                    // snapshot above; both the episode lookup and the show-based scrobble build on
                    // them.
                    MediaIds showIds = TraktClient.resolveIds(token, ids);
                    // Unboxing is safe here because the branch is entered only when season and
                    // number are both non-null.
                    int seasonNumber = season;
                    int episodeNumber = number;
                    MediaIds episodeIds;
                    // Episode ids are looked up only for a season of 0 or more and an episode
                    // above 0; anything else ends in the missing_episode_ids error below.
                    if (seasonNumber >= 0 && episodeNumber > 0) {
                        String showKey = showIds.getKey();
                        if (!TextUtils.isEmpty(showKey)) {
                            // The cache key joins the show key, season and episode; show key "k",
                            // season 1 and episode 3 give "k|s:1|e:3".
                            String cacheKey = showKey + "|s:" + seasonNumber + "|e:" + episodeNumber;
                            // The episode id cache is a static ConcurrentHashMap shared across
                            // tasks and threads.
                            ConcurrentHashMap episodeCache = TraktClient.episodeIdsCache;
                            episodeIds = (MediaIds) episodeCache.get(cacheKey);
                            if (episodeIds == null) {
                                MediaIds resolvedShow = TraktClient.resolveIds(token, showIds);
                                // The slug is preferred over the trakt id as the show path in the
                                // request URL.
                                String showPath = TraktClient.firstNonBlank(resolvedShow.slug, resolvedShow.trakt);
                                if (!TextUtils.isEmpty(showPath)) {
                                    // The request path combines the show path, season number and
                                    // episode number with ?extended=full, and only the response's
                                    // ids object is parsed.
                                    episodeIds = TraktClient.parseIds(TraktClient.requestJson(TraktClient.buildApiUrl(androidx.media3.exoplayer.hls.InflateAndConcat.startBuilderValueFourth(seasonNumber,
                                            "shows/", showPath, "/seasons/", "/episodes/").append(episodeNumber)
                                            .append("?extended=full").toString()), "GET", token, null).optJSONObject("ids"));
                                    // Only ids with a key are cached, so a lookup that returns no
                                    // usable ids is retried next time.
                                    if (episodeIds.getKey() != null) {
                                        episodeCache.put(cacheKey, episodeIds);
                                    }
                                } else {
                                    episodeIds = null;
                                }
                            }
                        } else {
                            episodeIds = null;
                        }
                    } else {
                        episodeIds = null;
                    }
                    // Every episode scrobble path below needs episode ids, so a failed lookup
                    // stops here with a 400-style error.
                    if (episodeIds == null || episodeIds.getKey() == null) {
                        throw new TraktHttpException(400, "missing_episode_ids");
                    }
                    if (TextUtils.isEmpty(TitleUtils.normalize(request.episodeTitle))) {
                        String tmdbKey = TitleUtils.normalize(tmdbId);
                        if (!TextUtils.isEmpty(tmdbKey)) {
                            ArrayList snapshots = appDatabase.traktSectionSnapshotDao().findSnapshotItems(userId, "TV", tmdbKey);
                            int size = snapshots.size();
                            int index = 0;
                            TraktSectionSnapshotEntity snapshot;
                            do {
                                if (index >= size) {
                                    ArrayList series = appDatabase.serieDao().findSeriesByTmdb(userId, tmdbKey);
                                    if (series.isEmpty()) {
                                        break;
                                    }
                                    int seriesCount = series.size();
                                    int seriesIndex = 0;
                                    SeriesCandidate firstCandidate = null;
                                    while (seriesIndex < seriesCount) {
                                        Object item = series.get(seriesIndex);
                                        seriesIndex++;
                                        SerieEntity serie = (SerieEntity) item;
                                        SeriesCandidate candidate;
                                        if (serie == null) {
                                            candidate = null;
                                        } else {
                                            String serieTitle = TitleUtils.normalize(!TextUtils.isEmpty(serie.backdropUrl) ? serie.backdropUrl : serie.title);
                                            String releaseDate = TitleUtils.normalize(serie.tagline);
                                            if (releaseDate != null && releaseDate.length() >= 4) {
                                                try {
                                                    Integer.parseInt(releaseDate.substring(0, 4));
                                                } catch (NumberFormatException unused) {
                                                }
                                            }
                                            if (serieTitle == null) {
                                                candidate = null;
                                            } else {
                                                candidate = new SeriesCandidate(3);
                                            }
                                        }
                                        if (candidate == null) {
                                            continue;
                                        }
                                        if (serie != null && serie.episodeNumber == playbackId) {
                                            break;
                                        }
                                        if (firstCandidate == null) {
                                            firstCandidate = candidate;
                                        }
                                    }
                                    break;
                                }
                                Object item = snapshots.get(index);
                                index++;
                                snapshot = (TraktSectionSnapshotEntity) item;
                            } while (TextUtils.isEmpty(TitleUtils.normalize(snapshot != null ? snapshot.title : null)));
                        }
                    }
                    // The show-based scrobble runs only when the show ids have a key; otherwise
                    // control drops to the episode-id scrobble after this block.
                    if (seasonNumber >= 0 && episodeNumber > 0 && showIds.getKey() != null) {
                        MediaIds resolvedShow = TraktClient.resolveIds(token, showIds);
                        // Without a trakt id, slug or tvdb id on the resolved show, the show-based
                        // body would have no strong id, so the scrobble uses the episode ids
                        // instead.
                        if (TextUtils.isEmpty(resolvedShow.trakt) && TextUtils.isEmpty(resolvedShow.slug) && TextUtils.isEmpty(resolvedShow.tvdb)) {
                            if (episodeIds.getKey() == null) {
                                throw new TraktHttpException(400, "missing_canonical_show_ids");
                            }
                            TraktClient.scrobbleEpisode(token, actionCode, episodeIds, progress);
                            break;
                        }
                        MediaIds canonicalShow = TraktClient.resolveIds(token, resolvedShow);
                        String canonicalKey = canonicalShow.getKey();
                        AccountHolder parseShow;
                        // A cached show entry is used when the canonical key exists and is found;
                        // otherwise the show details are fetched, or the canonical ids are wrapped
                        // directly when there is no path to fetch them by.
                        if (TextUtils.isEmpty(canonicalKey) || (parseShow = TraktClient.showKeyCache.get(canonicalKey)) == null) {
                            String showPath = TraktClient.firstNonBlank(canonicalShow.slug, canonicalShow.trakt);
                            if (TextUtils.isEmpty(showPath)) {
                                parseShow = new AccountHolder(canonicalShow);
                            } else {
                                parseShow = TraktClient.parseShow(TraktClient.requestJson(TraktClient.buildApiUrl("shows/" + showPath + "?extended=full"), "GET", token, null));
                                // If parsing the show response yields nothing, the canonical ids
                                // are used so the body can still be built.
                                if (parseShow == null) {
                                    parseShow = new AccountHolder(canonicalShow);
                                }
                            }
                        }
                        JSONObject body = new JSONObject();
                        body.put("progress", Math.max(0, Math.min(100, progress)));
                        JSONObject showJson = new JSONObject();
                        MediaIds showAccountIds = parseShow.account;
                        String showTrakt = showAccountIds.trakt;
                        JSONObject idsJson = new JSONObject();
                        String showImdb = showAccountIds.imdb;
                        String showTmdb = showAccountIds.tmdb;
                        String showSlug = showAccountIds.slug;
                        String showTvdb = showAccountIds.tvdb;
                        // Exactly one show id is sent, chosen in the order trakt, tvdb, slug,
                        // tmdb, imdb; numeric kinds go through parseLongOrNull. If all of them are
                        // empty, the ids object is sent empty.
                        if (!TextUtils.isEmpty(showTrakt)) {
                            idsJson.put("trakt", TraktClient.parseLongOrNull(showTrakt));
                        } else if (!TextUtils.isEmpty(showTvdb)) {
                            idsJson.put("tvdb", TraktClient.parseLongOrNull(showTvdb));
                        } else if (!TextUtils.isEmpty(showSlug)) {
                            idsJson.put("slug", showSlug);
                        } else if (!TextUtils.isEmpty(showTmdb)) {
                            idsJson.put("tmdb", TraktClient.parseLongOrNull(showTmdb));
                        } else if (!TextUtils.isEmpty(showImdb)) {
                            idsJson.put("imdb", showImdb);
                        }
                        showJson.put("ids", idsJson);
                        body.put("show", showJson);
                        JSONObject episodeJson = new JSONObject();
                        // The show-based body addresses the episode by season and number rather
                        // than by its own ids.
                        episodeJson.put("season", seasonNumber);
                        episodeJson.put("number", episodeNumber);
                        body.put("episode", episodeJson);
                        JSONObject response;
                        try {
                            response = TraktClient.postScrobble(actionCode, token, body);
                        } catch (TraktHttpException e) {
                            // Only a 400 response falls back to the episode-id scrobble, and only
                            // when the episode ids have a key; any other failure propagates
                            // unchanged.
                            if (e.statusCode != 400 || episodeIds.getKey() == null) {
                                throw e;
                            }
                            // The show-based scrobble was refused; scrobble by episode ids instead.
                            TraktClient.scrobbleEpisode(token, actionCode, episodeIds, progress);
                            break;
                        }
                        response.optJSONObject("show");
                        TraktClient.trimToNull(response.optString("action", null));
                        break;
                    }
                    // Reached when the show ids have no key, so the episode is scrobbled by its
                    // own ids alone.
                    if (episodeIds.getKey() == null) {
                        throw new TraktHttpException(400, "missing_episode_scrobble_context");
                    }
                    TraktClient.scrobbleEpisode(token, actionCode, episodeIds, progress);
                }
                break;
            }
            // Action kinds outside 0 to 9 send no request.
            default:
                break;
        }
    }

    /**
     * Throws any throwable without wrapping and without the caller declaring checked exceptions: T
     * is inferred as an unchecked type at the call site, and the cast is erased, so the original
     * object is thrown as is. It never returns normally; the RuntimeException return type only
     * lets callers write throw in front of the call so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
