/*
 * Keeps the recently watched channels, most recent first and capped at getMaxCount, and enriches
 * them with current EPG programs for display. The Context constructor restores the list from
 * preferences and flags recovery when it is missing or unreadable; loadPendingHistory then refills
 * it from the watch-history table on a worker thread. Changes to the in-memory list happen under
 * the instance lock and are followed by save, which bumps version so a recovery started earlier
 * discards its result. getHistoryWithEpg copies the list under the lock, then refreshes entities
 * and attaches program progress outside it.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import app.content.ActivationError;
import app.cache2.ResultMapper;
import app.dispatch2.SwitchRunnable;

import account.PremiumManager;
import account.SessionManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wavetvplayer.R;


import app.core.BackgroundExecutor;
import app.core.PlaylistCloner;
import app.core.TimeFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Recent-channel history singleton. If AppUtils holds a history for the key in
 * question, reads and writes go there. Otherwise they go to the ArrayList in payload, stored as
 * JSON in "channel_history_prefs". Instances built with the three-argument constructor use payload
 * differently (see handleRevokeResult).
 */
public final class ChannelHistoryManager {
    private static final String PREF_CHANNEL_HISTORY = "channel_history";
    private static final String PREF_HISTORY_RECOVERY_PENDING = "history_recovery_pending";
    private static final String PREFS_CHANNEL_HISTORY = "channel_history_prefs";

    public static Context appContext;
    public static ChannelHistoryManager instance;
    /**
     * True while the saved list could not be restored and still waits to be refilled from the
     * watch history. It is persisted with the list, so the flag survives a restart.
     */
    public boolean recoveryPending;
    /**
     * For the singleton this is the ArrayList of ChaineTVEntity history; for three-argument
     * instances it is the PremiumManager read by handleRevokeResult.
     */
    public Object payload;
    /**
     * Incremented by every save. For three-argument instances it instead holds the attempt version
     * that is compared with the manager's stateVersion.
     */
    public long version;

    /**
     * Identity of a history entry: playlistId 3, sourceId 7 and id 42 give "3:7:42". Used to match
     * entries against each other and against rows read from the database.
     */
    public static String entryKey(ChaineTVEntity element) {
        return element.playlistId + ":" + element.sourceId + ":" + element.id;
    }

