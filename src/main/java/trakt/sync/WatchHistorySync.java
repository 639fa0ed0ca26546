/*
 * Collects a user's watched movies, watched episodes or fully watched series, and favourites from
 * the local database across the playlists findByUser returns, and pushes them to Trakt in batches.
 * Each sync method fills a LinkedHashMap of EpisodeRef keyed by media key, with season and episode
 * added for episodes, so duplicates collapse and insertion order is kept. It then hands the values
 * to pushBatches along with a mode number. pushBatches sends up to 25 items at a time through
 * TraktActionExecutor, updates the session counters for modes 1 and 3, and checks that the session
 * is still current around each batch.
 */
package trakt.sync;

import android.text.TextUtils;

import app.sync3.RemoteSyncTask;
import app.ui.ContentType;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import lastSession.ActionCodes;


public final class WatchHistorySync {
    public final TraktSyncManager context;
    /**
     * Formats instants as ISO-8601 in UTC with a trailing Z.
     */
    public static final DateTimeFormatter isoFormatter = DateTimeFormatter.ISO_INSTANT.withZone(ZoneOffset.UTC);

    public WatchHistorySync(TraktSyncManager context) {
        this.context = context;
    }

    /**
     * Sources are finished, non-deleted MOVIE entries in watch history and film progress rows
     * marked watched. Both resolve the film row and add it under its key together with the watched
     * time.
     */
    public final void syncWatchedMovies(SyncSession syncSession) throws IOException, JSONException {
        syncSession.ensureCurrent();
        long sessionId = syncSession.sessionId;
        LinkedHashMap<String, EpisodeRef> candidateMap = new LinkedHashMap<String, EpisodeRef>();
        
        for (PlaylistEntity playlistEntity : context.database.playlistDao().findByUser(sessionId)) {
            if (playlistEntity == null) continue;
            long playlistId = playlistEntity.getPlaylistId();
            ArrayList<WatchHistoryEntity> watchHistory = context.database.watchHistoryDao().findRecentByUser(sessionId, playlistId);
            
            for (WatchHistoryEntity watchHistoryEntity : watchHistory) {
                if (watchHistoryEntity == null || watchHistoryEntity.isDeleted || !watchHistoryEntity.isFinished || !"MOVIE".equalsIgnoreCase(watchHistoryEntity.contentType)) continue;
                
                // A missing or unparsable contentId leaves -1, which is still passed to findFilm.
                // If no film or no key results, addCandidate drops the entry.
                int filmId = -1;
                if (!TextUtils.isEmpty(watchHistoryEntity.contentId)) {
                    try {
                        filmId = Integer.parseInt(watchHistoryEntity.contentId.trim());
                    } catch (NumberFormatException numberFormatException) {}
                }
                
                FilmEntity filmEntity = context.database.filmDao().findFilm(filmId, sessionId, playlistId);
                WatchHistorySync.addCandidate(candidateMap, WatchHistorySync.toFilmKey(filmEntity), WatchHistorySync.toIsoString(watchHistoryEntity.watchedAt));
            }
            
            ArrayList<FilmProgressEntity> filmProgressEntities = context.database.filmProgressDao().getFilmProgressForUser(sessionId, playlistId);
            for (FilmProgressEntity filmProgressEntity : filmProgressEntities) {
                if (filmProgressEntity == null || !filmProgressEntity.isWatched()) continue;
                FilmEntity filmEntity = context.database.filmDao().findFilm(filmProgressEntity.getFilmId(), sessionId, playlistId);
                WatchHistorySync.addCandidate(candidateMap, WatchHistorySync.toFilmKey(filmEntity), WatchHistorySync.toIsoString(filmProgressEntity.getLastWatchedDate()));
            }
        }
        
        ArrayList<EpisodeRef> episodeRefs = new ArrayList<EpisodeRef>(candidateMap.values());
        // Mode 3 makes pushBatches add each sent item to movieWatchedCount.
        this.pushBatches(syncSession, ContentType.MOVIE, episodeRefs, 3);
    }

