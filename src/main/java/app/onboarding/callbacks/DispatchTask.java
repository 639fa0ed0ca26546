/*
 * Runs one of several small jobs, picked by an integer kind fixed at construction, and each job
 * reads its inputs from the same six generic fields. The target is cast to the activity, view
 * model, coordinator or context that the job works on; the other fields carry two long ids and two
 * more objects. Some kinds do database work and post results back through runOnUiThread, postToUi
 * or a main-looper Handler. Others update UI state, LiveData or caches directly on whatever thread
 * calls run. Several jobs compare a request id, user id or load key with the target's current
 * state and drop stale results.
 */
package app.onboarding.callbacks;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.trakt.ui.TraktWatchlistViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import kotlin.Pair;
import kotlin.text.Regex;

import app.epg3.BooleanCallbackTask;
import app.epg3.ChannelHistoryManager;
import app.epg3.FalseConsumerRunnable;
import app.epg3.FilmActionRunnable;
import app.epg3.FilmsActionRunnable;
import app.epg3.SerieActionTask;
import app.epg3.IntentTask;
import app.epg3.MovieProgressTask;
import app.epg3.MultiSortComparator;
import app.epg3.RelatedListUpdateTask;
import app.epg3.SerieSaveRunnable;
import app.core.AppUtils;
import app.core.CacheHolder;
import app.core.PlayerIntents;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.core.SyncDaoImpl;
import app.cache2.WeightedCache;
import app.privavia.SyncStatus;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaStatus;
import app.sync3.GroupSyncCoordinator;
import app.sync3.SyncManager;
import app.sync3.SyncScope;
import app.watchnext.TvHomeSync;
import app.ui.ContentType;
import app.content.FilmActionTask;
import stalker.CatalogRegistry;
import trakt.sync.TraktSyncSettings;
import trakt.sync.TraktSyncRunner;
import trakt.sync.TraktSyncUtils;

