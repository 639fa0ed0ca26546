/*
 * Saves one episode's playback progress and then reports the change. run() writes an
 * EpisodeProgressEntity through the episode progress DAO. When the episode is watched and its
 * series id, season and episode are known, run() also records that point as the series' last
 * watched position. It then sends a local "episode_progress_updated" broadcast with the same
 * values. Any exception is rethrown as an IllegalStateException, but once the episode row is
 * written the finally block still requests the playback-progress sync and the "vod_progress" TV
 * home sync.
 */
package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;

import app.sync3.SyncManager;
import app.sync3.SyncScope;
import app.watchnext.TvHomeSync;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class EpisodeProgressSaver implements Runnable {
    public final String episodeId;
    public final long userId;
    public final long playlistId;
    public final Context context;
    public final long progress;
    public final long duration;
    public final boolean watched;
    /**
     * Epoch milliseconds: it becomes the episode row's last watched date through java.util.Date
     * and is copied into the broadcast.
     */
    public final long updatedAt;
    public final String seriesId;
    /**
     * seasonNumber and episodeNumber are -1 when unknown, and either one at -1 skips the series
     * update.
     */
    public final int seasonNumber;
    public final int episodeNumber;

    public EpisodeProgressSaver(String episodeId, long userId, long playlistId, Context context, long progress, long duration, boolean watched, long updatedAt, String seriesId, int seasonNumber, int episodeNumber) {
        this.episodeId = episodeId;
        this.userId = userId;
        this.playlistId = playlistId;
        this.context = context;
        this.progress = progress;
        this.duration = duration;
        this.watched = watched;
        this.updatedAt = updatedAt;
        this.seriesId = seriesId;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
    }

    @Override
    public final void run() {
        AppDatabase database = null;
        // Set only after the episode row is written. The finally block therefore requests syncs
        // even when the series update or the broadcast fails later, and requests none when the
        // first write fails.
        boolean dbWrittenSuccessfully = false;
        try {
            database = AppDatabase.getInstance(context);
            EpisodeProgressEntity progressEntity = new EpisodeProgressEntity(userId, playlistId, episodeId, progress, duration, watched);
            // The row takes the caller's updatedAt as both its timestamp and its last watched
            // date, not the time this task runs.
            progressEntity.updatedAt = updatedAt;
            progressEntity.setLastWatchedDate(new java.util.Date(updatedAt));
            progressEntity.getEpisodeId();
            progressEntity.getProgress();
            progressEntity.getDuration();
            progressEntity.isWatched();
            database.episodeProgressDao().updateProgress(progressEntity);
            dbWrittenSuccessfully = true;

            // Example: a watched episode with seriesId "42", season 2 and episode 5 sets series 42
            // to season 2, episode 5 for this user and playlist.
            if (watched && seriesId != null && seasonNumber != -1 && episodeNumber != -1) {
                try {
                    int seriesIdInt = Integer.parseInt(seriesId);
                    // Ids of zero or below skip the series update.
                    if (seriesIdInt > 0) {
                        SerieProgressEntity entity = database.serieProgressDao().findProgress(seriesIdInt, userId, playlistId);
                        if (entity == null) {
                            entity = new SerieProgressEntity(userId, playlistId, seriesIdInt, seasonNumber, episodeNumber, false);
                        } else {
                            // Sauvegarder les anciennes valeurs avant mise à jour
                            int oldSeason = entity.getLastSeasonWatched();
                            int oldEpisode = entity.getLastEpisodeWatched();
                            boolean wasWatched = entity.isWatched();
                            // Mettre à jour les valeurs
                            entity.setLastSeasonWatched(seasonNumber);
                            entity.setLastEpisodeWatched(episodeNumber);
                            // Unlike the episode row, the series row is dated with the current
                            // time rather than with updatedAt.
                            entity.setLastWatchedDate(new java.util.Date());
                            int newSeason = entity.getLastSeasonWatched();
                            int newEpisode = entity.getLastEpisodeWatched();
                            boolean isWatched = entity.isWatched();
                        }
                        database.serieProgressDao().saveProgress(entity);
                    }
                } catch (NumberFormatException e) {
                    // Non-numeric series id: series progress is left unchanged
                }
            }
            android.content.Intent intent = new android.content.Intent("episode_progress_updated");
            intent.putExtra("episodeId", episodeId);
            intent.putExtra("userId", userId);
            intent.putExtra("playlistId", playlistId);
            intent.putExtra("progress", progress);
            intent.putExtra("duration", duration);
            intent.putExtra("isWatched", watched);
            intent.putExtra("updatedAt", updatedAt);
            // Reached only when both writes above succeed; LocalBroadcastManager delivers only
            // within this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            throw new IllegalStateException("Episode progress persistence failed", e);
        } finally {
            if (dbWrittenSuccessfully) {
                SyncManager.getInstance(context).requestSync(userId, playlistId, SyncScope.PLAYBACK_PROGRESS, false);
                TvHomeSync.requestSync(context, "vod_progress", false, false);
            }
        }
    }
}
