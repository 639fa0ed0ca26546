package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import app.dao.MediaRef;
import app.dispatch.RunnableDispatcher;
import app.privavia.sync.PrivaViaRepository;
import app.query.AppProvider;
import app.sync.SyncImporter;

import com.albevo.wavetvplayer.R;

import trakt.sync.SyncResult;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.content.MyWaveLookup;
import app.dao.SyncManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The My Wave integration sync hub. Each request is a PendingTask: it is cached under its key and
 * becomes the known (latest) task, results come back through postResult, which posts a
 * DeferredTask to the main thread, and publishState puts the task's state into syncState. The
 * pending RunnableDispatcher (kind 8) then ticks the state down until the cooldown stored under
 * nextKey has run out.
 *
 * Built with kind 1 (MyWaveViewModel's Simkl section cache) the same fields hold the section
 * loader's state instead: prefs the Simkl SyncManager, handler the MyWaveLookup, traktSyncer the
 * label of the session the caches belong to, flags and traktClient ConcurrentHashMaps, syncState
 * the AtomicLong generation, and executor runs the section fetches.
 */
public final class SyncRepository {
    public static volatile SyncRepository instance;

    public final Context context;
    /** SharedPreferences holding the next-sync time per mode and group (nextKey). */
    public Object prefs;
    /** The PrivaVia repository (mode 3 list requests). */
    public Object flags;
    /** The Trakt sync manager (mode 2). */
    public Object traktSyncer;
    /** Tasks by PendingTask.cacheKey until their result is published. */
    public final ConcurrentHashMap itemCache = new ConcurrentHashMap();
    /** MutableLiveData of PlaybackState: playlistId = group, position = mode, seriesId = start. */
    public Object syncState;
    /** Main-thread Handler. */
    public Object handler;
    /** The cooldown ticker, RunnableDispatcher kind 8. */
    public Object pending;
    /** The latest requested PendingTask. */
    public Object knownItems;
    /** Kind 1: runs SectionFetchTask / SectionPageTask. */
    public ExecutorService executor;
    /** Kind 1: section sizes by "type:section" key. */
    public Object traktClient;

    public SyncRepository(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("my_wave_sync", Context.MODE_PRIVATE);
        this.flags = PrivaViaRepository.getInstance(this.context);
        this.traktSyncer = new TraktSyncManager(this.context);
        this.syncState = new MutableLiveData<PlaybackState>();
        this.handler = new Handler(Looper.getMainLooper());
        this.pending = new RunnableDispatcher(this, 8);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /** Kind 1, the Simkl section cache (see the class comment). */
    public SyncRepository(Context context, int kind) {
        this.context = context.getApplicationContext();
        this.prefs = new SyncManager(this.context);
        this.handler = new MyWaveLookup(this.context);
        this.traktSyncer = "";
        this.flags = new ConcurrentHashMap();
        this.traktClient = new ConcurrentHashMap();
        this.syncState = new AtomicLong();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static SyncRepository getInstance(Context context) {
        SyncRepository repository = instance;
        if (repository == null) {
            synchronized (SyncRepository.class) {
                repository = instance;
                if (repository == null) {
                    repository = new SyncRepository(context);
                    instance = repository;
                }
            }
        }
        return repository;
    }

    public final TraktSyncManager getTraktSyncer() {
        return (TraktSyncManager) this.traktSyncer;
    }

    /** Preference key of the next allowed sync time (wall clock, ms) for a mode and group. */
    public static String nextKey(int mode, long groupId) {
        return "next_sync_" + mode + "_" + groupId;
    }

    /**
     * The key of a title's entry in itemCache: its type and item key, as MyWaveFragment.buildCacheKey
     * forms it ("" for no item).
     */
    public static String cacheKey(MediaItem2 item) {
        return item == null ? "" : item.type + ":" + item.buildKey();
    }

    /**
     * A task stays current while it is the latest request and its two-minute deadline has not
     * passed.
     */
    public final boolean isStillCurrent(PendingTask task) {
        return task != null && this.knownItems == task && SystemClock.elapsedRealtime() < task.deadline;
    }

    /** The integrations need the same premium check as the PrivaVia repository's requirePremium. */
    public final boolean isSignedIn() {
        try {
            ((PrivaViaRepository) this.flags).requirePremium();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whole seconds left until the next sync of this mode and group is allowed; 0 when none. */
    public final int remainingCooldown(int mode, long groupId) {
        long next = ((SharedPreferences) this.prefs).getLong(nextKey(mode, groupId), 0L);
        long remaining = next - System.currentTimeMillis();
        if (remaining <= 0L) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, (remaining + 999L) / 1000L);
    }

    /**
     * Requests a sync of the given source mode for a playlist, under the profile groupId. A request
     * equal to one still running is dropped; during the cooldown the request only publishes the
     * idle state, which the ticker counts down. Otherwise it becomes the latest task, shows as
     * running, and SyncTask mode 0 runs it off the main thread.
     */
    public final void requestSync(int mode, long playlistId, long groupId) {
        PendingTask task = new PendingTask(groupId, playlistId, playlistId, mode);
        PendingTask running = (PendingTask) this.itemCache.get(task.cacheKey);
        if (running != null && isStillCurrent(running)) {
            return;
        }
        this.knownItems = task;
        if (remainingCooldown(mode, groupId) > 0) {
            publishState(task, 1, 0, false);
            return;
        }
        this.itemCache.put(task.cacheKey, task);
        publishState(task, 2, R.string.my_wave_sync_running, false);
        this.executor.execute(new SyncTask(this, task, 0));
    }

    /**
     * The Trakt sync (mode 2) of the task's profile, on the executor. A sync refused because
     * another one or a playlist update is running is tried once more two seconds later (SyncTask
     * mode 1 passes retried = true); the result is posted as done (3) or failed (4).
     */
    public final void runSync(PendingTask task, boolean retried) {
        this.executor.execute(() -> {
            if (!isStillCurrent(task)) {
                postResult(task, 1, 0, false);
                return;
            }
            SyncResult result = new TraktSyncManager2(getTraktSyncer()).syncUser(task.groupId, false, true);
            if (result.value != null && result.fallbackAllowed && !retried) {
                ((Handler) this.handler).postDelayed(new SyncTask(this, task, 1), 2000L);
                return;
            }
            postResult(task, result.value == null ? 3 : 4, result.value == null ? 0 : R.string.trakt_sync_failed, false);
        });
    }

    /** Results are published on the main thread. */
    public final void postResult(PendingTask task, int status, int messageRes, boolean flag) {
        ((Handler) this.handler).post(new DeferredTask(this, task, status, messageRes, flag));
    }

    /**
     * Sets the task's state (message in retries, flag in isPaused); a done state (3) lasts until
     * the cooldown ends. The ticker is restarted to count the state down.
     */
    public final void publishState(PendingTask task, int status, int messageRes, boolean flag) {
        long resumeAt = SystemClock.elapsedRealtime() + remainingCooldown(task.mode, task.groupId) * 1000L;
        ((MutableLiveData) this.syncState).setValue(new PlaybackState(task.groupId, task.mode, task.startTime, status, messageRes, flag, resumeAt));
        Handler handler = (Handler) this.handler;
        Runnable ticker = (Runnable) this.pending;
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /**
     * Kind 1: the session's stored bindings of this content type (movies, or shows and anime) as
     * {playlist id, content id} pairs, the stream references the section lookup adds local items
     * from. Only bindings with both ids positive, in the given playlist (0: all), are given.
     */
    public final ArrayList loadBindings(StreamKey session, ContentType type, long playlistId) throws JSONException {
        ArrayList bindings = new ArrayList();
        List<JSONObject> entries = ((SyncImporter) ((SyncManager) this.prefs).generation).listEntries(session, "bindings");
        for (JSONObject entry : entries) {
            MediaRef ref = MediaRef.fromJson(entry);
            if ("movie".equals(ref.type) != (type == ContentType.MOVIE)) {
                continue;
            }
            if (ref.playlistId > 0L && ref.contentId > 0L && (AppProvider.isAllPlaylists(playlistId) || ref.playlistId == playlistId)) {
                bindings.add(new long[]{ref.playlistId, ref.contentId});
            }
        }
        return bindings;
    }

    /** Message for a failed PrivaVia request, from the repository's error code. */
    public static int errorMessageFor(Throwable error) {
        if (error == null) {
            return R.string.privavia_error;
        }
        String code = PrivaViaRepository.errorCode(error);
        if ("network_unavailable".equals(code)) {
            return R.string.cloud_sync_error_network;
        }
        if ("premium_required".equals(code)) {
            return R.string.my_wave_integrations_premium_message;
        }
        return R.string.privavia_error;
    }
}