    /**
     * Adds a title-level entry unless the map already holds an episode entry for the same title. A
     * later candidate replaces the stored one only when the stored entry's name is null and the
     * new string is non-null. Example: key K stored with a null name is replaced when K is offered
     * with a timestamp, but offering K again with another timestamp changes nothing.
     */
    public static void addCandidate(LinkedHashMap<String, EpisodeRef> candidateMap, MediaIds mediaIds, String string) {
        if (mediaIds == null) return;
        String key = mediaIds.getKey();
        if (TextUtils.isEmpty(key)) return;
        
        // The scan compares every existing key, so each add costs time linear in the map size.
        String prefix = ActionCodes.concat(key, "|s:");
        
        // An episode entry for the same title takes precedence over the title itself
        for (String existingKey : candidateMap.keySet()) {
            if (existingKey != null && existingKey.startsWith(prefix)) return;
        }
        
        EpisodeRef episodeRef = new EpisodeRef(mediaIds, string, null, null);
        EpisodeRef existingRef = candidateMap.get(key);
        
        if (existingRef == null) {
            candidateMap.put(key, episodeRef);
        } else if (existingRef.name == null && string != null) {
            candidateMap.put(key, episodeRef);
        }
    }

    /**
     * Episodes come from finished EPISODE history rows and from watched, non-deleted episode
     * progress. Whole series are added last, and only from watched series progress whose episodes
     * are all watched.
     */
    public final void syncWatchedEpisodes(SyncSession syncSession) throws IOException, JSONException {
        syncSession.ensureCurrent();
        long sessionId = syncSession.sessionId;
        LinkedHashMap<String, EpisodeRef> candidateMap = new LinkedHashMap<String, EpisodeRef>();
        
        for (PlaylistEntity playlistEntity : context.database.playlistDao().findByUser(sessionId)) {
            if (playlistEntity == null) continue;
            long playlistId = playlistEntity.getPlaylistId();
            ArrayList<WatchHistoryEntity> watchHistory = context.database.watchHistoryDao().findRecentByUser(sessionId, playlistId);
            
            for (WatchHistoryEntity watchHistoryEntity : watchHistory) {
                if (watchHistoryEntity == null || watchHistoryEntity.isDeleted || !watchHistoryEntity.isFinished || !"EPISODE".equalsIgnoreCase(watchHistoryEntity.contentType)) continue;
                EpisodeEntity episodeEntity = context.database.episodeDao().findEpisode(sessionId, playlistId, watchHistoryEntity.contentId);
                if (episodeEntity == null) continue;
                
                // The episode's serieId is parsed the same way as the film id, and -1 on failure
                // goes to findSerie unchanged.
                int seriesId = -1;
                String episodeId = episodeEntity.serieId;
                if (!TextUtils.isEmpty(episodeId)) {
                    try {
                        seriesId = Integer.parseInt(episodeId.trim());
                    } catch (NumberFormatException numberFormatException) {}
                }
                
                SerieEntity serieEntity = context.database.serieDao().findSerie(seriesId, sessionId, playlistId);
                WatchHistorySync.addEpisodeCandidate(candidateMap, serieEntity, episodeEntity, WatchHistorySync.toIsoString(watchHistoryEntity.watchedAt));
            }
            
            ArrayList<EpisodeProgressEntity> episodeProgressEntities = context.database.episodeProgressDao().getAllProgress(sessionId, playlistId);
            for (EpisodeProgressEntity episodeProgressEntity : episodeProgressEntities) {
                if (episodeProgressEntity == null || !episodeProgressEntity.isWatched || episodeProgressEntity.isDeleted) continue;
                EpisodeEntity episodeEntity = context.database.episodeDao().findEpisode(sessionId, playlistId, episodeProgressEntity.getEpisodeId());
                if (episodeEntity == null) continue;
                
                int seriesId = -1;
                String episodeId = episodeEntity.serieId;
                if (!TextUtils.isEmpty(episodeId)) {
                    try {
                        seriesId = Integer.parseInt(episodeId.trim());
                    } catch (NumberFormatException numberFormatException) {}
                }
                
                SerieEntity serieEntity = context.database.serieDao().findSerie(seriesId, sessionId, playlistId);
                WatchHistorySync.addEpisodeCandidate(candidateMap, serieEntity, episodeEntity, WatchHistorySync.toIsoString(episodeProgressEntity.getLastWatchedDate()));
            }
            
            // This pass runs after both episode passes, so addCandidate skips any series that
            // already has an episode entry.
            ArrayList<SerieProgressEntity> serieProgressEntities = context.database.serieProgressDao().findProgressByUser(sessionId, playlistId);
            for (SerieProgressEntity serieProgressEntity : serieProgressEntities) {
                if (serieProgressEntity == null || !serieProgressEntity.isWatched) continue;
                SerieEntity serieEntity = context.database.serieDao().findSerie(serieProgressEntity.getSerieId(), sessionId, playlistId);
                if (serieEntity == null) continue;
                
                ArrayList<EpisodeEntity> episodeEntities = context.database.episodeDao().getEpisodesForSeries(sessionId, playlistId, String.valueOf(serieEntity.providerId));
                boolean allEpisodesWatched = false;
                
                // An empty episode list leaves allEpisodesWatched false, so a series with no
                // stored episodes is never sent as a whole.
                if (!episodeEntities.isEmpty()) {
                    allEpisodesWatched = true;
                    for (EpisodeEntity episodeEntity : episodeEntities) {
                        // An episode that is null or lacks an episodeKey counts as unwatched,
                        // since its progress cannot be looked up.
                        if (episodeEntity == null || TextUtils.isEmpty(episodeEntity.episodeKey)) {
                            allEpisodesWatched = false;
                            break;
                        }
                        
                        // The episode's own watched flag is checked first. Only when it is false
                        // is the progress row consulted, and that row must exist, be undeleted and
                        // be watched.
                        boolean isWatched = episodeEntity.watched;
                        if (!isWatched) {
                            EpisodeProgressEntity episodeProgressEntity = context.database.episodeProgressDao().findProgress(sessionId, playlistId, episodeEntity.episodeKey);
                            isWatched = episodeProgressEntity != null && !episodeProgressEntity.isDeleted() && episodeProgressEntity.isWatched();
                        }
                        
                        if (!isWatched) {
                            allEpisodesWatched = false;
                            break;
                        }
                    }
                }
                
                if (allEpisodesWatched) {
                    WatchHistorySync.addCandidate(candidateMap, WatchHistorySync.toSerieKey(serieEntity), WatchHistorySync.toIsoString(serieProgressEntity.getLastWatchedDate()));
                }
            }
        }
        
        ArrayList<EpisodeRef> episodeRefs = new ArrayList<EpisodeRef>(candidateMap.values());
        // Mode 3 with TV adds each sent item to tvWatchedCount.
        this.pushBatches(syncSession, ContentType.TV, episodeRefs, 3);
    }

