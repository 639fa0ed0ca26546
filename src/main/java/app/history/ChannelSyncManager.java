/*
 * Bundles unrelated roles behind two untyped fields: a key-to-list registry, a Room DAO for
 * channel tvg-id overrides, a raw SQL query, a WorkManager Operation, an EPG source filter and
 * watch-history sync. The sync path starts in applyRemoteSync or syncEntity. Each parses remote
 * snapshots into maps keyed by MediaId, loads local bindings through the repository's runLocked
 * call and resolves each binding against those maps. Matches go through applyOverride, which
 * queues a ProgressSyncTask via the repository's runInDatabase. flushPending then hands every
 * selection gathered in store to the repository and empties that map. saveWatchHistory skips the
 * write when the stored record is newer.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.ChannelTvgIdOverrideDao;
import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;

import app.database.dao.DispatchTask;

import app.database.dao2.RevisionInsertAdapter;

import androidx.room.util.CursorUtil;

import androidx.work.impl.utils.futures.SettableFuture;

import app.onboarding.callbacks.LatencyCache;

import h.ValueHolder;


import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.epg3.BackgroundTask4;
import app.epg3.ProgramSummary;
import app.epg3.ProgressSyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dao.ObjectFactory;

import app.core.SelectionState;
import app.core.StringUtils;

import app.database.adapters.AppDaoImpl;

import androidx.work.Operation;

import androidx.room.RoomSQLiteQuery;

import com.airbnb.lottie.value.LottieFrameInfo;

import v4.JsonUtil;

import dagger.internal.Provider;

import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.MediaId;
import app.privavia.sync.PlaybackEntry;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.room.RoomDatabase;

/**
 * Each constructor gives holder and store a different meaning, and each method casts them to the
 * types it expects. A method therefore only works on an instance built by the matching
 * constructor; any other instance fails with ClassCastException. The sync methods need the
 * PrivaViaRepository constructor.
 */
public class ChannelSyncManager implements ChannelTvgIdOverrideDao, Operation, SupportSQLiteQuery {
    /**
     * Role set by the constructor: the ordered key list, the Room database, the SelectionState map
     * per channel key, SQL text, the state LiveData, a LottieFrameInfo, a main-thread Handler or
     * the sync repository.
     */
    public Object holder;
    /**
     * Matching role: the key-to-list map, the insert adapter, the source-id-to-rank map, the
     * query's bind arguments, the result SettableFuture, the pending selection map or the
     * CardView.
     */
    public Object store;

    /**
     * Leaves both fields null, so getArgCount returns 0 and getSql null, while most other methods
     * throw NullPointerException unless the public fields are set afterwards.
     */
    public ChannelSyncManager() {
    }

    /**
     * Registers the key once, keeping first-registration order in holder, and returns the stored
     * list itself, creating an empty one on first use; entries the caller adds to it show up in
     * later getSubscribers calls.
     */
    public synchronized List getOrCreateListFor(String key) {
        // The linear contains check keeps duplicates out, so copyKeys never returns a key twice.
        if (!((ArrayList) this.holder).contains(key)) {
            ((ArrayList) this.holder).add(key);
        }
        List entries = (List) ((HashMap) this.store).get(key);
        if (entries == null) {
            entries = new ArrayList();
            ((HashMap) this.store).put(key, entries);
        }
        return entries;
    }

    /**
     * Returns a copy so callers can iterate without holding the lock while other threads register
     * keys.
     */
    public synchronized ArrayList copyKeys() {
        return new ArrayList((ArrayList) this.holder);
    }

