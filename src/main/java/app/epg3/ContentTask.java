/*
 * Carries out favorite and playback work, with kind set by the constructor used. Kind 0 runs for a
 * FilmsActivity: it finds each matching film or series candidate, queues one database write per
 * candidate, updates FavoritesManager and the activity, then posts a ResultRunnable to the UI
 * thread. Kind 1 writes or removes a single film favorite row. Kind 2 resets the player, starts
 * playback and may schedule a delayed follow-up task.
 */
package app.epg3;

import android.database.sqlite.SQLiteDatabaseLockedException;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stalker.ContentSyncHelper;
import app.core.AppUtils;

public final class ContentTask implements Runnable {
    public final int kind;
    /**
     * target holds the FilmsActivity for kind 0, the AppDatabase for kind 1 and the
     * VideoPlayerActivity for kind 2; payload holds a FilmEntity or SerieEntity, a FilmEntity, or
     * the source string, in the same order.
     */
    public final Object target;
    public final Object payload;
    public final long profileId;
    public final boolean favorite;
    public final long contentId;

    // kind 2: starts playback in VideoPlayerActivity
    public ContentTask(VideoPlayerActivity videoPlayerActivity, boolean favorite, long profileId, String payload, long contentId) {
        this.kind = 2;
        this.target = videoPlayerActivity;
        this.favorite = favorite;
        this.profileId = profileId;
        this.payload = payload;
        this.contentId = contentId;
    }

    // kind 0: updates the favorite state of every matching film or series
    public ContentTask(FilmsActivity filmsActivity, Object payload, long profileId, boolean favorite, long contentId) {
        this.kind = 0;
        this.target = filmsActivity;
        this.payload = payload;
        this.profileId = profileId;
        this.favorite = favorite;
        this.contentId = contentId;
    }

