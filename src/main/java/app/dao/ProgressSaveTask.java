/*
 * Applies one remote progress record to the local database for either a movie or an episode. It
 * finds the local content row and its progress row, and writes only when no progress exists or the
 * stored one is older than the timestamp. The stored position is recomputed from the percentage
 * and a duration. The content row's progress and watched columns are then updated and a watch
 * history entry is saved.
 */
package app.dao;

import androidx.leanback.widget.GeneralHelpers;

import app.history.WatchHistorySync;
import app.ui.StreamKey;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.util.Date;
import java.util.HashSet;

public final class ProgressSaveTask implements ProgressAction {
    public final WatchHistorySync sessionHolder;
    public final MediaRef media;
    public final StreamKey session;
    /**
     * Used as updatedAt, and as lastWatchedDate unless the record is a removal.
     */
    public final long timestamp;
    public final long fallbackDuration;
    public final boolean watched;
    public final boolean deleted;
    /**
     * Percentage from 0 to 100, turned into a position by multiplying with the duration.
     */
    public final double progressPercent;

    public ProgressSaveTask(WatchHistorySync sessionHolder, MediaRef media, StreamKey session,
                            long timestamp, long fallbackDuration, boolean watched, boolean deleted,
                            double progressPercent) {
        this.sessionHolder = sessionHolder;
        this.media = media;
        this.session = session;
        this.timestamp = timestamp;
        this.fallbackDuration = fallbackDuration;
        this.watched = watched;
        this.deleted = deleted;
        this.progressPercent = progressPercent;
    }

    @Override
    public final Object apply(SimklDao dao) {
        // The sessionHolder's owner must be a SyncManager, because the database is opened with its
        // context.
        AppDatabase db = AppDatabase.getInstance(((SyncManager) this.sessionHolder.owner).context);
        String type = this.media.type;
        long playlistId = this.media.playlistId;
        long contentId = this.media.contentId;
        if ("movie".equals(type)) {
            // contentId is narrowed to int for the film lookup.
            FilmEntity f = db.filmDao().findFilm((int) contentId, this.session.ownerId, playlistId);
            // When no local film matches, the record is dropped without any write.
            if (f != null) {
                FilmProgressEntity p = db.filmProgressDao().findFilmProgress((int) contentId, this.session.ownerId, playlistId);
                // Only a strictly newer remote record replaces the local one.
                if (p == null || p.updatedAt < this.timestamp) {
                    boolean isNew = p == null;
                    if (isNew) {
                        p = new FilmProgressEntity();
                        p.userId = this.session.ownerId;
                        p.playlistId = playlistId;
                        p.filmId = (int) contentId;
                    }
                    // Duration comes first from the stored progress, then from the film row's
                    // updatedTime, and last from fallbackDuration.
                    long duration = p.duration;
                    if (duration <= 0) {
                        duration = f.updatedTime > 0 ? f.updatedTime : this.fallbackDuration;
                    }
                    // Watched and removed states are recorded even without a known duration.
                    if (this.watched || this.deleted || duration > 0) {
                        // Example: duration 6000 at 42.5 percent gives round(2550.0) = 2550. A
                        // removal always stores 0, and a watched record with duration 0 also
                        // yields 0.
                        long newPosition = this.deleted ? 0 : Math.round(duration * this.progressPercent / 100.0);
                        p.duration = duration;
                        p.progress = newPosition;
                        p.isWatched = this.watched;
                        p.lastWatchedDate = this.deleted ? null : new Date(this.timestamp);
                        p.updatedAt = this.timestamp;
                        p.isDeleted = this.deleted;
                        p.dirty = false;
                        db.filmProgressDao().saveFilmProgress(p);
                        // The progress row is saved first, then the film row's own progress and
                        // watched columns are updated to the same values.
                        db.filmDao().updateFilmProgress(this.session.ownerId, playlistId, newPosition, p.filmId);
                        // The film row's is_watched column follows the watched state, so an
                        // unwatched record clears it; favourites stay in movie_favorites.
                        db.filmDao().setWatched(this.session.ownerId, p.filmId, playlistId, this.watched);
                        WatchHistorySync.saveWatchHistory(db, this.session, this.media, this.timestamp,
                                newPosition, duration, this.watched, this.deleted);
                    }
                }
            }
        } else {
            // Episodes are found by the show's contentId as a string plus the season and episode
            // numbers carried by the media.
            EpisodeEntity ep = db.episodeDao().findByNumber(
                    this.session.ownerId, playlistId, String.valueOf(contentId),
                    this.media.season, this.media.episode);
            // When no local episode matches, the record is dropped without any write.
            if (ep != null) {
                EpisodeProgressEntity p = db.episodeProgressDao().findProgressByEpisode(this.session.ownerId, playlistId, ep.episodeKey);
                // Only a strictly newer remote record replaces the local one.
                if (p == null || p.updatedAt < this.timestamp) {
                    boolean isNew = p == null;
                    if (isNew) {
                        p = new EpisodeProgressEntity();
                        p.userId = this.session.ownerId;
                        p.playlistId = playlistId;
                        p.episodeId = ep.episodeKey;
                    }
                    long duration = p.duration;
                    if (duration <= 0) {
                        // Here the fallback order is the stored duration, then the episode's
                        // durationSeconds, then fallbackDuration.
                        duration = ep.durationSeconds > 0 ? ep.durationSeconds : this.fallbackDuration;
                    }
                    // Watched and removed states are recorded even without a known duration.
                    if (this.watched || this.deleted || duration > 0) {
                        long newPosition = this.deleted ? 0 : Math.round(duration * this.progressPercent / 100.0);
                        p.duration = duration;
                        p.progress = newPosition;
                        p.isWatched = this.watched;
                        p.lastWatchedDate = this.deleted ? null : new Date(this.timestamp);
                        p.updatedAt = this.timestamp;
                        p.isDeleted = this.deleted;
                        p.dirty = false;
                        // Writes in the same order as the movie path: the progress row, then the
                        // episode row's progress, then its watched flag.
                        db.episodeProgressDao().updateProgress(p);
                        db.episodeDao().updateProgress(this.session.ownerId, playlistId, newPosition, p.episodeId);
                        db.episodeDao().updateWatched(this.watched, p.episodeId, this.session.ownerId, playlistId);
                        // Remember the key of the affected media.
                        ((HashSet) this.sessionHolder.cache).add(GeneralHelpers.Companion.buildBindingKey(this.media));
                        // Unlike the movie path, removals write no history here, and history is
                        // always saved with watched and deleted both false.
                        if (!this.deleted) {
                            WatchHistorySync.saveWatchHistory(db, this.session, this.media, this.timestamp,
                                    newPosition, duration, false, false);
                        }
                    }
                }
            }
        }
        // The action produces no result, and every path returns null.
        return null;
    }
}
