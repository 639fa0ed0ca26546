/*
 * Process-wide cache of series JSON and image URLs, held in two WeightedCache instances sized from
 * the heap limit and guarded by one lock. putInfo fills both under composite keys, readers fetch
 * from them, and getEpisodes turns cached series info into season-grouped episode lists backed by
 * the database. syncVersion compares the session's active user and playlist with the stamps and
 * evicts everything when they change; getBackdropUrl, getSeriesJson and trimCaches call it first.
 */
package app.epg3;

import android.content.Context;

import account.SessionManager;
import app.cache2.ResultMapper;
import app.cache2.WeightedCache;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import lastSession.ActionCodes;


public final class SeriesInfoCache {
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls build a
     * single instance.
     */
    public static SeriesInfoCache instance;
    public final Context appContext;
    /**
     * firstStamp and secondStamp hold the user and playlist ids the cached entries belong to; -1
     * means not stamped. They are volatile but only written under lock.
     */
    public volatile long firstStamp = -1L;
    public final WeightedCache infoCache;
    public final int infoCacheSize;
    public final Object lock = new Object();
    public final int posterCacheSize;
    public final WeightedCache stringCache;
    public final SessionManager settings;
    public volatile long secondStamp = -1L;

    public SeriesInfoCache(Context context) {
        super();
        // The application context is kept so the long-lived singleton holds no activity or service
        // passed in.
        this.appContext = context.getApplicationContext();
        this.settings = SessionManager.getInstance(this.appContext);

        long maxBytes = Runtime.getRuntime().maxMemory();
        int availableMemoryKb = (int) (maxBytes / 1024);

        int i;

        // Info budget is heap KB / 24 clamped between 2048 and 12288: a 256 MB heap gives 262144 /
        // 24 = 10922, while a 32 MB heap gives 1365, raised to 2048.
        if ((availableMemoryKb / 24) < 2048) {
            i = 2048;
        } else {
            i = availableMemoryKb / 24;
            if (i > 12288) {
                i = 12288;
            }
        }
        this.infoCacheSize = i;

        int posterCacheKb;
        // Poster budget is heap KB / 96 clamped between 256 and 2048: 262144 / 96 = 2730 is capped
        // at 2048, while 65536 / 96 = 682 is used as is.
        if ((availableMemoryKb / 96) < 256) {
            posterCacheKb = 256;
        } else {
            posterCacheKb = availableMemoryKb / 96;
            if (posterCacheKb > 2048) {
                posterCacheKb = 2048;
            }
        }
        this.posterCacheSize = posterCacheKb;

        this.infoCache = new WeightedCache(this.infoCacheSize, 1);
        this.stringCache = new WeightedCache(this.posterCacheSize, 2);
    }

    /**
     * Prefixing the series key keeps poster and backdrop entries for one series apart.
     */
    public static String buildImageKey(String prefix, long userId, int seriesId, long profileId) {
        return ActionCodes.concat(prefix, ":").concat(buildSeriesKey(seriesId, userId, profileId));
    }

    /**
     * putInfo and getCachedInfo both use this key, so the same id triple always maps to the same
     * entry.
     */
    public static String buildSeriesKey(int seriesId, long userId, long profileId) {
        return kotlin.collections.unsigned.CommonHelpers.joinBuilder(userId, profileId, ":").append(":").append(seriesId).toString();
    }

