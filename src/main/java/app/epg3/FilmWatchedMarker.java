/*
 * Turns a watched or unwatched choice for one film into matching rows across several tables, then
 * informs the sync layer and the UI. run() loads the stored progress row or builds a new one,
 * adjusts its progress to the chosen state and saves it, then copies progress, duration and the
 * watched flag onto the film table. Watch history is upserted when marking and deleted when
 * unmarking. After that the MOVIE scope is logged as changed and a sync is requested. The fields
 * are fixed at construction, so each instance stands for exactly one toggle.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.Collections;
import java.util.Date;

import app.sync3.SyncManager;
import stalker.ContentSyncHelper;
import app.core.AppUtils;
import app.core.SyncDaoImpl;

/**
 * Marks or unmarks one film as watched for one user and playlist. It writes the progress row, the
 * film row and watch history, logs the MOVIE scope as changed, then requests a sync. Only the
 * final UI step is
 * posted to the activity's main handler, so all database work runs on whichever thread calls
 * run().
 */
public final class FilmWatchedMarker implements Runnable {
    public final FilmDetailsActivity activity;
    public final long userId;
    public final long playlistId;
    public final int filmId;
    /**
     * Used as the total only when no progress row exists; a negative total from either source is
     * clamped to 0 below.
     */
    public final long fallbackDuration;
    public final boolean watched;
    /**
     * Told of the new state through dispatchWithFlag once every write is done, and given the film
     * field rather than the activity's current film.
     */
    public final SyncDaoImpl listener;
    public final FilmEntity film;

    public FilmWatchedMarker(FilmDetailsActivity activity, long userId, long playlistId, int filmId, long fallbackDuration, boolean watched, SyncDaoImpl listener, FilmEntity film) {
        this.activity = activity;
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.fallbackDuration = fallbackDuration;
        this.watched = watched;
        this.listener = listener;
        this.film = film;
    }

    @Override
    public final void run() {
        // One timestamp taken up front, so the progress row's updatedAt and the history row's
        // watchedAt and updatedAt all carry the same value.
        long now = System.currentTimeMillis();

        // Mevcut verileri çekiyoruz
        FilmProgressEntity progress = activity.database.filmProgressDao().findFilmProgress(filmId, userId, playlistId);
        // A stored row's duration wins even when it is 0 or negative. For example, with no row and
        // a fallbackDuration of -5, total becomes 0 after the clamp.
        long total = progress != null ? progress.getDuration() : fallbackDuration;
        if (total < 0) total = 0;

        final boolean markAsWatched = watched;

        if (progress == null) {
            // A new row is given total as its progress when marking and 0 when unmarking,
            // alongside total and the watched flag.
            progress = new FilmProgressEntity(userId, playlistId, filmId, markAsWatched ? total : 0L, total, markAsWatched);
        } else {
            progress.setWatched(markAsWatched);
            // Only an existing row gets lastWatchedDate refreshed here.
            progress.setLastWatchedDate(new java.util.Date());

            if (markAsWatched) {
                progress.setProgress(total);
            } else {
                long currentProgress = progress.getProgress();
                // %100 dolu gibi gösterme, ufak bir sapma payı bırak
                if (total > 0 && currentProgress >= total) {
                    // For a total of 7200000 and a stored progress of 7200000, progress becomes
                    // 7199000. With a total of 500 it becomes 0 through Math.max. Progress already
                    // below total is left unchanged.
                    progress.setProgress(Math.max(0L, total - 1000L));
                }
            }
        }

        progress.updatedAt = now;
        progress.isDeleted = false;
        // These flags are set on both the new-row and existing-row paths, so the row is saved as
        // live and changed, which also undoes any earlier isDeleted.
        progress.dirty = true;

        activity.database.filmProgressDao().saveFilmProgress(progress);
        // The film table receives the progress after the adjustment above, so both tables agree.
        activity.database.filmDao().updateFilmProgress(
                userId,
                playlistId,
                progress.getProgress(),
                filmId
        );

        // A zero total is not written, which keeps whatever duration the film row already holds.
        if (total > 0) {
            activity.database.filmDao().updateFilmDuration(
                    userId,
                    playlistId,
                    total,
                    filmId
            );
        }

        // setWatched takes filmId before playlistId, unlike the two film-table calls above.
        activity.database.filmDao().setWatched(
                userId,
                filmId,
                playlistId,
                markAsWatched
        );

        if (markAsWatched) {
            // Read after the save, so when marking this equals total.
            long endedProgress = progress.getProgress();
            FilmEntity localFilm = activity.film;
            // The activity's current film, not the film field, is what gets inserted for Stalker
            // playlists. Any exception there is swallowed, so the history row is still written.
            if (localFilm != null) {
                // Yerel film önbelleği en iyi çaba ile doldurulur, hatalar yok sayılır
                try {
                    String playlistType = activity.database.playlistDao().getPlaylistType(playlistId);
                    if (AppUtils.isStalkerType(playlistType)) {
                        ContentSyncHelper.insertMissingFilms(
                                activity.database,
                                userId,
                                playlistId,
                                Collections.singletonList(localFilm)
                        );
                    }
                } catch (Exception e) {
                }
            }

            WatchHistoryEntity historyEntry = activity.database.watchHistoryDao().findWatchHistory(
                    userId,
                    playlistId,
                    "MOVIE",
                    String.valueOf(filmId)
            );
            // isNew selects insert or update below. The key fields are assigned again on both
            // paths, so an existing row ends up with this user, playlist, type and id.
            boolean isNew = historyEntry == null;
            if (historyEntry == null) {
                historyEntry = new WatchHistoryEntity();
                historyEntry.userId = userId;
                historyEntry.playlistId = playlistId;
                historyEntry.contentType = "MOVIE";
                historyEntry.contentId = String.valueOf(filmId);
            }
            historyEntry.userId = userId;
            historyEntry.playlistId = playlistId;
            historyEntry.contentType = "MOVIE";
            historyEntry.contentId = String.valueOf(filmId);
            historyEntry.watchedAt = new java.util.Date(now);
            historyEntry.durationWatched = endedProgress;
            historyEntry.totalDuration = total;
            // Every history row written by marking is flagged finished, whatever the progress.
            historyEntry.isFinished = true;
            historyEntry.updatedAt = now;
            historyEntry.isDeleted = false;
            historyEntry.dirty = true;
            if (isNew) {
                activity.database.watchHistoryDao().saveWatchHistory(historyEntry);
            } else {
                activity.database.watchHistoryDao().updateWatchHistory(historyEntry);
            }
        } else {
            // Unmarking removes the history entry for this film key outright instead of flagging
            // it deleted.
            activity.database.watchHistoryDao().delete(
                    userId,
                    playlistId,
                    "MOVIE",
                    String.valueOf(filmId)
            );
        }

        // Runs in both directions, before the sync request.
        activity.database.changeLogDao().markChanged(
                userId,
                playlistId,
                "MOVIE"
        );

        SyncManager.getInstance(activity.getApplicationContext()).requestSync(
                userId,
                playlistId
        );

        // The activity's in-memory film gets its favorite field set to the watched choice; a null
        // film is skipped.
        FilmEntity currentFilm = activity.film;
        if (currentFilm != null) {
            currentFilm.favorite = markAsWatched;
        }
        listener.dispatchWithFlag(film, playlistId, markAsWatched);

        // Only this step runs on the main thread. ActivityTask receives the saved progress row and
        // kind 14.
        activity.mainHandler.post(new ActivityTask(activity, progress, 14));
    }
}
