/*
 * Android service that refreshes one playlist's content and TV guide on a single update thread and
 * reports how far it got. It offers three refresh paths: an M3U list handed to PlaylistUpdater; an
 * Xtream player API read block by block, with hashes compared so only new or changed films, series
 * and channels are written and the ones the server dropped are removed; and a Stalker refresh
 * awaited through StalkerRefresher. runEpgUpdate then replaces the stored guide from XMLTV
 * sources. onStartCommand fills the per-run fields before it queues a step, the Xtream, guide and
 * XMLTV loops poll isActive so a stop can end them, and progress flows through reportStatus into
 * IPTVPrefs, UPDATE_STATUS broadcasts and the notification. The static methods schedule automatic
 * runs as one AlarmManager alarm per schedule key plus a delayed WorkManager recovery request,
 * rebuilt from IPTVPrefs.
 */
package com.albevo.wave_iptv;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import account.SessionManager;
import app.core.AppUtils;
import app.core.DeviceLoad;
import app.core.OperationType;
import app.core.StringUtils;
import app.core.HttpFetcher;
import app.core.XmltvDateParser;
import app.core.UpdateSourceTracker;
import app.cache2.BooleanCheck;
import app.cache2.CacheState;
import app.cache2.ChannelBatchProcessor;
import app.cache2.ChannelLoader;
import app.cache2.PlaylistUpdateReporter;
import app.core.DateParser;
import app.epg3.ContentHashCache;
import app.epg3.DatabaseSyncTask;
import app.epg3.UpdateBatchTask;
import app.epg3.UpdateServiceDeps;
import app.epg3.UpdateServiceListener;
import app.dispatch2.PlaylistUpdater;
import app.epg3.SerieUpdateTask;
import app.epg3.UpdateServiceRefreshListener;
import app.epg3.UpdateServiceTask;
import app.ratings.XtreamApiClient;
import androidx.media3.exoplayer.source.preload.BackgroundTask;

import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;
import com.albevo.wave_iptv.workers.UpdateWorker;
import com.albevo.wavetvplayer.R;

import stalker.RefreshScope;
import stalker.StalkerRefresher;
import sync.SyncRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Refreshes the active playlist's content and EPG, on request (UPDATE_ACTION, STOP_UPDATE) or on
 * the automatic schedule, and reports progress through UPDATE_STATUS and UPDATE_COMPLETE
 * broadcasts. The steps themselves are the UpdateServiceTask kinds posted below.
 */
public class UpdateService extends Service {

    /**
     * onStartCommand matches the incoming actions against these strings; UPDATE_STATUS and
     * UPDATE_COMPLETE are only sent, through sendUpdateBroadcast.
     */
    public static final String ACTION_UPDATE = "com.albevo.wave_iptv.UPDATE_ACTION";
    public static final String ACTION_STOP_UPDATE = "com.albevo.wave_iptv.STOP_UPDATE";
    public static final String ACTION_PREPARE_BIND = "com.albevo.wave_iptv.ACTION_PREPARE_BIND";
    /**
     * START_AUTO_UPDATE takes its user and playlist from SessionManager and sets no next slot,
     * while SCHEDULED_UPDATE reads them and its schedule key from the intent extras.
     */
    public static final String ACTION_START_AUTO_UPDATE = "START_AUTO_UPDATE";
    public static final String ACTION_SCHEDULED_UPDATE = "com.albevo.wave_iptv.SCHEDULED_UPDATE";
    public static final String ACTION_UPDATE_STATUS = "com.albevo.wave_iptv.UPDATE_STATUS";
    public static final String ACTION_UPDATE_COMPLETE = "com.albevo.wave_iptv.UPDATE_COMPLETE";

    /**
     * Created by createNotificationChannel in onCreate; every notification built here uses it.
     */
    public static final String CHANNEL_ID = "update_service_channel";
    /**
     * A single id, so the notify call in reportStatus replaces the foreground notification in
     * place instead of adding a new one.
     */
    public static final int NOTIFICATION_ID = 4201;

    /** Held while an update runs. */
    public static volatile PowerManager.WakeLock wakeLock;
    /** Held while a scheduled (alarm) update runs. */
    public static volatile PowerManager.WakeLock wakeLock2;

    /**
     * Null until opened. checkDatabase returns at once when it is set, and countEpgEntries,
     * getPlaylistIds, completeUpdate and recordReportRun check it before touching the database.
     */
    public AppDatabase database;
    /**
     * One thread, so work submitted here runs in submission order; removeUnlisted relies on that
     * when it waits on an empty task.
     */
    public final ExecutorService databaseExecutor = Executors.newSingleThreadExecutor();
    /**
     * One thread with an unbounded queue: update steps run one at a time in the order submitted.
     * drainMainExecutor and hasPendingWork look at the queue of steps that have not started yet.
     */
    public final ThreadPoolExecutor updateExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Completion steps (UpdateServiceTask kinds 0 and 7) are posted here so they run on the main
     * thread, not on the update thread that ends the run.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicLong lastSyncTime = new AtomicLong(0L);
    /**
     * Returned for every bind; LocalBinder.getService gives clients in the same process direct
     * access to the service's getters and methods.
     */
    public final IBinder binder = new LocalBinder();

    public XtreamApiClient apiClient;
    /** The playlist is an M3U list. */
    public boolean autoUpdateEnabled;
    /** The playlist is a Stalker portal. */
    public boolean cancelled;
    /** A stop was requested for the running update. */
    public volatile boolean cancelled2;
    /** The running update was started by the automatic schedule. */
    public volatile boolean autoUpdateOverride;
    public volatile boolean autoUpdateActive;
    /**
     * Set by startUpdate and checked by onStartCommand and startUpdate to refuse a second run;
     * isUpdating follows setUpdating, and isUpdating() reports true while either is set.
     */
    public volatile boolean updating;
    public volatile boolean isUpdating;
    /**
     * Both stay at -1 until a run sets them; completeUpdate, recordReportRun and countEpgEntries
     * skip their database work while playlistId is 0 or less.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public long cachedEpgCount;
    /** User and playlist of a scheduled run, and its schedule key. */
    public long deadline = -1L;
    public long deadline2 = -1L;
    public String lastError;
    public Future updateTask;

    /**
     * Volatile because the update thread writes both through reportStatus while the main thread
     * and bound clients read them through the getters.
     */
    public volatile int currentProgress;
    public volatile String currentStatus = "";
    /**
     * True only after startForeground succeeded; reportStatus posts notifications only while it
     * holds, and stopForegroundNotification uses it to avoid stopping a foreground state never
     * entered.
     */
    public boolean inForeground;

    /**
     * A manual run fills these five from its intent extras, and an automatic run sets the first
     * four to true and reads keepFavorites from IPTVPrefs. They keep their last values until the
     * next start sets them again.
     */
    public boolean updateFilms = true;
    public boolean updateSeries = true;
    public boolean updateChannels = true;
    public boolean updateEpg = true;
    public boolean keepFavorites = true;
    /**
     * Read from the "content_progress_run_token" extra of a manual request; zero when the extra is
     * absent.
     */
    public long runToken;
    /** When the current run started, for its update report row. */
    public long runStartedAt;

