/*
 * Keeps in-memory sets of favorite movie, series and channel ids for one user and playlist pair,
 * and answers favorite queries and changes for any pair. A query with a -1 id answers on the main
 * thread at once. Queries for the session's active pair go to SetMembershipTask and those for
 * other pairs go to ExistsQueryTask; both run on one single-thread worker, so they execute in
 * submission order. A change updates the matching set only when that category is loaded for the
 * same pair, then debounces a status post to the category's LiveData on the main handler and, for
 * the active pair, requests a TV home sync.
 */
package app.epg3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import account.SessionManager;
import app.groupmenu.Revision;
import app.ui.ContentType;
import app.watchnext.TvHomeSync;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import stalker.ContentSyncHelper;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncUtils;
import app.core.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class FavoritesManager {
    /**
     * Set only by getOrCreate; getInstance returns null until then.
     */
    public static FavoritesManager instance;
    public final MutableLiveData filmStatus = new MutableLiveData();
    public final MutableLiveData serieStatus = new MutableLiveData();
    public final MutableLiveData channelStatus = new MutableLiveData();
    /**
     * Maps each change key from scheduleUpdate to the Runnable waiting on mainHandler, so that a
     * repeat of the same change can cancel the earlier post; access is guarded by synchronizing on
     * the map itself.
     */
    public final HashMap pending = new HashMap();
    public final Handler mainHandler = new Handler(
            Looper.getMainLooper()
    );
    public final Context context;
    /**
     * Holds ids only for the pair in cachedFirstKey and cachedSecondKey; copy-on-write sets can be
     * read and changed from the worker and the main thread without extra locking.
     */
    public final CopyOnWriteArraySet favoriteMovieIds = new CopyOnWriteArraySet();
    public final CopyOnWriteArraySet favoriteSerieIds = new CopyOnWriteArraySet();
    public final CopyOnWriteArraySet favoriteChannelIds = new CopyOnWriteArraySet();
    /**
     * Each flag says whether its set is valid for the cached pair, and the set*Favorite methods
     * leave an unloaded set untouched.
     */
    public boolean moviesLoaded = false;
    public boolean seriesLoaded = false;
    public boolean channelsLoaded = false;
    /**
     * -1 means no pair is cached; reset puts both keys back to -1.
     */
    public long cachedFirstKey = -1L;
    public long cachedSecondKey = -1L;
    /**
     * A single thread, so every queued query runs in the order it was submitted.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized FavoritesManager getInstance() {
        return instance;
    }

    /**
     * Synchronized together with getInstance, so concurrent first calls create only one instance;
     * the constructor keeps only the application context.
     */
    public static synchronized FavoritesManager getOrCreate(Context context) {
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    public FavoritesManager(Context rawContext) {
        this.context = rawContext.getApplicationContext();
        // LiveData.observeForever must be called on the main thread, so off the main thread the
        // work is posted to mainHandler instead of registering observers here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new DispatchRunnable(this, 8));
        } else {
            SessionManager sessionManager = SessionManager.getInstance(this.context);
            // One observer per session value, with codes 2 and 3; nothing in this class removes
            // them.
            sessionManager.activeUserIdLive.observeForever(
                    new RefreshObserver(this, 2)
            );
            sessionManager.activePlaylistIdLive.observeForever(
                    new RefreshObserver(this, 3)
            );
        }
    }

    /**
     * Either id at -1 makes the whole result fall back to the active session pair, so a half-given
     * pair such as (5, -1) yields the session's user rather than 5.
     */
    public final Revision getIdentity(long userId, long playlistId) {
        if (userId == -1L || playlistId == -1L) {
            SessionManager sm = SessionManager.getInstance(this.context);
            return new Revision(
                    sm.getActiveUserId(), sm.getActivePlaylistId()
            );
        }
        return new Revision(userId, playlistId);
    }

    /**
     * The flags and keys are cleared together with the sets, so no later set*Favorite call edits a
     * set on behalf of a pair it no longer holds.
     */
    public final void reset() {
        this.moviesLoaded = false;
        this.seriesLoaded = false;
        this.channelsLoaded = false;
        this.cachedFirstKey = -1L;
        this.cachedSecondKey = -1L;
        this.favoriteMovieIds.clear();
        this.favoriteSerieIds.clear();
        this.favoriteChannelIds.clear();
    }

    public final boolean isCurrent(long userId, long playlistId) {
        SessionManager sm = SessionManager.getInstance(this.context);
        return userId == sm.getActiveUserId() && playlistId == sm.getActivePlaylistId();
    }

    /**
     * There are three routes. A -1 id hands the callback to FalseConsumerRunnable on the main
     * thread, running it inline if already there. The active session pair goes to
     * SetMembershipTask wrapped in ActivityTask, and any other pair goes to ExistsQueryTask; both
     * of these run on the worker.
     */
    public final void queryMovieStatus(long userId, long playlistId, int movieId, Consumer callback) {
        if (userId == -1L || playlistId == -1L) {
            runOnMainThread(new FalseConsumerRunnable(
                            callback, 1
                    )
            );
        } else if (isCurrent(userId, playlistId)) {
            // Kind codes differ by task class: movies pass 1 to SetMembershipTask and ActivityTask
            // code 8, but 0 to ExistsQueryTask, so change codes per class rather than copying them
            // across methods.
            Runnable activityTask = new ActivityTask(
                    this,
                    new SetMembershipTask(this, movieId, callback, 1), 8
            );
            this.worker.execute(activityTask);
        } else {
            this.worker.execute(
                    new ExistsQueryTask(this, userId, playlistId, movieId, callback, 0)
            );
        }
    }

    public final void queryChannelStatus(long userId, long playlistId, int channelId, Consumer callback) {
        if (userId == -1L || playlistId == -1L) {
            runOnMainThread(new FalseConsumerRunnable(
                            callback, 0
                    )
            );
        } else if (isCurrent(userId, playlistId)) {
            // Channels pass 0 to SetMembershipTask and ActivityTask code 6, yet 1 to
            // ExistsQueryTask.
            Runnable activityTask = new ActivityTask(
                    this,
                    new SetMembershipTask(this, channelId, callback, 0), 6
            );
            this.worker.execute(activityTask);
        } else {
            this.worker.execute(
                    new ExistsQueryTask(this, userId, playlistId, channelId, callback, 1)
            );
        }
    }

    public final void querySerieStatus(long userId, long playlistId, int serieId, Consumer callback) {
        if (userId == -1L || playlistId == -1L) {
            runOnMainThread(new FalseConsumerRunnable(
                            callback, 2
                    )
            );
        } else if (isCurrent(userId, playlistId)) {
            // Series pass 2 to both SetMembershipTask and ExistsQueryTask, with ActivityTask code
            // 7.
            Runnable activityTask = new ActivityTask(
                    this,
                    new SetMembershipTask(this, serieId, callback, 2), 7
            );
            this.worker.execute(activityTask);
        } else {
            this.worker.execute(
                    new ExistsQueryTask(this, userId, playlistId, serieId, callback, 2)
            );
        }
    }

    /**
     * Does its database work on the calling thread, and only for playlists that AppUtils reports
     * as Stalker; a null serie saves an empty list, and any exception is dropped.
     */
    public final void saveSerie(long userId, long playlistId, SerieEntity serie) {
        if (userId == -1L || playlistId == -1L) return;
        try {
            AppDatabase database = AppDatabase.getInstance(this.context);
            if (AppUtils.isStalkerPlaylistId(database, playlistId)) {
                ExecutorService executor = ContentSyncHelper.executor;
                ContentSyncHelper.saveSeries(
                        database,
                        userId,
                        playlistId,
                        serie != null ? Collections.singletonList(serie) : Collections.emptyList()
                );
            }
        } catch (Exception ignored) {
        }
    }

    public final void scheduleUpdate(String tag, FavoriteChange entry, MutableLiveData status) {
        // Example: tag film with groupId 3, itemId 42, kind 7 and isFavorite true gives
        // film_3_42_7_true. Because isFavorite is part of the key, adding and then removing the
        // same item produce different keys, and both stay queued.
        String key = new StringBuilder().append(tag).append("_").append(entry.groupId).append("_").append(entry.itemId).append("_").append(entry.kind).append("_").append(entry.isFavorite).toString();
        synchronized (this.pending) {
            Runnable runnable = (Runnable) this.pending.get(key);
            // Scheduling the same key again within 120 ms cancels the earlier post, so only the
            // last identical change is delivered.
            if (runnable != null) {
                this.mainHandler.removeCallbacks(runnable);
            }
            app.database.dao.DispatchRunnable entry2 = new app.database.dao.DispatchRunnable(this, status, entry, tag, key);
            this.pending.put(key, entry2);
            this.mainHandler.postDelayed(entry2, 120L);
        }
    }

    /**
     * Runs inline when already on the main thread; otherwise it posts to a new main-looper
     * Handler, so callers off the main thread return before the task has run.
     */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(
                    Looper.getMainLooper()
            ).post(task);
        }
    }

    /**
     * Enqueues nothing when the film row yields no MediaIds; the lookup and the enqueue both
     * happen on the caller's thread, and any exception is dropped.
     */
    public final void updateMovieFavorite(long userId, int movieId, long playlistId, boolean isFavorite) {
        if (userId == -1L || playlistId == -1L) return;
        try {
            MediaIds ids = TraktSyncUtils.idsFromFilm(
                    AppDatabase.getInstance(this.context).filmDao()
                            .findFilm(movieId, userId, playlistId)
            );
            if (ids != null) {
                new TraktSyncManager(
                        this.context
                ).localCache.enqueueSyncPair(
                        userId, playlistId, ContentType.MOVIE, ids, isFavorite, movieId
                );
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as updateMovieFavorite, using the serie row and ContentType.TV.
     */
    public final void updateTvFavorite(long userId, int showId, long playlistId, boolean isFavorite) {
        if (userId == -1L || playlistId == -1L) return;
        try {
            MediaIds ids = TraktSyncUtils.idsFromSerie(
                    AppDatabase.getInstance(this.context).serieDao()
                            .findSerie(showId, userId, playlistId)
            );
            if (ids != null) {
                new TraktSyncManager(
                        this.context
                ).localCache.enqueueSyncPair(
                        userId, playlistId, ContentType.TV, ids, isFavorite, showId
                );
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The local set is edited only when channels are loaded for exactly this user and playlist.
     * Otherwise the debounced status post still goes out and the set waits for the next load.
     */
    public final void setChannelFavorite(long userId, int channelId, long playlistId, boolean isFavorite) {
        if (this.channelsLoaded && this.cachedFirstKey == userId && this.cachedSecondKey == playlistId) {
            if (isFavorite) {
                this.favoriteChannelIds.add(channelId);
            } else {
                this.favoriteChannelIds.remove(channelId);
            }
        }
        this.scheduleUpdate("channel", new FavoriteChange(userId, channelId, playlistId, isFavorite), this.channelStatus);
        // Only changes to the active session pair trigger a TV home sync.
        if (this.isCurrent(userId, playlistId)) {
            TvHomeSync.requestSync(this.context, "favorite_live", false, false);
        }
    }

    public final void setMovieFavorite(long userId, int movieId, long playlistId, boolean isFavorite) {
        if (this.moviesLoaded && this.cachedFirstKey == userId && this.cachedSecondKey == playlistId) {
            if (isFavorite) {
                this.favoriteMovieIds.add(movieId);
            } else {
                this.favoriteMovieIds.remove(movieId);
            }
        }
        this.scheduleUpdate("film", new FavoriteChange(userId, movieId, playlistId, isFavorite), this.filmStatus);
        if (this.isCurrent(userId, playlistId)) {
            TvHomeSync.requestSync(this.context, "favorite_movie", false, false);
        }
    }

    public final void setSerieFavorite(long userId, int serieId, long playlistId, boolean isFavorite) {
        if (this.seriesLoaded && this.cachedFirstKey == userId && this.cachedSecondKey == playlistId) {
            if (isFavorite) {
                this.favoriteSerieIds.add(serieId);
            } else {
                this.favoriteSerieIds.remove(serieId);
            }
        }
        this.scheduleUpdate("serie", new FavoriteChange(userId, serieId, playlistId, isFavorite), this.serieStatus);
        if (this.isCurrent(userId, playlistId)) {
            TvHomeSync.requestSync(this.context, "favorite_serie", false, false);
        }
    }
}