    /**
     * Drops the title-level entry for the series and stores a per-episode entry keyed
     * serieKey|s:season|e:episode, for example K|s:1|e:4. Season 0 is accepted, but episode
     * numbers must be positive. A repeated episode key follows the same replace rule as
     * addCandidate.
     */
    public static void addEpisodeCandidate(LinkedHashMap<String, EpisodeRef> candidateMap, SerieEntity serieEntity, EpisodeEntity episodeEntity, String string) {
        MediaIds serieKey = WatchHistorySync.toSerieKey(serieEntity);
        if (serieKey == null) return;
        
        int seasonNumber = episodeEntity.seasonNumber;
        int episodeNumber = episodeEntity.episodeNumber;
        
        if (seasonNumber < 0 || episodeNumber <= 0) return;
        
        String serieKeyId = serieKey.getKey();
        if (TextUtils.isEmpty(serieKeyId)) return;
        
        // Removing the title entry means the map holds, for any series, either one title entry or
        // episode entries but never both, which matches the prefix check in addCandidate.
        candidateMap.remove(serieKeyId);
        String episodeKey = serieKeyId + "|s:" + seasonNumber + "|e:" + episodeNumber;
        
        EpisodeRef episodeRef = new EpisodeRef(serieKey, string, seasonNumber, episodeNumber);
        EpisodeRef existingRef = candidateMap.get(episodeKey);
        
        if (existingRef == null) {
            candidateMap.put(episodeKey, episodeRef);
        } else if (existingRef.name == null && string != null) {
            candidateMap.put(episodeKey, episodeRef);
        }
    }

