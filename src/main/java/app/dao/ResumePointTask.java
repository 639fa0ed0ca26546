package app.dao;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import app.history.WatchHistorySync;
import app.sync.SyncImporter;
import app.ui.StreamKey;
import app.util.ArrayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Simkl job behind PlaybackWatcher: the percentage that the account's stored playback list
 * ("playback") holds for one local movie or episode, or null when there is none to resume. As in
 * the PrivaVia resume lookup (PlaybackResumeTask, without its queued-change check), the newest
 * matching entry counts; its progress must lie strictly between 0 and 100 and its pause time must
 * be known and no more than five minutes ahead of the device clock; and a local progress row that
 * is newer, or as new and already touched, keeps the local position. An id that MediaRef rejects
 * fails the job with its error.
 */
public final class ResumePointTask implements SyncJob {
    public final SyncManager manager;
    public final StreamKey session;
    public final String mediaType;
    public final String tmdbId;
    public final String imdbId;
    public final long playlistId;
    public final long contentId;
    public final Integer season;
    public final Integer episode;

    public ResumePointTask(SyncManager manager, StreamKey session, String mediaType, String tmdbId, String imdbId,
            long playlistId, long contentId, Integer season, Integer episode) {
        this.manager = manager;
        this.session = session;
        this.mediaType = mediaType;
        this.tmdbId = tmdbId;
        this.imdbId = imdbId;
        this.playlistId = playlistId;
        this.contentId = contentId;
        this.season = season;
        this.episode = episode;
    }

    @Override
    public Object run() throws JSONException, SyncApiException {
        manager.ensureReady();
        manager.checkSession(session);
        MediaRef ref = new MediaRef(mediaType, "", tmdbId, imdbId, "", season, episode, playlistId, contentId, false);
        JSONObject best = null;
        long bestPausedAt = 0L;
        for (JSONObject entry : ((SyncImporter) manager.generation).listEntries(session, "playback")) {
            if (!ArrayUtils.matchesMedia(entry, ref)) {
                continue;
            }
            long pausedAt = WatchHistorySync.parseIsoToMillis(MediaRef.readTrimmedId(entry, "paused_at"));
            // Strictly newer replaces, so a tie keeps the entry found first.
            if (best == null || pausedAt > bestPausedAt) {
                best = entry;
                bestPausedAt = pausedAt;
            }
        }
        if (best == null) {
            return null;
        }
        double percent = best.optDouble("progress", -1.0);
        if (bestPausedAt <= 0L || bestPausedAt > System.currentTimeMillis() + 300000L
                || !(percent > 0.0d) || percent >= 100.0d) {
            return null;
        }
        Context context = manager.context;
        long localUpdatedAt = 0L;
        boolean untouched = false;
        if ("movie".equals(mediaType)) {
            FilmProgressEntity progress = AppDatabase.getInstance(context).filmProgressDao()
                    .findFilmProgress((int) contentId, session.ownerId, playlistId);
            if (progress != null) {
                localUpdatedAt = progress.updatedAt;
                untouched = !(progress.dirty || progress.isDeleted || progress.isWatched
                        || progress.duration > 0 || progress.progress != 0);
            }
        } else {
            // With no local episode row (or no season and episode to find it by), no resume point
            // is offered.
            if (season == null || episode == null) {
                return null;
            }
            EpisodeEntity episodeEntity = AppDatabase.getInstance(context).episodeDao()
                    .findByNumber(session.ownerId, playlistId, String.valueOf(contentId), season, episode);
            if (episodeEntity == null) {
                return null;
            }
            EpisodeProgressEntity progress = AppDatabase.getInstance(context).episodeProgressDao()
                    .findProgressByEpisode(session.ownerId, playlistId, episodeEntity.episodeKey);
            if (progress != null) {
                localUpdatedAt = progress.updatedAt;
                untouched = !(progress.dirty || progress.isDeleted || progress.isWatched
                        || progress.duration > 0 || progress.progress != 0);
            }
        }
        if (bestPausedAt < localUpdatedAt || bestPausedAt == localUpdatedAt && !untouched) {
            return null;
        }
        manager.checkSession(session);
        return Double.valueOf(percent);
    }
}
