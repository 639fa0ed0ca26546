/*
 * Runs once with all values captured at construction; the VideoPlayerActivity argument is not
 * kept. Database work happens only when userId and playlistId both differ from -1. A stored
 * episode record newer than updatedAt ends the task before any write or broadcast. The series
 * record is touched only when serieId parses as an integer. The watched broadcast goes out
 * whenever the task reaches its end, including when the ids are -1.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;

import java.util.Date;
import java.util.concurrent.ExecutorService;

import app.sync3.SyncManager;
import app.sync3.SyncScope;
import app.watchnext.TvHomeSync;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Background task that marks an episode watched, updates series progress, schedules a sync and
 * broadcasts the change. Any exception is logged and the rest of the save is skipped.
 */
public final class WatchProgressSaver implements Runnable {
    public final Context context;
    public final long userId;
    public final long playlistId;
    public final String episodeId;
    public final long updatedAt;
    public final long progress;
    public final long duration;
    /**
     * Parsed as an integer only for the series progress lookup and sent unparsed in the broadcast.
     */
    public final String serieId;
    public final int lastSeason;
    public final int lastEpisode;

    public WatchProgressSaver(VideoPlayerActivity videoPlayerActivity, Context context, long userId, long playlistId, String episodeId, long updatedAt, long progress, long duration, String serieId, int lastSeason, int lastEpisode) {
        this.context = context;
        this.userId = userId;
        this.playlistId = playlistId;
        this.episodeId = episodeId;
        this.updatedAt = updatedAt;
        this.progress = progress;
        this.duration = duration;
        this.serieId = serieId;
        this.lastSeason = lastSeason;
        this.lastEpisode = lastEpisode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
        try {
            AppDatabase database = AppDatabase.getInstance(context);
            long userId = this.userId;
            long playlistId = this.playlistId;
            String episodeId = this.episodeId;
            long updatedAt = this.updatedAt;
            String serieId = this.serieId;
            // -1 marks a missing user or playlist; both must be set for any write or sync request.
            if (userId != -1 && playlistId != -1) {
                EpisodeProgressEntity episodeProgress = database.episodeProgressDao().findProgressByEpisode(userId, playlistId, episodeId);
                // a newer record is already stored
                if (episodeProgress != null && episodeProgress.updatedAt > updatedAt) {
                    return;
                }
                // The episode's deletion entry is cleared before its progress is rewritten as
                // watched.
                database.episodeDeletionDao().clear(userId, playlistId, episodeId);
                long progress = this.progress;
                long duration = this.duration;
                if (episodeProgress == null) {
                    // A new record is created already watched. An existing one is marked watched,
                    // not deleted and dirty, keeping its other fields.
                    episodeProgress = new EpisodeProgressEntity(userId, playlistId, episodeId, progress, duration, true);
                } else {
                    episodeProgress.setProgress(progress);
                    // A duration of 0 or less leaves an existing record's duration unchanged,
                    // though a new record receives it as given.
                    if (duration > 0) {
                        episodeProgress.setDuration(duration);
                    }
                    episodeProgress.setWatched(true);
                    episodeProgress.isDeleted = false;
                    episodeProgress.dirty = true;
                }
                // Both the last-watched date and updatedAt take the caller's timestamp, not the
                // current time.
                episodeProgress.setLastWatchedDate(new Date(updatedAt));
                episodeProgress.updatedAt = updatedAt;
                database.episodeProgressDao().updateProgress(episodeProgress);
                Integer serieNumber = null;
                if (!TextUtils.isEmpty(serieId)) {
                    try {
                        // A non-numeric serieId leaves serieNumber null, so the series update is
                        // skipped while the sync requests and broadcast still go ahead.
                        serieNumber = Integer.parseInt(serieId);
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (serieNumber != null) {
                    SerieProgressEntity serieProgress = database.serieProgressDao().findProgress(serieNumber.intValue(), userId, playlistId);
                    int lastSeason = this.lastSeason;
                    int lastEpisode = this.lastEpisode;
                    if (serieProgress == null) {
                        // A new series record gets the season and episode with false as its last
                        // flag. Unlike an update, no last-watched date is set on it here.
                        serieProgress = new SerieProgressEntity(userId, playlistId, serieNumber.intValue(), lastSeason, lastEpisode, false);
                    } else {
                        serieProgress.setLastSeasonWatched(lastSeason);
                        serieProgress.setLastEpisodeWatched(lastEpisode);
                        serieProgress.setLastWatchedDate(new Date(updatedAt));
                    }
                    database.serieProgressDao().saveProgress(serieProgress);
                }
                // Both sync requests are made only inside the id check, after the episode and
                // series writes.
                SyncManager.getInstance(context).requestSync(userId, playlistId, SyncScope.PLAYBACK_END, false);
                TvHomeSync.requestSync(context, "vod_progress_end", false, false);
            }
            Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
            // contentType is fixed to serie; userId, playlistId and updatedAt go in as long extras
            // and isWatched as a boolean.
            intent.putExtra("contentType", "serie");
            intent.putExtra("serieId", serieId);
            intent.putExtra("episodeId", episodeId);
            intent.putExtra("userId", userId);
            intent.putExtra("playlistId", playlistId);
            intent.putExtra("isWatched", true);
            intent.putExtra("updatedAt", updatedAt);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            // episodeId here resolves to the field, because the local copy is scoped to the try
            // block.
            Log.e("WatchProgressSaver", "Failed to save watch progress for episode " + episodeId, e);
        }
    }
}