    /**
     * Favourite movies and series are collected with no timestamp into separate maps. Each list is
     * then pushed twice: both mode 1 pushes run first and count into itemCount, then the mode 2
     * pushes follow, which leave the counters unchanged.
     */
    public final void syncFavorites(SyncSession syncSession) throws IOException, JSONException {
        syncSession.ensureCurrent();
        long sessionId = syncSession.sessionId;
        LinkedHashMap<String, EpisodeRef> candidateMap = new LinkedHashMap<String, EpisodeRef>();
        LinkedHashMap<String, EpisodeRef> favoritesMap = new LinkedHashMap<String, EpisodeRef>();
        
        for (PlaylistEntity playlistEntity : context.database.playlistDao().findByUser(sessionId)) {
            if (playlistEntity == null) continue;
            long playlistId = playlistEntity.getPlaylistId();
            
            ArrayList<FilmEntity> filmEntities = context.database.movieFavoriteDao().findRecentFavorites(sessionId, playlistId);
            for (FilmEntity filmEntity : filmEntities) {
                WatchHistorySync.addCandidate(candidateMap, WatchHistorySync.toFilmKey(filmEntity), null);
            }
            
            ArrayList<SerieEntity> serieEntities = context.database.serieFavoriteDao().findFavoriteSeries(sessionId, playlistId);
            for (SerieEntity serieEntity : serieEntities) {
                WatchHistorySync.addCandidate(favoritesMap, WatchHistorySync.toSerieKey(serieEntity), null);
            }
        }
        
        ArrayList<EpisodeRef> movieFavorites = new ArrayList<EpisodeRef>(candidateMap.values());
        this.pushBatches(syncSession, ContentType.MOVIE, movieFavorites, 1);
        
        ArrayList<EpisodeRef> tvFavorites = new ArrayList<EpisodeRef>(favoritesMap.values());
        this.pushBatches(syncSession, ContentType.TV, tvFavorites, 1);
        this.pushBatches(syncSession, ContentType.MOVIE, new ArrayList<EpisodeRef>(candidateMap.values()), 2);
        this.pushBatches(syncSession, ContentType.TV, new ArrayList<EpisodeRef>(favoritesMap.values()), 2);
    }

    /**
     * The key is built from trailerUrl alone. It is null when the film is missing or has no
     * trailerUrl, which makes callers skip the film.
     */
    public static MediaIds toFilmKey(FilmEntity filmEntity) {
        if (filmEntity == null) return null;
        return !TextUtils.isEmpty(filmEntity.trailerUrl) ? new MediaIds(null, null, null, filmEntity.trailerUrl, null) : null;
    }

    /**
     * The key is built from externalId alone. It is null when the series is missing or has no
     * externalId, which makes callers skip the series.
     */
    public static MediaIds toSerieKey(SerieEntity serieEntity) {
        if (serieEntity == null) return null;
        return !TextUtils.isEmpty(serieEntity.externalId) ? new MediaIds(null, null, null, serieEntity.externalId, null) : null;
    }

    /**
     * watchedCount is a mode passed to RemoteSyncTask: 1 adds to itemCount, 3 adds to the movie or
     * TV watched count, and other values count nothing. Example: 60 refs are sent as 25, 25 and
     * 10, and with mode 3 and MOVIE, movieWatchedCount grows by 60 if no batch fails.
     */
    public final void pushBatches(SyncSession syncSession, ContentType contentType, ArrayList<EpisodeRef> episodeRefs, int watchedCount) throws IOException, JSONException {
        if (episodeRefs.isEmpty()) {
            return;
        }
        
        int i = 0;
        while (i < episodeRefs.size()) {
            syncSession.ensureCurrent();
            int limit = Math.min(i + 25, episodeRefs.size());
            // subList is a view of episodeRefs, so the list must not be structurally changed while
            // a batch is being sent.
            List<EpisodeRef> sublinkList = episodeRefs.subList(i, limit);
            
            try {
                // Batches run through runThrottled keyed by the session id. A TraktHttpException
                // other than 420 propagates and ends the remaining batches.
                TraktActionExecutor.runThrottled(syncSession.sessionId,
                    new RemoteSyncTask(watchedCount, this, syncSession, contentType, sublinkList));
            } catch (TraktHttpException ex) {
                // 420 stops the push and marks the session as rate limited
                if (ex.statusCode != 420) {
                    throw ex;
                }
                
                // The session is checked again before the flag is set, as it is before and after
                // every batch.
                syncSession.ensureCurrent();
                syncSession.rateLimited = true;
                return;
            }
            
            // Counters move only after runThrottled returns, so a batch that hit 420 is not
            // counted.
            int processedCount = sublinkList.size();
            if (watchedCount == 1) {
                syncSession.itemCount += processedCount;
            } else if (watchedCount == 3) {
                if (contentType == ContentType.MOVIE) {
                    syncSession.movieWatchedCount += processedCount;
                } else {
                    syncSession.tvWatchedCount += processedCount;
                }
            }
            
            syncSession.ensureCurrent();
            i = limit;
        }
    }

    /**
     * A null date gives null, which the callers pass on as a missing timestamp. Otherwise the
     * millisecond value goes through roundToMinute before being formatted with isoFormatter.
     */
    public static String toIsoString(Date date) {
        if (date == null) return null;
        
        long timestamp = date.getTime();
        long roundedTimestamp = TraktSyncUtils.roundToMinute(timestamp);
        
        Instant instant = Instant.ofEpochMilli(roundedTimestamp);
        return isoFormatter.format(instant);
    }
}