/**
 * Carries all its inputs in final fields set once by a constructor, so a task can be handed to an
 * executor or handler and run later with no further setup. Which field holds which value depends
 * on taskKind, and only the matching case in run reads them back.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run. Values 0, 1, 3, 4, 6, 7, 8, 9, 10, 12, 13, 14 and 16 have their own
     * case, and every other value goes to the default branch.
     */
    public final int taskKind;
    /**
     * Each case casts this to the type it expects. If the kind and the target don't match, a
     * ClassCastException is thrown at the start of that case.
     */
    public final Object target;
    /**
     * Meaning depends on the kind: a playlist id in kinds 1 and 12, a request id in kinds 3 and
     * 10, and a user id in kinds 7, 8, 13 and 14.
     */
    public final long primaryId;
    public final Object value;
    /**
     * Meaning depends on the kind: the user id in kinds 1, 3, 10 and 12, the playlist id in kinds
     * 7, 8 and 13, and an update timestamp in kind 14.
     */
    public final long secondaryId;
    public final Object detail;

    /**
     * Builds a kind 1 task that saves a live-channel watch entry. The context becomes the target,
     * the channel goes in value and the history row goes in detail.
     */
    public DispatchTask(EpgFragment epgFragment, Context context, long playlistId, long userId, ChaineTVEntity channel, WatchHistoryEntity historyEntry) {
        this.taskKind = 1;
        this.target = context;
        this.primaryId = playlistId;
        this.secondaryId = userId;
        this.value = channel;
        this.detail = historyEntry;
    }

    /**
     * Generic constructor: the caller supplies the kind and every field directly.
     */
    public DispatchTask(Object target, long primaryId, long secondaryId, Object value, Object detail, int taskKind) {
        this.taskKind = taskKind;
        this.target = target;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.value = value;
        this.detail = detail;
    }

    /**
     * Builds a kind 12 task. The category id is held as a boxed Long in value, the film goes in
     * detail and the user id goes in secondaryId, which is where case 12 reads them.
     */
    public DispatchTask(VideoPlayerActivity videoPlayerActivity, long playlistId, Long categoryId, FilmEntity film, long userId) {
        this.taskKind = 12;
        this.target = videoPlayerActivity;
        this.primaryId = playlistId;
        this.value = categoryId;
        this.detail = film;
        this.secondaryId = userId;
    }

    /**
     * Makes the same assignments as the other generic constructor, but value comes second in the
     * parameter list instead of fourth.
     */
    public DispatchTask(Object target, Object value, long primaryId, long secondaryId, Object detail, int taskKind) {
        this.taskKind = taskKind;
        this.target = target;
        this.value = value;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.detail = detail;
    }

    @Override
    public final void run() {
        // A break inside a nested if leaves the whole switch, so any later code in that case is
        // skipped; in kind 9, for example, the final post does not run.
        switch (this.taskKind) {
            // Adds the channel counts from countByName for each key/name pair into the single slot
            // of the int array in detail, which the caller reads afterwards as an output. Example:
            // entries matching 3 and 0 channels raise slot 0 by 3.
            case 0: {
                AppIntroActivity appIntroActivity = (AppIntroActivity) this.target;

                Map namesByKey = (Map) this.value;
                long firstId = this.primaryId;
                long secondId = this.secondaryId;
                int[] updatedCount = (int[]) this.detail;

                for (Map.Entry entry : (Set<Map.Entry>) namesByKey.entrySet()) {
                    Integer key = (Integer) entry.getKey();
                    String normalized = StringUtils.normalize((String) entry.getValue());
                    // An entry with a null key, or a name that normalizes to empty, is skipped
                    // without a query.
                    if (key != null && !normalized.isEmpty()) {
                        // Each entry has its own try, so a failing query still leaves the totals
                        // from the other entries in place.
                        try {
                            ChaineTVDao dao = appIntroActivity.database.chaineTVDao();

                            int keyValue = key;

                            int count = dao.countByName(normalized, firstId, keyValue, secondId);
                            // A count of zero or less leaves the total unchanged.
                            if (count > 0) {
                                updatedCount[0] = updatedCount[0] + count;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            }
            // Records a live-channel view. For playlists that isStalkerPlaylist accepts, the
            // channel row is saved first; then the history entry is written, history is marked
            // dirty for sync and the TV home rows are asked to refresh.
            case 1: {
                Context context = (Context) this.target;

                long playlistId = this.primaryId;

                long userId = this.secondaryId;

                ChaineTVEntity channel = (ChaineTVEntity) this.value;

                WatchHistoryEntity historyEntry = (WatchHistoryEntity) this.detail;

                // Any failure here is ignored.
                try {
                    // All steps share one try, so a failure in an early step skips the later ones.
                    // For example, if saveChannel throws, the history row is not written and no
                    // sync is requested.
                    AppDatabase database = AppDatabase.getInstance(context);
                    if (AppUtils.isStalkerPlaylist(database.playlistDao().findByKey(playlistId))) {
                        EpgFragment.saveChannel(database, userId, playlistId, channel);
                    }
                    database.watchHistoryDao().saveWatchHistory(historyEntry);
                    SyncManager.getInstance(context).markDirty(userId, playlistId, SyncScope.HISTORY, false);
                    TvHomeSync.requestSync(context, "live_history", false, false);
                } catch (Throwable ignored) {
                }
                break;
            }
            // Applies a watchlist-state result on the film details screen only if it belongs to
            // the latest request and the same user and the activity is still alive. Older or late
            // results change nothing.
            case 3: {
                FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) this.target;

                long requestId = this.primaryId;

                long userId = this.secondaryId;

                String externalId = (String) this.value;
                TraktSyncSettings channelPage = (TraktSyncSettings) this.detail;
                if (requestId == filmDetailsActivity.watchlistRequestId && userId == filmDetailsActivity.userId && !filmDetailsActivity.isFinishing() && !filmDetailsActivity.isDestroyed()) {
                    // The external id must equal the film's trailerUrl as returned by trimToNull;
                    // otherwise nothing on the screen changes.
                    FilmEntity film = filmDetailsActivity.film;
                    // When film is null this compares against null, so only a null trailerUrl
                    // passes, and that then clears the view model.
                    if (TextUtils.equals(externalId, film != null ? TraktSyncUtils.trimToNull(film.trailerUrl) : null)) {
                        // The state is stored before the view model check, so refreshActions sees
                        // it even when there is no view model.
                        filmDetailsActivity.watchlistState = channelPage;
                        TraktWatchlistViewModel traktWatchlistViewModel = filmDetailsActivity.watchlistViewModel;
                        if (traktWatchlistViewModel != null) {
                            // The view model is cleared instead of loading a watchlist when the
                            // settings are missing, the settings are not connected, or the id is
                            // null.
                            if (channelPage == null || !channelPage.connected || externalId == null) {
                                traktWatchlistViewModel.reset();
                            } else {
                                traktWatchlistViewModel.refreshWatchlist(filmDetailsActivity.syncManager, userId, ContentType.MOVIE, externalId);
                            }
                        }
                        filmDetailsActivity.refreshActions();
                        break;
                    }
                }
                break;
            }
            // Runs the runnable in detail only while isCurrentLoad confirms that the two ids and
            // the key still identify the active load. Results from a superseded load are discarded
            // without running.
            case 4: {
                FilmsActivity filmsActivity = (FilmsActivity) this.target;

                long firstId = this.primaryId;

                long secondId = this.secondaryId;

                String key = (String) this.value;

                Runnable runnable = (Runnable) this.detail;

                if (filmsActivity.isCurrentLoad(firstId, secondId, key)) {
                    runnable.run();
                }
                break;
            }
            // Opens the film details screen. Before that it remembers the adapter position of the
            // focused row and caches a copy of that row's thumbnail bitmap.
            case 6: {
                FilmsActivity filmsActivity = (FilmsActivity) this.target;

                long firstId = this.primaryId;

                long secondId = this.secondaryId;

                FilmEntity film = (FilmEntity) this.value;
                Intent intent = (Intent) this.detail;
                // With no focused row, the position and cache steps are skipped and the screen
                // still opens.
                View focusedChild = filmsActivity.contentRecyclerView.getFocusedChild();
                if (focusedChild != null) {
                    filmsActivity.contentRecyclerView.getClass();
                    filmsActivity.lastFocusedPosition = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                    ImageView imageView = (ImageView) focusedChild.findViewById(R.id.ivFilmThumbnail);
                    if (imageView != null) {
                        Drawable drawable = imageView.getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                CacheHolder cacheHolder = CacheHolder.INSTANCE;
                                // The cache key joins firstId, secondId and this value with
                                // colons. Example: ids 3 and 7 with type 42 give "3:7:42".
                                int filmId = film.type;
                                cacheHolder.getClass();
                                if (!bitmap.isRecycled()) {
                                    Bitmap bitmapCopy = null;
                                    if (!bitmap.isRecycled()) {
                                        try {
                                            // Bitmap.copy makes a new immutable ARGB_8888 bitmap,
                                            // so the cached image stays separate from the row's
                                            // bitmap. If the copy fails with a runtime error or
                                            // runs out of memory, nothing is cached.
                                            bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                                        } catch (RuntimeException | OutOfMemoryError ignored) {
                                        }
                                    }
                                    if (bitmapCopy != null) {
                                        // Keep the thumbnail for the details screen transition.
                                        WeightedCache weightedCache = cacheHolder.cache;
                                        // The put is synchronized on the cache instance, so it
                                        // cannot interleave with other code that locks the same
                                        // object.
                                        synchronized (weightedCache) {
                                            cacheHolder.cache.put(firstId + ":" + secondId + ":" + filmId, bitmapCopy);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // These steps run on every path, whether or not a thumbnail was cached. Request
                // code 2 identifies the result when the details screen returns.
                filmsActivity.pendingSelection = null;
                filmsActivity.openingDetails = true;
                filmsActivity.startActivityForResult(intent, 2);
                break;
            }
            // For a film or series, finds matching entries across the user's playlists and
            // schedules a background save for each stored match. It then records the change and
            // refreshes the affected playlists, and finally posts the outcome to the UI thread as
            // a FilmActionTask.
            case 7: {
                FilmsActivity filmsActivity = (FilmsActivity) this.target;
                Object item = this.value;
                long userId = this.primaryId;
                long playlistId = this.secondaryId;
                SyncDaoImpl syncDao = (SyncDaoImpl) this.detail;
                // The activity is checked both here and again after the database is obtained,
                // because it may become inactive while the database is being verified.
                if (!filmsActivity.isActive()) {
                    filmsActivity.runOnUiThread(new FilmsActionRunnable(filmsActivity, 2));
                    break;
                } else if (!AppDatabase.verifyOrReopen(filmsActivity.getApplicationContext())) {
                    filmsActivity.showActionError();
                    break;
                } else {
                    AppDatabase database = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                    if (database == null) {
                        filmsActivity.showActionError();
                        break;
                    }
                    if (!filmsActivity.isActive()) {
                        filmsActivity.runOnUiThread(new FilmsActionRunnable(filmsActivity, 2));
                        break;
                    }
                    // changed stays true only if a background save was scheduled for at least one
                    // playlist. An item that is neither a film nor a series counts as unchanged.
                    boolean changed = true;
                    try {
                        if (item instanceof FilmEntity) {
                            FilmEntity film = (FilmEntity) item;
                            List matches = filmsActivity.findMatchingEntries(film, userId, database);
                            HashSet playlistIds = new HashSet();
                            // Matches of another type, and matches with no stored row in their
                            // playlist, are skipped. If the activity becomes inactive, the loop
                            // stops and keeps the playlists gathered so far.
                            for (Object match : matches) {
                                if (!filmsActivity.isActive()) {
                                    break;
                                }
                                if (!(match instanceof FilmEntity)) {
                                    continue;
                                }
                                FilmEntity matchedFilm = (FilmEntity) match;

                                long playlistIdForGroupFilter = filmsActivity.playlistIdForGroupFilter(matchedFilm);
                                FilmEntity storedFilm = database.filmDao().findFilm(matchedFilm.type, userId, playlistIdForGroupFilter);
                                if (storedFilm == null) {
                                    continue;
                                }
                                try {
                                    // A SecurityException while scheduling stops the loop, but
                                    // playlists already added still count, so the change is
                                    // applied to them.
                                    FilmsActivity.runInBackground(new MovieProgressTask(filmsActivity, database, userId, playlistIdForGroupFilter, storedFilm, 1));
                                } catch (SecurityException ignored) {
                                    // Stop processing further playlists.
                                    break;
                                }
                                // playlistIds is a set, so several matches in the same playlist
                                // refresh that playlist only once.
                                playlistIds.add(playlistIdForGroupFilter);
                            }
                            // With at least one playlist, three steps run in order: the change is
                            // applied locally, a sync record is inserted for playlistId, and the
                            // collected playlists are refreshed.
                            if (playlistIds.isEmpty()) {
                                changed = false;
                            } else {
                                filmsActivity.applyFilmChange(userId, playlistId, film);
                                syncDao.insertRecord(playlistId, film);
                                filmsActivity.refreshPlaylists(userId, playlistIds);
                            }
                        } else if (item instanceof SerieEntity) {
                            // Mirrors the film branch: the lookup uses providerId, the save uses
                            // SerieSaveRunnable, and the timestamp is taken for each match at the
                            // moment it is scheduled.
                            SerieEntity serie = (SerieEntity) item;
                            List matches = filmsActivity.findMatchingEntries(serie, userId, database);
                            HashSet playlistIds = new HashSet();
                            for (Object match : matches) {
                                if (!filmsActivity.isActive()) {
                                    break;
                                }
                                if (!(match instanceof SerieEntity)) {
                                    continue;
                                }
                                SerieEntity matchedSerie = (SerieEntity) match;

                                long playlistIdForGroupFilter = filmsActivity.playlistIdForGroupFilter(matchedSerie);
                                SerieEntity storedSerie = database.serieDao().findSerie(matchedSerie.providerId, userId, playlistIdForGroupFilter);
                                if (storedSerie == null) {
                                    continue;
                                }
                                long currentTimeMillis = System.currentTimeMillis();
                                try {
                                    FilmsActivity.runInBackground(new SerieSaveRunnable(filmsActivity, database, userId, playlistIdForGroupFilter, storedSerie, currentTimeMillis, 1));
                                } catch (SecurityException ignored) {
                                    // Stop processing further playlists.
                                    break;
                                }
                                playlistIds.add(playlistIdForGroupFilter);
                            }
                            if (playlistIds.isEmpty()) {
                                changed = false;
                            } else {
                                filmsActivity.applySerieChange(userId, playlistId, serie);
                                syncDao.insertRecord(playlistId, serie);
                                filmsActivity.refreshPlaylists(userId, playlistIds);
                            }
                        } else {
                            changed = false;
                        }
                    } catch (SQLiteDatabaseLockedException ignored) {
                        // Both catches show the error and leave the case, so no FilmActionTask is
                        // posted for a failed run.
                        filmsActivity.showActionError();
                        break;
                    } catch (Exception ignored) {
                        filmsActivity.showActionError();
                        break;
                    }
                    // Posted for both changed and unchanged outcomes, so the UI always hears back
                    // when the action did not throw.
                    filmsActivity.runOnUiThread(new FilmActionTask(filmsActivity, changed, item, item, userId, playlistId));
                }
                break;
            }
            // Works out what to play for a film or series and posts an IntentTask to the UI
            // thread. When shouldOpenVodExternally is true a stream URL is built as well;
            // otherwise null is passed.
            case 8: {
                FilmsActivity filmsActivity = (FilmsActivity) this.target;
                Object item = this.value;
                long userId = this.primaryId;
                long playlistId = this.secondaryId;
                ExecutorService executorService = (ExecutorService) this.detail;

                filmsActivity.getClass();
                try {
                    String streamUrl = null;
                    // The activity's own database is used when it has one, and getInstance is the
                    // fallback when it is null.
                    AppDatabase database = filmsActivity.database;
                    if (database == null) {
                        database = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                    }
                    if (item instanceof FilmEntity) {
                        FilmEntity film = (FilmEntity) item;
                        Intent filmIntent = filmsActivity.buildFilmIntent(film, userId, playlistId, database);
                        if (PlayerIntents.shouldOpenVodExternally(filmsActivity)) {
                            streamUrl = PlaylistUtils.movieUrl(filmsActivity.getApplicationContext(), playlistId, film.originalTitle, film.type, film.studio);
                        }
                        filmsActivity.runOnUiThread(new IntentTask(filmsActivity, filmIntent, streamUrl, 0));
                    } else {
                        // Any item that is not a FilmEntity is treated as a series here.
                        SerieEntity serie = (SerieEntity) item;
                        // For playlists that isStalkerPlaylist accepts, episodes are loaded before
                        // the first search. For other playlists they are loaded only after a
                        // search finds nothing, and the search is repeated only if loadEpisodes
                        // returns true.
                        boolean fetchFirst = AppUtils.isStalkerPlaylist(database.playlistDao().findByKey(playlistId));
                        if (fetchFirst) {
                            filmsActivity.loadEpisodes(database, userId, playlistId, serie);
                        }
                        ChannelHistoryManager nextEpisode = FilmsActivity.findEpisodeToPlay(database, userId, playlistId, serie);
                        // Load the episodes and look again if nothing was found.
                        if (nextEpisode == null && !fetchFirst && filmsActivity.loadEpisodes(database, userId, playlistId, serie)) {
                            nextEpisode = FilmsActivity.findEpisodeToPlay(database, userId, playlistId, serie);
                        }
                        if (nextEpisode == null) {
                            // When no episode is found, a SerieActionTask with kind 5 is posted
                            // instead of an intent.
                            filmsActivity.runOnUiThread(new SerieActionTask(filmsActivity, serie, 5));
                        } else {
                            EpisodeEntity episode = (EpisodeEntity) nextEpisode.payload;
                            Intent episodeIntent = filmsActivity.buildEpisodeIntent(serie, nextEpisode, userId, playlistId);
                            if (PlayerIntents.shouldOpenVodExternally(filmsActivity)) {
                                streamUrl = PlaylistUtils.seriesUrl(filmsActivity.getApplicationContext(), playlistId, episode.streamUrl, episode.episodeKey, episodeIntent.getStringExtra("container_extension"));
                            }
                            filmsActivity.runOnUiThread(new IntentTask(filmsActivity, episodeIntent, streamUrl, 1));
                        }
                    }
                } catch (Exception ignored) {
                    // On any exception, a failure runnable is chosen by item type. An item of
                    // neither type gets no UI callback.
                    if (item instanceof SerieEntity) {
                        filmsActivity.runOnUiThread(new SerieActionTask(filmsActivity, (SerieEntity) item, 6));
                    } else if (item instanceof FilmEntity) {
                        filmsActivity.runOnUiThread(new FilmActionRunnable(filmsActivity, (FilmEntity) item, 5));
                    }
                } finally {
                    // The executor from detail is shut down on every path, including failures, so
                    // it accepts no new work after this task.
                    executorService.shutdown();
                }
                break;
            }
            // Reports through the Consumer, on the main thread, whether the film or series appears
            // in watch history for the two ids.
            case 9: {
                Context context = (Context) this.target;

                long firstId = this.primaryId;

                long secondId = this.secondaryId;

                Consumer callback = (Consumer) this.value;
                Object item = this.detail;

                boolean found = false;
                try {
                    AppDatabase database = AppDatabase.getInstance(context);
                    // Without both ids the answer is always false.
                    if (firstId == -1 || secondId == -1) {

                        // A value of -1 marks a missing id. The break leaves the switch, so only
                        // FalseConsumerRunnable answers and the final post below does not fire as
                        // well.
                        new Handler(Looper.getMainLooper()).post(new FalseConsumerRunnable(callback, 3));
                        break;
                    }
                    // Films are looked up as "MOVIE" with their type value as text, and series as
                    // "SERIE" with their providerId. Any other item stays false.
                    if (item instanceof FilmEntity) {
                        FilmEntity film = (FilmEntity) item;
                        if (database.watchHistoryDao().hasWatched(firstId, secondId, "MOVIE", String.valueOf(film.type))) {
                            found = true;
                        }
                    } else if (item instanceof SerieEntity) {
                        SerieEntity serie = (SerieEntity) item;
                        if (database.watchHistoryDao().hasWatched(firstId, secondId, "SERIE", String.valueOf(serie.providerId))) {
                            found = true;
                        }
                    }
                } catch (Exception ignored) {
                }

                // An exception leaves found false, so a failed lookup still answers false rather
                // than skipping the callback.
                new Handler(Looper.getMainLooper()).post(new BooleanCallbackTask(callback, found, 6));
                break;
            }
            // Series version of kind 3, with the same stale checks plus a match against getTmdbId.
            // The watchlist loads through traktRepository as ContentType.TV, and the buttons are
            // refreshed with refreshActionButtons.
            case 10: {
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.target;

                long requestId = this.primaryId;

                long userId = this.secondaryId;

                String externalId = (String) this.value;
                TraktSyncSettings channelPage = (TraktSyncSettings) this.detail;
                if (requestId == serieDetailsActivity.watchlistRequestId && userId == serieDetailsActivity.userId && !serieDetailsActivity.isFinishing() && !serieDetailsActivity.isDestroyed() && TextUtils.equals(externalId, serieDetailsActivity.getTmdbId())) {
                    serieDetailsActivity.watchlistState = channelPage;
                    TraktWatchlistViewModel traktWatchlistViewModel = serieDetailsActivity.watchlistViewModel;
                    if (traktWatchlistViewModel != null) {
                        if (channelPage == null || !channelPage.connected || externalId == null) {
                            traktWatchlistViewModel.reset();
                        } else {
                            traktWatchlistViewModel.refreshWatchlist(serieDetailsActivity.traktRepository, userId, ContentType.TV, externalId);
                        }
                    }
                    serieDetailsActivity.refreshActionButtons();
                    break;
                }
                break;
            }
            // Loads the films of one category from the playlist's catalog, sorts a copy and posts
            // it to the player as the related list, with RelatedListUpdateTask kind 1.
            case 12: {
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;

                long playlistId = this.primaryId;

                Long categoryId = (Long) this.value;
                FilmEntity film = (FilmEntity) this.detail;
                long userId = this.secondaryId;

                try {
                    ArrayList categoryFilms = CatalogRegistry.getOrCreate(videoPlayerActivity.getApplicationContext(), playlistId).getFilms(categoryId);
                    // Sorting a new ArrayList leaves the catalog's own list in its original order.
                    ArrayList sortedFilms = new ArrayList(categoryFilms);
                    sortedFilms.sort(new MultiSortComparator(18));
                    // If anything fails, nothing is posted and the player keeps its current
                    // related list.
                    videoPlayerActivity.postToUi(new RelatedListUpdateTask(videoPlayerActivity, sortedFilms, film, userId, playlistId, 1));
                } catch (Exception ignored) {
                }
                break;
            }
            // Searches films by name, sorts a copy of the results and posts them to the player as
            // the related list, with RelatedListUpdateTask kind 0.
            case 13: {
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;

                long userId = this.primaryId;

                long playlistId = this.secondaryId;

                String name = (String) this.value;
                FilmEntity film = (FilmEntity) this.detail;
                try {
                    AppDatabase database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    // If either id is -1, the search covers every playlist; otherwise it is
                    // limited to that user and playlist.
                    ArrayList foundFilms = (userId == -1 || playlistId == -1) ? database.filmDao().findByNameAnyPlaylist(name) : database.filmDao().findByName(userId, playlistId, name);
                    ArrayList sortedFilms = new ArrayList(foundFilms);
                    sortedFilms.sort(new MultiSortComparator(18));
                    videoPlayerActivity.postToUi(new RelatedListUpdateTask(videoPlayerActivity, sortedFilms, film, userId, playlistId, 0));
                } catch (Exception ignored) {
                }
                break;
            }
            // Saves the visibility rows, then updates the custom groups that belong to this user
            // and adds each group it finds to the list in detail for the caller. There is no try
            // here, so a DAO exception propagates out of run.
            case 14: {
                GroupSyncCoordinator groupSyncCoordinator = (GroupSyncCoordinator) this.target;
                List visibilities = (List) this.value;
                long userId = this.primaryId;
                long updatedAt = this.secondaryId;
                ArrayList changedGroups = (ArrayList) this.detail;
                groupSyncCoordinator.database.groupVisibilityDao().saveVisibilities(visibilities);
                for (GroupVisibilityEntity groupVisibilityEntity : (List<GroupVisibilityEntity>) visibilities) {
                    // Null rows, rows for other users and rows whose group no longer exists are
                    // skipped.
                    if (groupVisibilityEntity != null && groupVisibilityEntity.userId == userId) {
                        GroupEntity groupEntity = groupSyncCoordinator.groupDao.getGroupById(groupVisibilityEntity.groupId);
                        if (groupEntity == null) {
                            continue;
                        } else {
                            if (groupEntity.isCustom) {
                                // The new timestamp must be newer than the stored one.
                                long syncTime = Math.max(updatedAt, groupEntity.syncUpdatedAt + 1);
                                groupSyncCoordinator.groupDao.updateVisibility(groupEntity.id, syncTime, groupVisibilityEntity.isVisible);
                                // The in-memory entity is updated to match the database row, so
                                // the collected list holds the new values.
                                groupEntity.isVisible = groupVisibilityEntity.isVisible;
                                groupEntity.syncUpdatedAt = syncTime;
                            }
                            // Groups that are not custom are added too, unchanged.
                            changedGroups.add(groupEntity);
                        }
                    }
                }
                break;
            }
            // Finishes a sync on the settings view model. A result for stale ids is ignored, and
            // an invalid pair clears the result and turns off busy and syncing. Otherwise the
            // status is reloaded and a SyncStatus built from the error details is published.
            case 16: {
                PrivaViaSettingsViewModel privaViaSettingsViewModel = (PrivaViaSettingsViewModel) this.target;

                long firstId = this.primaryId;

                long secondId = this.secondaryId;

                Pair pair = (Pair) this.value;
                Throwable error = (Throwable) this.detail;

                boolean isCurrent = privaViaSettingsViewModel.isCurrent(firstId, secondId);
                androidx.lifecycle.MutableLiveData loading = (androidx.lifecycle.MutableLiveData) privaViaSettingsViewModel.busy;
                androidx.lifecycle.MutableLiveData syncResult = (androidx.lifecycle.MutableLiveData) privaViaSettingsViewModel.syncResult;
                if (isCurrent) {
                    if (!privaViaSettingsViewModel.isValid(pair)) {
                        syncResult.setValue(null);
                        loading.setValue(Boolean.FALSE);
                        privaViaSettingsViewModel.setSyncing(false);
                        break;
                    } else {
                        PrivaViaStatus privaViaStatus = privaViaSettingsViewModel.repository.getStatus(firstId);
                        PrivaViaException privaViaException = null;
                        Throwable cause = error;
                        // Look a few levels down the cause chain for an PrivaViaException.
                        for (int depth = 0; depth < 6; depth++) {
                            if (privaViaException == null && (cause instanceof PrivaViaException)) {
                                privaViaException = (PrivaViaException) cause;
                            }
                            cause = cause != null ? cause.getCause() : null;
                        }
                        privaViaSettingsViewModel.status.setValue(privaViaStatus);
                        long lastSyncAt = privaViaStatus.lastSynced;
                        String errorCode = null;
                        // With no error, errorCode stays null. With an error but no code from the
                        // exception, the fallback "privavia_error" is used.
                        if (error != null) {
                            String code = privaViaException != null ? privaViaException.code : null;
                            if (code == null) {
                                code = "privavia_error";
                            }
                            // Only plain identifier-like codes are passed on.
                            if (new Regex("[a-zA-Z0-9_]{1,80}").matches(code)) {
                                errorCode = code;
                            }
                        }
                        // Zero when no PrivaViaException was found in the chain.
                        int statusCode = privaViaException != null ? privaViaException.httpStatus : 0;
                        // syncResult is set before busy turns false, so the result is already in
                        // place when loading ends.
                        syncResult.setValue(new SyncStatus(pair, false, lastSyncAt, errorCode, statusCode));
                        loading.setValue(Boolean.FALSE);
                        break;
                    }
                }
                break;
            }
            // Every taskKind without its own case (anything other than 0 to 16) lands here and is
            // cast to PrivaViaSettingsViewModel. Kind 15, which nothing builds, is set apart in
            // DispatchTaskUnbuiltKinds.
            default: {
                // Publishes a freshly loaded status only when the ids are current, no error came
                // back, and its revision equals the repository's current revision. Any other
                // result is dropped without touching LiveData.
                PrivaViaSettingsViewModel privaViaSettingsViewModel = (PrivaViaSettingsViewModel) this.target;
                long firstId = this.primaryId;
                long secondId = this.secondaryId;
                Throwable error = (Throwable) this.value;
                PrivaViaStatus privaViaStatus = (PrivaViaStatus) this.detail;
                if (privaViaSettingsViewModel.isCurrent(firstId, secondId)) {
                    if (error == null) {
                        long revision = privaViaStatus.revision;
                        if (revision == privaViaSettingsViewModel.repository.getStatus(firstId).revision) {
                            privaViaSettingsViewModel.status.setValue(privaViaStatus);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}
