/*
 * Coordinates account-linked syncing for a media catalog: it builds StreamKey sessions that
 * capture an owner, the account status and a generation, then checks them again before and after
 * each step so work for a replaced or disconnected account stops. Network calls pass premium,
 * session and quota checks first; requestWithRetry refreshes the token once on a 401 and records a
 * quota pause on a 429. Counters in SharedPreferences keep a requested value and a completed value
 * side by side (pull, automatic), so later calls can tell whether work is still pending. Async
 * jobs run on the executors held in fields, and in-flight futures are kept in maps so repeated
 * calls share one future. The catalog helpers merge cached JSON with local matches, page lists,
 * and record in itemKeys which source id each displayed item came from.
 */
package app.dao;


import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.binding.LocalBindingManager;
import app.content.ListPair;
import app.content.MyWaveLookup;
import app.database.dao.MultiCallback;
import app.epg3.AsyncResultMapper;
import app.epg3.CallbackDispatcher;
import app.epg3.ThrowHelper;
import app.history.WatchHistorySync;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.PrivaViaStatus;
import app.privavia.sync.MediaId;
import app.privavia.sync.SyncTask;
import app.privavia.sync.TraktSyncTask;
import app.playback.MediaUtils;
import app.ratings.CandidateItem;
import app.sync.SyncImporter;
import app.sync3.PlaylistSyncUtils;
import app.ui.ClampedPercent;
import app.ui.ContentType;
import app.ui.EditCompletion;
import app.ui.FilterPredicate;
import app.ui.ItemGroup;
import app.ui.ItemHost;
import app.ui.LongKeyExtractor;
import app.ui.TypedLruCache;
import app.ui.PrivaViaSections;
import app.ui.HiddenSportsEntry;
import app.ui.MediaItem2;
import app.ui.PageResult;
import app.ui.PreferenceChangeDispatcher;
import app.ui.ResultCallback;
import app.ui.SectionId;
import app.ui.StreamKey;
import app.ui.TmdbMovieMapper;
import app.ui.BackgroundTask;
import app.util.AppUtils;
import androidx.work.WorkManager;
import account.PremiumManager;
import account.SessionManager;
import activity.windowtracker.BackupParserFactory;
import integration.IntegrationStore;
import integration.SyncProvider;
import app.core.PlaylistCloner;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.simkl.SimklSyncWorker;
import com.albevo.wavetvplayer.R;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import lastSession.ActionCodes;

/**
 * The two constructors fill the shared fields with different types, and each method casts them to
 * one of those layouts. For example, sessionFor expects the Application layout (store is an
 * PrivaViaRepository), while sessionById expects the Context layout (store is a
 * SessionUpdateHelper). Calling a method on an instance built by the other constructor throws
 * ClassCastException.
 */
public final class SyncManager {

    /**
     * Minimum gap between two fetches of the same key in shouldFetch: a key requested 30 000 ms
     * ago is skipped, one requested 60 000 ms ago or more is fetched again.
     */
    private static final long CACHE_MS = 60_000L;
    /**
     * Size of the first page that fetchList and addGroup show for a list, and the limit put on
     * list request URLs.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * prefetchPosters splits each type/provider group into requests of at most this many ids; 250
     * ids give batches of 100, 100 and 50.
     */
    private static final int BATCH_SIZE = 100;

    /**
     * Set once by getInstance; volatile so a thread that reads it outside the lock sees a fully
     * built instance.
     */
    public static volatile SyncManager instance;

    public final ExecutorService worker;
    public final ExecutorService pool;
    public final Context context;
    public final Object store;
    /**
     * In the Application layout an AtomicLong generation: sessionFor stores its value in each
     * session, and clearCaches increments it, after which every older session fails
     * isSessionValid. In the Context layout it is the SyncImporter used for database work.
     */
    public final Object generation;
    public final Object api;
    public final Object featureFlags;
    public final Object auth;
    public final SharedPreferences prefs;

    /**
     * Holds per-label lock objects for runFullSync, and item JSON keyed by cache key, kind,
     * provider and id for cacheItems and collectCachedJson.
     */
    public final ConcurrentHashMap<String, Object> sessionLocks;
    /**
     * Holds the running full-sync future per session label (requestFullSync) and buffered list
     * responses read by fetchList.
     */
    public final ConcurrentHashMap<String, Object> pendingFetches;
    /**
     * Holds last request times per key for shouldFetch, and the running syncAsync future per
     * session label.
     */
    public final ConcurrentHashMap<String, Object> lastRequestTimes;
    /**
     * One lock object per session label and list id, so refreshList for the same list runs one
     * call at a time.
     */
    public final ConcurrentHashMap<String, Object> listLocks;
    /**
     * Offset where the next page of a list starts, keyed by listCacheKey.
     */
    public final ConcurrentHashMap<String, Integer> nextOffsets;
    /**
     * Whether a list has more items (keyed by listCacheKey), and under installation-id keys the
     * running loadProfile future.
     */
    public final ConcurrentHashMap<Object, Object> hasMoreFlags;
    /** One lock object per catalog key (ContentLoader serializes fetches of the same key on it). */
    public final ConcurrentHashMap<String, Object> keyLocks = new ConcurrentHashMap<>();

    /**
     * An executor for edits in the Context layout; in the Application layout the monitor that
     * clearCaches and the itemKeys writes in fetchItemsForGroups share.
     */
    public final Object lock;
    public final Object lockMap;
    /**
     * Application layout: a synchronized LRU map from a session cache key plus episodeKey to the
     * MediaId a displayed item was built from; read by resolveSourceId.
     */
    public final Object itemKeys;

    /**
     * Receives the installation id each time notifyChanged posts.
     */
    public final androidx.lifecycle.MutableLiveData updates;