    /**
     * Walks keys in registration order and collects each entry's bClass when aClass accepts
     * dataClass and bClass is a subtype of resourceClass, keeping first-seen order without
     * duplicates. Example: an entry (Object, String) with dataClass Integer and resourceClass
     * CharSequence yields [String].
     */
    public synchronized ArrayList getSubscribers(Class dataClass, Class resourceClass) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        Iterator it = ((ArrayList) this.holder).iterator();
        while (it.hasNext()) {
            List<CreditsCacheEntry> list = (List) ((HashMap) this.store).get((String) it.next());
            if (list != null) {
                for (CreditsCacheEntry creditsCacheEntry : list) {
                    boolean booleanValue = creditsCacheEntry.aClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(creditsCacheEntry.bClass);
                    boolean contains = arrayList.contains(creditsCacheEntry.bClass);
                    if (booleanValue && !contains) {
                        arrayList.add(creditsCacheEntry.bClass);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Needs holder as the Room database and store as the insert adapter; the insert runs in its
     * own transaction, marked successful only if insert returns normally, and endTransaction in
     * finally rolls back otherwise.
     */
    @Override
    public void insertTvgIdOverride(ChannelTvgIdOverrideEntity entity) {
        RoomDatabase appDatabase_Impl = (AppDatabase_Impl) this.holder;
        // Room's guard against calling this blocking method from inside a coroutine-based
        // transaction.
        appDatabase_Impl.assertNotSuspendingTransaction();
        appDatabase_Impl.beginTransaction();
        try {
            ((RevisionInsertAdapter) this.store).insert(entity);
            appDatabase_Impl.setTransactionSuccessful();
        } finally {
            appDatabase_Impl.endTransaction();
        }
    }

    /**
     * Reads every override for one user and playlist into a list presized to the cursor's row
     * count; no rows gives an empty list, never null.
     */
    @Override
    public ArrayList getTvgIdOverrides(long userId, long playlistId) {
        // The query object comes from Room's shared pool, so it is released in finally after the
        // cursor is closed; bind positions are 1-based.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM channel_tvg_id_override WHERE userId = ? AND playlistId = ?", 2);
        acquire.bindLong(1, userId);
        acquire.bindLong(2, playlistId);
        RoomDatabase appDatabase_Impl = (AppDatabase_Impl) this.holder;
        appDatabase_Impl.assertNotSuspendingTransaction();
        Cursor cursor = appDatabase_Impl.query(acquire);
        try {
            // Column lookups throw IllegalArgumentException when the result lacks a column, so a
            // schema mismatch fails before any row is read.
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int localChannelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localChannelId");
            int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
            int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                ChannelTvgIdOverrideEntity channelTvgIdOverrideEntity = new ChannelTvgIdOverrideEntity();
                channelTvgIdOverrideEntity.userId = cursor.getLong(userIdIndex);
                channelTvgIdOverrideEntity.playlistId = cursor.getLong(playlistIdIndex);
                channelTvgIdOverrideEntity.localChannelId = cursor.getInt(localChannelIdIndex);
                // getString yields null for a NULL column, so tvgId may be null.
                channelTvgIdOverrideEntity.tvgId = cursor.getString(tvgIdIndex);
                channelTvgIdOverrideEntity.updatedAt = cursor.getLong(updatedAtIndex);
                arrayList.add(channelTvgIdOverrideEntity);
            }
            return arrayList;
        } finally {
            // The cursor is closed before the pooled query is handed back.
            cursor.close();
            acquire.release();
        }
    }

    /**
     * Needs the (List, List) constructor. True once any key in the set has at least one selected
     * id; keys without state, or with only the selected flag, do not count, and an empty set gives
     * false.
     */
    public boolean hasAnyPending(LinkedHashSet<String> linkedHashSet) {
        for (String str : linkedHashSet) {
            SelectionState state = (SelectionState) ((HashMap) this.holder).get(str);
            if (state != null && !state.selectedIds.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Query role from the String or (Object, Object) constructor: holder is the SQL text, store
     * the positional arguments.
     */
    @Override
    public String getSql() {
        return (String) this.holder;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        // Binds the arguments in array order to placeholders 1..n; a null array binds nothing.
        SimpleSQLiteQuery.bind(statement, (Object[]) this.store);
    }

    @Override
    public int getArgCount() {
        Object[] args = (Object[]) this.store;
        // The String constructor leaves the arguments null, which counts as zero.
        return args == null ? 0 : args.length;
    }

    /**
     * Builds the EPG source filter: store maps each enabled source id to its 1-based rank in list
     * order, and holder maps a lowercase channel key to the SelectionState gathered from list2.
     */
    public ChannelSyncManager(List list, List list2) {
        this.store = new HashMap();
        this.holder = new HashMap();
        // Ranks grow only for accepted sources, so they stay dense. Example: sources 5 enabled, 3
        // disabled, 5 again and 9 enabled give {5:1, 9:2}.
        int i = 1;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                PlaylistEpgSourceEntity source = (PlaylistEpgSourceEntity) it.next();
                // Null, non-positive, disabled and repeated ids are skipped; a repeated id keeps
                // its first rank.
                if (source != null && source.sourceId > 0 && source.enabled && !((HashMap) this.store).containsKey(Long.valueOf(source.sourceId))) {
                    ((HashMap) this.store).put(Long.valueOf(source.sourceId), Integer.valueOf(i));
                    i++;
                }
            }
        }
        if (list2 != null) {
            Iterator it2 = list2.iterator();
            while (it2.hasNext()) {
                ProgramSummary summary = (ProgramSummary) it2.next();
                if (summary != null) {
                    // Lowercasing with Locale.ROOT keeps keys independent of the device locale;
                    // blank keys are dropped.
                    String lowerCase = StringUtils.normalize(summary.logoUrl).toLowerCase(Locale.ROOT);
                    if (!TextUtils.isEmpty(lowerCase)) {
                        // One state per key, created on first sight and shared by every later
                        // summary with the same key.
                        SelectionState state = (SelectionState) ((HashMap) this.holder).computeIfAbsent(lowerCase, new ObjectFactory(6));
                        // A positive channelId is recorded as a candidate source id; null or
                        // non-positive only sets the selected flag. Example: channelIds 7 and null
                        // under one key give selectedIds containing 7 and selected true.
                        long longValue = summary.channelId != null ? summary.channelId : 0L;
                        if (longValue > 0) {
                            state.selectedIds.add(longValue);
                        } else {
                            state.selected = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 6 shares one immutable empty list in both fields. 7 sets up the event pipeline. 8 prepares a
     * reusable LottieFrameInfo. 9 sets only a main-thread Handler and leaves store null. Any other
     * value sets up the key registry used by getOrCreateListFor.
     */
    public ChannelSyncManager(int i) {
        switch (i) {
            case 6:
                List list = Collections.EMPTY_LIST;
                this.holder = list;
                this.store = list;
                return;
            case 7:
                this.holder = new MutableLiveData();
                this.store = SettableFuture.create();
                // Publishes IN_PROGRESS at once, so getState observers see a value before any
                // result, while the future stays pending.
                dispatchEvent(Operation.IN_PROGRESS);
                return;
            case 8:
                this.holder = new LottieFrameInfo();
                this.store = null;
                return;
            case 9:
                this.holder = new Handler(Looper.getMainLooper());
                return;
            default:
                this.holder = new ArrayList();
                this.store = new HashMap();
                return;
        }
    }

    /**
     * Builds ordered match keys: the normalised lowercase channel id first, then each manual
     * mapping's source channel id in list order. Blank keys are dropped, and a key equal to an
     * earlier one adds nothing, since LinkedHashSet keeps the first position.
     */
    public static LinkedHashSet collectChannelIds(String str, List<EpgManualChannelMapEntity> list) {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        String lowerCase = StringUtils.normalize(str).toLowerCase(Locale.ROOT);
        if (!TextUtils.isEmpty(lowerCase)) {
            linkedHashSet.add(lowerCase);
        }
        // A null list leaves at most the single channel key.
        if (list != null) {
            for (EpgManualChannelMapEntity epgManualChannelMapEntity : list) {
                if (epgManualChannelMapEntity != null) {
                    String lowerCase2 = StringUtils.normalize(epgManualChannelMapEntity.sourceChannelId).toLowerCase(Locale.ROOT);
                    if (!TextUtils.isEmpty(lowerCase2)) {
                        linkedHashSet.add(lowerCase2);
                    }
                }
            }
        }
        return linkedHashSet;
    }

    /**
     * Includes playlistId and contentId, so an exact lookup only hits entries keyed to the same
     * local item.
     */
    public static MediaId toMatchKey(PrivaViaBindingEntity privaViaBindingEntity) {
        return new MediaId(privaViaBindingEntity.mediaType, privaViaBindingEntity.tmdbId, privaViaBindingEntity.imdbId, privaViaBindingEntity.season, privaViaBindingEntity.episode, privaViaBindingEntity.playlistId, privaViaBindingEntity.contentId);
    }

    // Episode bindings fall back to the whole show, then to the show's season.
    public static PlaybackEntry resolveOverride(LinkedHashMap<MediaId, PlaybackEntry> linkedHashMap, PrivaViaBindingEntity privaViaBindingEntity) {
        PlaybackEntry entry = JsonUtil.get(linkedHashMap, toMatchKey(privaViaBindingEntity));
        // Lookup order: the exact key; then, only for a binding with an episode, a show key with
        // no season or episode and -1 ids; then, if the binding has a season, the same show key
        // with that season. A binding without an episode gets only the exact lookup. Example: an
        // S2E5 binding with no exact or whole-show entry but a season 2 entry returns the season
        // entry.
        return entry == null ? (privaViaBindingEntity.episode == null || (entry = JsonUtil.get(linkedHashMap, new MediaId("show", privaViaBindingEntity.tmdbId, privaViaBindingEntity.imdbId, null, null, -1, -1))) != null || privaViaBindingEntity.season == null) ? entry : JsonUtil.get(linkedHashMap, new MediaId("show", privaViaBindingEntity.tmdbId, privaViaBindingEntity.imdbId, privaViaBindingEntity.season, null, -1, -1)) : entry;
    }

    // Decides whether a channel key may use the known sources, honouring the override's preferred source and priority order.
    public boolean isSourceAllowed(String videoId, EpgChannelSourceOverrideEntity override, boolean strictProgramMatch) {
        HashMap entityMap = (HashMap) this.store;
        SelectionState live = (SelectionState) ((HashMap) this.holder).get(videoId);
        // A key never seen in the summaries, or one with neither ids nor the selected flag, is
        // rejected.
        if (live == null || live.selectedIds.isEmpty() && !live.selected) {
            return false;
        }
        // With no enabled source ranked, nothing can be ruled out, so any key that got past the
        // check above passes.
        if (entityMap.isEmpty()) {
            return true;
        }
        // Outside strict matching only the selected flag counts; recorded source ids are ignored.
        if (!strictProgramMatch) {
            return live.selected;
        }
        // Ids that are not enabled sources are skipped; the first id that satisfies the override
        // returns true.
        for (Long selectedId : live.selectedIds) {
            if (selectedId != null && entityMap.containsKey(selectedId)) {
                if (override == null) {
                    return true;
                }
                if (selectedId == override.preferredSourceId) {
                    return true;
                }
                // Without strict mode a source ranked at or after the preferred one also passes.
                // Example: ranks {5:1, 9:2}, preferred 5, selected 9 gives 2 >= 1, true; preferred
                // 9, selected 5 gives 1 >= 2, no. A preferred source that is not enabled has no
                // rank, so this branch never passes.
                if (!override.strictMode) {
                    Integer preferredRank = (Integer) entityMap.get(override.preferredSourceId);
                    Integer rank = (Integer) entityMap.get(selectedId);
                    if (preferredRank != null && rank != null && rank.intValue() >= preferredRank.intValue()) {
                        return true;
                    }
                }
            }
        }
        // Strict matching with no qualifying id ends here.
        return false;
    }

    /**
     * Needs the repository constructor, because applyOverride and flushPending cast both fields.
     * Applies the snapshots to every local binding, then replays journal removals, then flushes.
     * historyRaw feeds only the deletion check.
     */
    public void applyRemoteSync(LatencyCache session,
                                JSONObject historyRaw,
                                JSONObject watchedRaw,
                                JSONObject playbackRaw,
                                JSONObject syncObj)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            PrivaViaException {

        List<PlaybackEntry> watchedList = JsonUtil.parseWatched(watchedRaw);
        List<PlaybackEntry> playbackList = JsonUtil.parsePlayback(playbackRaw);
        List<PlaybackEntry> historyList = JsonUtil.parseWatched(historyRaw);

        LinkedHashMap<MediaId, PlaybackEntry> watchedMap = JsonUtil.toLinkedMap(watchedList);
        LinkedHashMap<MediaId, PlaybackEntry> playbackMap = JsonUtil.toLinkedMap(playbackList);
        LinkedHashMap<MediaId, PlaybackEntry> historyMap = JsonUtil.toLinkedMap(historyList);

        // Same binding load as syncEntity, but with a null key.
        List<PrivaViaBindingEntity> bindings =
                (List<PrivaViaBindingEntity>) PrivaViaRepository.runLocked(new DispatchTask(this, null, session, 29));

        HashSet<String> typesWithData = new HashSet<>();
        HashSet<String> typesWithSeasons = new HashSet<>();
        HashSet<String> typesWithEpisodes = new HashSet<>();

        // Records which of movie and show appear in the watched snapshot; a binding whose type is
        // absent there is never marked deleted.
        String[] checkTypes = {"movie", "show"};
        for (String type : checkTypes) {
            if (JsonUtil.hasType(watchedRaw, type)) {
                typesWithData.add(type);
            }
        }

        // A type lands in typesWithEpisodes when any watched key of it has an empty tmdbId, and in
        // typesWithSeasons when any has an empty imdbId.
        for (PlaybackEntry entry : watchedMap.values()) {
            MediaId key = entry.key;
            if (key.tmdbId.isEmpty()) typesWithEpisodes.add(key.mediaType);
            if (key.imdbId.isEmpty()) typesWithSeasons.add(key.mediaType);
        }

        // server_time defaults to an empty string; the deletion step runs only when the parsed
        // value is positive.
        long serverTime = JsonUtil.parseTimestamp(syncObj.optString("server_time", ""));

        for (PrivaViaBindingEntity binding : bindings) {
            // True when the snapshot has the binding's type, the binding's tmdbId is non-empty or
            // no watched key of that type has an empty imdbId, and its imdbId is non-empty or no
            // such key has an empty tmdbId. Example: a movie binding with both ids set and movies
            // present gives true.
            boolean coversAll = typesWithData.contains(binding.mediaType)
                    && (!binding.tmdbId.isEmpty() || !typesWithSeasons.contains(binding.mediaType))
                    && (!binding.imdbId.isEmpty() || !typesWithEpisodes.contains(binding.mediaType));

            // Watched entries may come from show or season fallbacks, while playback needs the
            // exact key.
            PlaybackEntry watched = resolveOverride(watchedMap, binding);
            PlaybackEntry playback = JsonUtil.get(playbackMap, toMatchKey(binding));

            if (watched != null) {
                applyOverride(session, binding, watched, true, false);
            }

            // Playback is queued after watched only when strictly newer, so the later entry goes
            // last. Example: watched 1000 and playback 1000 skips playback; playback 1001 queues
            // both, playback second.
            if (playback != null && (watched == null || playback.updatedAt > watched.updatedAt)) {
                applyOverride(session, binding, playback, false, false);
            }

            // Needs _complete true in both snapshots; optBoolean treats a missing flag as false.
            boolean filesUnchanged = watchedRaw.optBoolean("_complete") && historyRaw.optBoolean("_complete");

            // Present only in history while both snapshots are complete: mark the local entry deleted.
            if (coversAll && filesUnchanged
                    && watched == null
                    && resolveOverride(historyMap, binding) != null
                    && playback == null
                    && serverTime > 0) {
                // The tombstone carries serverTime and zero progress and is sent with checkFuture
                // true; applyOverride still drops it when serverTime lies beyond its future
                // window.
                PlaybackEntry stale = new PlaybackEntry(toMatchKey(binding), serverTime, 0.0, 0L);
                applyOverride(session, binding, stale, false, true);
            }
        }

        // Journal entries are replayed after the snapshots. Only watched entries with status
        // removed count, and any item_type other than movie is treated as a show.
        JSONArray journal = syncObj.optJSONArray("journal");
        if (journal != null) {
            for (int i = 0; i < journal.length(); i++) {
                JSONObject entry = journal.optJSONObject(i);
                if (entry == null || !"watched".equals(entry.optString("category"))) continue;
                if (!"removed".equals(entry.optString("status"))) continue;

                String type = "movie".equals(entry.optString("item_type")) ? "movie" : "show";
                // Season and episode are read only when present, so absent ones stay null and act
                // as wildcards in the match below.
                MediaId removedKey = JsonUtil.buildMediaId(
                        type, entry.optJSONObject("ids"),
                        entry.has("season") ? Integer.valueOf(entry.optInt("season")) : null,
                        entry.has("episode") ? Integer.valueOf(entry.optInt("episode")) : null);

                // Entries whose ids give no key are skipped.
                if (removedKey == null) continue;

                // Without action_at the empty string is parsed; applyOverride drops any removal
                // whose timestamp is not positive.
                long actionAt = JsonUtil.parseTimestamp(entry.optString("action_at", ""));

                for (PrivaViaBindingEntity binding : bindings) {
                    // Matches when the removal's season and episode, where set, equal the
                    // binding's, and JsonUtil.matches accepts the binding's ids with the removal's
                    // season and episode copied in. Example: a removal for show season 1 with no
                    // episode hits every season 1 binding with matching ids.
                    boolean matches =
                            (removedKey.season == null || removedKey.season.equals(binding.season))
                            && (removedKey.episode == null || removedKey.episode.equals(binding.episode))
                            && JsonUtil.matches(removedKey,
                                    new MediaId(binding.mediaType, binding.tmdbId, binding.imdbId,
                                            removedKey.season, removedKey.episode, -1, -1));

                    if (matches) {
                        PlaybackEntry current = resolveOverride(watchedMap, binding);
                        // Ties go to the removal. Example: watched 5000 and action 5000 removes;
                        // watched 6000 keeps the entry.
                        if (current == null || current.updatedAt <= actionAt) {
                            // The tombstone carries the journal's key, not the binding's.
                            PlaybackEntry removal = new PlaybackEntry(
                                    removedKey, actionAt, 0.0, 0L);
                            applyOverride(session, binding, removal, false, true);
                        }
                    }
                }
            }
        }

        // Runs once after every binding and journal entry, sending everything gathered in store by
        // then.
        flushPending(session);
    }

    /**
     * Refreshes one local item. Loads the watched and playback snapshots through the repository
     * and applies them only to bindings with the same playlist, content and media type. Keys
     * without a positive playlistId or contentId do nothing. No deletions are derived here.
     */
    public void syncEntity(LatencyCache session, MediaId key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {

        PrivaViaRepository repo = (PrivaViaRepository) this.holder;
        if (key.playlistId <= 0 || key.contentId <= 0) return;

        List<PlaybackEntry> watchedList = JsonUtil.parseWatched(repo.loadSnapshot(session, "/sync/watched"));
        List<PlaybackEntry> playbackList = JsonUtil.parsePlayback(repo.loadSnapshot(session, "/sync/playback"));
        LinkedHashMap<MediaId, PlaybackEntry> watchedMap = JsonUtil.toLinkedMap(watchedList);
        LinkedHashMap<MediaId, PlaybackEntry> playbackMap = JsonUtil.toLinkedMap(playbackList);

        List<PrivaViaBindingEntity> bindings =
                (List<PrivaViaBindingEntity>) PrivaViaRepository.runLocked(new DispatchTask(this, key, session, 29));

        for (PrivaViaBindingEntity binding : bindings) {
            if (binding.playlistId != key.playlistId) continue;
            if (binding.contentId != key.contentId) continue;
            if (!binding.mediaType.equals(key.mediaType)) continue;
            // A null season or episode in the key accepts any binding value.
            if (key.season != null && !key.season.equals(binding.season)) continue;
            if (key.episode != null && !key.episode.equals(binding.episode)) continue;

            PlaybackEntry watched = resolveOverride(watchedMap, binding);
            PlaybackEntry playback = JsonUtil.get(playbackMap, toMatchKey(binding));

            // Same order and tie rule as applyRemoteSync: watched first, playback only when
            // strictly newer.
            if (watched != null) {
                applyOverride(session, binding, watched, true, false);
            }

            if (playback != null && (watched == null || playback.updatedAt > watched.updatedAt)) {
                applyOverride(session, binding, playback, false, false);
            }
        }

        flushPending(session);
    }

    // get() (the Provider role, built only by app.focus.MetadataResolverUnbuiltKinds) is in
    // ChannelSyncManagerUnbuiltKinds.

    public ChannelSyncManager(Object first, Object second) {
        // Takes both roles as given, so the caller chooses what later methods cast to, such as the
        // Room database and insert adapter for the DAO methods, or SQL text and an Object[] for
        // the query methods.
        holder = first;
        store = second;
    }

    /**
     * A query without arguments: getArgCount returns 0 and bindTo binds nothing.
     */
    public ChannelSyncManager(String str) {
        holder = str;
        store = null;
    }

    /**
     * Sync role: holder is the repository used by syncEntity, applyOverride, flushPending and
     * saveWatchHistory, and store is the pending map flushPending walks and clears.
     */
    public ChannelSyncManager(PrivaViaRepository privaViaRepository) {
        holder = privaViaRepository;
        store = new HashMap();
    }

    /**
     * Copies both collections, so later changes by the caller do not reach this instance; a null
     * argument throws NullPointerException.
     */
    public ChannelSyncManager(ArrayList arrayList, HashSet hashSet) {
        holder = new ArrayList(arrayList);
        store = new HashSet(hashSet);
    }

    /**
     * Every event goes to holder first. Operation.State.SUCCESS and Operation.State.FAILURE are then also forwarded to the
     * SettableFuture; any other event goes no further.
     */
    public void dispatchEvent(Operation.State event) {
        // postValue may be called from any thread but delivers later on the main thread, and a
        // value not yet delivered is replaced by a newer post.
        SettableFuture sink = (SettableFuture) this.store;
        ((MutableLiveData) this.holder).postValue(event);
        if (event instanceof Operation.State.SUCCESS) {
            // The future takes only its first set or setException; later terminal events still
            // reach the LiveData but leave the result unchanged.
            sink.set((Operation.State.SUCCESS) event);
        } else if (event instanceof Operation.State.FAILURE) {
            sink.setException(((Operation.State.FAILURE) event).getThrowable());
        }
    }

    /**
     * The same LiveData that dispatchEvent posts to; valid only on the instance built with 7.
     */
    @Override
    public androidx.lifecycle.LiveData<Operation.State> getState() {
        return (MutableLiveData) this.holder;
    }

    /**
     * Completes with SUCCESS, or fails with the FAILURE throwable, once dispatchEvent receives one
     * of them.
     */
    @Override
    public com.google.common.util.concurrent.ListenableFuture<Operation.State.SUCCESS> getResult() {
        return (SettableFuture) this.store;
    }

    /**
     * Needs the repository constructor. Each pending long[] goes to the repository as its own
     * BackgroundTask4, the map keys are unused, and an empty map makes this a no-op.
     */
    public void flushPending(LatencyCache session) {
        HashMap<String, long[]> pending = (HashMap<String, long[]>) this.store;
        for (long[] selection : pending.values()) {
            PrivaViaRepository repo = (PrivaViaRepository) this.holder;
            repo.runInDatabase(session, new BackgroundTask4(this, session, selection, 23));
        }
        // Clearing after the loop avoids changing the map while iterating its values, and no
        // selection is sent twice by later flushes.
        pending.clear();
    }

    public void setCardPadding(int left, int top, int right, int bottom) {
        // Needs store as the CardView; holder is not touched.
        CardView cardView = (CardView) this.store;
        // The view's padding becomes the requested content padding plus the card's shadow insets.
        cardView.setContentPadding(left, top, right, bottom);
    }

    // Entries stamped more than five minutes in the future are ignored.
    public void applyOverride(LatencyCache session, PrivaViaBindingEntity binding, PlaybackEntry source, boolean isFuture, boolean checkFuture) {
        // Example: with now at 1,000,000 ms, timestamps up to 1,300,000 pass; zero or negative
        // ones are always dropped, and dropped entries are not reported.
        if (source.updatedAt > 0 && source.updatedAt <= System.currentTimeMillis() + 300000) {
            PrivaViaRepository repo = (PrivaViaRepository) this.holder;
            // The task captures this instance, the binding, the entry and both flags; the write
            // itself happens inside runInDatabase.
            repo.runInDatabase(session, new ProgressSyncTask(this, binding, session, source, isFuture, checkFuture));
        }
    }

    /**
     * Upserts one row keyed by the user id from session.maxSize, playlist, content type and
     * content id.
     */
    public void saveWatchHistory(LatencyCache session, long playlistId, String contentType,
                                  String contentId, long updatedAt, long positionMs,
                                  long totalMs, boolean completed, boolean removed) {
        PrivaViaRepository repo = (PrivaViaRepository) this.holder;
        WatchHistoryEntity record = AppDatabase.getDatabase(repo.context)
                .watchHistoryDao()
                .findWatchHistory(session.maxSize, playlistId, contentType, contentId);

        // A stored row strictly newer wins and nothing is written. Example: stored 2000 with
        // incoming 1500 is skipped, while incoming 2000 overwrites.
        if (record != null && record.updatedAt > updatedAt) return;

        // Identity fields are set only on a new record; an existing one keeps its own.
        if (record == null) {
            record = new WatchHistoryEntity();
            record.userId = session.maxSize;
            record.playlistId = playlistId;
            record.contentType = contentType;
            record.contentId = contentId;
        }

        record.updatedAt = updatedAt;
        // watchedAt mirrors updatedAt as a Date in epoch milliseconds.
        record.watchedAt = new Date(updatedAt);
        record.durationWatched = positionMs;
        record.totalDuration = totalMs;
        record.isFinished = completed;
        record.isDeleted = removed;
        // Every write from here clears dirty, tombstones included.
        record.dirty = false;

        AppDatabase.getDatabase(repo.context)
                .watchHistoryDao()
                .saveWatchHistory(record);
    }
}
