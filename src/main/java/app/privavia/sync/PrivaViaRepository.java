package app.privavia.sync;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import account.PremiumManager;
import account.RedeemRequest;
import activity.windowtracker.BackupParserFactory;
import app.color.PinnedListStore;
import app.core.DatabaseLocks;
import app.core.UpdateSourceTracker;
import app.dao.AppDaoImpl;
import app.onboarding.callbacks.LatencyCache;
import app.sync.SyncImporter;
import app.privavia.PrivaViaSyncManager;
import app.ui3.PrivaViaSyncClient;
import app.util.AppUtils;
import integration.IntegrationStore;
import integration.SyncProvider;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.database.sqlite.SQLiteDatabaseLockedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PrivaVia account side of one app: its sessions (AuthStore), the snapshots, bindings and
 * outbox in the database, the per-session state in "privavia_preferences" (keys start with the
 * session's describe(), "userId:slug:generation"), the proxy client and the executors the sync
 * work runs on. A session is a LatencyCache whose maxSize is the user id, store the account slug
 * and currentSize the generation.
 */
public final class PrivaViaRepository {

    private static volatile PrivaViaRepository instance;

    public final Context context;
    public final SharedPreferences prefs;
    public final AuthStore session;
    public final SyncReporter queueRecorder;
    public final AppDaoImpl eventSink;
    public final PrivaViaSyncClient apiClient;
    /** Posts the user id whose PrivaVia state changed (-1 for all). */
    public final MutableLiveData<Long> revisionLiveData = new MutableLiveData<>();

    public final ExecutorService ioExecutor = Executors.newFixedThreadPool(2);
    public final ExecutorService noteExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService ratingExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService readExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The device-code connection state; its repository is this one. */
    public final PrivaViaSyncManager scheduler = new PrivaViaSyncManager();

    /** The running full sync of each user, shared by requests made while it runs. */
    private final HashMap<Long, CompletableFuture> pendingSyncs = new HashMap<>();
    /** The running import of each user (RefreshTask); the import dialog reuses one that is not done. */
    public final HashMap<Long, CompletableFuture> pendingRefreshes = new HashMap<>();

    /** Work that needs a checked session. */
    private interface SessionWork {
        Object run(LatencyCache session) throws Exception;
    }

    public static PrivaViaRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (PrivaViaRepository.class) {
                if (instance == null) {
                    instance = new PrivaViaRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PrivaViaRepository(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("privavia_preferences", Context.MODE_PRIVATE);
        this.session = new AuthStore(context);
        this.apiClient = new PrivaViaSyncClient(10);
        this.queueRecorder = new SyncReporter(this);
        this.eventSink = new AppDaoImpl(this);
        this.scheduler.context = context;
        this.scheduler.repository = this;
    }

    public PrivaViaDao getDao() {
        return AppDatabase.getInstance(context).privaViaDao();
    }

    // ---- sessions and gates ----

    /** The current session of a user; throws when the user has none. */
    private LatencyCache sessionFor(long userId) throws PrivaViaException {
        synchronized (IntegrationStore.LOCK) {
            LatencyCache current = session.getSession(userId);
            checkSession(current);
            return current;
        }
    }

    private boolean isCurrent(LatencyCache s) {
        return s != null && session.isCurrentSession(s) && !IntegrationStore.hasTransition(context, s.maxSize);
    }

    /** A session that is no longer the user's current one (logout, new account, rotation) is refused. */
    public void checkSession(LatencyCache s) {
        if (!isCurrent(s)) {
            throw sneaky(new PrivaViaException("session_changed"));
        }
    }

    public void requirePremium() {
        if (!AppUtils.isAppSignatureValid(context) || !PremiumManager.getInstance(context).isSupported()) {
            throw sneaky(new PrivaViaException("premium_required"));
        }
    }

    /** The proxy's feature switch; refresh asks the proxy again instead of the cached answer. */
    public void checkAvailable(boolean refresh) {
        FeatureStatus status = refresh ? session.fetchFeatures(apiClient) : session.getFeatureStatus();
        if (status == null || !status.enabled) {
            throw sneaky(new PrivaViaException("feature_disabled"));
        }
    }

    /** Database work is refused while a backup is being restored. */
    public void ensureInitialized() {
        if (UpdateSourceTracker.isRestoring()) {
            throw sneaky(new PrivaViaException("database_busy"));
        }
    }

    // ---- status ----

    public PrivaViaStatus getStatus(long userId) {
        synchronized (IntegrationStore.LOCK) {
            boolean linked = session.hasAccount(userId);
            LatencyCache current = null;
            if (linked) {
                try {
                    current = session.getSession(userId);
                } catch (Exception e) {
                    current = null;
                }
            }
            String slug = current != null ? (String) current.store : "";
            long generation = current != null ? current.currentSize : 0L;
            String prefix = userId + ":" + slug + ":" + generation;
            return new PrivaViaStatus(
                    linked && current != null,
                    IntegrationStore.hasTransition(context, userId),
                    prefs.getBoolean(prefix + ":auto", true),
                    linked ? session.getUsername(userId) : "",
                    slug,
                    generation,
                    prefs.getLong(prefix + ":synced", 0L),
                    prefs.getString(prefix + ":error", ""),
                    prefs.getInt(prefix + ":errors", 0),
                    prefs.getInt(prefix + ":pending", 0),
                    prefs.getLong(prefix + ":snapshot_revision", 0L));
        }
    }

    /** Changes whenever anything shown from the user's PrivaVia data changes. */
    public String getStateKey(long userId) {
        PrivaViaStatus status = getStatus(userId);
        String prefix = userId + ":" + status.profileSlug + ":" + status.listVersion;
        return prefix + ":" + status.linked + ":" + status.disconnecting
                + ":" + prefs.getLong(prefix + ":snapshot_revision", 0L)
                + ":" + prefs.getLong(prefix + ":playback_revision", 0L)
                + ":" + prefs.getLong(prefix + ":watchlist_revision", 0L);
    }

    public void notifyChanged(long userId) {
        revisionLiveData.postValue(userId);
    }

    /** Recorded only while the session is current, so a stale run cannot overwrite its successor. */
    public void setError(LatencyCache s, String code) {
        synchronized (IntegrationStore.LOCK) {
            if (isCurrent(s)) {
                String prefix = s.describe();
                prefs.edit().putString(prefix + ":error", code)
                        .putInt(prefix + ":errors", prefs.getInt(prefix + ":errors", 0) + 1).apply();
                notifyChanged(s.maxSize);
            }
        }
    }

    /**
     * The code to record for any failure. Wrappers from futures and reflection are looked
     * through. Failures that are not PrivaViaException get a code from their kind.
     */
    public static String errorCode(Throwable error) {
        Throwable cur = error;
        while ((cur instanceof CompletionException || cur instanceof ExecutionException
                || cur instanceof InvocationTargetException) && cur.getCause() != null) {
            cur = cur.getCause();
        }
        if (cur instanceof PrivaViaException) {
            String code = ((PrivaViaException) cur).code;
            return code != null && !code.isEmpty() ? code : "privavia_error";
        }
        if (cur instanceof SQLiteDatabaseLockedException) {
            return "database_busy";
        }
        if (cur instanceof IOException) {
            return "network_unavailable";
        }
        if (cur instanceof InterruptedException) {
            return "interrupted";
        }
        if (cur instanceof JSONException) {
            return "invalid_response";
        }
        return "privavia_error";
    }

    private void bump(LatencyCache s, String name) {
        synchronized (IntegrationStore.LOCK) {
            if (!isCurrent(s)) {
                return;
            }
            String key = s.describe() + ":" + name;
            prefs.edit().putLong(key, prefs.getLong(key, 0L) + 1L).apply();
            notifyChanged(s.maxSize);
        }
    }

    public void bumpSnapshotRevision(LatencyCache s) {
        bump(s, "snapshot_revision");
    }

    public void bumpPlaybackRevision(LatencyCache s) {
        bump(s, "playback_revision");
    }

    public void bumpWatchlistRevision(LatencyCache s, long actionId) {
        bump(s, "watchlist_revision");
    }

    /** Stores how many outbox actions of the session wait to be sent. */
    public void updatePending(LatencyCache s) {
        int count = (Integer) withReadLock(() -> getDao().countOutbox(s.maxSize, s.currentSize, (String) s.store));
        synchronized (IntegrationStore.LOCK) {
            if (isCurrent(s)) {
                prefs.edit().putInt(s.describe() + ":pending", count).apply();
            }
        }
        notifyChanged(s.maxSize);
    }

    public boolean hasItems(long userId) {
        LatencyCache s = sessionOrNull(userId);
        return s != null && (Integer) withReadLock(() -> getDao().countOutbox(s.maxSize, s.currentSize, (String) s.store)) > 0;
    }

    /** Reconcile tokens that were delivered but not yet confirmed by a sync. */
    public boolean hasReconcile(long userId) {
        LatencyCache s = sessionOrNull(userId);
        return s != null && !prefs.getStringSet(s.describe() + ":reconcile", Collections.<String>emptySet()).isEmpty();
    }

    private LatencyCache sessionOrNull(long userId) {
        try {
            return sessionFor(userId);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- pinned lists ----

    public List getListItems(long userId) {
        LatencyCache s = sessionOrNull(userId);
        return s == null ? Collections.emptyList() : new PinnedListStore(this, 10).loadPins(s);
    }

    public Map getListValues(long userId) {
        LatencyCache s = sessionOrNull(userId);
        return s == null ? Collections.emptyMap() : new PinnedListStore(this, 10).loadPinNames(s);
    }

    // ---- snapshots ----

    public JSONObject loadSnapshot(LatencyCache s, String path) {
        PrivaViaSnapshotEntity row = (PrivaViaSnapshotEntity) withReadLock(
                () -> getDao().findSnapshotEntry(s.maxSize, s.currentSize, (String) s.store, path));
        if (row == null || row.payload == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(row.payload);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void saveSnapshot(LatencyCache s, String path, JSONObject value) {
        runInDatabase(s, () -> {
            PrivaViaDao dao = getDao();
            PrivaViaSnapshotEntity row = dao.findSnapshotEntry(s.maxSize, s.currentSize, (String) s.store, path);
            if (row == null) {
                row = new PrivaViaSnapshotEntity();
                row.id = s.maxSize;
                row.userId = s.currentSize;
                row.type = (String) s.store;
                row.key = path;
            }
            row.payload = value.toString();
            dao.upsertSnapshot(row);
        });
    }

    // ---- bindings and outbox ----

    public void upsertBinding(LatencyCache s, MediaId id) {
        runInDatabase(s, () -> {
            PrivaViaBindingEntity binding = new PrivaViaBindingEntity();
            binding.userId = s.maxSize;
            binding.generation = s.currentSize;
            binding.accountId = (String) s.store;
            binding.playlistId = id.playlistId;
            binding.contentId = id.contentId;
            binding.mediaKey = id.key();
            binding.mediaType = id.mediaType;
            binding.tmdbId = id.tmdbId;
            binding.imdbId = id.imdbId;
            binding.season = id.season;
            binding.episode = id.episode;
            getDao().upsertBinding(binding);
        });
    }

    /** The mediaKey of the binding stored for these ids (the full ids first), or "" without one. */
    public String loadAuthFingerprint(LatencyCache s, MediaId ids, MediaId lightweight) {
        PrivaViaDao dao = getDao();
        PrivaViaBindingEntity binding = dao.findBinding(s.maxSize, s.currentSize, (String) s.store, ids.key());
        if (binding == null) {
            binding = dao.findBinding(s.maxSize, s.currentSize, (String) s.store, lightweight.key());
        }
        return binding != null && binding.mediaKey != null ? binding.mediaKey : "";
    }

    public PrivaViaOutboxEntity enqueueOutbox(LatencyCache s, String title, String method, String path, JSONObject body) {
        return new PrivaViaOutboxWorker(this).enqueueAction(s, title, method, path, body, null, null);
    }

    /** Marks the media watched (enabled) or not watched on the account, through the outbox. */
    public void applyAction(LatencyCache s, MediaId id, boolean enabled, boolean confirmed) {
        checkSession(s);
        upsertBinding(s, id);
        JSONObject body = enabled ? id.syncBody(Instant.now().toString(), "watched_at") : id.syncBody(null, null);
        enqueueOutbox(s, "watched:" + id.key(), "POST", enabled ? "/sync/watched?report_added=true" : "/sync/watched/remove", body);
        notifyChanged(s.maxSize);
    }

    /** A playback report that could not be sent is kept in the sync report with its reason. */
    public void recordPlayback(long playlistId, long contentId, LatencyCache s, Integer season, Integer episode, String mediaType, String reason) {
        SyncReporter reporter = queueRecorder;
        String title = reporter.resolveTitle(s, mediaType, playlistId, contentId);
        JSONObject item = SyncReporter.newWatchedReport("playback", title, null, mediaType, playlistId, contentId, season, episode, "excluded", reason);
        reporter.saveSnapshot(s, SyncReporter.itemReportKey(item), item);
        notifyChanged(s.maxSize);
    }

    /** Runs database work for the session in one transaction, under the restore lock, while the session is current. */
    public void runInDatabase(LatencyCache s, Runnable work) {
        if (!DatabaseLocks.tryAcquireReadLock()) {
            throw sneaky(new PrivaViaException("database_busy"));
        }
        try {
            AppDatabase.getInstance(context).runInTransaction(() -> {
                checkSession(s);
                work.run();
            });
        } finally {
            DatabaseLocks.releaseReadLock();
        }
    }

    /** Drops every row and state key of the user. */
    public void clearAccountData(long userId) {
        withReadLock(() -> {
            PrivaViaDao dao = getDao();
            dao.deleteUserData(userId);
            dao.deleteOutboxForUser(userId);
            dao.deleteSnapshotsForUser(userId);
            return null;
        });
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(userId + ":")) {
                editor.remove(key);
            }
        }
        editor.apply();
        notifyChanged(userId);
    }

    /**
     * Unlinks the user's PrivaVia account: under IntegrationStore.LOCK the disconnect is marked as
     * underway (the status shows it as disconnecting), the device-code attempt is dropped and the
     * stored account removed, so every session of it stops being current; then, on the executor,
     * the user's rows and state keys are cleared and the mark is taken away again. Listeners are
     * told before and after the cleanup.
     */
    public CompletableFuture disconnect(long userId) {
        synchronized (IntegrationStore.LOCK) {
            IntegrationStore.setTransition(context, userId, SyncProvider.PRIVAVIA);
            synchronized (scheduler.cache) {
                scheduler.reset(userId);
                scheduler.cache.remove(userId);
            }
            session.accounts.edit()
                    .remove(userId + ":slug")
                    .remove(userId + ":name")
                    .remove(userId + ":token")
                    .commit();
        }
        notifyChanged(userId);
        return CompletableFuture.runAsync(() -> {
            try {
                clearAccountData(userId);
            } finally {
                IntegrationStore.clearTransition(context, userId);
                notifyChanged(userId);
            }
        }, executor);
    }

    // ---- network ----

    /** Sends a request for the session with its access token; the session must still be current afterwards. */
    public RedeemRequest callApi(LatencyCache s, String method, String path, JSONObject body) {
        checkSession(s);
        RedeemRequest response = apiClient.requestPrivaVia(method, path, session.getAccessToken(s), body);
        checkSession(s);
        return response;
    }

    // ---- running work ----

    /** Runs work for the user's current session on executor; a session that can't be had fails the future. */
    public CompletableFuture fetchAsync(ExecutorService executor, long userId, AccountAction action) {
        return runForAccount(executor, userId, action::perform);
    }

    /** The stored snapshot of a path, read on the note executor. */
    public CompletableFuture sendNote(long userId, String path) {
        return runForAccount(noteExecutor, userId, s -> loadSnapshot(s, path));
    }

    private CompletableFuture runForAccount(ExecutorService executor, long userId, SessionWork work) {
        LatencyCache s;
        try {
            s = sessionFor(userId);
        } catch (Exception error) {
            CompletableFuture failed = new CompletableFuture();
            failed.completeExceptionally(error);
            return failed;
        }
        return CompletableFuture.supplyAsync(() -> {
            try {
                return work.run(s);
            } catch (CompletionException e) {
                throw e;
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    /**
     * A full sync of the user, then its status. Requests made while one runs share it. A failure
     * is recorded as the session's error.
     */
    public CompletableFuture getListAsync(long userId) {
        synchronized (pendingSyncs) {
            CompletableFuture running = pendingSyncs.get(userId);
            if (running != null && !running.isDone()) {
                return running;
            }
            CompletableFuture started = runForAccount(ioExecutor, userId, s -> {
                try {
                    new BackupParserFactory(this).performSync(s);
                } catch (Exception e) {
                    setError(s, errorCode(e));
                    throw e;
                }
                synchronized (IntegrationStore.LOCK) {
                    if (isCurrent(s)) {
                        prefs.edit().putInt(s.describe() + ":errors", 0).apply();
                    }
                }
                return getStatus(userId);
            });
            pendingSyncs.put(userId, started);
            return started;
        }
    }

    /**
     * Runs the import the task describes (movies, episodes) for the user's current session on
     * executor, then answers the user's status. A failure is recorded as the session's error.
     */
    public CompletableFuture submit(ExecutorService executor, long userId, RefreshTask task) {
        return runForAccount(executor, userId, s -> {
            try {
                new SyncImporter(this).importSelected(s, task.includeFirst, task.includeSecond);
            } catch (Exception e) {
                setError(s, errorCode(e));
                throw e;
            }
            return getStatus(userId);
        });
    }

    public static CompletableFuture runAsync(ExecutorService executor, ThrowingTask task) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return task.run();
            } catch (CompletionException e) {
                throw e;
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }, executor);
    }

    /** Runs the task under the database read lock; while a restore holds it the task is refused. */
    public static Object runLocked(ThrowingTask task) {
        return withReadLock(task::run);
    }

    private static Object withReadLock(Callable work) {
        if (!DatabaseLocks.tryAcquireReadLock()) {
            throw sneaky(new PrivaViaException("database_busy"));
        }
        try {
            return work.call();
        } catch (Exception e) {
            throw sneaky(e);
        } finally {
            DatabaseLocks.releaseReadLock();
        }
    }

    /** Rethrows checked exceptions unchanged without declaring them. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