    public final class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // A start with no action, or one only preparing a bind, stops the service when nothing
        // runs or waits; stopSelfResult(startId) has no effect when a newer start request has
        // arrived since.
        if (action == null || ACTION_PREPARE_BIND.equals(action)) {
            if (!updating && !hasPendingWork()) {
                stopSelfResult(startId);
            }
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_STOP_UPDATE:
                cancelUpdateByUser();
                return START_NOT_STICKY;
            case ACTION_UPDATE:
                // A second manual request during a run changes none of the run's fields; it only
                // repeats the current progress with the "already running" message.
                if (updating) {
                    reportStatus(currentProgress, getString(R.string.update_already_running));
                    return START_NOT_STICKY;
                }
                // Every extra defaults to true, so an intent without them refreshes all content
                // types and keeps favorites.
                updateFilms = intent.getBooleanExtra("update_films", true);
                updateSeries = intent.getBooleanExtra("update_series", true);
                updateChannels = intent.getBooleanExtra("update_channels", true);
                updateEpg = intent.getBooleanExtra("update_epg", true);
                keepFavorites = intent.getBooleanExtra("keep_favorites", true);
                runToken = intent.getLongExtra("content_progress_run_token", 0L);
                // Clearing autoUpdateOverride makes setUpdating and recordReportRun treat this run
                // as manual; clearing cancelled2 keeps a stop from an earlier run from ending this
                // one at its first isActive check.
                autoUpdateOverride = false;
                cancelled2 = false;
                // The service goes foreground and takes the manual wake lock before the step is
                // queued, so the device stays awake even while the step waits behind others.
                startForegroundNotification(getString(R.string.update_starting));
                acquireWakeLock(false);
                // The Future is kept so hasPendingWork reports the service busy until this step
                // finishes.
                updateTask = updateExecutor.submit(new UpdateServiceTask(this, 4));
                return START_NOT_STICKY;
            case ACTION_START_AUTO_UPDATE:
            case ACTION_SCHEDULED_UPDATE:
                // A service started for an alarm must go foreground even when it has nothing to do.
                startForegroundNotification(getString(R.string.update_notification_auto_progress));
                // While a run is going, the alarm only brings the service to the foreground: no
                // new run starts and no next slot is set on this path.
                if (updating) {
                    return START_NOT_STICKY;
                }
                // Both extras default to -1 when the intent does not carry them.
                long requestedUser = intent.getLongExtra("user_id", -1L);
                long requestedPlaylist = intent.getLongExtra("playlist_id", -1L);
                if (ACTION_START_AUTO_UPDATE.equals(action)) {
                    SessionManager session = SessionManager.getInstance(getApplicationContext());
                    requestedUser = session.getActiveUserId();
                    requestedPlaylist = session.getActivePlaylistId();
                }
                if (!UpdateSourceTracker.acquire(OperationType.AUTO)) {
                    // Another update holds the lock; the next slot is scheduled instead.
                    if (ACTION_SCHEDULED_UPDATE.equals(action)) {
                        scheduleNextAutoUpdate(this, intent.getStringExtra("schedule_key"), requestedUser, requestedPlaylist, "busy");
                    }
                    // When the lock is refused, the service stops only if no step is running or
                    // queued; otherwise the steps already queued keep it alive.
                    if (!hasPendingWork()) {
                        stopForegroundNotification();
                        stopSelfResult(startId);
                    }
                    return START_NOT_STICKY;
                }
                // An automatic run refreshes every content type regardless of earlier manual
                // choices; keepFavorites alone comes from the "keep_favorites" preference, true by
                // default.
                updateFilms = true;
                updateSeries = true;
                updateChannels = true;
                updateEpg = true;
                keepFavorites = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("keep_favorites", true);
                autoUpdateOverride = true;
                autoUpdateActive = true;
                cancelled2 = false;
                // A scheduled run holds wakeLock2, so the manual lock is neither replaced nor
                // released by it.
                acquireWakeLock(true);
                // The next slot is set before the run starts, so the schedule continues whether
                // this run succeeds, fails or never ends.
                if (ACTION_SCHEDULED_UPDATE.equals(action)) {
                    scheduleNextAutoUpdate(this, intent.getStringExtra("schedule_key"), requestedUser, requestedPlaylist, "alarm");
                }
                // The requested user and playlist go to the task as arguments; nothing here copies
                // them into userId or playlistId.
                updateTask = updateExecutor.submit(new BackgroundTask(8, requestedUser, requestedPlaylist, this));
                return START_NOT_STICKY;
            default:
                return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        // Setting cancelled2 makes isActive false for any step still running. shutdown() accepts
        // no new steps but does not interrupt the running one, and already queued steps still run.
        cancelled2 = true;
        releaseWakeLocks();
        updateExecutor.shutdown();
        databaseExecutor.shutdown();
        super.onDestroy();
    }

    // ─── Running an update ──────────────────────────────────────────────────