    /**
     * For code that runs after getInstance(Context). Throws IllegalStateException rather than
     * creating an instance without a Context.
     */
    public static synchronized ChannelHistoryManager requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("ChannelHistoryManager n'a pas été initialisé. Appelez getInstance(Context) d'abord.");
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first calls build a single instance. The first call constructs
     * it, which reads preferences on the calling thread, and hands a SwitchRunnable for it to
     * BackgroundExecutor. Later calls only fill appContext if it is still null.
     */
    public static synchronized ChannelHistoryManager getInstance(Context context) {
        if (instance == null) {
            ChannelHistoryManager manager = new ChannelHistoryManager(context);
            instance = manager;
            BackgroundExecutor.execute(new SwitchRunnable(manager, 27));
        } else if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Reads the user limit from IPTVPrefs and clamps it to 1..50, so 0 becomes 1 and 80 becomes
     * 50. A missing key gives 10, and any exception (for example a null context) also yields 10.
     */
    public static int getMaxCount(Context context) {
        try {
            int count = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getInt("history_max_count", 10);
            if (count < 1) {
                count = 1;
            }
            return count > 50 ? 50 : count;
        } catch (Exception e) {
            return 10;
        }
    }

    /**
     * Replaces each history entry with the current database row that has the same playlist, source
     * and id, keeping input order and size. Valid entries are grouped so that only one findByIds
     * query runs per playlist/source pair. Entries that are null, have a non-positive id, carry a
     * -1 id or are not found are kept as they were.
     */
    public static ArrayList resolveEntities(AppDatabase database, ArrayList entries) {
        // playlistId → sourceId → channel ids
        HashMap<Long, Map<Long, List<Integer>>> grouped = new HashMap<>();
        for (Object obj : entries) {
            ChaineTVEntity element = (ChaineTVEntity) obj;
            if (element == null || element.id <= 0 || element.playlistId == -1 || element.sourceId == -1) {
                continue;
            }
            // computeIfAbsent creates the inner map or list the first time a playlist or source is
            // seen.
            Map<Long, List<Integer>> bySource =
                    (Map<Long, List<Integer>>) grouped.computeIfAbsent(element.playlistId, new ResultMapper(5));
            List<Integer> ids =
                    (List<Integer>) bySource.computeIfAbsent(element.sourceId, new ResultMapper(6));
            ids.add(element.id);
        }
        HashMap<String, ChaineTVEntity> resolved = new HashMap<>();
        for (java.util.Map.Entry<Long, Map<Long, List<Integer>>> byPlaylist : grouped.entrySet()) {
            long playlistId = byPlaylist.getKey();
            for (java.util.Map.Entry<Long, List<Integer>> bySource : byPlaylist.getValue().entrySet()) {
                long sourceId = bySource.getKey();
                ArrayList channels =
                        database.chaineTVDao().findByIds(bySource.getValue(), playlistId, sourceId);
                for (Object channelObj : channels) {
                    ChaineTVEntity channel = (ChaineTVEntity) channelObj;
                    // Keyed by entryKey so the second pass can look rows up by the same identity
                    // it builds from the input entries.
                    resolved.put(entryKey(channel), channel);
                }
            }
        }
        ArrayList result = new ArrayList(entries.size());
        for (Object obj : entries) {
            ChaineTVEntity element = (ChaineTVEntity) obj;
            ChaineTVEntity replacement = null;
            if (element != null && element.id > 0
                    && element.playlistId != -1 && element.sourceId != -1) {
                replacement = resolved.get(entryKey(element));
            }
            result.add(replacement != null ? replacement : element);
        }
        return result;
    }

    /**
     * Records a play: drops any earlier copy of the channel, inserts it at the front and trims the
     * tail to the limit. For example, with limit 10 and ten other entries, the eleventh (oldest)
     * entry is removed. Channels with id ≤ 0 are ignored, and so is every call while history is
     * disabled.
     */
    public synchronized void add2(ChaineTVEntity channel) {
        if (channel == null || channel.id <= 0) {
            return;
        }
        boolean disabled = false;
        // If the preference read fails, for example because appContext is still null, history
        // stays enabled.
        try {
            disabled = appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("history_disabled", false);
        } catch (Exception ignored) {
        }
        if (disabled) {
            return;
        }
        long userId = channel.playlistId;
        // When AppUtils holds history for the channel's playlist, the add is delegated there with
        // the same limit and the local list is left untouched.
        if (AppUtils.hasChannelHistory(appContext, userId)) {
            AppUtils.addToChannelHistory(appContext, channel, getMaxCount(appContext));
            return;
        }
        // Removing the channel first keeps at most one copy of it in the list.
        removeMatching(channel);
        ((ArrayList) payload).add(0, channel);
        int max = getMaxCount(appContext);
        while (((ArrayList) payload).size() > max) {
            ArrayList list = (ArrayList) payload;
            list.remove(list.size() - 1);
        }
        save();
    }

    /**
     * Empties the history keyed by the active user, not by a channel's playlist as add2 does.
     */
    public synchronized void clear2() {
        long userId = SessionManager.getInstance(appContext).getActiveUserId();
        if (AppUtils.hasChannelHistory(appContext, userId)) {
            AppUtils.saveClonedChannelHistory(userId, appContext, new ArrayList());
            return;
        }
        // Clearing the flag stops loadPendingHistory from refilling the list the user just
        // emptied.
        recoveryPending = false;
        ((ArrayList) payload).clear();
        save();
    }

    /**
     * Removes every entry of one playlist. Returns true once the AppUtils store is emptied or the
     * local list is pruned and saved. Returns false for playlistId -1, or while recovery is still
     * pending after the refill attempt.
     */
    public boolean removeChannel(long playlistId) {
        if (AppUtils.hasChannelHistory(appContext, playlistId)) {
            AppUtils.saveClonedChannelHistory(playlistId, appContext, new ArrayList());
            return true;
        }
        if (playlistId == -1) {
            return false;
        }
        // Runs before taking the lock because it queries the database and acquires the lock
        // itself.
        loadPendingHistory();
        synchronized (this) {
            if (recoveryPending) {
                return false;
            }
            recoveryPending = false;
            // Walks backwards so that removing index i does not shift entries not yet visited.
            for (int i = ((ArrayList) payload).size() - 1; i >= 0; i--) {
                ChaineTVEntity entity = (ChaineTVEntity) ((ArrayList) payload).get(i);
                if (entity != null && entity.playlistId == playlistId) {
                    ((ArrayList) payload).remove(i);
                }
            }
            save();
            return true;
        }
    }

    /**
     * Builds one ProgramProgress per history channel, holding either the current program's title,
     * description, times and progress or a not-available title. With sourceScoped, only entries of
     * playlistId are kept and that id selects the AppUtils store. Otherwise the active user's
     * store, or the whole local list, is used.
     */
    public ArrayList getHistoryWithEpg(long playlistId, Context context, boolean sourceScoped) {
        // The database and EPG lookups block, so on the main looper this reports through
        // ThrowHelper and returns null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            com.google.protobuf.ThrowHelper.throwIllegalStateMessage(
                    "Cette méthode ne doit pas être appelée depuis le thread principal");
            return null;
        }
        loadPendingHistory();
        ArrayList snapshot;
        // Only the copy is made under the lock. The slow resolve and EPG steps then work on the
        // snapshot, so writers are not held up.
        synchronized (this) {
            snapshot = new ArrayList();
            long historyKey = sourceScoped
                    ? playlistId
                    : SessionManager.getInstance(appContext).getActiveUserId();
            ArrayList source = AppUtils.hasChannelHistory(appContext, historyKey)
                    ? AppUtils.loadChannelHistory(appContext, historyKey)
                    : (ArrayList) payload;
            for (Object obj : source) {
                ChaineTVEntity element = (ChaineTVEntity) obj;
                if (!sourceScoped || (element != null && element.playlistId == playlistId)) {
                    snapshot.add(element);
                }
            }
        }
        ArrayList programs = new ArrayList();
        // An empty history returns an empty list without touching the database.
        if (snapshot.isEmpty()) {
            return programs;
        }
        Context applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        try {
            // If resolving fails, the stored entities are used as they are.
            snapshot = resolveEntities(AppDatabase.getInstance(applicationContext), snapshot);
        } catch (Exception ignored) {
        }
        Map epgMap;
        try {
            DateTimeFormatter clock = TimeFormatUtils.clock;
            epgMap = ChannelEpgRepository.INSTANCE.loadEpgSummaryBlocking(
                    System.currentTimeMillis(),
                    applicationContext,
                    snapshot).programs;
        } catch (Exception e) {
            // With no EPG data, every channel falls through to the not-available title.
            epgMap = new HashMap();
        }
        // Parses EPG timestamps made of fourteen date-time digits, a space and a numeric zone
        // offset.
        SimpleDateFormat epgFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        epgFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Object obj : snapshot) {
            ChaineTVEntity channel = (ChaineTVEntity) obj;
            ProgramProgress programProgress = new ProgramProgress();
            programProgress.channel = channel;
            programProgress.title = null;
            programProgress.startTime = 0;
            programProgress.endTime = 0;
            programProgress.percent = 0;
            // Programs are looked up by the channel's source id and channel id. A miss leaves the
            // not-available title.
            EPGEntity epg = (EPGEntity) epgMap.get(
                    new ChannelProgramKey(channel.sourceId, channel.id));
            if (epg != null) {
                try {
                    Date startTime = epgFormat.parse(epg.startTime);
                    Date endTime = epgFormat.parse(epg.endTime);
                    if (startTime != null && endTime != null) {
                        programProgress.title = epg.programName;
                        programProgress.description = epg.description;
                        programProgress.startTime = startTime.getTime();
                        programProgress.endTime = endTime.getTime();
                        // Runs only after both time bounds have been set.
                        programProgress.updateProgress();
                    } else {
                        programProgress.title =
                                applicationContext.getString(R.string.text_information_non_disponible);
                    }
                } catch (Exception e) {
                    programProgress.title =
                            applicationContext.getString(R.string.text_information_non_disponible);
                }
            } else {
                programProgress.title =
                        applicationContext.getString(R.string.text_information_non_disponible);
            }
            programs.add(programProgress);
        }
        return programs;
    }

    /**
     * Completes a device-revoke attempt on a three-argument instance. Here payload is the
     * PremiumManager, version is the attempt's version, and recoveryPending forces the failure
     * message. All state changes happen under the manager's stateLock.
     */
    public void handleRevokeResult(PlaylistCloner result) {
        PremiumManager manager = (PremiumManager) this.payload;
        synchronized (manager.stateLock) {
            PremiumManager.clearPendingAttempt(manager, version);
            // A different stateVersion means the manager's state moved on after this attempt
            // began. The result then only clears the premium flag and posts no message.
            if (manager.stateVersion != version) {
                manager.premiumFlag.postValue(false);
                return;
            }
            ActivationError primaryError = (ActivationError) result.primary;
            if (recoveryPending) {
                manager.messageEvent.postValue(
                        manager.context.getString(
                                PremiumManager.revokeFailureReason(manager, result)));
            } else if (primaryError == ActivationError.NOT_FOUND) {
                // NOT_FOUND counts as success: premium and free access are reset and the success
                // message is posted.
                manager.resetPremium(true);
                manager.revokeFreeAccess();
                manager.messageEvent.postValue(
                        manager.context.getString(
                                R.string.fire_revoke_device_success));
            } else if (primaryError == ActivationError.PERMISSION_DENIED
                    || primaryError == ActivationError.EXPIRED) {
                // Permission denied or expired also drop premium and free access, but report the
                // failure reason instead of success.
                manager.resetPremium(true);
                manager.revokeFreeAccess();
                manager.messageEvent.postValue(
                        manager.context.getString(
                                PremiumManager.revokeFailureReason(manager, result)));
            } else {
                manager.messageEvent.postValue(
                        manager.context.getString(
                                PremiumManager.revokeFailureReason(manager, result)));
            }
            // Reached on every path that is not stale, after the message has been posted.
            manager.premiumFlag.postValue(false);
        }
    }

    /**
     * Restores the history from preferences on the calling thread and sets the shared appContext.
     * A missing JSON value or a parse failure flags recovery, so the watch history can refill the
     * list later.
     */
    public ChannelHistoryManager(Context context) {
        appContext = context.getApplicationContext();
        ArrayList channels;
        if (appContext == null) {
            channels = new ArrayList();
        } else {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS_CHANNEL_HISTORY, Context.MODE_PRIVATE);
            String json = prefs.getString(PREF_CHANNEL_HISTORY, null);
            // A flag saved by an earlier run is carried over even when the JSON loads fine.
            recoveryPending = prefs.getBoolean(PREF_HISTORY_RECOVERY_PENDING, false);
            if (json == null) {
                recoveryPending = true;
                channels = new ArrayList();
            } else {
                try {
                    channels = androidx.leanback.widget.GeneralHelpers.Companion.parseChannelHistory(json);
                } catch (Exception e) {
                    recoveryPending = true;
                    channels = new ArrayList();
                }
            }
        }
        payload = channels;
        synchronized (this) {
            // Drops null entries and entries with id ≤ 0, and saves only when something was
            // dropped. For example, 5 stored entries with 1 invalid are saved back as 4.
            if (payload == null || ((ArrayList) payload).isEmpty()) {
                return;
            }
            int previousSize = ((ArrayList) payload).size();
            ArrayList sanitized = new ArrayList();
            for (Object obj : (ArrayList) payload) {
                ChaineTVEntity element = (ChaineTVEntity) obj;
                if (element != null && element.id > 0) {
                    sanitized.add(element);
                }
            }
            if (previousSize - sanitized.size() > 0) {
                payload = sanitized;
                save();
            }
        }
    }

    /**
     * The history recovery after a missing or unreadable saved list: merges the newest channels of
     * the live watch history (historyDao) behind the entries already there, off the main thread.
     */
    public void loadPendingHistory() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        long historyVersion;
        synchronized (this) {
            if (!recoveryPending) {
                return;
            }
            // The version snapshot lets the later check detect any save made while the query ran
            // without the lock.
            historyVersion = version;
        }
        ArrayList history;
        try {
            int maxCount = getMaxCount(appContext);
            // A database failure leaves recoveryPending set, so a later call tries again.
            history = AppDatabase.getInstance(appContext).historyDao().getRecent(maxCount);
        } catch (Exception e) {
            return;
        }
        synchronized (this) {
            // Abandons the merge if the list was saved, or recovery was ended, while the query
            // ran.
            if (!recoveryPending || historyVersion != version) {
                return;
            }
            // With nothing to merge, the flag stays set so a later call can retry.
            if (history.isEmpty() && ((ArrayList) payload).isEmpty()) {
                return;
            }
            // Appends history channels not already present by entryKey, after the existing
            // entries.
            for (Object obj : history) {
                ChaineTVEntity channel = (ChaineTVEntity) obj;
                boolean duplicate = false;
                for (Object entry : (ArrayList) payload) {
                    if (entryKey((ChaineTVEntity) entry).equals(entryKey(channel))) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    ((ArrayList) payload).add(channel);
                }
            }
            int max = getMaxCount(appContext);
            // Keeps the front of the list. For example, 2 existing entries plus 10 recent ones
            // with limit 10 keeps both existing entries and the first 8 history rows.
            if (((ArrayList) payload).size() > max) {
                payload =
                        new ArrayList(((ArrayList) payload).subList(0, max));
            }
            // Recovery counts as done once a merge is saved, even if every history row was a
            // duplicate.
            recoveryPending = false;
            save();
        }
    }

    /**
     * On the store path, the load, filter and save run under the AppUtils class lock,
     * so other code locking that class cannot interleave. The list is saved only if something was
     * removed.
     */
    public synchronized void remove2(ChaineTVEntity channel) {
        if (channel == null) {
            return;
        }
        long userId = channel.playlistId;
        if (AppUtils.hasChannelHistory(appContext, userId)) {
            Context context = appContext;
            synchronized (AppUtils.class) {
                ArrayList list = AppUtils.loadChannelHistory(context, channel.playlistId);
                if (list.removeIf(new ChannelEntryPredicate(channel, 1))) {
                    AppUtils.saveClonedChannelHistory(channel.playlistId, context, list);
                }
            }
            return;
        }
        if (removeMatching(channel)) {
            recoveryPending = false;
            save();
        }
    }

    /**
     * Removes only the first entry with the same id, playlistId and sourceId, and reports whether
     * one was found. Callers hold the instance lock, and channel must be non-null.
     */
    public boolean removeMatching(ChaineTVEntity channel) {
        for (int i = 0; i < ((ArrayList) payload).size(); i++) {
            ChaineTVEntity existing = (ChaineTVEntity) ((ArrayList) payload).get(i);
            if (existing != null && existing.id == channel.id
                    && existing.playlistId == channel.playlistId
                    && existing.sourceId == channel.sourceId) {
                ((ArrayList) payload).remove(i);
                return true;
            }
        }
        return false;
    }

    public void save() {
        // Bumped before the context check, so even a change that is not written to preferences
        // invalidates a running recovery.
        version++;
        if (appContext == null) {
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_CHANNEL_HISTORY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString(PREF_CHANNEL_HISTORY,
                    androidx.leanback.widget.GeneralHelpers.Companion.toJson((ArrayList) payload));
            editor.putBoolean(PREF_HISTORY_RECOVERY_PENDING, recoveryPending);
            // apply writes asynchronously. Serialization and write errors are swallowed, and the
            // in-memory list is left as it is.
            editor.apply();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Plain holder used for revoke handling. It sets no context and loads nothing.
     */
    public ChannelHistoryManager(Object payload, long version, boolean recoveryPending) {
        this.payload = payload;
        this.version = version;
        this.recoveryPending = recoveryPending;
    }

}