    // kind 1: saves or deletes the favorite of a single film
    public ContentTask(FilmsActivity filmsActivity, boolean favorite, AppDatabase appDatabase, long profileId, long contentId, FilmEntity filmEntity) {
        this.kind = 1;
        this.favorite = favorite;
        this.target = appDatabase;
        this.profileId = profileId;
        this.contentId = contentId;
        this.payload = filmEntity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean favorite = this.favorite;
        Object target = this.target;
        Object payload = this.payload;

        switch (kind) {
            case 0:
                FilmsActivity filmsActivity = (FilmsActivity) target;
                // Both the reopen check and the null instance check end in onFavoriteUpdateFailed,
                // so the activity hears of the failure instead of the task returning silently.
                if (!AppDatabase.verifyOrReopen(filmsActivity.getApplicationContext())) {
                    filmsActivity.onFavoriteUpdateFailed();
                    return;
                }

                AppDatabase appDatabase = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                if (appDatabase == null) {
                    filmsActivity.onFavoriteUpdateFailed();
                    return;
                }

                try {
                    // The payload type picks the branch: a FilmEntity takes the film path, a
                    // SerieEntity the series path, and any other type falls through with no update
                    // and no failure callback.
                    boolean isFilm = payload instanceof FilmEntity;
                    long profileId = this.profileId;
                    boolean isFavorite = this.favorite;
                    long contentId = this.contentId;

                    if (isFilm) {
                        FilmEntity canonicalFilmEntity = (FilmEntity) payload;
                        List candidateFavoriteFilms = filmsActivity.findFavoriteCandidates(canonicalFilmEntity, profileId, appDatabase);
                        // Collects each candidate's playlist id so updateFavoritePlaylists gets
                        // each playlist once; candidates in playlists 4, 4 and 7 give the set {4,
                        // 7}.
                        HashSet playlistIds = new HashSet();
                        for (Object candidate : candidateFavoriteFilms) {
                            if (candidate instanceof FilmEntity) {
                                FilmEntity filmEntity = (FilmEntity) candidate;
                                long playlistId = filmsActivity.resolvePlaylistId(filmEntity);
                                // Each candidate's database write is handed to runInBackground as
                                // a kind 1 task keyed by that candidate's own playlist id, not by
                                // this task's contentId; FavoritesManager is keyed by the film's
                                // type field.
                                FilmsActivity.runInBackground(new ContentTask(filmsActivity, isFavorite, appDatabase, profileId, playlistId, filmEntity));
                                FavoritesManager.getInstance().setMovieFavorite(profileId, filmEntity.type, playlistId, isFavorite);
                                playlistIds.add(playlistId);
                            }
                        }
                        // The canonical entity and the original contentId are applied only after
                        // the loop, and the UI result (code 13 for films, 14 for series) is posted
                        // last.
                        filmsActivity.applyFilmFavorite(profileId, contentId, canonicalFilmEntity, isFavorite);
                        filmsActivity.updateFavoritePlaylists(profileId, playlistIds);
                        filmsActivity.runOnUiThread(new androidx.fragment.app.ResultRunnable(filmsActivity, isFavorite, canonicalFilmEntity, 13));
                        return;
                    }

                    if (payload instanceof SerieEntity) {
                        SerieEntity serieEntity = (SerieEntity) payload;
                        List candidateSeries = filmsActivity.findFavoriteCandidates(serieEntity, profileId, appDatabase);
                        HashSet seriePlaylistIds = new HashSet();
                        for (Object candidate : candidateSeries) {
                            if (candidate instanceof SerieEntity) {
                                SerieEntity candidateSerie = (SerieEntity) candidate;
                                long playlistId = filmsActivity.resolvePlaylistId(candidateSerie);
                                // Series use FavoriteSerieTask for the write and key
                                // FavoritesManager by providerId, where films use type.
                                FilmsActivity.runInBackground(new FavoriteSerieTask(filmsActivity, isFavorite, appDatabase, profileId, playlistId, candidateSerie));
                                FavoritesManager.getInstance().setSerieFavorite(profileId, candidateSerie.providerId, playlistId, isFavorite);
                                seriePlaylistIds.add(playlistId);
                            }
                        }
                        filmsActivity.applySerieFavorite(profileId, contentId, serieEntity, isFavorite);
                        filmsActivity.updateFavoritePlaylists(profileId, seriePlaylistIds);
                        filmsActivity.runOnUiThread(new androidx.fragment.app.ResultRunnable(filmsActivity, isFavorite, serieEntity, 14));
                    }
                } catch (SQLiteDatabaseLockedException e) {
                    // A locked database and any other exception are handled alike; this code does
                    // not cancel writes already handed to runInBackground before the failure.
                    filmsActivity.onFavoriteUpdateFailed();
                } catch (Exception e) {
                    filmsActivity.onFavoriteUpdateFailed();
                }
                return;
            case 1:
                AppDatabase favoriteDatabase = (AppDatabase) target;
                FilmEntity film = (FilmEntity) payload;
                long profileId = this.profileId;
                long contentId = this.contentId;

                if (favorite) {
                    try {
                        // For a playlist that AppUtils classes as Stalker, missing film rows are
                        // inserted before saving; any exception in that step is ignored and the
                        // favorite is still saved.
                        if (AppUtils.isStalkerPlaylist(favoriteDatabase.playlistDao().findByKey(contentId))) {
                            ContentSyncHelper.insertMissingFilms(favoriteDatabase, profileId, contentId, Collections.singletonList(film));
                        }
                    } catch (Exception ignored) {
                    }

                    // The row is keyed by profile, the playlist id held in contentId and the
                    // film's type, stamped with the current time, and marked not deleted and
                    // dirty.
                    MovieFavoriteEntity movieFavoriteEntity = new MovieFavoriteEntity(profileId, contentId, film.type);
                    movieFavoriteEntity.updatedAt = System.currentTimeMillis();
                    movieFavoriteEntity.isDeleted = false;
                    movieFavoriteEntity.dirty = true;
                    favoriteDatabase.movieFavoriteDao().saveFavorite(movieFavoriteEntity);
                    return;
                }

                // Unfavoriting removes the row by the same three keys.
                favoriteDatabase.movieFavoriteDao().removeFavorite(film.type, profileId, contentId);
                return;
            default:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) target;
                String source = (String) payload;
                // Flags are reset before playback starts, whatever branch follows.
                videoPlayerActivity.resetFlags();

                if (!favorite) {
                    videoPlayerActivity.startPlayback(source, false);
                } else {
                    long playerProfileId = this.profileId;
                    // Only with favorite set and a positive profileId is a kind 9 BackgroundTask
                    // built and posted, wrapped in a SerieUpdateTask, 500 ms later on the player's
                    // handler, and not at all if the player is finishing or released; a profileId
                    // of 0 or less just starts playback.
                    if (playerProfileId > 0) {
                        videoPlayerActivity.startPlayback(source, false);
                        androidx.media3.exoplayer.source.preload.BackgroundTask delayedTask = new androidx.media3.exoplayer.source.preload.BackgroundTask(9, playerProfileId, this.contentId, videoPlayerActivity);
                        if (!videoPlayerActivity.isFinishingOrReleased()) {
                            videoPlayerActivity.handler.postDelayed(new SerieUpdateTask(videoPlayerActivity, delayedTask, 23), 500L);
                        }
                    } else {
                        videoPlayerActivity.startPlayback(source, false);
                    }
                }
                // Film details are bound after playback has been started, whichever branch ran.
                videoPlayerActivity.bindFilmDetails();
                return;
        }
    }
}
