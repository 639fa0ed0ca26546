package app.sync3;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import account.PremiumManager;
import androidx.media3.exoplayer.source.preload.BackgroundTask;
import app.content.PlaylistSyncRepository;
import app.film.FilmDaoImpl;

/**
 * Schedules the cloud sync of one user's playlist. Requests for the same "userId:playlistId" pair
 * are gathered in one SyncScheduleState until its run starts (BackgroundTask kind 11), which takes
 * the entry out under lock and syncs the playlist when it is linked to a remote one.
 */
public final class SyncManager {

    /** Requests made within this delay of each other are sent as one sync. */
    private static final long DEBOUNCE_MS = 3_000L;

    private static volatile SyncManager instance;

    public final Context context;
    public final Context appContext;
    public final Object lock = new Object();
    public final HashMap<String, SyncScheduleState> pendingResults = new HashMap<>();
    public final PremiumManager premiumManager;
    public final PlaylistSyncRepository playlistSyncRepository;
    public final FilmDaoImpl filmDao;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private SyncManager(Context context) {
        this.context = context.getApplicationContext();
        this.appContext = this.context;
        this.premiumManager = PremiumManager.getInstance(this.context);
        this.playlistSyncRepository = new PlaylistSyncRepository(this.context);
        this.filmDao = new FilmDaoImpl(this.context);
    }

    public static SyncManager getInstance(Context context) {
        SyncManager manager = instance;
        if (manager == null) {
            synchronized (SyncManager.class) {
                manager = instance;
                if (manager == null) {
                    manager = new SyncManager(context);
                    instance = manager;
                }
            }
        }
        return manager;
    }

    private static String key(long userId, long playlistId) {
        return userId + ":" + playlistId;
    }

    /** The pending entry of the pair, created when missing. Called under lock. */
    private SyncScheduleState stateFor(long userId, long playlistId) {
        String key = key(userId, playlistId);
        SyncScheduleState state = pendingResults.get(key);
        if (state == null) {
            state = new SyncScheduleState();
            pendingResults.put(key, state);
        }
        return state;
    }

    /**
     * Adds the scope to the pair's pending sync and (re)starts its delay. force asks the run for
     * a forced remote refresh.
     */
    public void requestSync(long userId, long playlistId, SyncScope scope, boolean force) {
        if (userId == -1L || playlistId == -1L) {
            return;
        }
        synchronized (lock) {
            SyncScheduleState state = stateFor(userId, playlistId);
            state.pendingScopes.add(scope);
            state.running = state.running || force;
            if (state.future != null) {
                state.future.cancel(false);
            }
            state.future = scheduler.schedule(new BackgroundTask(11, userId, playlistId, this), DEBOUNCE_MS, TimeUnit.MILLISECONDS);
        }
    }

    public void requestSync(long userId, long playlistId) {
        requestSync(userId, playlistId, SyncScope.GENERAL, false);
    }

    /**
     * Records the scope as changed without starting a run; it goes with the pair's next requested
     * sync. force is kept for that run.
     */
    public void markDirty(long userId, long playlistId, SyncScope scope, boolean force) {
        if (userId == -1L || playlistId == -1L) {
            return;
        }
        synchronized (lock) {
            SyncScheduleState state = stateFor(userId, playlistId);
            state.pendingScopes.add(scope);
            state.running = state.running || force;
        }
    }
}
