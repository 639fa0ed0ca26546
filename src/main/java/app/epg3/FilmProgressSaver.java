/*
 * Background task that saves one film's playback progress and then fans the change out. It writes
 * the progress row first, retrying while SQLite reports the database locked. If that write fails,
 * the failure goes to ThrowHelpers.throwIllegalState and nothing else runs. After a successful
 * save it may add a watch-history entry when at least a minute was watched. It then marks playback
 * progress dirty for sync, requests a home-screen sync, and sends local broadcasts that carry the
 * new values.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;

import app.sync3.SyncManager;
import app.sync3.SyncScope;
import app.watchnext.TvHomeSync;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class FilmProgressSaver implements Runnable {
    public final int filmId;
    public final long userId;
    public final long playlistId;
    public final Context context;
    public final long progressMs;
    public final long durationMs;
    public final boolean isWatched;
    public final long updatedAt;
    public final long watchedMs;
    public final FilmEntity film;

    public FilmProgressSaver(int filmId, long userId, long playlistId, Context context, long progressMs, long durationMs, boolean isWatched, long updatedAt, long watchedMs, FilmEntity film) {
        this.filmId = filmId;
        this.userId = userId;
        this.playlistId = playlistId;
        this.context = context;
        this.progressMs = progressMs;
        this.durationMs = durationMs;
        this.isWatched = isWatched;
        this.updatedAt = updatedAt;
        this.watchedMs = watchedMs;
        this.film = film;
    }

    @Override
    public final void run() {
        int filmId = this.filmId;
        long userId = this.userId;
        long playlistId = this.playlistId;
        Context context = this.context;
        long progressMs = this.progressMs;
        long durationMs = this.durationMs;
        boolean isWatched = this.isWatched;
        long updatedAt = this.updatedAt;
        FilmEntity film = this.film;
        ExecutorService executor = VideoPlayerActivity.BACKGROUND_EXECUTOR;

        AppDatabase db;
        try {
            db = AppDatabase.getInstance(context);
            // updatedAt stamps both the row's updatedAt and its last-watched date, so the two
            // always agree.
            FilmProgressEntity progress = new FilmProgressEntity(userId, playlistId, filmId, progressMs, durationMs, isWatched);
            progress.updatedAt = updatedAt;
            progress.setLastWatchedDate(new Date(updatedAt));
            progress.getFilmId();
            progress.getProgress();
            progress.getDuration();
            progress.isWatched();
            boolean saved = false;
            long backoff = 200L;
            int attempt = 1;
            // Up to three attempts while the database is locked, doubling the wait each time.
            while (attempt <= 3) {
                try {
                    db.filmProgressDao().saveFilmProgress(progress);
                    saved = true;
                    break;
                } catch (SQLiteDatabaseLockedException e) {
                    if (attempt < 3) {
                        try {
                            Thread.sleep(backoff);
                            backoff *= 2L;
                        } catch (InterruptedException interrupted) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                } catch (Exception e) {
                    break;
                }
                attempt++;
            }
            // Throwing here sends lock exhaustion through the same catch as other errors,
            // including a failure in getInstance.
            if (!saved) {
                throw new IllegalStateException("Film progress persistence failed");
            }
        } catch (Exception e) {
            androidx.recyclerview.widget.ThrowHelpers.throwIllegalState("Film progress persistence failed", e);
            return;
        }

        long watchedMs = this.watchedMs;
        // History is written only for 60,000 ms or more of watching. Its durationWatched is
        // progressMs, not watchedMs, and watchedAt is the current time rather than updatedAt.
        if (watchedMs >= 60000L) {
            try {
                WatchHistoryEntity wh = new WatchHistoryEntity();
                wh.setUserId(userId);
                wh.setPlaylistId(playlistId);
                wh.setContentType("MOVIE");
                wh.setContentId(String.valueOf(filmId));
                wh.setWatchedAt(new Date());
                wh.setDurationWatched(progressMs);
                wh.setTotalDuration(durationMs);
                wh.setFinished(isWatched);
                wh.updatedAt = System.currentTimeMillis();
                wh.isDeleted = false;
                wh.dirty = true;
                VideoPlayerActivity.saveWatchHistory(db, wh, film, null);
            } catch (Exception e) {
            }
        }

        try {
            // This step runs only after the progress row is stored, so sync and listeners see
            // committed data.
            SyncManager.getInstance(context).markDirty(userId, playlistId, SyncScope.PLAYBACK_PROGRESS, false);
            TvHomeSync.requestSync(context, "vod_progress", false, false);
            // The extra keys here are what receivers of "film_progress_updated" read, so renaming
            // any of them breaks those receivers.
            Intent intent = new Intent("film_progress_updated");
            intent.putExtra("filmId", filmId);
            intent.putExtra("userId", userId);
            intent.putExtra("playlistId", playlistId);
            intent.putExtra("progress", progressMs);
            intent.putExtra("duration", durationMs);
            intent.putExtra("isWatched", isWatched);
            intent.putExtra("updatedAt", updatedAt);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // The watched broadcast goes out only when the film is flagged watched, with
            // contentType "film".
            if (isWatched) {
                Intent watchedIntent = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
                watchedIntent.putExtra("contentType", "film");
                watchedIntent.putExtra("filmId", filmId);
                watchedIntent.putExtra("userId", userId);
                watchedIntent.putExtra("playlistId", playlistId);
                watchedIntent.putExtra("isWatched", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(watchedIntent);
            }
            return;
        } catch (Exception e) {
            // A failure while marking sync or broadcasting is reported with the same message as a
            // failed save.
            androidx.recyclerview.widget.ThrowHelpers.throwIllegalState("Film progress persistence failed", e);
        }
    }
}