    public static synchronized SeriesInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new SeriesInfoCache(context);
        }
        return instance;
    }

    /**
     * -1 marks a missing id and series ids must be positive, so such keys are never cached or
     * looked up.
     */
    public static boolean isValidKey(int seriesId, long userId, long profileId) {
        return userId != -1L && profileId != -1L && seriesId > 0;
    }

    /**
     * Resetting the stamps to -1 lets the next syncVersion record the current ids without another
     * eviction.
     */
    public final void clear() {
        synchronized (this.lock) {
            this.infoCache.evictAll();
            this.stringCache.evictAll();
            this.firstStamp = -1L;
            this.secondStamp = -1L;
        }
    }

    // Drops cached entries when the active user or playlist changes.
    public final void syncVersion() {
        long userId = this.settings.getActiveUserId();
        long activePlaylistId = this.settings.getActivePlaylistId();
        synchronized (this.lock) {
            // If either id is -1 the caches are emptied, but only when something had been stamped.
            if (userId == -1L || activePlaylistId == -1L) {
                if (this.firstStamp != -1L || this.secondStamp != -1L) {
                    this.infoCache.evictAll();
                    this.stringCache.evictAll();
                    this.firstStamp = -1L;
                    this.secondStamp = -1L;
                }
                return;
            }

            // The first call with both ids present only records them; entries cached before
            // stamping are kept.
            if (this.firstStamp == -1L || this.secondStamp == -1L) {
                this.firstStamp = userId;
                this.secondStamp = activePlaylistId;
                return;
            }

            // Stamps (5, 7) with session (5, 8) empty both caches and store (5, 8).
            if (this.firstStamp != userId || this.secondStamp != activePlaylistId) {
                this.infoCache.evictAll();
                this.stringCache.evictAll();
                this.firstStamp = userId;
                this.secondStamp = activePlaylistId;
            }
        }
    }

    /**
     * Returns the cached backdrop string unless it is null, empty or "[]"; otherwise derives one
     * from the series JSON.
     */
    public final String getBackdropUrl(int seriesId) {
        syncVersion();
        String primary;
        synchronized (this.lock) {
            primary = (String) this.stringCache.get("backdrop_" + seriesId);
        }

        if (primary != null && !primary.isEmpty() && !primary.equals("[]")) {
            return primary;
        }

        try {
            JSONObject seriesJson = getSeriesJson(seriesId);
            if (seriesJson != null) {
                // getJSONObject throws if "info" is missing; the catch below then returns the
                // cached value.
                JSONObject info = seriesJson.getJSONObject("info");
                if (info != null) {
                    JSONArray seasons = seriesJson.optJSONArray("seasons");
                    if (seasons != null && seasons.length() > 0) {
                        // The first season with a non-empty cover_big wins; otherwise the info
                        // cover, or an empty string when that is absent too.
                        for (int i = 0; i < seasons.length(); i++) {
                            JSONObject season = seasons.getJSONObject(i);
                            String cover = season.optString("cover_big");
                            if (cover != null && !cover.isEmpty()) {
                                return cover;
                            }
                        }
                    }
                    return info.optString("cover", "");
                }
            }
        } catch (Exception ignored) {
            // Keep the previous result if backdrop refresh fails.
        }
        // Reached when no series JSON is cached or parsing fails; may be null, empty or "[]".
        return primary;
    }

    /**
     * Returns an empty map when the series info is not cached or any step throws.
     */
    public final HashMap getEpisodes(int seriesId, long deviceId, long userId) {
        Context context = this.appContext;

        try {
            JSONObject seriesInfo = getCachedInfo(seriesId, deviceId, userId);
            if (seriesInfo == null) {
                return new HashMap();
            }

            ArrayList dbEpisodes = AppDatabase.getInstance(context)
                    .episodeDao()
                    .getEpisodesForSeries(deviceId, userId, String.valueOf(seriesId));

            if (!dbEpisodes.isEmpty()) {
                HashMap bySeason = new HashMap();
                int count = dbEpisodes.size();
                for (int index = 0; index < count; index++) {
                    EpisodeEntity episode = (EpisodeEntity) dbEpisodes.get(index);
                    ((List) bySeason.computeIfAbsent(episode.seasonNumber, new ResultMapper(15))).add(episode);
                }
                return bySeason;
            }

            JSONObject episodesJson = seriesInfo.optJSONObject("episodes");
            if (episodesJson == null) {
                return new HashMap();
            }

            HashMap result = new HashMap();
            Iterator seasonKeys = episodesJson.keys();
            ArrayList saveTasks = new ArrayList();
            AppDatabase database = AppDatabase.getInstance(context);

            // Each season array becomes a list keyed by its first episode's seasonNumber, not by
            // the JSON key; empty arrays add nothing.
            while (seasonKeys.hasNext()) {
                String seasonKey = (String) seasonKeys.next();
                JSONArray episodeArray = episodesJson.getJSONArray(seasonKey);
                ArrayList seasonEpisodes = new ArrayList();

                for (int index = 0; index < episodeArray.length(); index++) {
                    JSONObject episodeJson = episodeArray.getJSONObject(index);

                    EpisodeEntity entity = new EpisodeEntity();
                    // getString and getInt make id, episode_num, title, season and added
                    // mandatory; a missing one turns the whole call into an empty map.
                    entity.episodeKey = episodeJson.getString("id");
                    entity.userId = deviceId;
                    entity.playlistId = userId;
                    String seriesIdText = String.valueOf(seriesId);
                    if (seriesIdText == null) {
                        seriesIdText = "";
                    }
                    entity.serieId = seriesIdText;
                    entity.episodeNumber = episodeJson.getInt("episode_num");
                    entity.setTitle(episodeJson.getString("title"));
                    entity.seasonNumber = episodeJson.getInt("season");
                    entity.setContainerExtension(episodeJson.optString("container_extension"));
                    entity.setAdded(episodeJson.getString("added"));
                    entity.setDirectSource(episodeJson.optString("direct_source", ""));

                    JSONObject info = episodeJson.optJSONObject("info");
                    if (info != null) {
                        entity.durationSeconds = info.optInt("duration_secs", 0);
                        entity.lastUpdated = 1000L * entity.durationSeconds;
                        entity.duration = info.optString("duration", "");
                        entity.bitrate = info.optInt("bitrate", 0);
                    }

                    // Each save runs on CompletableFuture's default async executor; the parsed
                    // entity is listed now and replaced later.
                    CompletableFuture saveTask = CompletableFuture.supplyAsync(
                            new EpisodeSaveSupplier(database, deviceId, userId, entity)
                    );
                    saveTasks.add(saveTask);
                    seasonEpisodes.add(entity);
                }

                if (!seasonEpisodes.isEmpty()) {
                    result.put(((EpisodeEntity) seasonEpisodes.get(0)).seasonNumber, seasonEpisodes);
                }
            }

            // Blocks the calling thread until every save completes; a failed save makes join
            // throw, which returns an empty map.
            CompletableFuture.allOf((CompletableFuture[]) saveTasks.toArray(new CompletableFuture[0])).join();

            // Replace parsed episodes with the saved ones returned by the database.
            int saved = saveTasks.size();
            for (int index = 0; index < saved; index++) {
                CompletableFuture saveTask = (CompletableFuture) saveTasks.get(index);
                EpisodeEntity savedEpisode = (EpisodeEntity) saveTask.get();

                // Every season list is scanned for the saved episode's key, and the first match in
                // each list is swapped.
                for (List seasonEpisodes : (Collection<List>) result.values()) {
                    for (int episodeIndex = 0; episodeIndex < seasonEpisodes.size(); episodeIndex++) {
                        EpisodeEntity current = (EpisodeEntity) seasonEpisodes.get(episodeIndex);
                        if (current.episodeKey.equals(savedEpisode.episodeKey)) {
                            seasonEpisodes.set(episodeIndex, savedEpisode);
                            break;
                        }
                    }
                }
            }

            return result;
        } catch (Exception ignored) {
            return new HashMap();
        }
    }

    /**
     * Looks up by the bare series id string, unlike getCachedInfo, which uses the composite key.
     */
    public final JSONObject getSeriesJson(int seriesId) {
        syncVersion();
        synchronized (this.lock) {
            return (JSONObject) this.infoCache.get(String.valueOf(seriesId));
        }
    }

    /**
     * Does not call syncVersion; invalid keys return null without touching the cache.
     */
    public final JSONObject getCachedInfo(int seriesId, long deviceId, long userId) {
        if (!isValidKey(seriesId, deviceId, userId)) {
            return null;
        }
        synchronized (this.lock) {
            return (JSONObject) this.infoCache.get(buildSeriesKey(seriesId, deviceId, userId));
        }
    }

    /**
     * Stores the info JSON first, then poster and backdrop strings, each under its own lock
     * acquisition.
     */
    public final void putInfo(long playlistId, long profileId, int seriesId, JSONObject data) {
        if (!isValidKey(seriesId, playlistId, profileId)) {
            return;
        }

        try {
            synchronized (this.lock) {
                this.infoCache.put(buildSeriesKey(seriesId, playlistId, profileId), data);
            }

            JSONObject info = data.optJSONObject("info");
            if (info != null) {
                String poster = info.optString("cover", "");
                if (!poster.isEmpty()) {
                    synchronized (this.lock) {
                        this.stringCache.put(buildImageKey("poster", playlistId, seriesId, profileId), poster);
                    }
                }

                // backdrop_path may be an array, whose first element is used, or a plain string,
                // for which optJSONArray returns null.
                JSONArray backdrops = info.optJSONArray("backdrop_path");
                if (backdrops != null && backdrops.length() > 0) {
                    synchronized (this.lock) {
                        this.stringCache.put(buildImageKey("backdrop", playlistId, seriesId, profileId), backdrops.optString(0));
                    }
                } else {
                    String backdrop = info.optString("backdrop_path", "");
                    if (!backdrop.isEmpty()) {
                        synchronized (this.lock) {
                            this.stringCache.put(buildImageKey("backdrop", playlistId, seriesId, profileId), backdrop);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Halves both budgets, never below 1: 10922 becomes 5461 and 2048 becomes 1024.
     */
    public final void trimCaches() {
        syncVersion();
        synchronized (this.lock) {
            this.infoCache.trimToSize(Math.max(1, this.infoCacheSize / 2));
            this.stringCache.trimToSize(Math.max(1, this.posterCacheSize / 2));
        }
    }
}
