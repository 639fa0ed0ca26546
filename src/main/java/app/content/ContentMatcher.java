/*
 * Resolves synced list snapshots to local playlist content, and supplies small helpers for
 * time-stamped caching, placeholder cleanup and building search entries. The snapshot constructor
 * files each mapped snapshot under its item key and under a "tmdb:" key. resolveMatch then tries
 * the candidates for a key newest-first against the local database. It memoizes both each
 * snapshot's verdict and each key's final answer. The fields are typed Object and cast where they
 * are used, so which methods work depends on the constructor: resolveMatch expects the snapshot
 * constructor's contents, and anyInDatabase expects the activity constructor's.
 */
package app.content;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import app.core.AppUtils;
import app.epg3.SearchResult;
import app.ratings.ChannelInfo;
import app.ui.ContentType;
import app.ui.MediaItem2;
import trakt.sync.FactoryFunction;
import trakt.sync.ListType;
import trakt.sync.SyncStamp;
import trakt.sync.TraktSyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ContentMatcher {
    /**
     * With the snapshot constructor this is a LinkedHashMap from item key or "tmdb:" key to the
     * snapshots filed there, in input order. The activity constructor stores a bare Object.
     */
    public final Object byKey;
    /**
     * Memo of resolveMatch answers by item key, null answers included, so each key is resolved at
     * most once. The activity constructor puts a 60-entry LruCache here.
     */
    public final Object resolvedByKey;
    /**
     * Memo of verdicts per snapshot. A snapshot filed under both its item key and its tmdb key is
     * therefore checked against the database only once.
     */
    public final Object resolvedByEntity;
    /**
     * matcher, database and executor hold the sync manager, content type and list section under
     * the snapshot constructor. Under the activity constructor they hold a 120-entry LruCache, the
     * AppDatabase and a thread pool.
     */
    public final Object matcher;
    public long userId;
    public final Object database;
    public final Object executor;

    /**
     * Skips null snapshots and any snapshot without a positive mapped playlist id and content id.
     * Example: a snapshot with item key abc and a cleaned TMDB id of 550 is appended to the lists
     * for both abc and tmdb:550. computeIfAbsent creates each list on first use, so insertion
     * order is kept per key.
     */
    public ContentMatcher(TraktSyncManager manager, long userId, ContentType type, ListType section, List<TraktSectionSnapshotEntity> snapshots) {
        this.byKey = new LinkedHashMap<>();
        this.resolvedByKey = new LinkedHashMap<>();
        this.resolvedByEntity = new LinkedHashMap<>();
        this.matcher = manager;
        this.userId = userId;
        this.database = type;
        this.executor = section;
        if (snapshots != null) {
            for (TraktSectionSnapshotEntity snapshot : snapshots) {
                if (snapshot == null || snapshot.mappedPlaylistId <= 0L || snapshot.mappedContentId <= 0L) {
                    continue;
                }
                String itemKey = snapshot.itemKey;
                if (!TextUtils.isEmpty(itemKey)) {
                    ((List) ((LinkedHashMap) byKey).computeIfAbsent(itemKey, new FactoryFunction(3))).add(snapshot);
                }
                String cleanedTmdb = TraktSyncManager.cleanValue(snapshot.tmdbId);
                String tmdbKey = TextUtils.isEmpty(cleanedTmdb) ? null : com.google.android.recaptcha.internal.MiscUtils.concat("tmdb:", cleanedTmdb);
                if (!TextUtils.isEmpty(tmdbKey)) {
                    ((List) ((LinkedHashMap) byKey).computeIfAbsent(tmdbKey, new FactoryFunction(3))).add(snapshot);
                }
            }
        }
    }

    /**
     * Appends one entry per usable channel, in the iteration order of source, skipping excluded
     * keys, null channels and empty names. The content type is "film" for MOVIE and "serie" for
     * every other type. The playlist goes into startTime and the category into sourceId. The
     * entry's timestamp comes from lastWatched, or is 0 when the key is absent.
     */
    public static void buildEntries(ArrayList<TimestampedEntry> target, LinkedHashMap<String, ChannelInfo> source, Map<String, Long> lastWatched, HashSet<String> excludedKeys, ContentType type, long playlist, long categoryId) {
        for (Map.Entry<String, ChannelInfo> entry : source.entrySet()) {
            String key = entry.getKey();
            ChannelInfo channel = entry.getValue();
            if (excludedKeys.contains(key) || channel == null) {
                continue;
            }

            String name = channel.name;
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            // The name is trimmed here, and the SearchResult below takes that trimmed title from
            // the item.
            MediaItem2 item = new MediaItem2(key, name.trim(), channel.description, channel.releaseDate, channel.rating,
                    channel.posterUrl, channel.backdropUrl, null, null, false, type, Collections.EMPTY_LIST);
            String contentType = type == ContentType.MOVIE ? "film" : "serie";
            SearchResult result = new SearchResult(key, item.title, contentType);
            result.url = item.description;
            result.group = item.posterUrl;
            result.payload = item;
            result.startTime = playlist;
            result.sourceId = categoryId;
            target.add(new TimestampedEntry(result, lastWatched.containsKey(key) ? lastWatched.get(key).longValue() : 0L));
        }
    }

    /**
     * Returns the value only while its age on elapsedRealtime is at most timeoutMs. An expired
     * entry is removed. Example: for an entry stored at 10000 ms with a 5000 ms timeout, a read at
     * 15000 returns the value, while a read at 15001 evicts it and returns null. A null cache, an
     * empty key or a miss all give null, as does a stored null value.
     */
    public static Object getFresh(LruCache cache, String key, long timeoutMs) {
        if (cache == null || TextUtils.isEmpty(key)) {
            return null;
        }
        CachedValue entry = (CachedValue) cache.get(key);
        if (entry == null) {
            return null;
        }
        // elapsedRealtime is monotonic, so changing the wall clock neither expires entries early
        // nor keeps them alive.
        if (SystemClock.elapsedRealtime() - entry.timestamp > timeoutMs) {
            cache.remove(key);
            return null;
        }
        return entry.value;
    }

    /**
     * Trims the value and maps placeholders to null: empty text, "0", and any casing of "null" or
     * "n/a". So " N/A " gives null and " 42 " gives "42". A null input returns null.
     */
    public static String normalizeValue(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        if (trimmed.isEmpty() || "0".equals(trimmed) || "null".equalsIgnoreCase(trimmed) || "n/a".equalsIgnoreCase(trimmed)) {
            return null;
        }
        return trimmed;
    }

    /**
     * Stamps the entry with the same clock that getFresh ages against; a wall-clock stamp would
     * not line up with it. A null cache or an empty key stores nothing.
     */
    public static void putCached(LruCache cache, String key, Object value) {
        if (cache == null || TextUtils.isEmpty(key)) {
            return;
        }
        cache.put(key, new CachedValue(value, SystemClock.elapsedRealtime()));
    }

    /**
     * Casts database to AppDatabase, so it needs the activity constructor. Null and non-positive
     * ids are skipped. Returns true at the first id whose playlist isStalkerPlaylist accepts, and
     * false for an empty list or when no id matches.
     */
    public boolean anyInDatabase(List<Long> uids) {
        for (Long uid : uids) {
            if (uid == null || uid <= 0) {
                continue;
            }
            if (AppUtils.isStalkerPlaylist(((AppDatabase) database).playlistDao().findByKey(uid))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the mapped playlist and content pair of the newest snapshot under itemKey that
     * checks out locally, or null. A null itemKey returns null without caching. Any other key's
     * answer is cached, so repeat calls skip the database even when the answer was null.
     */
    public SyncStamp resolveMatch(String itemKey) {
        Map<TraktSectionSnapshotEntity, SyncStamp> itemCache = (Map<TraktSectionSnapshotEntity, SyncStamp>) this.resolvedByEntity;
        Map<String, SyncStamp> resultCache = (Map<String, SyncStamp>) this.resolvedByKey;

        if (itemKey == null || resultCache.containsKey(itemKey)) {
            return resultCache.get(itemKey);
        }

        SyncStamp finalMatch = null;
        List<TraktSectionSnapshotEntity> candidates = ((Map<String, List<TraktSectionSnapshotEntity>>) this.byKey).get(itemKey);

        if (candidates != null) {
            // Walks from the end of the list, so snapshots indexed later are tried first. The loop
            // stops at the first candidate whose verdict is non-null.
            for (int i = candidates.size() - 1; i >= 0; i--) {
                TraktSectionSnapshotEntity candidate = candidates.get(i);
                if (!itemCache.containsKey(candidate)) {
                    SyncStamp match = null;
                    TraktSyncManager engine = (TraktSyncManager) this.matcher;
                    long uid = this.userId;
                    ContentType type = (ContentType) this.database;
                    ListType section = (ListType) this.executor;
                    AppDatabase db = engine.database;

                    if (candidate != null && candidate.mappedPlaylistId > 0 && candidate.mappedContentId > 0) {
                        SyncStamp candidateMatch = new SyncStamp(candidate.mappedPlaylistId, candidate.mappedContentId, true);
                        String rawTmdbId = candidate.tmdbId;

                        // For progress sections, a candidate needs hasLocalMatch. When it has a
                        // non-empty cleaned TMDB id shared by more than one local title, it must
                        // also pass the timestamp test below. Otherwise hasLocalMatch alone
                        // decides.
                        if (section == ListType.PLAYBACK_PROGRESS || section == ListType.CONTINUE_WATCHING) {
                            if (engine.hasLocalMatch(uid, type, candidateMatch)) {
                                // With several local titles sharing the TMDB id, the candidate must be the only one with its value
                                verified: {
                                    String tmdb;
                                    if (!TextUtils.isEmpty(tmdb = TraktSyncManager.cleanValue(rawTmdbId))) {
                                        if (type == ContentType.MOVIE) {
                                            ArrayList peers = db.filmDao().findByTmdbId(uid, tmdb);
                                            int count = peers.size();
                                            if (count > 1) {
                                                long timestamp;
                                                // A candidate with no positive last-watched time is
                                                // rejected. Example: three films share the id and
                                                // the candidate's time is T. Peers timed T, 0, 0
                                                // give one hit and the candidate is accepted. Peers
                                                // timed T, T, 0 reach a second hit and reject it.
                                                if ((timestamp = engine.getMovieLastWatched((int) candidate.mappedContentId, uid, candidate.mappedPlaylistId)) <= 0) {
                                                    break verified;
                                                }
                                                int hits = 0;
                                                for (Object rawObj : peers) {
                                                    FilmEntity film = (FilmEntity) rawObj;
                                                    if (film == null) continue;
                                                    if (engine.getMovieLastWatched(film.type, uid, film.endTime) == timestamp) {
                                                        if (++hits > 1) { break verified; }
                                                    }
                                                }
                                                if (hits != 1) { break verified; }
                                            }
                                        } else {
                                            ArrayList peers = db.serieDao().findSeriesByTmdb(uid, tmdb);
                                            int count = peers.size();
                                            if (count > 1) {
                                                long timestamp;
                                                if ((timestamp = engine.getEpisodeLastWatched((int) candidate.mappedContentId, uid, candidate.mappedPlaylistId)) <= 0) {
                                                    break verified;
                                                }
                                                int hits = 0;
                                                for (Object rawObj : peers) {
                                                    SerieEntity serie = (SerieEntity) rawObj;
                                                    if (serie == null) continue;
                                                    if (engine.getEpisodeLastWatched(serie.providerId, uid, serie.episodeNumber) == timestamp) {
                                                        if (++hits > 1) { break verified; }
                                                    }
                                                }
                                                if (hits != 1) { break verified; }
                                            }
                                        }
                                    }
                                    match = candidateMatch;
                                }
                            }
                        } else {
                            String tmdb;
                            // Other sections need hasLocalMatch. When the snapshot has a cleaned
                            // TMDB id, they also need a local row for the mapped ids whose cleaned
                            // trailerUrl (films) or externalId (series) equals that id. A missing
                            // row rejects the candidate.
                            if (engine.hasLocalMatch(uid, type, candidateMatch)) {
                                verified: {
                                    if (!TextUtils.isEmpty(tmdb = TraktSyncManager.cleanValue(rawTmdbId))) {
                                        if (type == ContentType.MOVIE) {
                                            FilmEntity film = db.filmDao().findFilm((int) candidate.mappedContentId, uid, candidate.mappedPlaylistId);
                                            if (film == null || !tmdb.equals(TraktSyncManager.cleanValue(film.trailerUrl))) {
                                                break verified;
                                            }
                                        } else {
                                            SerieEntity serie = db.serieDao().findSerie((int) candidate.mappedContentId, uid, candidate.mappedPlaylistId);
                                            if (serie == null || !tmdb.equals(TraktSyncManager.cleanValue(serie.externalId))) {
                                                break verified;
                                            }
                                        }
                                    }
                                    match = candidateMatch;
                                }
                            }
                        }
                    }

                    // Null verdicts are stored too, so a rejected snapshot is never rechecked
                    // under either of its keys.
                    itemCache.put(candidate, match);
                }

                finalMatch = itemCache.get(candidate);
                if (finalMatch != null) {
                    break;
                }
            }
        }

        resultCache.put(itemKey, finalMatch);
        return finalMatch;
    }

    /**
     * Sets up a four-thread pool, LruCaches of 60 and 120 entries, and the app-wide AppDatabase
     * taken from the application context. userId starts at 0. byKey holds a plain Object here, so
     * resolveMatch's casts do not fit an instance built this way.
     */
    public ContentMatcher(BaseActivity activity) {
        executor = Executors.newFixedThreadPool(4);
        byKey = new Object();
        userId = 0L;
        resolvedByKey = new LruCache<>(60);
        resolvedByEntity = new LruCache<>(120);
        matcher = new LruCache<>(120);
        new LruCache<>(8);
        database = AppDatabase.getInstance(activity.getApplicationContext());
    }
}