    /** Runs the refresh (UpdateServiceTask kind 3) on the update thread. Called on the main thread. */
    public void startUpdate() {
        if (updating) {
            return;
        }
        // updating is set before anything else, so a second call from the main thread returns at
        // the guard above.
        updating = true;
        setUpdating(true);
        // Start stamp for the report row; recordReportRun falls back to the finish time when this
        // is still zero.
        runStartedAt = System.currentTimeMillis();
        cancelled2 = false;
        // autoUpdateOverride picks the lock: wakeLock2 for an automatic run, wakeLock for a manual
        // one.
        acquireWakeLock(autoUpdateOverride);
        final UpdateService service = this;
        updateTask = updateExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Kind 3 runs inline on the update thread, so the cancelled2 check after it sees
                // whether that step was stopped.
                new UpdateServiceTask(service, 3).run();
                // A stopped run completes nothing; the service stops once it is idle.
                if (service.cancelled2) {
                    service.mainHandler.post(new UpdateServiceTask(service, 0));
                }
            }
        });
    }

    /**
     * M3U playlist (autoUpdateEnabled): PlaylistUpdater downloads, parses and applies the list for
     * the ticked content types, then the EPG step runs when updateEpg is set; true only on full success.
     */
    public boolean runUpdate() {
        // The playlist is read fresh for each run; a deleted playlist ends the run with an error
        // status and false.
        PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
        if (playlist == null) {
            reportStatus(0, getString(R.string.update_error_invalid_playlist));
            return false;
        }
        // PlaylistUpdater gets an M3uProgress, so its stop checks read cancelled2 and its progress
        // lands in the service's status.
        boolean success = new PlaylistUpdater(userId, playlistId, getApplicationContext(), database)
                .updatePlaylist(playlist.getServerUrl(), new SyncRequest(updateFilms, updateSeries, updateChannels),
                        new M3uProgress(this));
        // runEpgUpdate stands left of && so the guide is read even when the list update failed;
        // for example a failed list and a read guide give false overall.
        if (updateEpg && !cancelled2) {
            success = runEpgUpdate(playlist) && success;
        }
        return success;
    }

    /** Rows queued before a batch of the Xtream run is written. */
    public static final int XTREAM_BATCH_SIZE = 500;
    /** The Xtream run's channel helpers; ChannelBatchProcessor reaches them through the service. */
    public ChannelLoader channelLoader;

    /**
     * Xtream playlist (apiClient): the ticked content types are read from the player API in batches
     * and compared with their stored hashes; new and changed rows are written, the rows the server
     * no longer lists are removed, then the EPG step runs when updateEpg is set. A server that can't
     * be read throws. True when the run was not stopped and the guide was read.
     */
    public boolean runPlaylistUpdate() throws Exception {
        PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
        // Both the playlist row and an Xtream client are required; without either no content type
        // is touched.
        if (playlist == null || apiClient == null) {
            reportStatus(0, getString(R.string.update_error_invalid_playlist));
            return false;
        }
        ContentHashDao hashDao = database.contentHashDao();
        // A new ChannelLoader for each run replaces the previous run's; resolveCategoryName,
        // resolveGroup and buildChannelEntity delegate to it, so it must be set before channels
        // are streamed.
        channelLoader = new ChannelLoader(getApplicationContext(), database, userId, playlistId);
        channelLoader.client = apiClient;
        // Each content step runs only while the run is active, so a stop skips the remaining ones;
        // an exception from a step leaves this method unhandled.
        if (updateChannels && isActive()) {
            updateXtreamChannels(hashDao);
        }
        if (updateFilms && isActive()) {
            updateXtreamContent(hashDao, 1);
        }
        if (updateSeries && isActive()) {
            updateXtreamContent(hashDao, 0);
        }
        // A stopped run reports false and skips the guide; otherwise the guide step alone decides
        // the result.
        boolean success = isActive();
        if (updateEpg && success) {
            success = runEpgUpdate(playlist);
        }
        return success;
    }

    /** Live streams through ChannelBatchProcessor; stored channels the list no longer holds are removed. */
    public void updateXtreamChannels(ContentHashDao hashDao) throws Exception {
        // Channel progress spans 20 to 40; films and series follow at 40 and 60.
        reportStatus(20, getString(R.string.update_channels_preparation));
        // get() blocks the update thread until the category list has been fetched; a failed fetch
        // throws out of the run.
        HashMap categoryNames = readCategories(apiClient.getLiveCategories().get());
        // seen collects every stream id read from the list; after the write it is compared with
        // the stored channels to find the ones the server dropped.
        HashSet seen = new HashSet();
        ArrayList inserts = new ArrayList(), updates = new ArrayList(), hashes = new ArrayList();
        // One-element arrays let ChannelBatchProcessor raise the counters while this method reads
        // them afterwards.
        int[] processed = {0}, inserted = {0}, updated = {0}, skipped = {0};
        apiClient.streamJson(apiClient.buildApiUri("get_live_streams").build().toString(),
                new ChannelBatchProcessor(this, new ContentHashCache(hashDao, "channel", userId, playlistId), hashDao,
                        seen, processed, categoryNames, new CacheState(new HashMap(), new HashMap(), new HashMap(), new HashMap(), false, 0),
                        new HashMap(), new HashMap(), loadTvgIdOverrides(playlistId), new HashMap(), inserts, inserted, hashes,
                        updates, updated, skipped, XTREAM_BATCH_SIZE, this));
        // A stopped run's blocks were passed over: nothing more is written or reported.
        if (!isActive()) {
            return;
        }
        // Writes what the processor left queued below a full batch; writeInBatches returns at once
        // when all three lists are empty.
        writeInBatches(inserts, updates, hashes, new UpdateServiceDeps(this, database, hashDao, 0));
        // Stored channels are read after the final write, so channels inserted in this run are in
        // stored, but they are also in seen and so are never removed.
        HashSet stored = new HashSet();
        for (Object channel : database.chaineTvDao().getChannels(userId, playlistId)) {
            stored.add(((ChaineTVEntity) channel).id);
        }
        // Remover kind 2 is for channels; updateXtreamContent uses 0 for series and 1 for films.
        removeUnlisted(stored, seen, new UpdateServiceListener(this, hashDao, 2));
        updateProgress("channels", 40, processed[0], getString(R.string.update_channels_completed), processed[0]);
    }

    /** Films (kind 1) or series (kind 0) through UpdateBatchTask; the stored rows the list no longer holds are removed. */
    public void updateXtreamContent(ContentHashDao hashDao, int kind) throws Exception {
        // Kind 0 is series (progress 60 to 75) and kind 1 is films (40 to 60).
        boolean series = kind == 0;
        reportStatus(series ? 60 : 40, getString(series ? R.string.update_series_analysis : R.string.update_films_preparation));
        HashMap categoryNames = readCategories((series ? apiClient.getSeriesCategories() : apiClient.getVodCategories()).get());
        HashSet stored = new HashSet();
        // Films are keyed by type, which processFilmBatch fills with the stream_id, and series by
        // providerId, filled with series_id; reading them first lets the batch code tell updates
        // from inserts.
        for (Object row : series ? database.serieDao().findAll(playlistId) : database.filmDao().findByPlaylist(userId, playlistId)) {
            stored.add(series ? ((SerieEntity) row).providerId : ((FilmEntity) row).type);
        }
        HashSet seen = new HashSet(), unchanged = new HashSet();
        ArrayList inserts = new ArrayList(), updates = new ArrayList(), hashes = new ArrayList();
        // limits starts at the number of stored rows of this content type.
        int[] inserted = {0}, updated = {0}, skipped = {0}, limits = {stored.size()};
        apiClient.streamJson(apiClient.buildApiUri(series ? "get_series" : "get_vod_streams").build().toString(),
                new UpdateBatchTask(this, new HashMap(), hashDao.getHashMap(userId, playlistId, series ? "serie" : "film"),
                        categoryNames, seen, stored, unchanged, inserts, updates, hashes, inserted, updated, skipped, limits,
                        XTREAM_BATCH_SIZE, hashDao, this, kind));
        if (!isActive()) {
            return;
        }
        // Final flush of the queues below a full batch: kind 1 writes series, kind 2 films.
        writeInBatches(inserts, updates, hashes, new UpdateServiceDeps(this, database, hashDao, series ? 1 : 2));
        removeUnlisted(stored, seen, new UpdateServiceListener(this, hashDao, series ? 0 : 1));
        // The number of distinct ids read serves as both the current count and the total.
        updateProgress(series ? "series" : "films", series ? 75 : 60, seen.size(),
                getString(series ? R.string.update_series_completed : R.string.update_films_completed), seen.size());
    }

    /** Removes the stored ids not seen, in batches on the database thread, and waits for them. */
    public void removeUnlisted(HashSet stored, HashSet seen, UpdateServiceListener remover) throws Exception {
        // Stored ids minus seen ids; for example stored {1, 2, 3} and seen {2, 3, 4} give [1] to
        // remove.
        ArrayList unlisted = new ArrayList();
        for (Object id : stored) {
            if (!seen.contains(id)) unlisted.add(id);
        }
        // Nothing is removed when every stored id was listed or the run was stopped.
        if (!unlisted.isEmpty() && isActive()) {
            com.bumptech.glide.e_2.U(unlisted, new BooleanCheck(new M3uProgress(this), 0), remover);
            // The empty task only returns from get() once every task queued earlier on the single
            // database thread has run, so the removals are finished before progress is reported.
            databaseExecutor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        }
    }

    /** Category id -> name of a categories answer of the player API. */
    public static HashMap readCategories(Object answer) {
        // Any answer that is not a JSONArray, null included, gives an empty map, and the callers
        // then fall back to default group names.
        HashMap names = new HashMap();
        if (answer instanceof JSONArray) {
            JSONArray categories = (JSONArray) answer;
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                // Entries without a category_id are skipped; the id and the name are stored
                // trimmed.
                if (category != null && !TextUtils.isEmpty(category.optString("category_id", ""))) {
                    names.put(category.optString("category_id", "").trim(), category.optString("category_name", "").trim());
                }
            }
        }
        return names;
    }

    /** Writes one batch of the Xtream run in a transaction: DatabaseSyncTask of the kind (0 channels, 1 series, 2 films). */
    public static void writeInBatches(ArrayList inserts, ArrayList updates, ArrayList hashes, UpdateServiceDeps deps) {
        // No transaction is opened when nothing is queued.
        if (inserts.isEmpty() && updates.isEmpty() && hashes.isEmpty()) return;
        // runInTransaction commits the batch's inserts, updates and hash rows together, or rolls
        // all of them back if the task throws.
        deps.database.runInTransaction(new DatabaseSyncTask(deps.service, inserts, deps.database, updates, hashes, deps.hashDao, deps.kind));
    }

    public static void maybeClearCache(int processed) {
        ChannelLoader.maybeClearCache(processed);
    }

    /**
     * The three channel helpers need channelLoader, which runPlaylistUpdate sets before the live
     * streams are read.
     */
    public String resolveCategoryName(String categoryId, JSONObject item, HashMap categoryNames, CacheState state) {
        return channelLoader.resolveCategoryName(categoryId, item, categoryNames, state);
    }

    public GroupEntity resolveGroup(String categoryId, String categoryName, CacheState state, HashMap groupIndex) {
        return channelLoader.resolveGroup(categoryId, categoryName, state, groupIndex);
    }

    public ChaineTVEntity buildChannelEntity(JSONObject item, HashMap categoryNames, long userId, long playlistId, long groupId, int position) {
        return channelLoader.buildChannelEntity(item, categoryNames, userId, playlistId, groupId, position);
    }

    /** The playlist's group of a film or series category, found or created once per run. */
    public GroupEntity contentGroup(String categoryId, HashMap categoryNames, String type, HashMap groups) {
        // A null category id shares the "" key, so uncategorised items of a run land in one group.
        String key = categoryId != null ? categoryId : "";
        GroupEntity group = (GroupEntity) groups.get(key);
        if (group == null) {
            String name = (String) categoryNames.get(key);
            // The database is asked once per category key per run, and later items take the group
            // from the map; a name that is missing or empty gets the default "other" group name.
            group = database.groupDao().getOrCreateGroup(playlistId, key,
                    TextUtils.isEmpty(name) ? getString(R.string.default_other_group) : name, type, userId, true);
            groups.put(key, group);
        }
        return group;
    }

    /** A content hash row of this run's user and playlist. */
    public ContentHashEntity hashRow(String type, int id, String hash) {
        // lastChecked is the time the row was built; the row holds the given hash and is written
        // with the content row in the same batch.
        ContentHashEntity row = new ContentHashEntity();
        row.contentType = type;
        row.contentId = id;
        row.userId = userId;
        row.playlistId = playlistId;
        row.hash = hash;
        row.lastChecked = new Date();
        return row;
    }

    /**
     * One block of get_vod_streams: each film not yet seen is queued as new, or as changed when its
     * hash differs from the stored one (unchanged ones are only counted); the queues are written
     * once they hold a batch. False when the run was stopped.
     */
    public boolean processFilmBatch(ArrayList block, HashMap groups, Map storedHashes, HashMap categoryNames, HashSet seen,
                                    HashSet stored, HashSet unchanged, ArrayList inserts, ArrayList updates, ArrayList hashes,
                                    int[] inserted, int[] updated, int[] skipped, int[] limits, int total, int batchSize,
                                    AppDatabase db, ContentHashDao hashDao, UpdateService owner, long playlistId, long userId) {
        // The stop check runs before each item, so a stop mid-block returns false without writing
        // what this call queued.
        for (Object entry : block) {
            if (!isActive()) return false;
            JSONObject item = (JSONObject) entry;
            int id = item.optInt("stream_id", -1);
            // A stream without stream_id reads as -1 and is skipped; seen.add returns false for an
            // id already read, so only its first occurrence in the list counts.
            if (id == -1 || !seen.add(id)) continue;
            String trailer = StringUtils.getTrailerValue(item);
            String hash = StringUtils.filmHash(item, trailer);
            boolean known = stored.contains(id);
            // A known film whose hash did not change writes nothing: it is only recorded in
            // unchanged and counted in skipped.
            if (known && !StringUtils.hasHashChanged((String) storedHashes.get(id), hash)) {
                unchanged.add(id);
                skipped[0]++;
                continue;
            }
            String categoryId = getCategoryId(item);
            GroupEntity group = contentGroup(categoryId, categoryNames, "VOD", groups);
            FilmEntity film = new FilmEntity();
            // type holds the stream_id, the key updateXtreamContent collects into stored;
            // startTime and endTime take this run's user and playlist.
            film.type = id;
            film.startTime = userId;
            film.endTime = playlistId;
            // Null group id when no group was found or created.
            film.fileSize = group != null ? Long.valueOf(group.getId()) : null;
            film.title = item.optString("name", owner.getString(R.string.default_unknown_content));
            film.imageUrl = "";
            film.originalTitle = apiClient.vodStreamUrl(id);
            film.releaseDate = item.optString("stream_icon", "");
            film.posterUrl = item.optString("rating", "0");
            film.description = categoryId != null ? categoryId : "";
            // When parseSeconds returns 0 for "added", the "last_modified" value is used instead.
            int addedSec = DateParser.parseSeconds(item.optString("added", ""));
            film.episodeCount = addedSec != 0 ? addedSec : DateParser.parseSeconds(item.optString("last_modified", ""));
            film.studio = item.optString("container_extension", "");
            // Without a group the sort value is 9999.
            film.watchProgress = group != null ? group.getOrder() : 9999;
            if (!trailer.isEmpty()) film.setTrailerUrl(trailer);
            (known ? updates : inserts).add(film);
            (known ? updated : inserted)[0]++;
            // The hash row goes into the same batch as the film, so the stored hash changes only
            // together with the row.
            hashes.add(hashRow("film", id, hash));
        }
        // Queues are checked only at the end of a block, so a write can exceed batchSize: with
        // 500, 480 queued plus 40 from this block writes 520, while 480 plus 10 waits.
        if (inserts.size() + updates.size() >= batchSize) {
            writeInBatches(inserts, updates, hashes, new UpdateServiceDeps(owner, db, hashDao, 2));
            inserts.clear();
            updates.clear();
            hashes.clear();
        }
        // Film progress runs from 40 to 55; for example 300 of 1000 read gives 40 + 4 = 44. A
        // total of 0 becomes 1, so any item already yields 55.
        updateProgress("films", 40 + Math.min(15, seen.size() * 15 / Math.max(1, total)), seen.size(),
                owner.getString(R.string.update_films_preparation), total);
        return true;
    }

    /** One block of get_series, as processFilmBatch does for films. False when the run was stopped. */
    public boolean processSeries(ArrayList block, HashMap groups, Map storedHashes, HashMap categoryNames, HashSet seen,
                                 HashSet stored, HashSet unchanged, ArrayList inserts, ArrayList updates, ArrayList hashes,
                                 int[] inserted, int[] updated, int[] skipped, int[] limits, int total, int batchSize,
                                 AppDatabase db, ContentHashDao hashDao, UpdateService owner, long playlistId, long userId) {
        for (Object entry : block) {
            if (!isActive()) return false;
            JSONObject item = (JSONObject) entry;
            // Series follow the same queues and rules as films, keyed by series_id instead of
            // stream_id.
            int id = item.optInt("series_id", -1);
            if (id == -1 || !seen.add(id)) continue;
            String trailer = StringUtils.getTrailerValue(item);
            String hash = StringUtils.serieHash(item, trailer);
            boolean known = stored.contains(id);
            if (known && !StringUtils.hasHashChanged((String) storedHashes.get(id), hash)) {
                unchanged.add(id);
                skipped[0]++;
                continue;
            }
            String categoryId = getCategoryId(item);
            GroupEntity group = contentGroup(categoryId, categoryNames, "SERIE", groups);
            SerieEntity serie = new SerieEntity();
            serie.providerId = id;
            serie.serieId = userId;
            serie.episodeNumber = playlistId;
            serie.updatedAt = group != null ? Long.valueOf(group.getId()) : null;
            serie.title = item.optString("name", owner.getString(R.string.default_unknown_content));
            serie.posterUrl = item.optString("cover", "");
            serie.studio = categoryId != null ? categoryId : "";
            serie.language = item.optString("rating", "0");
            int modifiedSec = DateParser.parseSeconds(item.optString("last_modified", ""));
            // Series prefer "last_modified" and fall back to "added" when it parses to 0, the
            // reverse of the film order.
            serie.seasonCount = modifiedSec != 0 ? modifiedSec : DateParser.parseSeconds(item.optString("added", ""));
            serie.episodeCount = group != null ? group.getOrder() : 9999;
            // backdropUrl holds a copy of the title.
            serie.backdropUrl = serie.title;
            if (!trailer.isEmpty()) serie.setExternalId(trailer);
            (known ? updates : inserts).add(serie);
            (known ? updated : inserted)[0]++;
            hashes.add(hashRow("serie", id, hash));
        }
        if (inserts.size() + updates.size() >= batchSize) {
            writeInBatches(inserts, updates, hashes, new UpdateServiceDeps(owner, db, hashDao, 1));
            inserts.clear();
            updates.clear();
            hashes.clear();
        }
        // Series progress runs from 60 to 75 by the same formula as the films.
        updateProgress("series", 60 + Math.min(15, seen.size() * 15 / Math.max(1, total)), seen.size(),
                owner.getString(R.string.update_series_analysis), total);
        return true;
    }

    /** Columns of one guide row, in the order of EPG_INSERT's values. */
    private static final String EPG_INSERT = "INSERT INTO epg (channel, displayName, title, `desc`, icon, start, stop, "
            + "playlistId, sourceId, durationMinutes, category) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * EPG step of the update (updateEpg): the playlist's enabled guide sources, else its epgUrl, are read as
     * XMLTV; when any programme was read, the programmes replace the playlist's stored guide rows, start and
     * stop in the stored form (StringUtils.formatEpgTime, UTC), and the playlist's guide channel caches of
     * EpgChannelMatcher are dropped. True when every source was read.
     */
    public boolean runEpgUpdate(PlaylistEntity playlist) {
        // The cached guide count is refreshed after the step whether or not every source was read.
        boolean complete = refreshEpg(this, database, userId, playlistId, playlist, new M3uProgress(this), currentProgress);
        countEpgEntries(false);
        return complete;
    }

    /** The EPG step for the service and for UpdateWorker's session: progress and stop go through progress. */
    public static boolean refreshEpg(Context context, final AppDatabase database, long userId, final long playlistId,
                                     PlaylistEntity playlist, PlaylistUpdateReporter progress, int currentProgress) {
        // Only enabled sources with a non-empty URL are kept.
        ArrayList<PlaylistEpgSourceEntity> sources = new ArrayList<>();
        for (Object item : database.playlistEpgSourceDao().findEnabledSources(userId, playlistId)) {
            PlaylistEpgSourceEntity source = (PlaylistEpgSourceEntity) item;
            if (source != null && !TextUtils.isEmpty(source.url)) sources.add(source);
        }
        // The playlist's own epgUrl is used only when no enabled source is left; its row has no
        // sourceId of its own.
        if (sources.isEmpty() && !TextUtils.isEmpty(playlist.getEpgUrl())) {
            PlaylistEpgSourceEntity legacy = new PlaylistEpgSourceEntity();
            legacy.url = playlist.getEpgUrl();
            sources.add(legacy);
        }
        // With no source at all the step counts as done and the stored guide is left untouched.
        if (sources.isEmpty()) {
            return true;
        }
        progress.onStatus(currentProgress, context.getString(R.string.epg_background_download));
        // Rows from every source are held in memory and written in a single transaction at the
        // end.
        final ArrayList<Object[]> rows = new ArrayList<>();
        boolean complete = true;
        for (PlaylistEpgSourceEntity source : sources) {
            // A stop between sources returns false before anything is written.
            if (!progress.isActive()) return false;
            // try-with-resources closes the stream whether parsing ends normally or throws.
            try (InputStream stream = HttpFetcher.openLegacyStream(30000, 30000, source.url.trim())) {
                readXmltv(stream, source.sourceId > 0 ? source.sourceId : null, rows, playlistId, progress);
            } catch (Exception e) {
                // A failed source does not stop the others; rows it added before failing stay in
                // the list.
                complete = false;
                progress.onStatus(currentProgress, context.getString(R.string.update_error_epg_failed, e.getMessage() != null ? e.getMessage() : ""));
            }
        }
        // When nothing was read, or the run was stopped, the old guide stays. The result is true
        // only when every source was read without error and the run is still active, for example
        // sources that parsed but held no programme.
        if (rows.isEmpty() || !progress.isActive()) {
            return complete && progress.isActive();
        }
        // The open helper's writable database is the connection Room's transaction uses, so these
        // execSQL calls join it.
        final SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // Delete and insert share one transaction: if an insert throws, the rollback
                // leaves the previous guide in place.
                database.epgDao().deleteEntriesForPlaylist(playlistId);
                for (Object[] row : rows) {
                    db.execSQL(EPG_INSERT, row);
                }
            }
        });
        // The guide channel caches are cleared only after new rows were written.
        new app.content.EpgChannelMatcher(context).clearPlaylistCaches(userId, playlistId);
        return complete;
    }

    /** Adds a row (EPG_INSERT's values) for each programme of an XMLTV stream with a channel, start and stop. */
    private static void readXmltv(InputStream stream, Long sourceId, ArrayList<Object[]> rows, long playlistId,
                                  PlaylistUpdateReporter progress) throws Exception {
        // Locale.US keeps digit and zone parsing independent of the device locale; each call
        // builds its own format, so nothing is shared between threads.
        SimpleDateFormat xmltvTime = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(stream, null);
        HashMap<String, String> displayNames = new HashMap<>();
        String channelId = null;
        String[] programme = null;
        String text = null;
        // A stop ends the loop early; the partial rows are then discarded by refreshEpg's isActive
        // check.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && progress.isActive(); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("channel".equals(name)) {
                    // channelId is set only between <channel> and </channel>, so display names are
                    // tied to the channel being read.
                    channelId = parser.getAttributeValue(null, "id");
                } else if ("programme".equals(name)) {
                    // Slots: 0 channel, 1 title, 2 desc, 3 icon, 4 start, 5 stop, 6 category;
                    // start and stop are null when they can't be read.
                    programme = new String[]{parser.getAttributeValue(null, "channel"), null, null, null,
                            toStoredTime(parser.getAttributeValue(null, "start"), xmltvTime),
                            toStoredTime(parser.getAttributeValue(null, "stop"), xmltvTime), null};
                } else if ("icon".equals(name) && programme != null) {
                    programme[3] = parser.getAttributeValue(null, "src");
                }
                // text is reset at every start and end tag, so only text seen since the last tag
                // is taken for the element now closing.
                text = null;
            } else if (event == XmlPullParser.TEXT) {
                text = parser.getText();
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                String value = text != null ? text.trim() : null;
                // Only the first display-name of each channel is kept, and only outside a
                // programme.
                if ("display-name".equals(name) && programme == null && channelId != null && !displayNames.containsKey(channelId)) {
                    displayNames.put(channelId, value);
                } else if ("channel".equals(name)) {
                    channelId = null;
                } else if ("title".equals(name) && programme != null && programme[1] == null) {
                    programme[1] = value;
                } else if ("desc".equals(name) && programme != null && programme[2] == null) {
                    programme[2] = value;
                } else if ("category".equals(name) && programme != null && programme[6] == null) {
                    programme[6] = value;
                } else if ("programme".equals(name) && programme != null) {
                    // Programmes without a channel, a start or a stop are dropped.
                    if (!TextUtils.isEmpty(programme[0]) && programme[4] != null && programme[5] != null) {
                        // Duration in whole minutes by integer division: 20:00 to 21:30 gives 90.
                        // A time that does not parse with xmltvTime throws out of readXmltv, and
                        // refreshEpg then counts the source as failed.
                        long minutes = (xmltvTime.parse(programme[5]).getTime() - xmltvTime.parse(programme[4]).getTime()) / 60000L;
                        // Values in the order of EPG_INSERT's placeholders; the display name is
                        // null when the channel had no display-name element.
                        rows.add(new Object[]{programme[0], displayNames.get(programme[0]), programme[1], programme[2],
                                programme[3], programme[4], programme[5], playlistId, sourceId, minutes, programme[6]});
                    }
                    programme = null;
                }
                text = null;
            }
        }
    }

    /** An XMLTV time in the stored form (UTC, StringUtils.formatEpgTime), or null when unreadable; xmltvTime is the format of XmltvDateParser's normalised dates. */
    private static String toStoredTime(String value, SimpleDateFormat xmltvTime) {
        // Null when normalizeDate returns null or the normalized text does not parse.
        String normalized = XmltvDateParser.normalizeDate(value);
        try {
            return normalized != null ? StringUtils.formatEpgTime(xmltvTime.parse(normalized).getTime()) : null;
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /**
     * Stalker playlist (cancelled): the Stalker refresh of the ticked content types, waited for on
     * the update thread. The manual run lock is already held (UpdateServiceTask kind 4), so the
     * refresh does not take it. A failed refresh throws its cause.
     */
    public boolean refreshStalkerContent() throws Exception {
        // The scope carries this run's four content flags.
        RefreshScope scope = new RefreshScope(updateFilms, updateSeries, updateChannels, updateEpg);
        try {
            // get() blocks the update thread until the Stalker refresh finishes.
            StalkerRefresher.refreshAsync(this, userId, playlistId, scope, new UpdateServiceRefreshListener(this), false).get();
            return true;
        } catch (ExecutionException e) {
            // The refresh's own exception is rethrown unwrapped; a cause that is not an Exception,
            // such as an Error, is thrown as the ExecutionException itself.
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }

    /**
     * Progress of the M3U update as the service's status. isActive is true while the run may go
     * on (the sense PlaylistUpdater reads); onStatus carries the overall progress, onItem the
     * progress of one content type.
     */
    public static final class M3uProgress implements PlaylistUpdateReporter {
        public final UpdateService service;

        public M3uProgress(UpdateService service) {
            this.service = service;
        }

        @Override
        public void onStatus(int progress, String message) {
            service.reportStatus(progress, message);
        }

        @Override
        public boolean isActive() {
            return service.isActive();
        }

        @Override
        public void onItem(String type, int current, int total, String message, int progress) {
            service.storeContentProgress(type, progress, current, message, total);
        }

        @Override
        public void onFinished(String message, boolean success) {
            // A failed finish keeps the current progress instead of dropping it to zero.
            service.reportStatus(success ? 100 : service.currentProgress, message);
        }
    }

    /** Opens the database on the database thread and waits up to 30 s for it. */
    public void checkDatabase() {
        // Nothing to do once the database is set.
        if (database != null) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        databaseExecutor.execute(new SerieUpdateTask(this, latch, 18));
        try {
            // The timeout result is ignored, so after 30 s this returns even when the latch was
            // not counted down; an interrupt is restored on the thread instead of being lost.
            latch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Number of guide entries stored for the current playlist. */
    public void countEpgEntries(boolean log) {
        // A missing database, a playlist id of 0 or less, or any error in the count leaves the
        // cached count at 0.
        long total = 0L;
        try {
            if (database != null && playlistId > 0L) {
                total = database.epgDao().countEntriesTotal(playlistId);
            }
        } catch (Exception ignored) {
        }
        cachedEpgCount = total;
    }

    public ArrayList getPlaylistIds() {
        // With no database an empty list is returned rather than null.
        ArrayList ids = new ArrayList();
        if (database == null) {
            return ids;
        }
        for (Object item : database.playlistDao().findAll()) {
            ids.add(((PlaylistEntity) item).getPlaylistId());
        }
        return ids;
    }

    /**
     * The tvg-id overrides of this service's user for a playlist, keyed by local channel id:
     * ChannelLoader.loadOverrideMap (trimmed, lower-cased; the last row of a channel wins).
     */
    public java.util.HashMap loadTvgIdOverrides(long playlistId) {
        // A fresh ChannelLoader is built for each call instead of the run's channelLoader, so this
        // also works before runPlaylistUpdate sets that field.
        return new app.cache2.ChannelLoader(this, database, userId, playlistId).loadOverrideMap(playlistId);
    }

    /** Drops the update steps still queued behind the running one. */
    public void drainMainExecutor() {
        // Only steps not yet started are dropped; the running one goes on until it checks
        // isActive.
        updateExecutor.getQueue().clear();
    }

    public boolean hasPendingWork() {
        // Only the last submitted Future is tracked; it is read once into a local because
        // onStartCommand or startUpdate may replace it meanwhile.
        Future task = updateTask;
        return (task != null && !task.isDone()) || !updateExecutor.getQueue().isEmpty();
    }

    public boolean isUpdating() {
        return updating || isUpdating;
    }

    /**
     * A manual run flags "is_updating" as UpdateManager does; the automatic run and every run's end use the
     * auto flag (both stamp the start).
     */
    public void setUpdating(boolean value) {
        // isUpdating changes first, so isUpdating() reflects the new value before the preferences
        // are written.
        isUpdating = value;
        if (value && !autoUpdateOverride) {
            getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit().putBoolean("is_updating", true)
                    .putLong("update_start_time", System.currentTimeMillis()).apply();
        } else {
            StringUtils.setUpdating(this, value);
        }
    }

    /** The running update may go on: nothing asked it to stop. */
    public boolean isActive() {
        return !cancelled2;
    }

    public boolean isCancelled() {
        return cancelled2;
    }

    public boolean isDownloadCancelled() {
        return cancelled2;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    // ─── Progress and completion ────────────────────────────────────────────

    /** Stores progress and status, updates the notification and sends UPDATE_STATUS. */
    public void reportStatus(int progress, String status) {
        // A null status is stored as "", so currentStatus is never null.
        currentProgress = progress;
        currentStatus = status != null ? status : "";
        // apply() writes asynchronously, so a reader right after the broadcast may still see the
        // previous values on disk.
        SharedPreferences.Editor editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit();
        editor.putString("last_update_status", currentStatus);
        editor.putInt("last_update_progress", progress);
        editor.apply();
        Intent intent = new Intent(ACTION_UPDATE_STATUS);
        intent.putExtra("status", currentStatus);
        intent.putExtra("progress", progress);
        sendUpdateBroadcast(intent);
        // Without the foreground state no notification is posted, so a service refused the
        // foreground state stays invisible.
        if (inForeground) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(NOTIFICATION_ID, buildNotification(currentStatus, progress));
            }
        }
    }

    /** Progress of one content type: current of total items (-1 when unknown). */
    public void updateProgress(String contentType, int progress, int current, String status, int total) {
        // The content type's progress is stored before the overall status is broadcast, so
        // receivers of UPDATE_STATUS find both in IPTVPrefs.
        storeContentProgress(contentType, progress, current, status, total);
        reportStatus(progress, status);
    }

    /** Stores one content type's progress for UpdateManager, without touching the overall status. */
    public void storeContentProgress(String contentType, int progress, int current, String status, int total) {
        SharedPreferences.Editor editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit();
        editor.putString("last_update_content_type", contentType);
        editor.putInt("last_update_content_progress", progress);
        editor.putInt("last_update_content_current", current);
        editor.putInt("last_update_content_total", total);
        editor.putString("last_update_content_status", status);
        editor.apply();
    }

    public void reportProgress(int progress, String contentType, String status) {
        // -1 marks the item counts as unknown.
        updateProgress(contentType, progress, -1, status, -1);
    }

    /** Ends a run: stores the outcome, sends UPDATE_COMPLETE, then stops the service. */
    public void completeUpdate(boolean success) {
        String message = getString(success ? R.string.update_completed_success : R.string.update_completed_failed);
        SharedPreferences.Editor editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("is_updating", false);
        editor.putBoolean("is_auto_update_in_progress", false);
        editor.putString("last_update_status", message);
        editor.putInt("last_update_progress", success ? 100 : currentProgress);
        if (success) {
            editor.putLong("last_update_time", System.currentTimeMillis());
        }
        // commit() is synchronous, so the cleared flags are on disk before UPDATE_COMPLETE reaches
        // any receiver.
        commitQuietly(editor);
        currentProgress = success ? 100 : currentProgress;
        currentStatus = message;
        // The playlist's last sync time moves only after a success with a valid playlist; a
        // failure to store it does not fail the run.
        if (success && database != null && playlistId > 0L) {
            try {
                database.playlistDao().updateLastSync(playlistId, new Date());
            } catch (Exception ignored) {
            }
            // Old guide entries of every playlist are trimmed after a successful run.
            databaseExecutor.execute(new UpdateServiceTask(this, 1));
        }
        // recordReportRun reads autoUpdateOverride for the mode, so it must run before the flag is
        // cleared below.
        recordReportRun(success);
        broadcastComplete(success, message);
        // endRun releases the update lock before the kind 7 step is posted.
        endRun();
        if (autoUpdateOverride) {
            autoUpdateOverride = false;
            autoUpdateActive = false;
        }
        mainHandler.post(new UpdateServiceTask(this, 7));
    }

    /** Stores the run's row of the update report (UpdateReportActivity), before UPDATE_COMPLETE tells it to reload. */
    public void recordReportRun(boolean success) {
        // No row without a database or a valid playlist; any database error is swallowed so the
        // completion continues.
        if (database == null || playlistId <= 0L) return;
        try {
            PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
            UpdateReportRunEntity run = new UpdateReportRunEntity();
            run.userId = userId;
            run.playlistId = playlistId;
            run.playlistName = playlist != null && playlist.getName() != null ? playlist.getName() : "";
            run.mode = autoUpdateOverride ? "auto" : "manual";
            run.status = success ? "success" : "failed";
            // A failed run stores the current status text as its reason, for example the last
            // error message reported.
            run.statusReason = success ? null : currentStatus;
            run.finishedAt = System.currentTimeMillis();
            // When startUpdate never stamped the run, the start equals the finish time.
            run.startedAt = runStartedAt > 0L ? runStartedAt : run.finishedAt;
            run.publishedAt = run.finishedAt;
            run.visible = true;
            database.updateReportDao().insertRun(run);
        } catch (Exception ignored) {
        }
    }

    /** A run that could not start: the status is shown and the run ends as failed. */
    public void finishWithStatus(String status) {
        // Progress is set to 0 together with the status.
        reportStatus(0, status);
        // Only "is_updating" is cleared here; "is_auto_update_in_progress" is left as it is,
        // unlike in completeUpdate and abortUpdate.
        getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit().putBoolean("is_updating", false).apply();
        broadcastComplete(false, status);
        endRun();
        mainHandler.post(new UpdateServiceTask(this, 7));
    }

    /** A scheduled run that cannot run: its state is cleared and the service stops. */
    public void abortUpdate() {
        SharedPreferences.Editor editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("is_updating", false);
        editor.putBoolean("is_auto_update_in_progress", false);
        commitQuietly(editor);
        resetAutoUpdateOverride();
        endRun();
        mainHandler.post(new UpdateServiceTask(this, 7));
    }

    /** A scheduled run was stopped: the schedule is rebuilt and the service stops. */
    public void handleInterruption() {
        // The override flags are cleared before endRun, so setUpdating(false) takes its non-manual
        // branch.
        resetAutoUpdateOverride();
        endRun();
        // The whole schedule is rebuilt rather than only this key's slot.
        scheduleAutoUpdates(getApplicationContext());
        mainHandler.post(new UpdateServiceTask(this, 7));
    }

    public void resetAutoUpdateOverride() {
        autoUpdateOverride = false;
        autoUpdateActive = false;
    }

    /** Asks the running update to stop at its next check. */
    public void cancelUpdate() {
        // A volatile write: the running step sees it at its next isActive check; nothing is
        // interrupted.
        cancelled2 = true;
    }

    /** Stop from the user: the update stops and the UI hears of it at once. */
    public void cancelUpdateByUser() {
        cancelUpdate();
        String message = getString(R.string.update_cancelled_by_user);
        // The UI hears of the stop at once, before the running step has returned, and endRun
        // releases the update lock right away.
        reportStatus(0, message);
        getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit().putBoolean("is_updating", false).apply();
        broadcastComplete(false, message);
        endRun();
        // The service is only told to finish when nothing runs or waits; otherwise the queued work
        // still runs first.
        if (!updating && !hasPendingWork()) {
            mainHandler.post(new UpdateServiceTask(this, 7));
        }
    }

    /** Releases the update lock and the manual-update flag. */
    public void endRun() {
        // Only a MANUAL or AUTO lock is released; any other state is left to its owner.
        OperationType state = UpdateSourceTracker.getState();
        if (state == OperationType.MANUAL || state == OperationType.AUTO) {
            UpdateSourceTracker.release(state);
        }
        // compareAndSet clears the flag only once, so the "manual update ended" broadcast goes out
        // at most once per run.
        if (DeviceLoad.manualUpdateActive.compareAndSet(true, false)) {
            DeviceLoad.broadcastManualUpdate(getApplicationContext(), false);
        }
        setUpdating(false);
    }

    public void broadcastComplete(boolean success, String message) {
        Intent intent = new Intent(ACTION_UPDATE_COMPLETE);
        intent.putExtra("success", success);
        intent.putExtra("message", message);
        // content_completed is true on success and on failure alike.
        intent.putExtra("content_completed", true);
        sendUpdateBroadcast(intent);
    }

    /** Sent in-process (UpdateManager) and to the app's registered receivers. */
    public void sendUpdateBroadcast(Intent intent) {
        try {
            // Local delivery first, for in-process listeners; each delivery has its own try, so a
            // failure in one does not stop the other.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception ignored) {
        }
        try {
            // A copy limited to this app's package, so the system broadcast reaches only the app's
            // own receivers.
            Intent global = new Intent(intent);
            global.setPackage(getPackageName());
            sendBroadcast(global);
        } catch (Exception ignored) {
        }
    }

    // ─── Foreground notification and wake locks ─────────────────────────────

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26; an existing channel is left as it is.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.update_service_channel_name), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(context.getString(R.string.update_service_channel_desc));
                manager.createNotificationChannel(channel);
            }
        }
    }

    public Notification buildNotification(String text, int progress) {
        // Tapping the notification opens MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents from API 31.
        Intent open = new Intent(this, MainActivity.class);
        PendingIntent content = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing, low priority and alerting once, so progress updates do not sound again; the bar
        // is clamped to 0–100 and indeterminate while progress is 0 or less, so -5 shows an
        // indeterminate bar and 150 a full one.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.update_notification_title))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_sync)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, Math.max(0, Math.min(100, progress)), progress <= 0)
                .setContentIntent(content)
                .build();
    }

    public void startForegroundNotification(String text) {
        try {
            // inForeground is set only after startForeground returned, so a refused start leaves
            // it false.
            startForeground(NOTIFICATION_ID, buildNotification(text, 0));
            inForeground = true;
        } catch (Exception ignored) {
            // Not allowed to go foreground now (background start limits); the run goes on.
        }
    }

    public void stopForegroundNotification() {
        if (inForeground) {
            // true removes the notification together with the foreground state.
            stopForeground(true);
            inForeground = false;
        }
    }

    public void acquireWakeLock(boolean scheduled) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // Two hours at most, so a stuck run cannot hold the device awake.
        if (scheduled) {
            // A new lock is made only when none is held, so a held lock keeps its first two-hour
            // timeout.
            if (wakeLock2 == null || !wakeLock2.isHeld()) {
                wakeLock2 = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wave:auto_update");
                wakeLock2.acquire(2L * 60L * 60L * 1000L);
            }
        } else if (wakeLock == null || !wakeLock.isHeld()) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wave:update");
            wakeLock.acquire(2L * 60L * 60L * 1000L);
        }
    }

    public void releaseWakeLocks() {
        // The field is read once into a local, since another thread may replace it between the
        // checks.
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null && lock.isHeld()) {
            try {
                lock.release();
            } catch (Exception ignored) {
            }
        }
        // The field is cleared even when the lock had already timed out and was no longer held.
        wakeLock = null;
        PowerManager.WakeLock lock2 = wakeLock2;
        if (lock2 != null && lock2.isHeld()) {
            try {
                lock2.release();
            } catch (Exception ignored) {
            }
        }
        wakeLock2 = null;
    }

    // ─── Small helpers ──────────────────────────────────────────────────────

    public static void commitQuietly(SharedPreferences.Editor editor) {
        try {
            // commit() writes synchronously; a failure is swallowed so completion goes on.
            editor.commit();
        } catch (Exception ignored) {
        }
    }

    public static String firstNonEmpty(String value, String fallback) {
        // Both null and "" fall back.
        return !TextUtils.isEmpty(value) ? value : fallback;
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    public static boolean isM3uPlaylist(PlaylistEntity playlist) {
        // A null playlist counts as not M3U.
        return playlist != null && AppUtils.isM3uType(playlist.getType());
    }

    /** Key of one playlist's schedule, for example "7_42". */
    public static String buildPlaylistKey(long userId, long playlistId) {
        return userId + "_" + playlistId;
    }

    /** Category id of an Xtream stream item, null when absent. */
    public static String getCategoryId(org.json.JSONObject item) {
        // isNull is true both for a missing key and for JSON null.
        if (item == null || item.isNull("category_id")) {
            return null;
        }
        // The id is trimmed, so " 12 " gives "12" and a blank id gives null.
        String id = item.optString("category_id", "").trim();
        return id.isEmpty() ? null : id;
    }

    // ─── Schedule ───────────────────────────────────────────────────────────

    public static boolean canScheduleExactAlarms(Context context) {
        // Exact alarms need no permission check below API 31.
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return alarmManager != null && alarmManager.canScheduleExactAlarms();
    }

    /** Next time at hour:minute, stepping by intervalHours, strictly after the calendar's time. */
    public static long nextSlotMillis(Calendar now, int hour, int minute, int intervalHours) {
        // A clone, so the caller's calendar is left unchanged.
        Calendar slot = (Calendar) now.clone();
        slot.set(Calendar.HOUR_OF_DAY, hour);
        slot.set(Calendar.MINUTE, minute);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        // Intervals below one hour become one hour.
        long step = Math.max(1, intervalHours) * 3600000L;
        long time = slot.getTimeInMillis();
        long base = now.getTimeInMillis();
        // Back to the earliest slot after now, then forward past now.
        while (time - step > base) {
            time -= step;
        }
        // For example now 10:30, slot 04:00 and a 6-hour step: 04:00 moves to 10:00 and then to
        // 16:00, which is returned. With now 01:00, slot 04:00 and a 1-hour step, the first loop
        // walks back to 02:00.
        while (time <= base) {
            time += step;
        }
        return time;
    }

    /** Summary of the per-playlist schedule, so an unchanged schedule is not rewritten. */
    public static String buildMultiScheduleSignature(SharedPreferences prefs, List playlists, int intervalHours) {
        // For example "i=24|7_42:true@4:0", built with the same defaults as
        // scheduleNextAutoUpdate's per-playlist settings.
        StringBuilder sb = new StringBuilder("i=").append(intervalHours);
        for (Object item : playlists) {
            PlaylistEntity playlist = (PlaylistEntity) item;
            long id = playlist.getPlaylistId();
            sb.append('|').append(playlist.getUserOwnerId()).append('_').append(id)
                    .append(':').append(prefs.getBoolean("auto_update_multi_enabled_" + id, false))
                    .append('@').append(prefs.getInt("auto_update_multi_hour_" + id, 4))
                    .append(':').append(prefs.getInt("auto_update_multi_minute_" + id, 0));
        }
        return sb.toString();
    }

    public static PendingIntent alarmIntent(Context context, String key, long userId, long playlistId, int flags) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_SCHEDULED_UPDATE);
        intent.putExtra("schedule_key", key);
        intent.putExtra("user_id", userId);
        intent.putExtra("playlist_id", playlistId);
        // The request code comes from the key, so the same key yields the same PendingIntent;
        // extras take no part in matching, which lets cancelAutoUpdate find it with -1 ids. A null
        // key uses 0.
        int requestCode = key != null ? key.hashCode() : 0;
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later the alarm starts a foreground service, which is why
            // onStartCommand goes foreground first on this action.
            return PendingIntent.getForegroundService(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getService(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets the alarm of one schedule key and records the key in auto_update_run_alarms. */
    public static void scheduleAlarm(Context context, String key, long triggerAt, long userId, long playlistId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        PendingIntent pending = alarmIntent(context, key, userId, playlistId, PendingIntent.FLAG_UPDATE_CURRENT);
        // Exact when allowed, otherwise an inexact window; both variants also fire while the
        // device is idle.
        if (canScheduleExactAlarms(context)) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending);
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // The set from getStringSet is copied before it is changed, since the returned instance
        // must not be modified.
        Set<String> keys = new HashSet<>(prefs.getStringSet("auto_update_run_alarms", new HashSet<String>()));
        keys.add(key);
        // The next trigger time of each key is stored as well.
        prefs.edit().putStringSet("auto_update_run_alarms", keys).putLong("auto_update_next_" + key, triggerAt).apply();
    }

    /** Worker run a while after the alarm, in case the alarm is not delivered. */
    public static void scheduleRecoveryWork(Context context, String key, long triggerAt, long userId, long playlistId) {
        // The recovery worker runs 15 minutes after the slot; a slot two hours away gives a delay
        // of 2 h 15 min, and a past slot gives 15 minutes.
        long delay = Math.max(0L, triggerAt - System.currentTimeMillis()) + 15L * 60L * 1000L;
        Data data = new Data.Builder()
                .putLong("user_id", userId)
                .putLong("playlist_id", playlistId)
                .putString("schedule_key", key)
                .putLong("scheduled_at", triggerAt)
                .putBoolean("reschedule_auto", true)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag("auto_update_multi")
                .build();
        // One unique name per key with REPLACE, so rescheduling a key replaces its pending
        // recovery request.
        WorkManager.getInstance(context).enqueueUniqueWork("auto_update_recovery_" + key, ExistingWorkPolicy.REPLACE, request);
    }

    /** Cancels every alarm recorded in auto_update_run_alarms and the recovery work. */
    public static void cancelAutoUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        Set<String> keys = prefs.getStringSet("auto_update_run_alarms", null);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (keys != null && alarmManager != null) {
            for (String key : keys) {
                // FLAG_NO_CREATE returns null when no such alarm exists, so keys without a live
                // alarm are skipped.
                PendingIntent pending = alarmIntent(context, key, -1L, -1L, PendingIntent.FLAG_NO_CREATE);
                if (pending != null) {
                    alarmManager.cancel(pending);
                    pending.cancel();
                }
            }
        }
        // Only the list of keys is removed; the "auto_update_next_" times stay in the preferences.
        prefs.edit().remove("auto_update_run_alarms").apply();
        try {
            // The tag covers every recovery request made by scheduleRecoveryWork.
            WorkManager.getInstance(context).cancelAllWorkByTag("auto_update_multi");
        } catch (Exception ignored) {
        }
    }

    public static void cancelAllAutoUpdates(Context context) {
        cancelAutoUpdate(context);
        try {
            // Also cancels the unique work named "auto_update_work".
            WorkManager.getInstance(context).cancelUniqueWork("auto_update_work");
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the schedule from the preferences: per-playlist slots when multi update is on,
     * otherwise the single daily slot of the active playlist when "auto_update" is on.
     */
    public static void scheduleAutoUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        int intervalHours = prefs.getInt("auto_update_interval_hours", 24);
        // Everything is cancelled first, so a disabled or changed schedule leaves no old alarm or
        // recovery request behind.
        cancelAutoUpdate(context);
        // Multi update is on by default; the stored signature is removed and the per-playlist
        // slots are built on a new thread by MultiTaskRunnable.
        if (prefs.getBoolean("auto_update_multi", true)) {
            prefs.edit().remove("auto_update_multi_signature").apply();
            new Thread(new app.epg3.MultiTaskRunnable(context.getApplicationContext(), intervalHours, 1)).start();
            return;
        }
        if (!prefs.getBoolean("auto_update", false)) {
            return;
        }
        SessionManager session = SessionManager.getInstance(context.getApplicationContext());
        long user = session.getActiveUserId();
        long playlist = session.getActivePlaylistId();
        // Without an active user and playlist nothing is scheduled, and the earlier cancel leaves
        // no alarm.
        if (user == -1L || playlist == -1L) {
            return;
        }
        // Hour and minute are clamped, so 25 becomes 23 and -3 becomes 0.
        int hour = Math.max(0, Math.min(23, prefs.getInt("auto_update_hour", 4)));
        int minute = Math.max(0, Math.min(59, prefs.getInt("auto_update_minute", 0)));
        // An interval of 0 or less means 24 hours and the cap is 168 (one week); nextSlotMillis
        // keeps the step at one hour or more.
        long at = nextSlotMillis(Calendar.getInstance(), hour, minute, intervalHours <= 0 ? 24 : Math.min(168, intervalHours));
        String key = buildPlaylistKey(user, playlist);
        scheduleAlarm(context, key, at, user, playlist);
        scheduleRecoveryWork(context, key, at, user, playlist);
    }

    /**
     * This and the methods below it rebuild the whole schedule in the same way as
     * scheduleAutoUpdate.
     */
    public static void scheduleAutoUpdates(Context context) {
        scheduleAutoUpdate(context);
    }

    public static void rescheduleFromPreferences(Context context) {
        scheduleAutoUpdate(context);
    }

    public static void scheduleNextRun(Context context) {
        scheduleAutoUpdate(context);
    }

    public static void enableMultiUpdate(Context context) {
        // The flag is stored first, so the rebuild below reads the new mode.
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("auto_update_multi", true).apply();
        scheduleAutoUpdate(context);
    }

    public static void disableMultiUpdate(Context context) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("auto_update_multi", false).apply();
        scheduleAutoUpdate(context);
    }

    /** A playlist's schedule changed: the whole schedule is rebuilt. */
    public static void reschedule(Context context) {
        // A null context does nothing.
        if (context != null) {
            scheduleAutoUpdate(context);
        }
    }

    /** Sets the next slot of one schedule key after a run (or a skipped one). */
    public static void scheduleNextAutoUpdate(Context context, String key, long userId, long playlistId, String reason) {
        // Without a schedule key or a valid playlist the whole schedule is rebuilt instead.
        if (TextUtils.isEmpty(key) || playlistId <= 0L) {
            scheduleAutoUpdate(context);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        int intervalHours = prefs.getInt("auto_update_interval_hours", 24);
        // For example 0 gives 24, 500 gives 168 and 6 stays 6.
        intervalHours = intervalHours <= 0 ? 24 : Math.min(168, Math.max(1, intervalHours));
        int hour;
        int minute;
        if (prefs.getBoolean("auto_update_multi", true)) {
            // A playlist whose slot is now disabled gets no new alarm, so its schedule ends after
            // this run.
            if (!prefs.getBoolean("auto_update_multi_enabled_" + playlistId, false)) {
                return;
            }
            hour = Math.max(0, Math.min(23, prefs.getInt("auto_update_multi_hour_" + playlistId, 4)));
            minute = Math.max(0, Math.min(59, prefs.getInt("auto_update_multi_minute_" + playlistId, 0)));
        } else {
            if (!prefs.getBoolean("auto_update", false)) {
                return;
            }
            hour = Math.max(0, Math.min(23, prefs.getInt("auto_update_hour", 4)));
            minute = Math.max(0, Math.min(59, prefs.getInt("auto_update_minute", 0)));
        }
        // The next slot is computed from the current time with the settings read above.
        long at = nextSlotMillis(Calendar.getInstance(), hour, minute, intervalHours);
        scheduleAlarm(context, key, at, userId, playlistId);
        scheduleRecoveryWork(context, key, at, userId, playlistId);
    }

    /** A worker run pushed back by delaySeconds, carried out through the service's alarm. */
    public static void scheduleDelayedUpdate(Context context, String key, long scheduledAt, long userId, long playlistId,
                                             long delaySeconds, boolean isFollowUp, String workScope, String forcedContentType,
                                             String reason) {
        long at = System.currentTimeMillis() + Math.max(0L, delaySeconds) * 1000L;
        // Without a key, one is built from user and playlist, for example "7_42".
        String alarmKey = !TextUtils.isEmpty(key) ? key : buildPlaylistKey(userId, playlistId);
        Data.Builder data = new Data.Builder()
                .putLong("user_id", userId)
                .putLong("playlist_id", playlistId)
                .putString("schedule_key", alarmKey)
                .putLong("scheduled_at", scheduledAt)
                .putBoolean("is_follow_up", isFollowUp)
                .putBoolean("reschedule_auto", true);
        // Scope and content type are added only when given.
        if (workScope != null) {
            data.putString("work_scope", workScope);
        }
        if (forcedContentType != null) {
            data.putString("forced_content_type", forcedContentType);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateWorker.class)
                .setInitialDelay(Math.max(0L, delaySeconds), TimeUnit.SECONDS)
                .setInputData(data.build())
                .addTag("auto_update_followup")
                .build();
        // Unique per playlist with REPLACE, so a newer delayed run replaces an older one; playlist
        // ids of 0 or less all share a single name.
        WorkManager.getInstance(context).enqueueUniqueWork(
                playlistId > 0L ? "auto_update_followup_" + playlistId : "auto_update_followup",
                ExistingWorkPolicy.REPLACE, request);
    }

    /** Starts a full refresh of the active playlist. */
    public static void startUpdate(Context context) {
        // All five content flags are set to true; without a run token extra, onStartCommand stores
        // 0.
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra("update_films", true);
        intent.putExtra("update_series", true);
        intent.putExtra("update_channels", true);
        intent.putExtra("update_epg", true);
        intent.putExtra("keep_favorites", true);
        try {
            // From API 26 the service is started as a foreground service; a refused start is
            // swallowed, so the caller gets no error.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception ignored) {
        }
    }
}