    /**
     * Lazily builds the Context-layout instance; the second null check inside the class lock stops
     * two racing threads from both constructing. Callers after the first get the existing
     * instance, and the context they pass is not used.
     */
    public static SyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager(context);
                }
            }
        }
        return instance;
    }

    public SyncManager(Context context) {
        this.api = new PlaylistCloner(28);
        this.pool = Executors.newFixedThreadPool(2);
        this.worker = Executors.newSingleThreadExecutor();
        this.lock = Executors.newSingleThreadExecutor();
        this.lockMap = Executors.newSingleThreadExecutor();
        this.itemKeys = Executors.newSingleThreadExecutor();
        this.updates = new androidx.lifecycle.MutableLiveData();
        this.sessionLocks = new ConcurrentHashMap<>();
        this.pendingFetches = new ConcurrentHashMap<>();
        this.lastRequestTimes = new ConcurrentHashMap<>();
        this.listLocks = new ConcurrentHashMap<>();
        this.nextOffsets = new ConcurrentHashMap<>();
        this.hasMoreFlags = new ConcurrentHashMap<>();
        // The application context is kept rather than the argument, so the long-lived singleton
        // does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.store = new SessionUpdateHelper(this.context, 0);
        this.prefs = this.context.getSharedPreferences("simkl_preferences", Context.MODE_PRIVATE);
        this.generation = new SyncImporter(this);
        this.auth = new AppDaoImpl(this);
        BackupParserFactory flags = new BackupParserFactory(0);
        // The feature-flag helper reads its own preferences file, separate from prefs.
        flags.unused = this.context.getSharedPreferences("simkl_features", Context.MODE_PRIVATE);
        this.featureFlags = flags;
    }

    public SyncManager(Application application) {
        this.pool = Executors.newSingleThreadExecutor();
        this.worker = Executors.newFixedThreadPool(2);
        this.generation = new AtomicLong();
        this.featureFlags = new AtomicLong();
        this.lock = new Object();
        this.updates = new androidx.lifecycle.MutableLiveData();
        this.sessionLocks = new ConcurrentHashMap<>();
        this.pendingFetches = new ConcurrentHashMap<>();
        this.lastRequestTimes = new ConcurrentHashMap<>();
        this.listLocks = new ConcurrentHashMap<>();
        this.nextOffsets = new ConcurrentHashMap<>();
        this.hasMoreFlags = new ConcurrentHashMap<>();
        this.lockMap = new ConcurrentHashMap<>();
        this.itemKeys = Collections.synchronizedMap(new TypedLruCache(0));
        this.context = application.getApplicationContext();
        this.store = PrivaViaRepository.getInstance(this.context);
        this.api = new MyWaveLookup(this.context);
        this.prefs = this.context.getSharedPreferences("privavia_preferences", Context.MODE_PRIVATE);
        this.auth = new PreferenceChangeDispatcher(this, 0);
        // SharedPreferences keeps change listeners only weakly, so holding the dispatcher in the
        // auth field keeps it registered for as long as this instance lives.
        this.prefs.registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) auth);
    }

    /**
     * Builds a session for the active user id through sessionFor, so it needs the Application
     * layout.
     */
    public StreamKey currentSession() {
        return sessionFor(SessionManager.getInstance(context).getActiveUserId());
    }

    /**
     * Snapshots owner id, repository status and the current generation; isSessionValid later
     * compares a session against these same three sources.
     */
    public StreamKey sessionFor(long installationId) {
        return new StreamKey(installationId, ((PrivaViaRepository) store).getStatus(installationId), ((AtomicLong) generation).get());
    }

    /**
     * Reads the stored session under the integration lock and throws "session_changed" if it is no
     * longer current, so callers only get a session that was valid when read.
     */
    public StreamKey sessionById(long installationId) {
        synchronized (IntegrationStore.LOCK) {
            StreamKey session = ((SessionUpdateHelper) store).getSession(installationId);
            checkSession(session);
            return session;
        }
    }

    /**
     * Current means the helper still accepts the session, its timestamp equals the stored revision
     * for the owner, the account is still linked and no transition, such as the one logout starts,
     * is pending; any failed test makes it stale.
     */
    public boolean isCurrent(StreamKey session) {
        if (!((SessionUpdateHelper) store).isSessionValid(session)) {
            return false;
        }
        return session.timestamp == IntegrationStore.getRevision(context, session.ownerId)
            && IntegrationStore.isSimklLinked(context, session.ownerId)
            && !IntegrationStore.hasTransition(context, session.ownerId);
    }

    /**
     * Throws "session_changed" through ThrowHelper; called before and after steps so a sync stops
     * once the account changes under it.
     */
    public void checkSession(StreamKey session) {
        if (!isCurrent(session)) {
            ThrowHelper.throwFailure("session_changed");
        }
    }

    /**
     * The configuration check comes first, so without a configured proxy even a premium user gets
     * "configuration_required" rather than "premium_required".
     */
    public void checkPremium() {
        if (!PlaylistCloner.isProxyConfigured()) {
            ThrowHelper.throwFailure("configuration_required");
        } else if (!AppUtils.isAppSignatureValid(context)
            || !PremiumManager.getInstance(context).isSupported()) {
            ThrowHelper.throwFailure("premium_required");
        }
    }

    public void ensureReady() {
        checkPremium();
    }

    /**
     * Runs premium, session, API-enabled and quota checks in that order, so a paused session still
     * reports an earlier failure first.
     */
    public void checkAccess(StreamKey session) throws JSONException, SyncApiException {
        checkPremium();
        checkSession(session);
        ((BackupParserFactory) featureFlags).ensureApiEnabled((PlaylistCloner) api);
        checkQuota(session);
    }

    public void checkQuota(StreamKey session) throws SyncApiException {
        checkPremium();
        checkSession(session);
        // The pause time is stored under the session label plus ":retry" by requestWithRetry when
        // a 429 arrives.
        String retryKey = session.toLabel() + ":retry";
        long retryAt = prefs.getLong(retryKey, 0L);
        // With retryAt 10 000 ms ahead of now the call throws a 429 carrying about 10 000 ms left;
        // once that time passes it goes on. The default of 0 never blocks.
        if (retryAt > System.currentTimeMillis()) {
            throw new SyncApiException(429, retryAt - System.currentTimeMillis(), "quota_paused", false);
        }
    }

    /**
     * Sends one API call for a session with its access token, retrying once with a refreshed token
     * on an eligible 401, and turns a 429 with a delay into a stored quota pause before
     * rethrowing.
     */
    public PlaylistCloner.ApiResponse requestWithRetry(StreamKey session, String method, String endpoint, JSONObject body)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException, SyncApiException {
        checkAccess(session);
        String token = ((AppDaoImpl) auth).getAccessToken(session);
        try {
            PlaylistCloner.ApiResponse result;
            try {
                result = ((PlaylistCloner) api).requestApi(method, endpoint, token, body, new DiscoveryFetchTask(this, session, 0));
            } catch (SyncApiException error) {
                // Only a 401 without the "user_token_required" code leads to one refresh and
                // retry; any other error, or any failure of the retry, goes on to the outer
                // handler.
                if (error.statusCode != 401 || "user_token_required".equals(error.errorCode)) {
                    throw error;
                }
                result = ((PlaylistCloner) api).requestApi(method, endpoint, ((AppDaoImpl) auth).refreshAccessToken(session, token), body, new DiscoveryFetchTask(this, session, 1));
            }
            // The session is checked again after the response, so a result for an account that
            // changed during the request is dropped with "session_changed".
            checkSession(session);
            return result;
        } catch (SyncApiException error) {
            // A 429 with a positive delay stores now plus that delay under label:retry, only while
            // the session is still current; a delay of 30 000 ms makes checkQuota refuse calls for
            // about 30 s. The error is rethrown in every case.
            if (error.statusCode == 429 && error.retryAfterMillis > 0L) {
                synchronized (IntegrationStore.LOCK) {
                    if (isCurrent(session)) {
                        prefs.edit().putLong(session.toLabel() + ":retry", System.currentTimeMillis() + error.retryAfterMillis).apply();
                    }
                }
            }
            throw error;
        }
    }

    /**
     * postValue lets any thread call this; LiveData hands observers the id on the main thread, and
     * several posts before dispatch can collapse to the last value.
     */
    public void notifyChanged(long installationId) {
        updates.postValue(installationId);
    }

    /**
     * Incrementing the generation invalidates every session built by sessionFor; the maps are
     * cleared in the same locked block that fetchItemsForGroups uses when writing itemKeys.
     */
    public void clearCaches() {
        synchronized (lock) {
            ((AtomicLong) generation).incrementAndGet();
            sessionLocks.clear();
            pendingFetches.clear();
            lastRequestTimes.clear();
            listLocks.clear();
            nextOffsets.clear();
            hasMoreFlags.clear();
            ((ConcurrentHashMap<?, ?>) lockMap).clear();
            ((Map<?, ?>) itemKeys).clear();
        }
    }

    /**
     * Valid only while the generation is unchanged, the account is linked and not disconnecting,
     * the list version equals the session's position and the profile slug equals the session's
     * source.
     */
    public boolean isSessionValid(StreamKey session) {
        PrivaViaStatus status = ((PrivaViaRepository) store).getStatus(session.ownerId);
        return session.timestamp == ((AtomicLong) generation).get()
            && status.linked
            && !status.disconnecting
            && status.listVersion == session.position
            && session.source.equals(status.profileSlug);
    }

    /**
     * Disconnects an installation: under the integration lock it captures a token, marks a
     * transition, rotates the generation, resets a counter and cancels this installation's tagged
     * work; outside the lock it notifies, runs the database step, reconciles playlists and hands
     * the token to a task on pool. Non-positive ids, and installations neither connected nor in
     * transition, are skipped.
     */
    public void logout(long installationId) {
        if (installationId <= 0L) {
            return;
        }
        String token = "";
        synchronized (IntegrationStore.LOCK) {
            if (!((SessionUpdateHelper) store).isConnected(installationId)
                && !IntegrationStore.hasTransition(context, installationId)) {
                return;
            }
            try {
                JSONObject credentials = ((SessionUpdateHelper) store).readTokens(((SessionUpdateHelper) store).getSession(installationId));
                // The refresh token is preferred, then the access token, then an empty string; a
                // failure while reading credentials leaves it empty and logout goes on.
                token = credentials.optString("refresh_token", credentials.optString("access_token", ""));
            } catch (Exception ignored) {
            }
            // Marking the transition first makes isCurrent false for existing sessions, so a
            // running sync stops at its next checkSession.
            IntegrationStore.setTransition(context, installationId, SyncProvider.SIMKL);
            ((SessionUpdateHelper) store).rotateGeneration(installationId);
            ((AppDaoImpl) auth).resetRecordingCounter(installationId);
            WorkManager.getInstance(context).cancelAllWorkByTag("simkl_" + installationId);
        }
        notifyChanged(installationId);
        ((SyncImporter) generation).queryDatabase(new SessionAction(this, installationId, 2)::apply);
        notifyChanged(installationId);
        PlaylistSyncUtils.reconcileMappedPlaylists(context, installationId);
        // The captured token is handed to the task on pool.
        runAsync(pool, new CallbackDispatcher(this, token, 20));
    }

    /**
     * Stores the error code under label:error and notifies, only while the session is current; a
     * stale session is ignored without an exception.
     */
    public void recordError(StreamKey session, String code) {
        synchronized (IntegrationStore.LOCK) {
            if (isCurrent(session)) {
                prefs.edit().putString(session.toLabel() + ":error", code).apply();
                notifyChanged(session.ownerId);
            }
        }
    }

    /**
     * Throws on a stale session before recording the sync time, then raises the owner's revision.
     */
    public void markSynced(StreamKey session) {
        synchronized (IntegrationStore.LOCK) {
            checkSession(session);
            prefs.edit().putLong(session.toLabel() + ":synced", System.currentTimeMillis()).apply();
        }
        bumpRevision(session);
    }

    /**
     * The revision key uses the owner id rather than the session label, so it keeps counting
     * across sessions for one owner; loadSyncState reads it, e.g. 4 becomes 5.
     */
    public void bumpRevision(StreamKey session) {
        synchronized (IntegrationStore.LOCK) {
            if (!isCurrent(session)) {
                return;
            }
            String key = session.ownerId + ":revision";
            prefs.edit().putLong(key, prefs.getLong(key, 0L) + 1L).apply();
            notifyChanged(session.ownerId);
        }
    }

    /**
     * commit writes synchronously, so the worker is queued only after the raised pull counter is
     * stored; a failed write throws "session_storage_failed". KEEP leaves work already queued for
     * the owner in place, and hasPendingPull stays true until runFullSync records the pulled
     * revision.
     */
    public void bumpPullRevision(StreamKey session) throws SyncApiException {
        synchronized (IntegrationStore.LOCK) {
            checkSession(session);
            String key = session.toLabel() + ":pull_revision";
            if (!prefs.edit().putLong(key, prefs.getLong(key, 0L) + 1L).commit()) {
                throw new SyncApiException("session_storage_failed");
            }
        }
        SimklSyncWorker.enqueueSync(androidx.work.ExistingWorkPolicy.KEEP, session.ownerId, 0L, context);
    }

    public void incrementAutomaticRequest(long installationId) throws SyncApiException {
        // The session comes from sessionById and is checked again under the lock before the
        // counter is raised, so a session that goes stale between the two steps raises nothing.
        StreamKey session = sessionById(installationId);
        synchronized (IntegrationStore.LOCK) {
            checkSession(session);
            String key = session.toLabel() + ":automatic_requested";
            prefs.edit().putLong(key, prefs.getLong(key, 0L) + 1L).apply();
        }
    }

    /**
     * Pending while the requested counter is ahead, e.g. pull_revision 3 against pulled_revision 2
     * gives true; equal values give false.
     */
    public boolean hasPendingPull(StreamKey session) {
        String revisionKey = session.toLabel() + ":pull_revision";
        String syncedKey = session.toLabel() + ":pulled_revision";
        return prefs.getLong(revisionKey, 0L) > prefs.getLong(syncedKey, 0L);
    }

    /**
     * With automatic sync turned off for the account this returns false whatever the counters
     * hold.
     */
    public boolean needsAutomaticSync(StreamKey session) {
        if (!loadSyncState(session.ownerId).autoSync) {
            return false;
        }
        String requestedKey = session.toLabel() + ":automatic_requested";
        String completedKey = session.toLabel() + ":automatic_completed";
        return prefs.getLong(requestedKey, 0L) > prefs.getLong(completedKey, 0L);
    }

    public CompletableFuture submitEdit(StreamKey session, MediaRef ref, String action, long timestamp, boolean force) {
        // Edits run on the lock executor, one at a time in submission order, and the completion
        // handler runs after each.
        CompletableFuture future = runAsync((ExecutorService) lock, new ImportSyncTask(this, session, ref, action, timestamp, force));
        future.whenComplete(new EditCompletion(this, session, 5));
        return future;
    }

    /**
     * Serialized per session label. The requested counters are read before the work, so a request
     * that arrives mid-sync stays pending: pull_revision 5 read at start and raised to 6 during
     * the sync leaves pulled_revision at 5, and hasPendingPull stays true.
     */
    public void runFullSync(StreamKey session) throws InterruptedException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException, SyncApiException {
        synchronized (sessionLocks.computeIfAbsent(session.toLabel(), new ObjectFactory(4))) {
            long requestedAutomatic = prefs.getLong(session.toLabel() + ":automatic_requested", 0L);
            // The orphan cleanup runs once per session label; the flag is written only after the
            // session is checked again.
            if (!prefs.getBoolean(session.toLabel() + ":orphans_cleaned", false)) {
                ((SyncImporter) generation).runInDatabase(session, new DatabaseOperation(session, 1));
                synchronized (IntegrationStore.LOCK) {
                    checkSession(session);
                    prefs.edit().putBoolean(session.toLabel() + ":orphans_cleaned", true).apply();
                }
            }
            long requestedPull = prefs.getLong(session.toLabel() + ":pull_revision", 0L);
            // Taken before the activity sync and passed to the database step that follows it.
            long syncStartedAt = System.currentTimeMillis();
            new androidx.leanback.app.h_2(this).syncActivities(session, false);
            ((SyncImporter) generation).runInDatabase(session, new androidx.media3.exoplayer.upstream.experimental.LongTargetCallback(session, syncStartedAt, 5));
            new WatchHistorySync(this).syncWatchHistory(session, null);
            // The completed counters are written with commit, and only if the session is still
            // current.
            synchronized (IntegrationStore.LOCK) {
                checkSession(session);
                prefs.edit()
                    .putLong(session.toLabel() + ":pulled_revision", requestedPull)
                    .putLong(session.toLabel() + ":automatic_completed", requestedAutomatic)
                    .commit();
            }
            markSynced(session);
        }
    }

    /**
     * Blocks on the repository fetch, builds the snapshot from the items and session fields, then
     * throws if the session changed during the wait so no stale snapshot is returned.
     */
    public android.support.v4.media.e_2 loadListSnapshot(StreamKey session, long installationId) throws InterruptedException, ExecutionException {
        PrivaViaRepository repo = (PrivaViaRepository) store;
        List items = (List) repo.fetchAsync(repo.noteExecutor, session.ownerId, new SyncTask(repo, 3)).get();
        android.support.v4.media.e_2 snapshot = new android.support.v4.media.e_2(items, session.ownerId, session.source, session.position, installationId);
        ensureSession(session);
        return snapshot;
    }

    public void refreshPins(StreamKey session, boolean force) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException {
        // Each pin's trimmed "id" goes to refreshList, which applies its own lock and freshness
        // window; an exception stops the loop and propagates.
        List<JSONObject> pins = ((SyncImporter) generation).listEntries(session, "pins");
        for (JSONObject pin : pins) {
            refreshList(session, MediaRef.readTrimmedId(pin, "id"), force);
        }
    }

    public static CompletableFuture runAsync(ExecutorService executor, SyncJob job) {
        // The job is wrapped in a BackgroundTask and supplied on the executor given, so callers
        // choose which queue it shares.
        return CompletableFuture.supplyAsync(new BackgroundTask(job, 6), executor);
    }

    /**
     * Caches each item in a response under up to two keys, one per provider id found, and returns
     * true when any key is new or its JSON text differs. It returns false for an invalid session
     * or when neither "items" nor "results" is an array.
     */
    public boolean cacheItems(StreamKey session, String kind, JSONObject response) {
        if (!isSessionValid(session)) {
            return false;
        }
        // Past 4096 entries the whole map is cleared rather than trimmed.
        if (sessionLocks.size() > 4096) {
            sessionLocks.clear();
        }
        JSONArray items = response.optJSONArray("items");
        if (items == null) {
            items = response.optJSONArray("results");
        }
        if (items == null) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            for (String provider : new String[] {"tmdb", "imdb"}) {
                String id = MediaUtils.getExternalId(item, provider);
                if (id.isEmpty()) {
                    continue;
                }
                // The key joins the session cache key, the kind, the provider and the id, e.g.
                // cache key + "movie:tmdb:42".
                JSONObject previous = (JSONObject) sessionLocks.put(session.toCacheKey() + kind + ":" + provider + ":" + id, item);
                changed |= previous == null || !previous.toString().equals(item.toString());
            }
        }
        return changed;
    }

    /**
     * Copies the entries for this session with the cache-key prefix removed, so keys are left as
     * kind:provider:id.
     */
    public HashMap<String, JSONObject> collectCachedJson(StreamKey session) {
        HashMap<String, JSONObject> cached = new HashMap<>();
        for (Map.Entry<String, Object> entry : sessionLocks.entrySet()) {
            if (entry.getKey().startsWith(session.toCacheKey())) {
                cached.put(entry.getKey().substring(session.toCacheKey().length()), (JSONObject) entry.getValue());
            }
        }
        return cached;
    }

    /**
     * Atomic per key: the first caller gets true from putIfAbsent; within 60 000 ms later calls
     * get false; after that only the thread whose replace matches the old value gets true. A key
     * stored at 0 and checked at 61 000 returns true and now holds 61 000.
     */
    public boolean shouldFetch(String key) {
        long now = System.currentTimeMillis();
        Long previous = (Long) lastRequestTimes.putIfAbsent(key, now);
        return previous == null
            || (now - previous >= CACHE_MS && lastRequestTimes.replace(key, previous, Long.valueOf(now)));
    }

    /**
     * Requests poster metadata for items that lack it: each item gets a "tmdb" id when it has one,
     * else its "imdb" id, and is skipped when it has no id, already has a poster, is cached in
     * sessionLocks or was requested within CACHE_MS.
     */
    public void prefetchPosters(StreamKey session, List<TmdbMovieMapper> items) {
        if (lastRequestTimes.size() > 4096) {
            lastRequestTimes.clear();
        }
        Map<String, List<String>> grouped = new LinkedHashMap<>();
        for (TmdbMovieMapper item : items) {
            MediaId m = item.source;
            String type = m.mediaType;
            String tmdbId = m.tmdbId;
            String provider = m.tmdbId.isEmpty() ? "imdb" : "tmdb";
            String id = "imdb".equals(provider) ? m.imdbId : tmdbId;
            // A poster counts as present only when the item has a tmdb id, a title and a
            // resolvable poster URL.
            boolean hasCachedPoster = !m.tmdbId.isEmpty()
                && !item.title().isEmpty()
                && MediaUtils.resolveImageUrl("poster", "poster_path", "w500", item.json) != null;
            String key = session.toCacheKey() + type + ":" + provider + ":" + id;
            if (!id.isEmpty()
                && !hasCachedPoster
                && !sessionLocks.containsKey(key)
                && shouldFetch(key)) {
                // Groups keep first-seen order through the LinkedHashMap, one group per type and
                // provider pair.
                grouped.computeIfAbsent(type + ":" + provider, k -> new ArrayList<>()).add(id);
            }
        }
        for (Map.Entry<String, List<String>> group : grouped.entrySet()) {
            // parts[0] is the media type and parts[1] the provider, so a type containing ':' would
            // shift the parts.
            String[] parts = group.getKey().split(":");
            for (int i = 0; i < group.getValue().size(); i += BATCH_SIZE) {
                List<String> batch = new ArrayList<>(group.getValue().subList(i, Math.min(i + BATCH_SIZE, group.getValue().size())));
                PrivaViaRepository repo = (PrivaViaRepository) store;
                repo.fetchAsync(repo.ioExecutor, session.ownerId, new androidx.fragment.app.SharedCallbacks(16, repo, parts[1], parts[0], batch))
                        .whenComplete(new ResultCallback(this, session, parts, 0));
            }
        }
    }

    /**
     * One running future per installation id: a caller gets the running one, and a finished one is
     * replaced by a new run.
     */
    public CompletableFuture loadProfile(long installationId) {
        synchronized (hasMoreFlags) {
            CompletableFuture future = (CompletableFuture) hasMoreFlags.get(installationId);
            if (future != null && !future.isDone()) {
                return future;
            }
            future = runAsync((ExecutorService) itemKeys, new SessionAction(this, installationId, 0));
            hasMoreFlags.put(installationId, future);
            return future;
        }
    }

    public SimklDeviceCodeState loadSyncState(long installationId) {
        SessionUpdateHelper helper = (SessionUpdateHelper) store;
        // Per-account values sit under installation:account:generation, so after a generation
        // change the error, sync time and auto flag start from their defaults; the revision key
        // uses the installation id alone.
        String prefix = installationId + ":" + helper.getAccountId(installationId)
            + ":" + helper.getGeneration(installationId);
        SharedPreferences accountPrefs = (SharedPreferences) helper.second;
        String tier = accountPrefs.getString(installationId + ":tier", "free");
        boolean connected = helper.isConnected(installationId);
        boolean disconnecting = helper.isDisconnecting(installationId);
        boolean autoSync = prefs.getBoolean(prefix + ":auto", true);
        // Tier "pro" or "vip" in any case counts as pro, e.g. "VIP" gives true; the default tier
        // "free" gives false.
        boolean pro = "pro".equalsIgnoreCase(tier) || "vip".equalsIgnoreCase(tier);
        String tierName = accountPrefs.getString(installationId + ":name", "");
        String accountId = helper.getAccountId(installationId);
        String error = prefs.getString(prefix + ":error", "");
        long generationId = helper.getGeneration(installationId);
        long syncedAt = prefs.getLong(prefix + ":synced", 0L);
        long quotaPauseUntil = prefs.getLong(prefix + ":retry", 0L);
        int pending = prefs.getInt(prefix + ":pending", 0);
        long revision = prefs.getLong(installationId + ":revision", 0L);
        return new SimklDeviceCodeState(
            connected,
            disconnecting,
            autoSync,
            pro,
            tierName,
            error,
            generationId,
            syncedAt,
            pending,
            revision
        );
    }

    /**
     * Like checkSession but tested with isSessionValid, throwing an IllegalStateException message
     * instead.
     */
    public void ensureSession(StreamKey session) {
        if (!isSessionValid(session)) {
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("session_changed");
        }
    }

    /**
     * A failed session lookup comes back as a failed future instead of a throw. A running sync for
     * the label is shared; with force, another step is chained to run after the running sync
     * completes.
     */
    public CompletableFuture requestFullSync(long installationId, boolean force) {
        StreamKey session;
        try {
            session = sessionById(installationId);
        } catch (Exception error) {
            CompletableFuture failed = new CompletableFuture<>();
            failed.completeExceptionally(error);
            return failed;
        }
        CompletableFuture future;
        synchronized (pendingFetches) {
            future = (CompletableFuture) pendingFetches.get(session.toLabel());
            if (future == null || future.isDone()) {
                CompletableFuture started = runAsync(pool, new FullSyncTask(this, force, session, installationId));
                pendingFetches.put(session.toLabel(), started);
                return started;
            }
            if (force) {
                return future.thenCompose(new AsyncResultMapper(this, installationId, session, 1));
            }
        }
        return future;
    }

    /**
     * Same sharing as requestFullSync on the worker executor, without a force option; a lookup
     * failure becomes a failed future.
     */
    public CompletableFuture syncAsync(long installationId) {
        StreamKey session;
        try {
            session = sessionById(installationId);
        } catch (Exception error) {
            CompletableFuture failed = new CompletableFuture<>();
            failed.completeExceptionally(error);
            return failed;
        }
        synchronized (lastRequestTimes) {
            CompletableFuture future = (CompletableFuture) lastRequestTimes.get(session.toLabel());
            if (future != null && !future.isDone()) {
                return future;
            }
            future = runAsync(worker, new SyncActionTask(this, session, installationId));
            lastRequestTimes.put(session.toLabel(), future);
            return future;
        }
    }

    /**
     * The entity must belong to the session owner; its local id falls back to tmdbId when not
     * positive, e.g. endTime 0 with tmdbId 42 gives 42. Anything else fails with
     * "invalid_local_binding".
     */
    public CompletableFuture fetchLocalDetails(StreamKey session, long tmdbId, Object item, Integer season, Integer episode) {
        String mediaType;
        String externalId;
        long providerId;
        long localId;
        if (item instanceof FilmEntity && ((FilmEntity) item).startTime == session.ownerId) {
            FilmEntity movie = (FilmEntity) item;
            localId = movie.endTime;
            if (localId <= 0L) {
                localId = tmdbId;
            }
            providerId = movie.type;
            externalId = movie.trailerUrl;
            mediaType = "movie";
        } else if (item instanceof SerieEntity && ((SerieEntity) item).serieId == session.ownerId) {
            SerieEntity show = (SerieEntity) item;
            localId = show.episodeNumber;
            if (localId <= 0L) {
                localId = tmdbId;
            }
            providerId = show.providerId;
            externalId = show.externalId;
            mediaType = "show";
        } else {
            SyncApiException error = new SyncApiException("invalid_local_binding");
            CompletableFuture failed = new CompletableFuture<>();
            failed.completeExceptionally(error);
            return failed;
        }
        return runAsync((ExecutorService) lockMap, new ItemActionTask(this, session, mediaType, externalId, localId, providerId, season, episode));
    }

    /**
     * Fills each group's mediaItems: merges items with cached JSON, fetches remote and local
     * matches in one batch, then picks a display item per unique source and records its source id
     * in itemKeys.
     */
    public void fetchItemsForGroups(StreamKey session, List<ItemGroup> groups, ContentType contentType, long ghostTimestamp, ItemHost itemHost) throws InterruptedException, ExecutionException {
        ensureSession(session);
        if (groups.isEmpty()) {
            return;
        }
        List<List<TmdbMovieMapper>> groupedItems = new ArrayList<>();
        List<List<CandidateItem>> movies = new ArrayList<>();
        ArrayList<long[]> targets = new ArrayList<>();
        // The cached JSON is snapshotted once and used for every group.
        HashMap<String, JSONObject> jsonCache = collectCachedJson(session);
        for (ItemGroup group : groups) {
            List<TmdbMovieMapper> mergedItems = new ArrayList<>();
            List<CandidateItem> candidates = new ArrayList<>();
            for (TmdbMovieMapper item : (List<TmdbMovieMapper>) group.items) {
                TmdbMovieMapper merged = MediaUtils.mergeWithDetails(item, jsonCache);
                mergedItems.add(merged);
                MediaId src = merged.source;
                // Only items bound to a positive playlist and content id are sent as local
                // targets.
                if (src.playlistId > 0L && src.contentId > 0L) {
                    targets.add(new long[] { src.playlistId, src.contentId });
                }
                CandidateItem movie = merged.toMovie();
                if (movie != null) {
                    candidates.add(movie);
                }
            }
            groupedItems.add(mergedItems);
            movies.add(candidates);
        }
        // Blocks on the batch; result.first holds one list per group, read by the same index, and
        // result.second the local matches.
        ListPair result = (ListPair) ((MyWaveLookup) api).fetchBatchAsync(
            contentType,
            movies,
            targets,
            session.ownerId,
            ghostTimestamp,
            itemHost
        ).get();
        // Checked again after the blocking wait, since the session may have changed meanwhile.
        ensureSession(session);
        Map<String, MediaItem2> localByLocation = new HashMap<>();
        for (MediaItem2 item : (List<MediaItem2>) result.second) {
            // Local matches are keyed "localId:localPosition", the same form as
            // "playlistId:contentId" below.
            localByLocation.put(item.localId + ":" + item.localPosition, item);
        }
        for (int p = 0; p < groups.size(); p++) {
            Map<String, MediaItem2> localByTmdb = new HashMap<>();
            for (MediaItem2 tmdb : (List<MediaItem2>) result.first.get(p)) {
                localByTmdb.put(tmdb.tmdbId, tmdb);
            }
            ItemGroup currentGroup = groups.get(p);
            List<TmdbMovieMapper> mergedList = groupedItems.get(p);
            boolean ratingOnly = groups.get(p).episodeMode;
            List<MediaItem2> dedupedList = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            ensureSession(session);
            for (TmdbMovieMapper mergedItem : mergedList) {
                // Duplicates by source key within one group are dropped, keeping the first.
                if (!seen.add(mergedItem.source.key())) {
                    continue;
                }
                MediaItem2 remote = localByTmdb.get(mergedItem.source.tmdbId);
                MediaId sid = mergedItem.source;
                if (sid.playlistId > 0L && sid.contentId > 0L) {
                    MediaItem2 local = localByLocation.get(sid.playlistId + ":" + sid.contentId);
                    // A locally bound item is dropped when no local match exists, or when both
                    // sides have tmdb ids and they differ.
                    if (local == null || (local.tmdbId != null && !local.tmdbId.isEmpty() && !mergedItem.source.tmdbId.isEmpty() && !mergedItem.source.tmdbId.equals(local.tmdbId))) {
                        continue;
                    }
                    // The local match replaces the remote one when the remote is missing,
                    // unplayable or hero, or the item lacks a tmdb id or title.
                    if (remote == null || !remote.playable || remote.hero || mergedItem.source.tmdbId.isEmpty() || mergedItem.title().isEmpty()) {
                        remote = local;
                    }
                }
                // In episode mode a rated item is dropped unless a playable, non-hero remote
                // exists.
                if (ratingOnly && mergedItem.rating > 0.0 && (remote == null || !remote.playable || remote.hero)) {
                    continue;
                }
                // Without a remote, an item is dropped when it converts to a movie candidate or
                // the host requires a local match.
                if (remote == null && (mergedItem.toMovie() != null || itemHost.requireLocalMatch)) {
                    continue;
                }
                String title = remote == null ? mergedItem.title() : remote.title;
                MediaItem2 displayItem = null;
                if (!title.isEmpty()) {
                    // Built only in episode mode or for items with an episode: the number is the
                    // rounded rating in episode mode (7.6 gives 8), else 0, and the label is the
                    // formatted season and episode only when the item has one.
                    ClampedPercent group = (ratingOnly || mergedItem.source.hasEpisode())
                        ? new ClampedPercent(ratingOnly ? (int) Math.round(mergedItem.rating) : 0,
                            !mergedItem.source.hasEpisode()
                                ? null
                                : context.getString(R.string.episode_number_format, mergedItem.source.season, mergedItem.source.episode))
                        : null;
                    displayItem = remote != null
                        ? new MediaItem2(remote.tmdbId, remote.title, remote.description, remote.releaseDate,
                            remote.rating, remote.posterUrl, remote.backdropUrl, remote.logoUrl,
                            remote.trailerUrl, remote.thumbnailUrl, remote.playable, remote.watchable,
                            remote.hero, contentType, remote.genres, remote.local,
                            remote.localId, remote.localPosition, group, false)
                        : new MediaItem2(mergedItem.source.tmdbId, title,
                            MediaUtils.optFirstNonNullString(mergedItem.json, "overview", "description"),
                            mergedItem.releaseDate(),
                            mergedItem.toMovie() != null ? mergedItem.toMovie().rating : 0.0,
                            MediaUtils.resolveImageUrl("poster", "poster_path", "w500", mergedItem.json),
                            MediaUtils.resolveImageUrl("backdrop", "backdrop_path", "w1280", mergedItem.json),
                            null, null, null, false, true, false,
                            contentType, null, false, -1L, -1L, group, false);
                }
                if (displayItem != null) {
                    long localId = -1L;
                    long localPosition = -1L;
                    // Local ids are taken only for a non-hero item bound to exactly one entity;
                    // otherwise both stay -1.
                    if (!displayItem.hero && displayItem.genres.size() == 1) {
                        Object boundItem = displayItem.genres.get(0);
                        if (boundItem instanceof FilmEntity) {
                            FilmEntity movie = (FilmEntity) boundItem;
                            localId = movie.endTime;
                            localPosition = movie.type;
                        }
                        if (boundItem instanceof SerieEntity) {
                            SerieEntity show = (SerieEntity) boundItem;
                            localId = show.episodeNumber;
                            localPosition = show.providerId;
                        }
                    }
                    MediaId mapKey = mergedItem.source;
                    MediaId sourceId = new MediaId(mapKey.mediaType, mapKey.tmdbId, mapKey.imdbId, mapKey.season, mapKey.episode, localId, localPosition);
                    // Holding the lock clearCaches uses and checking the session inside it keeps a
                    // stale entry from being written after the cache is cleared.
                    synchronized (lock) {
                        ensureSession(session);
                        ((Map) itemKeys).put(session.toCacheKey() + episodeKey(displayItem), sourceId);
                    }
                    dedupedList.add(displayItem);
                }
            }
            // The group's display list is replaced only after every item is handled.
            currentGroup.mediaItems = dedupedList;
        }
    }

    /**
     * Adds the first page of a list path to localList and allItems and records its paging state;
     * any other listId returns without adding anything, e.g. "/lists/abc/items" passes while
     * "/users/abc" does not.
     */
    public void fetchList(StreamKey session, ArrayList<ItemGroup> localList, String listId, String sectionName, ContentType contentType, ArrayList<TmdbMovieMapper> allItems) throws InterruptedException, ExecutionException {
        long id = session.ownerId;
        PrivaViaRepository repo = (PrivaViaRepository) store;
        boolean isTrakt = listId != null && listId.matches("/(?:external/)?lists/[A-Za-z0-9_/-]+/items");
        if (!isTrakt) {
            return;
        }
        JSONObject response = (JSONObject) repo.sendNote(id, listId).get();
        boolean isFinal = response.optBoolean("_complete");
        // An incomplete response is swapped for a buffered one stored under the same key, when one
        // exists.
        if (!isFinal) {
            String simklKey = session.toCacheKey() + contentType + listId;
            response = (JSONObject) pendingFetches.getOrDefault(simklKey, response);
        }
        ArrayList<TmdbMovieMapper> mappedItems = MediaUtils.parseMediaItems(response, contentType, false, false);
        int pageTop = Math.min(PAGE_SIZE, mappedItems.size());
        List<TmdbMovieMapper> displayItems = mappedItems.subList(0, pageTop);
        SectionId sectionId = SectionId.ofRemote("privavia", listId);
        // A final response has more only past the first page; otherwise the "_bridge_has_more"
        // flag or an overlong first page also counts.
        boolean hasMore = isFinal ? mappedItems.size() > pageTop : response.optBoolean("_bridge_has_more", false) || mappedItems.size() > pageTop;
        hasMoreFlags.put(listCacheKey(session, sectionId, contentType), hasMore);
        int furthestId = 0;
        for (TmdbMovieMapper item : displayItems) {
            furthestId = Math.max(furthestId, item.dbId);
        }
        // A final response resumes at pageTop; otherwise at "_bridge_next_offset", defaulting to
        // the highest dbId among the shown items.
        nextOffsets.put(listCacheKey(session, sectionId, contentType), !isFinal ? response.optInt("_bridge_next_offset", furthestId) : pageTop);
        if (!displayItems.isEmpty()) {
            localList.add(new ItemGroup(sectionId, sectionName, displayItems, false));
        }
        allItems.addAll(displayItems);
        // A background fetch starts only for a non-final response without the bridge flag, and no
        // more often than shouldFetch allows per key.
        if (!isFinal && !response.has("_bridge_has_more")) {
            String simklKey = session.toCacheKey() + contentType + listId;
            if (shouldFetch(simklKey)) {
                String requestUrl = buildListUrl(PAGE_SIZE, contentType, listId);
                repo.fetchAsync(repo.ioExecutor, id, new TraktSyncTask(repo, requestUrl, null, 1))
                        .whenComplete(new ResultCallback(this, session, simklKey, 1));
            }
        }
    }

    /**
     * Re-imports a list unless it was read recently: the window is 60 000 ms when forced, a day
     * for "auto" reads and an hour otherwise. A non-forced normal read 30 minutes ago is skipped,
     * the same one forced runs, and a timestamp in the future never skips.
     */
    public void refreshList(StreamKey session, String listId, boolean force) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException, SyncApiException {
        synchronized (listLocks.computeIfAbsent(session.toLabel() + ":" + listId, new ObjectFactory(5))) {
            checkPremium();
            checkSession(session);
            JSONObject lockData = ((SyncImporter) generation).fetchSnapshot(session, "meta", "list_read:" + listId);
            long lockTimestamp = lockData == null ? 0L : lockData.optLong("at");
            long now = System.currentTimeMillis();
            String lockType = MediaRef.readTrimmedId(lockData, "type");
            long cacheLimit = force ? 60_000L : "auto".equals(lockType) ? 86_400_000L : 3_600_000L;
            if (lockTimestamp > 0L && now >= lockTimestamp && now - lockTimestamp < cacheLimit) {
                return;
            }
            LocalBindingManager localManagerService = new LocalBindingManager(this);
            checkPremium();
            checkSession(session);
            // The id must be 1 to 100 letters, digits, '_' or '-' before it is placed in the path.
            if (!listId.matches("[a-zA-Z0-9_-]{1,100}")) {
                throw new SyncApiException("invalid_list_id");
            }
            localManagerService.importList(session, "/lists/" + listId, "items", "list:" + listId);
        }
    }

    public static java.util.ArrayList<TmdbMovieMapper> dedupeByRecency(java.util.ArrayList<TmdbMovieMapper> items) {
        // Sorts the caller's list in place in descending key order; the result keeps that order,
        // first kept item per key.
        items.sort(java.util.Comparator.comparingLong(new LongKeyExtractor(0)).reversed());
        java.util.Map<String, TmdbMovieMapper> bestByKey = new java.util.LinkedHashMap<>();
        for (TmdbMovieMapper item : items) {
            TmdbMovieMapper current = bestByKey.get(item.uniqueKey());
            // After the descending sort the first entry per key is kept; a later one replaces it
            // only on an equal timestamp when it carries an episode and the kept one does not.
            if (current != null
                && (item.timestamp != current.timestamp
                    || !item.source.hasEpisode()
                    || current.source.hasEpisode())) {
                continue;
            }
            bestByKey.put(item.uniqueKey(), item);
        }
        return new java.util.ArrayList<>(bestByKey.values());
    }

    /**
     * Adds the first page of allItems as a titled group and records its paging state, e.g. 45
     * items give 30 shown, more true and next offset 30; an empty list adds no group.
     */
    public void addGroup(StreamKey session, ArrayList<ItemGroup> localList, String listId, int titleRes, ArrayList<TmdbMovieMapper> allItems, ContentType contentType, boolean isTrakt, ArrayList<TmdbMovieMapper> noteItems) {
        SectionId sectionId = SectionId.ofRemote("privavia", listId);
        int pageTop = Math.min(PAGE_SIZE, allItems.size());
        List<TmdbMovieMapper> displayItems = allItems.subList(0, pageTop);
        hasMoreFlags.put(listCacheKey(session, sectionId, contentType), allItems.size() > pageTop);
        nextOffsets.put(listCacheKey(session, sectionId, contentType), pageTop);
        noteItems.addAll(displayItems);
        if (!displayItems.isEmpty()) {
            localList.add(new ItemGroup(sectionId, context.getString(titleRes), displayItems, isTrakt));
        }
    }

    public static void removeLocallyRemoved(java.util.ArrayList<TmdbMovieMapper> allItems, org.json.JSONObject meta, ContentType contentType) throws org.json.JSONException {
        org.json.JSONArray localRemoved = meta.optJSONArray("_local_removed");
        if (localRemoved == null || localRemoved.length() == 0) return;
        // Removed entries are parsed like list items so they yield the same type:provider:id keys.
        java.util.HashSet<String> removedIds = idSet(MediaUtils.parseMediaItems(new org.json.JSONObject().put("items", localRemoved), contentType, false, false));
        // An item is removed when its type with its tmdb or imdb id appears among the removed ids.
        allItems.removeIf(item -> containsId(removedIds, item.source));
    }

    /**
     * Removes from allItems what mbdItems already cover, only when the "watchlist" section is
     * enabled (the last matching section decides) and both lists are non-empty.
     */
    public void removeWatchlisted(StreamKey session, ArrayList<TmdbMovieMapper> allItems, ArrayList<TmdbMovieMapper> mbdItems, ContentType contentType, HashMap<String, JSONObject> discoveryCache) {
        boolean enabled = false;
        for (HiddenSportsEntry section : (List<HiddenSportsEntry>) new PrivaViaSections(context, session.ownerId).getSections(contentType)) {
            if ("watchlist".equals(section.key)) {
                enabled = section.enabled;
            }
        }
        if (!enabled || allItems.isEmpty() || mbdItems.isEmpty()) {
            return;
        }
        HashSet<String> coveredKeys = new HashSet<>();
        for (TmdbMovieMapper item : mbdItems) {
            MediaId m = MediaUtils.mergeWithDetails(item, discoveryCache).source;
            String tmdbId = m.tmdbId;
            String imdbId = m.imdbId;
            String type = m.mediaType;
            if (!tmdbId.isEmpty()) {
                coveredKeys.add(type + ":tmdb:" + tmdbId);
            }
            if (!imdbId.isEmpty()) {
                coveredKeys.add(type + ":imdb:" + imdbId);
            }
            if (m.playlistId > 0L && m.contentId > 0L) {
                // Locally bound items also cover their local key, so matches without external ids
                // still count.
                coveredKeys.add(localKey(m));
            }
        }
        allItems.removeIf(new FilterPredicate(discoveryCache, coveredKeys, 0));
    }

    /**
     * e.g. cache key + "MOVIE" + ":" + the section key; the same key names both hasMoreFlags and
     * nextOffsets entries.
     */
    public static String listCacheKey(StreamKey session, SectionId section, ContentType contentType) {
        return session.toCacheKey() + contentType + ":" + section.toKey();
    }

    public static String buildListUrl(int pageSize, ContentType mediaType, String requestUrl) {
        // List paths other than recommended lists get newest-added ordering before the other query
        // parameters.
        if (requestUrl != null && requestUrl.matches("/(?:external/)?lists/[A-Za-z0-9_/-]+/items") && !requestUrl.startsWith("/lists/recommended/")) {
            requestUrl += "?sort=added&order=desc";
        }
        StringBuilder url = ActionCodes.buildBaseUrl(requestUrl);
        // The separator is '&' when the URL already has a query, so "/lists/abc/items" with MOVIE
        // and 30 ends in
        // "?sort=added&order=desc&mediatype=movie&append_to_response=poster,description,ratings&limit=30".
        url.append(requestUrl.contains("?") ? "&" : "?").append("mediatype=")
           .append(mediaType == ContentType.MOVIE ? "movie" : "show")
           .append("&append_to_response=poster,description,ratings&limit=").append(pageSize);
        return url.toString();
    }

    /**
     * With 75 items and size 30, offset 30 gives items 30 to 59, more true, next 60; offset 60
     * gives 60 to 74, more false, next 75; offset 75 or more gives an empty page.
     */
    public PageResult fetchPage(StreamKey session, java.util.List<TmdbMovieMapper> allItems, ContentType contentType, long ghostTimestamp, ItemHost itemHost, int offset, int pageSize, boolean isTraktSource) throws InterruptedException, ExecutionException {
        int end = Math.min(allItems.size(), offset + pageSize);
        if (offset >= allItems.size()) {
            return new PageResult(java.util.Collections.emptyList(), false, allItems.size(), allItems.size());
        }
        java.util.List<TmdbMovieMapper> subList = allItems.subList(offset, end);
        ItemGroup page = new ItemGroup(null, null, subList, isTraktSource);
        fetchItemsForGroups(session, java.util.Collections.singletonList(page), contentType, ghostTimestamp, itemHost);
        java.util.List<MediaItem2> pageItems = page.mediaItems;
        // Posters are requested for the raw page items, after the display items are built.
        prefetchPosters(session, subList);
        return new PageResult(pageItems, end < allItems.size(), allItems.size(), end);
    }

    public CompletableFuture runForSession(ExecutorService executor, long installationId, SyncStep step) {
        try {
            StreamKey session = sessionById(installationId);
            // A lookup failure becomes a failed future rather than a throw.
            return runAsync(executor, new MultiCallback(this, session, step, 22));
        } catch (Exception error) {
            CompletableFuture failed = new CompletableFuture<>();
            failed.completeExceptionally(error);
            return failed;
        }
    }

    public MediaId resolveSourceId(MediaItem2 item) {
        // A mapping stored by fetchItemsForGroups wins; without one, an item with no episode label
        // gets a bare MediaId, and an item with a label gets null.
        MediaId cached = (MediaId) ((Map) itemKeys).get(currentSession().toCacheKey() + episodeKey(item));
        if (cached != null) {
            return cached;
        }
        ClampedPercent episode = item.source;
        if (episode == null || TextUtils.isEmpty(episode.label)) {
            try {
                return new MediaId(item.type == ContentType.MOVIE ? "movie" : "show", item.tmdbId, null, null, null, -1L, -1L);
            } catch (IllegalArgumentException error) {
                return null;
            }
        }
        return null;
    }

    public CompletableFuture pushChange(StreamKey session, MediaRef ref, boolean urgent) {
        // Urgent pushes run on pool; others queue on the lockMap executor.
        return runAsync(urgent ? pool : (ExecutorService) lockMap, new androidx.media3.exoplayer.trackselection.SharedArgsCallback(3, this, session, ref, urgent));
    }

    // Returns false as soon as another item shares an id with this one, or has no id comparable to it.
    public static boolean isDistinct(TmdbMovieMapper item, ArrayList<TmdbMovieMapper> others, HashMap<String, JSONObject> metadata) {
        MediaId id = MediaUtils.mergeWithDetails(item, metadata).source;
        String tmdbId = id.tmdbId;
        for (TmdbMovieMapper other : others) {
            MediaId otherId = MediaUtils.mergeWithDetails(other, metadata).source;
            // An item with only a tmdb id against another with only an imdb id has nothing
            // comparable, so the result is false.
            boolean tmdbComparable = !tmdbId.isEmpty() && !otherId.tmdbId.isEmpty();
            boolean imdbComparable = !id.imdbId.isEmpty() && !otherId.imdbId.isEmpty();
            if (!tmdbComparable && !imdbComparable) {
                return false;
            }
            if (tmdbComparable && tmdbId.equals(otherId.tmdbId)) {
                return false;
            }
            if (imdbComparable && id.imdbId.equals(otherId.imdbId)) {
                return false;
            }
        }
        return true;
    }

    public static String localKey(MediaId source) {
        // e.g. "movie:local:7:15" for playlist 7 and content 15.
        return source.mediaType + ":local:" + source.playlistId + ":" + source.contentId;
    }

    public static String episodeKey(MediaItem2 item) {
        // Items without a label still end in "|episode:", so movie keys and episode keys never
        // match each other.
        return item.buildKey() + "|episode:" + (item.source == null || item.source.label == null ? "" : item.source.label);
    }

    /**
     * Builds up to two keys per item, type:tmdb:id and type:imdb:id, the same form containsId
     * looks up.
     */
    public static HashSet<String> idSet(ArrayList<TmdbMovieMapper> items) {
        HashSet<String> ids = new HashSet<>();
        for (TmdbMovieMapper item : items) {
            MediaId m = item.source;
            String imdbId = m.imdbId;
            String tmdbId = m.tmdbId;
            String type = m.mediaType;
            if (!m.tmdbId.isEmpty())
                ids.add(type + ":tmdb:" + tmdbId);
            if (!imdbId.isEmpty())
                ids.add(type + ":imdb:" + imdbId);
        }
        return ids;
    }

    public static boolean containsId(Set<String> ids, MediaId source) {
        String tmdbId = source.tmdbId;
        String imdbId = source.imdbId;
        String type = source.mediaType;
        // Empty ids are never looked up, so an item with neither id never matches.
        return (!tmdbId.isEmpty() && ids.contains(type + ":tmdb:" + tmdbId))
            || (!imdbId.isEmpty() && ids.contains(type + ":imdb:" + imdbId));
    }


    /**
     * Called once an imported list's state is written: the owner's revision goes up, so observers
     * of {@link #notifyChanged} reload (a stale session is skipped, as in bumpRevision).
     */
    public void onListImported(StreamKey session) {
        bumpRevision(session);
    }

    /**
     * Queues the sync worker for the session's profile now, keeping a run already queued (as an
     * import or a playback report does once its action is in the queue).
     */
    public void scheduleSync(StreamKey session) {
        SimklSyncWorker.enqueueSync(androidx.work.ExistingWorkPolicy.KEEP, session.ownerId, 0L, context);
    }
}
