/*
 * Tracks the active user id and active playlist id, persisted in the UserSessionPrefs preferences
 * and mirrored in two LiveData values that feed switchMap-derived mediators. Session changes check
 * playlist ownership through the playlist DAO, and activateSession also marks the playlist active
 * in the database before writing prefs and LiveData. Getters prefer LiveData and fall back to
 * prefs, with most missing values reading as -1. It also stores per-user resume state for live and
 * VOD browsing under keys built from user id, playlist id and content type, and some of those
 * writes request a TV home sync. Background tasks run on one single-thread executor.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.media3.exoplayer.analytics.ConcatAndHash;
import androidx.media3.exoplayer.hls.InflateAndConcat;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.core.AppUtils;

import stalker.CatalogRegistry;

import app.playback.TaskRunnable;

public final class SessionManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile SessionManager instance;
    public final Context appContext;
    /**
     * In-memory copy of the active playlist id, -1 when none; the setters keep it in step with the
     * activePlaylistId pref.
     */
    public final MutableLiveData activePlaylistIdLive;
    /**
     * Same for the active user id and the activeUserId pref.
     */
    public final MutableLiveData activeUserIdLive;
    /**
     * Derived with switchMap from activePlaylistIdLive; saveLastLiveGroup reads its current value
     * as a PlaylistEntity.
     */
    public final MediatorLiveData mappedPlaylistId;
    public final MediatorLiveData mappedUserId;
    public final SharedPreferences prefs;
    /**
     * One thread, so queued background tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The group-menu unlock session: each unlock attempt takes a new id from nextId, and a lock
     * result is applied only while its id is still currentSessionId.
     */
    private final AtomicLong sessionCounter = new AtomicLong();

    /**
     * Reads a long that may have been stored as an int: getLong throws ClassCastException on an
     * int entry, so getInt is tried with the default narrowed to int, and any further failure
     * returns the default. The default comes first in this signature, unlike getIntPref.
     */
    public static long getLongPref(long defaultValue, SharedPreferences sharedPreferences, String key) {
        try {
            return sharedPreferences.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            // The value may be stored as an int.
            int intDefault = (int) defaultValue;
            try {
                return sharedPreferences.getInt(key, intDefault);
            } catch (Exception e2) {
                return defaultValue;
            }
        }
    }

    /**
     * Mirror of getLongPref for int entries; a stored long is narrowed with an int cast, so values
     * outside the int range wrap, for example 4294967297 reads as 1.
     */
    public static int getIntPref(SharedPreferences sharedPreferences, String key, int defaultValue) {
        try {
            return sharedPreferences.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            // The value may be stored as a long.
            try {
                return (int) sharedPreferences.getLong(key, defaultValue);
            } catch (Exception e2) {
                return defaultValue;
            }
        }
    }

    /**
     * Trims and lower-cases, then maps "serie" or "series" to "series" and everything else, null
     * included, to "films": " Serie " gives "series", "movie" gives "films". The result is used as
     * a key part, so both spellings share one stored value.
     */
    public static String normalizeContentType(String type) {
        if (type != null) {
            String lowerCase = type.trim().toLowerCase(Locale.ROOT);
            if ("serie".equals(lowerCase) || "series".equals(lowerCase)) {
                return "series";
            }
        }
        return "films";
    }

    /**
     * Skips the update when the value is unchanged, avoiding a redundant observer dispatch;
     * setValue is only allowed on the main thread, so other threads use postValue, which delivers
     * later.
     */
    public static void setLiveDataValue(MutableLiveData liveData, long value) {
        Long current = (Long) liveData.getValue();
        if (current != null && current == value) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(Long.valueOf(value));
        } else {
            liveData.postValue(Long.valueOf(value));
        }
    }

    /**
     * Counts as a lock either the SQLite locked exception type or a message containing one of
     * three lock phrases, compared case-insensitively; any other exception without a message is
     * not a lock.
     */
    public static boolean isDatabaseLocked(RuntimeException exception) {
        if (exception instanceof SQLiteDatabaseLockedException) {
            return true;
        }
        String message = exception.getMessage();
        if (message != null) {
            String lowerCase = message.toLowerCase();
            return lowerCase.contains("database is locked") || lowerCase.contains("sqlitedatabase locked") || lowerCase.contains("sqlite_busy");
        }
        return false;
    }

    /**
     * Both LiveData values start from prefs, -1 when absent, so they are non-null at first and the
     * two getter calls below only read them. The mapped mediators are built last, after their
     * sources exist.
     */
    public SessionManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = this.appContext.getSharedPreferences("UserSessionPrefs", Context.MODE_PRIVATE);
        this.activeUserIdLive = new MutableLiveData(Long.valueOf(getLongPref(-1L, this.prefs, "activeUserId")));
        this.activePlaylistIdLive = new MutableLiveData(Long.valueOf(getLongPref(-1L, this.prefs, "activePlaylistId")));
        getActiveUserId();
        getActivePlaylistId();
        this.mappedUserId = (MediatorLiveData) Transformations.switchMap(this.activeUserIdLive, new LiveDataMapper(this, 0));
        this.mappedPlaylistId = (MediatorLiveData) Transformations.switchMap(this.activePlaylistIdLive, new LiveDataMapper(this, 1));
    }

    /**
     * Double-checked locking; only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    public void runPlaylistTask(long id) {
        this.executor.execute(new androidx.media3.exoplayer.audio.SharedTaskRunnable(this, id, 20));
    }

    /**
     * Activates a user and playlist only when neither is -1 and the playlist exists and belongs to
     * the user. The database active flag is set first through runWithRetry; then both ids are
     * committed synchronously to the same prefs file, the previous user's unlocked profile is
     * dropped if the user changed, LiveData is updated and cleanUpUser runs. Any RuntimeException
     * or a failed commit yields false; a failed commit leaves the database change in place and
     * LiveData untouched.
     */
    public boolean activateSession(long userId, long playlistId) {
        Context context = this.appContext;
        if (userId != -1 && playlistId != -1) {
            try {
                PlaylistEntity playlist = AppDatabase.getInstance(context).playlistDao().findByKey(playlistId);
                if (playlist != null && playlist.getUserOwnerId() == userId) {
                    if (!runWithRetry(userId, playlistId)) {
                        return false;
                    }
                    long storedUserId = getStoredUserId();
                    if (context.getApplicationContext().getSharedPreferences("UserSessionPrefs", Context.MODE_PRIVATE).edit().putLong("activeUserId", userId).putLong("activePlaylistId", playlistId).commit()) {
                        if (storedUserId != userId && storedUserId != -1) {
                            try {
                                // Errors here are ignored so a profile cleanup failure does not
                                // stop the switch.
                                EpisodeActionDaoImpl.getInstance(context).removeUnlockedProfile(storedUserId);
                            } catch (RuntimeException e) {
                            }
                        }
                        setLiveDataValue(this.activeUserIdLive, userId);
                        setLiveDataValue(this.activePlaylistIdLive, playlistId);
                        cleanUpUser(userId);
                        return true;
                    }
                }
                return false;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * No-op for -1; RuntimeExceptions from the database are caught and not rethrown.
     */
    public void cleanUpUser(long userId) {
        if (userId == -1) {
            return;
        }
        try {
            AppDatabase.getInstance(this.appContext).userDao().clearSession(userId);
        } catch (RuntimeException e) {
            isDatabaseLocked(e);
        }
    }

    public void preloadAsync(long userId, long playlistId) {
        this.executor.execute(new androidx.media3.exoplayer.source.preload.BackgroundTask(12, userId, playlistId, this));
    }

    // Retries while the database is locked, doubling the delay up to one second.
    public boolean runWithRetry(long userId, long playlistId) {
        // Four attempts with sleeps of 120, 240 and 480 ms between them, about 840 ms in all, so
        // the one-second cap is not reached. Any non-lock exception is rethrown at once, and false
        // means the database stayed locked.
        long delay = 120;
        for (int attempt = 1; attempt <= 4; attempt++) {
            try {
                AppDatabase.getInstance(this.appContext).playlistDao().setActivePlaylist(userId, playlistId);
                return true;
            } catch (RuntimeException e) {
                if (!isDatabaseLocked(e)) {
                    throw e;
                }
                if (attempt >= 4) {
                    return false;
                }
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e2) {
                    // Restores the interrupt flag and moves on; with the flag set, later sleeps
                    // throw at once, so the remaining attempts run without delay.
                    Thread.currentThread().interrupt();
                }
                delay = Math.min(1000L, delay * 2);
            }
        }
        return false;
    }

    public void runSyncTask() {
        this.executor.execute(new TaskRunnable(this, 8));
    }

    /**
     * Ignores a -1 playlist, a channel of zero or below and a missing active user; the key
     * combines the user id and playlist id.
     */
    public void saveLastLiveChannel(int channel, long playlistId) {
        if (playlistId == -1 || channel <= 0) {
            return;
        }
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return;
        }
        this.prefs.edit().putInt(InflateAndConcat.startBuilder(activeUserId, "lastLiveChannel_", "_").append(playlistId).toString(), channel).apply();
        app.watchnext.TvHomeSync.requestSync(this.appContext, "last_live_channel", false, false);
    }

    /**
     * Records the watched channel for the active user only. Prefs are written, and a sync
     * requested, only when the stored playlist, channel, channel playlist or group differs or one
     * of three keys is missing, so repeated calls with the same values do nothing.
     */
    public void saveWatchedLiveChannel(long userId, long playlistId, long channelPlaylistId, long groupId, int channel) {
        if (userId == -1 || userId != getActiveUserId() || playlistId == -1 || channelPlaylistId == -1 || channel <= 0) {
            return;
        }
        long lastWatchedLivePlaylist = getLastWatchedLivePlaylist();
        SharedPreferences sharedPreferences = this.prefs;
        if (lastWatchedLivePlaylist != playlistId || getLastWatchedLiveChannel(playlistId) != channel || getLastLiveChannelPlaylist(playlistId) != channelPlaylistId || getLastWatchedLiveGroup(playlistId) != groupId || !sharedPreferences.contains(InflateAndConcat.startBuilder(userId, "lastWatchedLiveChannel_", "_").append(playlistId).toString()) || !sharedPreferences.contains(InflateAndConcat.startBuilder(userId, "lastWatchedLiveGroup_", "_").append(playlistId).toString()) || !sharedPreferences.contains("lastWatchedLivePlaylist_" + userId)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            long resolvedChannelPlaylistId = channelPlaylistId;
            if (channelPlaylistId == -1) {
                resolvedChannelPlaylistId = playlistId;
            }
            String channelKey = InflateAndConcat.startBuilder(userId, "lastLiveChannel_", "_").append(playlistId).toString();
            String watchedChannelKey = InflateAndConcat.startBuilder(userId, "lastWatchedLiveChannel_", "_").append(playlistId).toString();
            String channelPlaylistKey = InflateAndConcat.startBuilder(userId, "lastLiveChannelPlaylist_", "_").append(playlistId).toString();
            String previousChannelKey = InflateAndConcat.startBuilder(userId, "previousLiveChannel_", "_").append(playlistId).toString();
            String previousChannelPlaylistKey = InflateAndConcat.startBuilder(userId, "previousLiveChannelPlaylist_", "_").append(playlistId).toString();
            String watchedGroupKey = InflateAndConcat.startBuilder(userId, "lastWatchedLiveGroup_", "_").append(playlistId).toString();
            // The watched-channel key falls back to the plain last-channel key, then -1.
            int lastChannel = getIntPref(sharedPreferences, watchedChannelKey, getIntPref(sharedPreferences, channelKey, -1));
            long lastChannelPlaylist = getLongPref(playlistId, sharedPreferences, channelPlaylistKey);
            // Keep the channel being replaced as the previous one.
            if (lastChannel > 0 && (lastChannel != channel || lastChannelPlaylist != resolvedChannelPlaylistId)) {
                editor.putInt(previousChannelKey, lastChannel);
                // Example: stored channel 5 from playlist 7 and new channel 9 make 5 with playlist
                // 7 the previous channel; a stored channel playlist of -1 is replaced by
                // playlistId.
                editor.putLong(previousChannelPlaylistKey, lastChannelPlaylist != -1 ? lastChannelPlaylist : playlistId);
            }
            // Both channel keys get the new value, keeping getLastLiveChannel and
            // getLastWatchedLiveChannel in step.
            editor.putInt(channelKey, channel);
            editor.putInt(watchedChannelKey, channel);
            editor.putLong(channelPlaylistKey, resolvedChannelPlaylistId);
            // A group of -1 or 0 leaves the earlier watched group in place.
            if (groupId != -1 && groupId != 0) {
                editor.putLong(watchedGroupKey, groupId);
            }
            editor.putLong(InflateAndConcat.concat("lastWatchedLivePlaylist_", userId), playlistId);
            editor.apply();
            app.watchnext.TvHomeSync.requestSync(this.appContext, "last_live_channel", false, false);
        }
    }

    /**
     * Decides first whether the playlist is a stalker one, by a CatalogRegistry entry or by the
     * current mapped playlist matching the id. A non-stalker playlist is always written and
     * followed by a sync request; a stalker playlist is written only when the group or playlist
     * changed and never triggers a sync.
     */
    public void saveLastLiveGroup(long playlistId, long groupId) {
        if (playlistId == -1) {
            return;
        }
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return;
        }
        String groupKey = InflateAndConcat.startBuilder(activeUserId, "lastLiveGroup_", "_").append(playlistId).toString();
        String playlistKey = InflateAndConcat.concat("lastLivePlaylist_", activeUserId);
        PlaylistEntity playlistEntity = (PlaylistEntity) this.mappedPlaylistId.getValue();
        boolean isStalker = CatalogRegistry.find(playlistId) != null || (playlistEntity != null && playlistEntity.getPlaylistId() == playlistId && AppUtils.isStalkerPlaylist(playlistEntity));
        SharedPreferences sharedPreferences = this.prefs;
        if (!isStalker || getLongPref(-1L, sharedPreferences, groupKey) != groupId || getLongPref(-1L, sharedPreferences, playlistKey) != playlistId) {
            sharedPreferences.edit().putLong(groupKey, groupId).putLong(playlistKey, playlistId).apply();
            if (isStalker) {
                return;
            }
            app.watchnext.TvHomeSync.requestSync(this.appContext, "last_live_group", false, false);
        }
    }

    /**
     * Stores the group per user, playlist and normalized type, plus the last VOD playlist both
     * overall and per type, in one apply.
     */
    public void saveLastVodGroup(long playlistId, long groupId, String type) {
        if (playlistId == -1) {
            return;
        }
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return;
        }
        String contentType = normalizeContentType(type);
        this.prefs.edit().putLong(InflateAndConcat.startBuilder(activeUserId, "lastVodGroup_", "_").append(playlistId).append("_").append(contentType).toString(), groupId).putLong(InflateAndConcat.concat("lastVodPlaylist_", activeUserId), playlistId).putLong(ConcatAndHash.wrapWithTail(activeUserId, "lastVodPlaylist_", "_", contentType), playlistId).apply();
    }

    /**
     * With userId -1 both ids are cleared. Otherwise a given playlist must exist and belong to the
     * user, while playlistId -1 sets the user with no playlist. Unlike activateSession it does not
     * change the database active flag; force makes the setters write even unchanged values and
     * commit synchronously. Any exception yields false.
     */
    public boolean switchSession(long userId, long playlistId, boolean force) {
        try {
            if (userId == -1) {
                setActiveUserId(-1L, force);
                setActivePlaylistId(-1L, force);
                return true;
            }
            PlaylistEntity playlist = null;
            if (playlistId != -1) {
                playlist = AppDatabase.getInstance(this.appContext).playlistDao().findByKey(playlistId);
                if (playlist == null || playlist.getUserOwnerId() != userId) {
                    return false;
                }
            }
            setActiveUserId(userId, force);
            cleanUpUser(userId);
            setActivePlaylistId(playlist != null ? playlist.getPlaylistId() : playlistId, force);
            getStoredUserId();
            getLongPref(-1L, this.prefs, "activePlaylistId");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Picks the playlist marked active in the database, else the first of the user's playlists,
     * which is then marked active through runWithRetry; if that stays locked, or the user has
     * none, the id becomes -1. A non-lock database error from runWithRetry propagates to the
     * caller.
     */
    public void selectPlaylist(long userId) {
        if (userId == -1) {
            setActivePlaylistId(-1L, false);
            return;
        }
        Context context = this.appContext;
        PlaylistEntity activePlaylist = AppDatabase.getInstance(context).playlistDao().findActiveByUser(userId);
        if (activePlaylist != null) {
            setActivePlaylistId(activePlaylist.getPlaylistId(), false);
            activePlaylist.getPlaylistId();
            return;
        }
        ArrayList playlists = AppDatabase.getInstance(context).playlistDao().findByUser(userId);
        if (!playlists.isEmpty()) {
            PlaylistEntity playlistEntity = (PlaylistEntity) playlists.get(0);
            if (!runWithRetry(userId, playlistEntity.getPlaylistId())) {
                setActivePlaylistId(-1L, false);
                return;
            }
            setActivePlaylistId(playlistEntity.getPlaylistId(), false);
            playlistEntity.getPlaylistId();
            return;
        }
        setActivePlaylistId(-1L, false);
    }

    /**
     * Unless force is set, an unchanged value skips both the LiveData update and the pref write.
     * The pref is committed synchronously when forced and applied asynchronously otherwise.
     */
    public void setActivePlaylistId(long playlistId, boolean force) {
        MutableLiveData liveData = this.activePlaylistIdLive;
        Long current = (Long) liveData.getValue();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!force && current != null && playlistId == current) {
                return;
            }
            liveData.setValue(Long.valueOf(playlistId));
        } else {
            if (!force && current != null && playlistId == current) {
                return;
            }
            liveData.postValue(Long.valueOf(playlistId));
        }
        SharedPreferences.Editor editor = this.prefs.edit().putLong("activePlaylistId", playlistId);
        if (force) {
            editor.commit();
            return;
        }
        editor.apply();
    }

    public void setActiveUserId(long userId, boolean force) {
        SharedPreferences sharedPreferences = this.prefs;
        long storedUserId = getLongPref(-1L, sharedPreferences, "activeUserId");
        // Switching away from another user drops that user's unlocked profile.
        if (storedUserId != userId && storedUserId != -1) {
            try {
                EpisodeActionDaoImpl.getInstance(this.appContext).removeUnlockedProfile(storedUserId);
            } catch (Exception e) {
            }
        }
        MutableLiveData liveData = this.activeUserIdLive;
        Long current = (Long) liveData.getValue();
        // Updates when forced, or when either prefs or LiveData differs from userId, so a LiveData
        // value out of step with prefs is corrected even if the pref already matches.
        if (force || storedUserId != userId || current == null || current != userId) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                liveData.setValue(Long.valueOf(userId));
            } else {
                liveData.postValue(Long.valueOf(userId));
            }
            SharedPreferences.Editor editor = sharedPreferences.edit().putLong("activeUserId", userId);
            if (force) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    /**
     * A value of zero or below removes the key rather than storing it.
     */
    public void setCloudSyncRateLimitUntil(long until) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (until <= 0) {
            editor.remove("cloud_sync_rate_limit_until");
        } else {
            editor.putLong("cloud_sync_rate_limit_until", until);
        }
        editor.apply();
    }

    /**
     * Null or blank ids remove the key; other values are stored untrimmed, so " abc " keeps its
     * spaces.
     */
    public void setSyncSessionId(String sessionId) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (sessionId != null && !sessionId.trim().isEmpty()) {
            editor.putString("syncSessionId", sessionId);
        } else {
            editor.remove("syncSessionId");
        }
        editor.apply();
    }

    /**
     * Reloads both ids from prefs, -1 when absent; setLiveDataValue skips the ones that did not
     * change.
     */
    public void refreshFromPrefs() {
        SharedPreferences sharedPreferences = this.prefs;
        long userId = getLongPref(-1L, sharedPreferences, "activeUserId");
        long playlistId = getLongPref(-1L, sharedPreferences, "activePlaylistId");
        setLiveDataValue(this.activeUserIdLive, userId);
        setLiveDataValue(this.activePlaylistIdLive, playlistId);
    }

    /** Starts a new unlock session; every id handed out before stops being current. */
    public long nextId() {
        // incrementAndGet makes the first id 1, and concurrent callers always get distinct ids.
        return sessionCounter.incrementAndGet();
    }

    /** The id of the latest unlock session, 0 before the first. */
    public long currentSessionId() {
        return sessionCounter.get();
    }

    /**
     * Reads prefs directly, which can differ from activeUserIdLive while a posted value is still
     * pending.
     */
    public long getStoredUserId() {
        return getLongPref(-1L, this.prefs, "activeUserId");
    }

    /**
     * Prefers the LiveData value; when it is null the pref is read and posted. A posted value is
     * not visible to getValue until the main thread delivers it, so calls before then read prefs
     * again.
     */
    public long getActiveUserId() {
        MutableLiveData liveData = this.activeUserIdLive;
        Long userId = (Long) liveData.getValue();
        if (userId == null) {
            userId = Long.valueOf(getLongPref(-1L, this.prefs, "activeUserId"));
            liveData.postValue(userId);
        }
        return userId.longValue();
    }

    /**
     * Same fallback as getActiveUserId, for the playlist id.
     */
    public long getActivePlaylistId() {
        MutableLiveData liveData = this.activePlaylistIdLive;
        Long playlistId = (Long) liveData.getValue();
        if (playlistId == null) {
            playlistId = Long.valueOf(getLongPref(-1L, this.prefs, "activePlaylistId"));
            liveData.postValue(playlistId);
        }
        return playlistId.longValue();
    }

    /**
     * Built from prefs, not LiveData, with the user id first.
     */
    public IdPair getSession() {
        return new IdPair(getLongPref(-1L, this.prefs, "activeUserId"), getLongPref(-1L, this.prefs, "activePlaylistId"));
    }

    /**
     * Last live playlist saved by saveLastLiveGroup; -1 without an active user or stored value.
     */
    public long getLastLivePlaylist() {
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return -1L;
        }
        String key = InflateAndConcat.concat("lastLivePlaylist_", activeUserId);
        return getLongPref(-1L, this.prefs, key);
    }

    /**
     * Group saved by saveLastLiveGroup for this playlist, -1 when the playlist or user is missing.
     */
    public long getLastLiveGroup(long playlistId) {
        if (playlistId == -1) {
            return -1L;
        }
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return -1L;
        }
        String key = InflateAndConcat.startBuilder(activeUserId, "lastLiveGroup_", "_").append(playlistId).toString();
        return getLongPref(-1L, this.prefs, key);
    }

    /**
     * Channel saved by saveLastLiveChannel or saveWatchedLiveChannel, -1 when absent.
     */
    public int getLastLiveChannel(long playlistId) {
        if (playlistId != -1) {
            long activeUserId = getActiveUserId();
            if (activeUserId != -1) {
                String key = InflateAndConcat.startBuilder(activeUserId, "lastLiveChannel_", "_").append(playlistId).toString();
                return getIntPref(this.prefs, key, -1);
            }
        }
        return -1;
    }

    public long getLastVodPlaylist() {
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return -1L;
        }
        String key = InflateAndConcat.concat("lastVodPlaylist_", activeUserId);
        return getLongPref(-1L, this.prefs, key);
    }

    /**
     * Per-type last VOD playlist; the type is normalized, so "serie" and "series" read the same
     * key.
     */
    public long getLastVodPlaylistByType(String type) {
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return -1L;
        }
        String key = InflateAndConcat.startBuilder(activeUserId, "lastVodPlaylist_", "_").append(normalizeContentType(type)).toString();
        return getLongPref(-1L, this.prefs, key);
    }

    /**
     * Group saved by saveLastVodGroup for this playlist and normalized type; -1 if absent.
     */
    public long getLastVodGroup(long playlistId, String type) {
        if (playlistId == -1) {
            return -1L;
        }
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return -1L;
        }
        String key = InflateAndConcat.startBuilder(activeUserId, "lastVodGroup_", "_").append(playlistId).append("_").append(normalizeContentType(type)).toString();
        return getLongPref(-1L, this.prefs, key);
    }

    /**
     * The key uses getActiveUserId directly, so with no user it becomes
     * "consultedLivePlaylist_-1"; without a stored value the last live playlist is returned.
     */
    public long getConsultedLivePlaylist() {
        String key = "consultedLivePlaylist_" + getActiveUserId();
        long lastLivePlaylist = getLastLivePlaylist();
        return getLongPref(lastLivePlaylist, this.prefs, key);
    }

    /**
     * Consulted group for the user and playlist, falling back to getLastLiveGroup.
     */
    public long getConsultedLiveGroup(long playlistId) {
        String key = "consultedLiveGroup_" + getActiveUserId() + "_" + playlistId;
        long lastLiveGroup = getLastLiveGroup(playlistId);
        return getLongPref(lastLiveGroup, this.prefs, key);
    }

    /**
     * Falls back from the watched playlist to the last live playlist, then -1.
     */
    public long getLastWatchedLivePlaylist() {
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return -1L;
        }
        String key = InflateAndConcat.concat("lastWatchedLivePlaylist_", activeUserId);
        return getLongPref(getLastLivePlaylist(), this.prefs, key);
    }

    /**
     * Watched channel first, then the last-channel key, then -1.
     */
    public int getLastWatchedLiveChannel(long playlistId) {
        if (playlistId != -1) {
            long activeUserId = getActiveUserId();
            if (activeUserId != -1) {
                String watchedKey = InflateAndConcat.startBuilder(activeUserId, "lastWatchedLiveChannel_", "_").append(playlistId).toString();
                String channelKey = InflateAndConcat.startBuilder(activeUserId, "lastLiveChannel_", "_").append(playlistId).toString();
                SharedPreferences sharedPreferences = this.prefs;
                return getIntPref(sharedPreferences, watchedKey, getIntPref(sharedPreferences, channelKey, -1));
            }
        }
        return -1;
    }

    /**
     * Watched group first, then getLastLiveGroup, then -1.
     */
    public long getLastWatchedLiveGroup(long playlistId) {
        if (playlistId == -1) {
            return -1L;
        }
        long activeUserId = getActiveUserId();
        if (activeUserId == -1) {
            return -1L;
        }
        String key = InflateAndConcat.startBuilder(activeUserId, "lastWatchedLiveGroup_", "_").append(playlistId).toString();
        return getLongPref(getLastLiveGroup(playlistId), this.prefs, key);
    }

    /**
     * Without a stored value the given playlistId itself is returned as the default.
     */
    public long getLastLiveChannelPlaylist(long playlistId) {
        if (playlistId != -1) {
            long activeUserId = getActiveUserId();
            if (activeUserId != -1) {
                String key = InflateAndConcat.startBuilder(activeUserId, "lastLiveChannelPlaylist_", "_").append(playlistId).toString();
                return getLongPref(playlistId, this.prefs, key);
            }
        }
        return -1L;
    }

    /**
     * Returns the watched group only when this playlist is the last watched one and a channel
     * above zero was recorded for it; otherwise the consulted group. Example: last watched
     * playlist 3 with channel 12, asking for 3 gives the watched group, asking for 4 gives the
     * consulted group of 4.
     */
    public long getLiveResumeGroup(long playlistId) {
        if (playlistId != getLastWatchedLivePlaylist() || getLastWatchedLiveChannel(playlistId) <= 0) {
            return getConsultedLiveGroup(playlistId);
        }
        return getLastWatchedLiveGroup(playlistId);
    }

    /**
     * Prefers the last watched playlist when it has a positive watched channel, else the consulted
     * playlist.
     */
    public long getLiveResumePlaylist() {
        long lastWatchedLivePlaylist = getLastWatchedLivePlaylist();
        return getLastWatchedLiveChannel(lastWatchedLivePlaylist) > 0 ? lastWatchedLivePlaylist : getConsultedLivePlaylist();
    }

    /**
     * Previous channel written by saveWatchedLiveChannel, -1 when absent or without a playlist or
     * active user.
     */
    public int getPreviousLiveChannel(long playlistId) {
        if (playlistId != -1) {
            long activeUserId = getActiveUserId();
            if (activeUserId != -1) {
                String key = InflateAndConcat.startBuilder(activeUserId, "previousLiveChannel_", "_").append(playlistId).toString();
                return getIntPref(this.prefs, key, -1);
            }
        }
        return -1;
    }
}
