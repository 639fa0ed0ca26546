/*
 * Builds and queries per-playlist SQLite FTS4 search indexes for films, series, live channels, EPG
 * programmes and EPG channel names. Callers ask for indexing through schedulePlaylistRefresh or
 * ensurePlaylistReady. These clear per-type ready flags in SharedPreferences, record the wanted
 * types in a pending map and queue a background task for the playlist. indexContent then rebuilds
 * one content type at a time: it deletes the playlist's old FTS rows and inserts fresh rows in
 * batched transactions. The pending map, the queued and deleted playlist sets and the stopped flag
 * are shared between caller threads and executor tasks, and every shown access to them holds lock.
 * Search and suggestion methods turn user text into FTS MATCH expressions through tokenize and
 * join the matching FTS rows back to the content tables.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.media3.exoplayer.audio.SharedTaskRunnable;
import androidx.media3.exoplayer.source.preload.BackgroundTask;

import app.epg3.DeferredTargetRunnable;
import app.epg3.EntryHolder;
import app.epg3.ItemDescriptor;
import app.epg3.ProgramData;
import app.epg3.ProgramSummary;
import app.epg3.ProgressRecord;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.util.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Meant to be used as one process-wide object obtained through getInstance, so every caller shares
 * the same executor, pending map and flags.
 */
public final class SearchIndexManager {

    private static final String PREFS_NAME = "SearchIndexPrefs";
    private static final String FILMS_FTS_TABLE = "films_fts";
    private static final String SERIES_FTS_TABLE = "series_fts";
    private static final String CHANNELS_FTS_TABLE = "channels_fts";
    private static final String EPG_FTS_TABLE = "epg_fts";
    private static final String EPG_CHANNELS_FTS_TABLE = "epg_channels_fts";
    /**
     * Compared with the value stored under KEY_SCHEMA_VERSION when the manager is constructed; any
     * difference wipes every stored ready flag and channel content version.
     */
    private static final int SCHEMA_VERSION = 2;
    private static final String KEY_SCHEMA_VERSION = "schema_version";
    /**
     * Followed by the playlist id. The stored int must equal 2 for isTypeReady to accept a
     * CHANNELS ready flag.
     */
    private static final String KEY_CHANNELS_CONTENT_VERSION_PREFIX = "channels_content_version_";

    static {
        EnumSet.of(ContentType.EPG);
    }

    /**
     * Type set passed to ensurePlaylistReady when a channel suggestion finds the EPG channel index
     * not yet built.
     */
    public static final EnumSet<ContentType> epgChannelKinds = EnumSet.of(ContentType.EPG_CHANNELS);

    /**
     * Volatile so the unlocked first null check in getInstance sees a fully constructed manager
     * published by another thread.
     */
    public static volatile SearchIndexManager instance;

    public final Context appContext;
    public final AppDatabase database;
    /**
     * Indexing and deferred work are queued here rather than run on the calling thread;
     * PlaylistUtils creates it with a size argument of 1.
     */
    public final ExecutorService executor = PlaylistUtils.newNamedThreadPool(1, "wave-search-index");
    /**
     * Guards pendingTypes, queuedPlaylists, deletedPlaylists and stopped; every shown read and
     * write of them happens inside synchronized (lock).
     */
    public final Object lock = new Object();
    /**
     * Keyed by the id that callers pass in. schedulePlaylistRefresh passes the playlist id, and
     * requeuePendingPlaylists looks the keys up as playlists. Each value is the set of types still
     * to be indexed.
     */
    public final HashMap<Long, EnumSet<ContentType>> pendingTypes = new HashMap<>();
    /**
     * Playlists that already have a queued task; scheduleIndex checks this set so that repeated
     * requests for the same playlist queue no second task.
     */
    public final HashSet<Long> queuedPlaylists = new HashSet<>();
    /**
     * Playlists marked by invalidatePlaylist. shouldAbort stops indexing for them, and
     * requeuePendingPlaylists skips them until schedulePlaylistRefresh removes the mark.
     */
    public final HashSet<Long> deletedPlaylists = new HashSet<>();
    /**
     * Not volatile, but isStopped, stopAllIndexing, scheduleIndex and requeuePendingPlaylists only
     * touch it while holding lock.
     */
    public boolean stopped = false;

    public SearchIndexManager(Context context) {
        appContext = context.getApplicationContext();
        database = AppDatabase.getInstance(appContext);
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install also takes this branch. clear() drops all
        // ready flags, so every type then reads as not ready and ensurePlaylistReady will schedule
        // a full rebuild.
        if (prefs.getInt(KEY_SCHEMA_VERSION, 0) != SCHEMA_VERSION) {
            prefs.edit().clear().putInt(KEY_SCHEMA_VERSION, SCHEMA_VERSION).apply();
            // Queued only when the schema version changed, so it runs once per version change on
            // the executor, after the preference wipe has been applied in memory.
            executor.execute(new DeferredTargetRunnable(this, 21));
        }
    }

    public static SearchIndexManager getInstance(Context ctx) {

        SearchIndexManager searchIndexManager;
        // Double-checked locking: the outer check avoids taking the class lock once the instance
        // exists. The inner check stops two racing threads from each building a manager. Only the
        // first caller's context is used.
        if (instance == null) {
            synchronized (SearchIndexManager.class) {
                if (instance == null) {
                    SearchIndexManager manager = new SearchIndexManager(ctx);
                    instance = manager;
                }
            }
        }
        searchIndexManager = instance;
        return searchIndexManager;
    }

    /**
     * Order matters here. The deleted mark is lifted first so shouldAbort does not stop the new
     * run. The FTS tables are created before any task can write to them. Ready flags are set false
     * before the types are queued, so readers see the index as not ready until indexing finishes.
     */
    public final void schedulePlaylistRefresh(long userId, long playlistId, EnumSet<ContentType> contentTypes, String reason) {
        if (playlistId <= 0L || userId <= 0L) return;
        synchronized (lock) {
            deletedPlaylists.remove(playlistId);
        }
        createFtsTables();
        EnumSet<ContentType> types;
        // A null or empty request means every content type. A given set is copied so the caller's
        // set is not changed when EPG_CHANNELS is added below.
        types = (contentTypes == null || contentTypes.isEmpty())
                ? EnumSet.allOf(ContentType.class)
                : EnumSet.copyOf(contentTypes);
        // The EPG channel index is built from EPG data, so refreshing EPG also refreshes it. For
        // example, a request for {EPG} becomes {EPG, EPG_CHANNELS}, and both flags are set false.
        if (types.contains(ContentType.EPG)) types.add(ContentType.EPG_CHANNELS);

        for (ContentType type : types) {
            setTypeReady(playlistId, type, false);
        }
        addPendingTypes(playlistId, types);
        scheduleIndex(userId, playlistId, reason);
    }

    /**
     * Refreshes only the types whose ready flag is not set. For example, a request for {FILMS,
     * CHANNELS} with FILMS ready and CHANNELS not ready schedules only {CHANNELS}. When everything
     * is ready, nothing is queued.
     */
    public final void ensurePlaylistReady(long userId, long playlistId, EnumSet<ContentType> contentTypes, String reason) {
        if (playlistId <= 0L || userId <= 0L) return;
        EnumSet<ContentType> requested = (contentTypes == null || contentTypes.isEmpty())
                ? EnumSet.allOf(ContentType.class)
                : EnumSet.copyOf(contentTypes);
        EnumSet<ContentType> missing = EnumSet.noneOf(ContentType.class);
        for (ContentType type : requested) {
            // For CHANNELS, isTypeReady also requires the stored content version 2, so an old
            // CHANNELS flag without it counts as missing.
            if (!isTypeReady(playlistId, type)) missing.add(type);
        }
        if (!missing.isEmpty()) {
            schedulePlaylistRefresh(userId, playlistId, missing, reason);
        }
    }

    /**
     * Marks the playlist deleted so that shouldAbort stops any running indexing for it at its next
     * check. Then it drops its pending types and removes its ready flags, so hasAnyReadyFlag
     * returns false afterwards. The FTS rows themselves are left; clearPlaylistIndex removes
     * those.
     */
    public final void invalidatePlaylist(long playlistId) {
        if (playlistId <= 0) return;
        synchronized (lock) {
            deletedPlaylists.add(playlistId);
        }
        forgetPendingTypes(playlistId);
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (ContentType type : ContentType.values()) {
            editor.remove(readyKey(playlistId, type));
        }
        editor.apply();
    }

    /**
     * Returns an empty list when the query yields no tokens, and null when the SQL fails, so
     * callers can tell "nothing to search" from "search failed". Results are paged with LIMIT
     * pageSize OFFSET page*pageSize; page 2 with pageSize 20 reads rows 40 to 59.
     */
    public final List searchFilms(long userId, long playlistId, String query, int page, int pageSize, Set<Long> groupIds) {
        String matchQuery = buildMatchQuery(query, new String[]{"title"});
        if (matchQuery.isEmpty()) return new ArrayList<>();

        ArrayList<Long> groupFilter = buildIdFilter(groupIds);

        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        // The join also matches user_id and playlist_id, so an FTS row from another playlist that
        // shares the same content id cannot attach to this film.
        sql.append("SELECT f.* FROM films f ")
                .append("INNER JOIN films_fts ON films_fts.content_id = f.id ")
                .append("AND films_fts.user_id = f.userId ")
                .append("AND films_fts.playlist_id = f.playlistId ")
                .append("WHERE films_fts MATCH ? ")
                .append("AND f.userId = ? AND f.playlistId = ? ");
        args.add(matchQuery);
        args.add(userId);
        args.add(playlistId);
        // Adds nothing when groupFilter is null (no filter or more than 900 ids). Otherwise it
        // keeps films with no group or with one of the listed groups.
        appendGroupFilter(sql, args, "f", groupFilter);
        // The condition text comes from AppUtils.parentalLockFilter and is spliced in as SQL; it
        // is not bound as a parameter.
        sql.append("AND ").append(AppUtils.parentalLockFilter("f", "VOD"))
                .append(" ORDER BY f.dateAjout DESC LIMIT ? OFFSET ?");
        args.add(pageSize);
        args.add(page * pageSize);
        SimpleSQLiteQuery loader = new SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.filmDao().findMatching(loader);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same flow as searchFilms against series and series_fts: empty list for a query with no
     * tokens, null on SQL failure, newest dateAjout first.
     */
    public final List searchSeries(long userId, long playlistId, String query, int page, int pageSize, Set<Long> groupIds) {
        String matchQuery = buildMatchQuery(query, new String[]{"title"});
        if (matchQuery.isEmpty()) return new ArrayList<>();

        ArrayList<Long> groupFilter = buildIdFilter(groupIds);

        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        sql.append("SELECT s.* FROM series s ")
                .append("INNER JOIN series_fts ON series_fts.content_id = s.id ")
                .append("AND series_fts.user_id = s.userId ")
                .append("AND series_fts.playlist_id = s.playlistId ")
                .append("WHERE series_fts MATCH ? ")
                .append("AND s.userId = ? AND s.playlistId = ? ");
        args.add(matchQuery);
        args.add(userId);
        args.add(playlistId);
        appendGroupFilter(sql, args, "s", groupFilter);
        sql.append("AND ").append(AppUtils.parentalLockFilter("s", "SERIE"))
                .append(" ORDER BY s.dateAjout DESC LIMIT ? OFFSET ?");
        args.add(pageSize);
        args.add(page * pageSize);
        SimpleSQLiteQuery loader = new SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.serieDao().findByFilter(loader);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same flow as searchFilms against chaines_tv and channels_fts. It also excludes rows with
     * isHidden set, uses the LIVE parental filter and sorts by channel name rather than by date.
     */
    public final List<ChaineTVEntity> searchChannels(long userId, long playlistId, String query, int page, int pageSize, Set<Long> groupIds) {
        String matchQuery = buildMatchQuery(query, new String[]{"title"});
        if (matchQuery.isEmpty()) return new ArrayList<>();

        ArrayList<Long> groupFilter = buildIdFilter(groupIds);

        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        sql.append("SELECT c.* FROM chaines_tv c ")
                .append("INNER JOIN channels_fts ON channels_fts.content_id = c.id ")
                .append("AND channels_fts.user_id = c.userId ")
                .append("AND channels_fts.playlist_id = c.playlistId ")
                .append("WHERE channels_fts MATCH ? ")
                .append("AND c.userId = ? AND c.playlistId = ? AND c.isHidden = 0 ");
        args.add(matchQuery);
        args.add(userId);
        args.add(playlistId);
        appendGroupFilter(sql, args, "c", groupFilter);
        sql.append("AND ").append(AppUtils.parentalLockFilter("c", "LIVE"))
                .append(" ORDER BY c.nom ASC LIMIT ? OFFSET ?");
        args.add(pageSize);
        args.add(page * pageSize);
        SimpleSQLiteQuery loader = new SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.channelDao().listByQuery(loader);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns an empty set for non-positive ids or a query with no tokens. It returns null both
     * when the EPG channel index is not ready and when the query fails. In the not-ready case it
     * first schedules a build, so a later call can succeed.
     */
    public final LinkedHashSet<String> suggestEpgChannels(long userId, long playlistId, String query, boolean includeDisplayNames, int limit) {
        if (userId <= 0L || playlistId <= 0L) return new LinkedHashSet<>();
        // Unlike buildMatchQuery, every token gets a trailing star, digits included, and there is
        // no column prefix. The column restriction comes from addEpgChannelMatches instead.
        String matchQuery = buildPrefixQuery(query);
        if (matchQuery.isEmpty()) return new LinkedHashSet<>();

        if (!isTypeReady(playlistId, ContentType.EPG_CHANNELS)) {
            ensurePlaylistReady(userId, playlistId, epgChannelKinds, "epg_channel_assignment_search");
            return null;
        }

        // A limit of 0 or less is raised to 1, so at least one suggestion can be returned.
        int safeLimit = Math.max(1, limit);
        LinkedHashSet<String> out = new LinkedHashSet<>();
        try {
            if (includeDisplayNames) {
                // Interleave display-name matches with channel-id matches
                LinkedHashSet<String> namesOut = new LinkedHashSet<>();
                LinkedHashSet<String> idsOut = new LinkedHashSet<>();
                // Each list is fetched into its own set with the full limit, so both can supply up
                // to safeLimit entries before interleaving trims the result.
                addEpgChannelMatches(namesOut, playlistId, "display_name", matchQuery, safeLimit);
                addEpgChannelMatches(idsOut, playlistId, "channel_id", matchQuery, safeLimit);
                ArrayList<String> names = new ArrayList<>(namesOut);
                ArrayList<String> ids = new ArrayList<>(idsOut);
                int max = Math.max(names.size(), ids.size());
                // Alternates name then id. With names [A, B, C], ids [X] and limit 3 the result is
                // A, X, B. The set skips repeats, so if a key appears in both lists it is kept
                // only once, at its first position.
                for (int i = 0; i < max && out.size() < safeLimit; i++) {
                    if (i < names.size()) out.add(names.get(i));
                    if (i < ids.size() && out.size() < safeLimit) out.add(ids.get(i));
                }
                return out;
            }
            if (includeDisplayNames) {
                addEpgChannelMatches(out, playlistId, "display_name", matchQuery, safeLimit);
                return out;
            }
            addEpgChannelMatches(out, playlistId, "channel_id", matchQuery, safeLimit);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Collects list entries from index to the end into one set and merges them into the pending
     * entry for the given id. For example, [FILMS, SERIES, EPG] with index 1 adds {SERIES, EPG}.
     * An index past the end adds nothing.
     */
    public final void addTypesFrom(int index, long userId, ArrayList<ContentType> list) {
        if (index >= list.size()) return;
        EnumSet<ContentType> set = EnumSet.noneOf(ContentType.class);
        for (int i = index; i < list.size(); i++) set.add(list.get(i));
        if (!set.isEmpty()) addPendingTypes(userId, set);
    }

    public final void addPendingTypes(long userId, EnumSet<ContentType> types) {
        synchronized (lock) {
            // The first request stores a copy so later changes to the caller's set do not leak in.
            // Later requests union into the stored set, so types accumulate until takePendingTypes
            // removes the entry.
            EnumSet<ContentType> current = pendingTypes.get(userId);
            if (current == null) pendingTypes.put(userId, EnumSet.copyOf(types));
            else {
                current.addAll(types);
            }
        }
    }

    /**
     * Removes the entry and hands back a copy, so the caller owns the result. null means nothing
     * was pending, which is different from an empty set.
     */
    public final EnumSet<ContentType> takePendingTypes(long playlistId) {
        synchronized (lock) {
            EnumSet<ContentType> types = pendingTypes.remove(playlistId);
            return types == null ? null : EnumSet.copyOf(types);
        }
    }

    public final void forgetPendingTypes(long userId) {
        synchronized (lock) {
            pendingTypes.remove(userId);
        }
    }

    /**
     * Fills out up to limit entries from matches in one FTS column. The column name is placed into
     * the SQL text, so callers pass the fixed names display_name or channel_id. GROUP BY
     * channel_key returns each key once, sorted without regard to case.
     */
    public final void addEpgChannelMatches(LinkedHashSet<String> out, long playlistId, String column, String matchQuery, int limit) {
        if (out.size() >= limit) return;
        ArrayList<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT channel_key FROM ")
                .append(EPG_CHANNELS_FTS_TABLE)
                .append(" WHERE playlist_id = ? ")
                .append("AND ")
                .append(column)
                .append(" MATCH ? ")
                .append("GROUP BY channel_key ORDER BY channel_key COLLATE NOCASE LIMIT ?");
        args.add(playlistId);
        args.add(matchQuery);
        // Asks only for the remaining room. For example, with limit 10 and 4 entries already in
        // out, at most 6 rows are fetched.
        args.add(limit - out.size());
        Cursor cursor = null;
        try {
            cursor = database.getOpenHelper().getReadableDatabase().query(new SimpleSQLiteQuery(sql.toString(), args.toArray()));
            while (cursor != null && cursor.moveToNext() && out.size() < limit) {
                String value = cursor.getString(0);
                // Keys are trimmed and blank keys dropped. Two keys that differ only in
                // surrounding spaces collapse into one set entry, so fewer than limit entries can
                // come back.
                if (value != null && !value.trim().isEmpty()) out.add(value.trim());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Running tasks see the flag through shouldAbort at their next check, and scheduleIndex
     * refuses new work. The flag stays set until requeuePendingPlaylists clears it.
     */
    public final void stopAllIndexing() {
        synchronized (lock) {
            stopped = true;
        }
    }

    public final void executePlaylistAction(long playlistId, String reason) {
        if (playlistId <= 0L) return;
        // Queued on the same executor as the indexing tasks; playlist ids of 0 or less are
        // ignored.
        SharedTaskRunnable task = new SharedTaskRunnable(this, playlistId, reason, 14);
        executor.execute(task);
    }

    public final void scheduleIndex(long userId, long playlistId, String reason) {
        synchronized (this.lock) {
            // Checking stopped and adding to queuedPlaylists under one lock makes the
            // check-and-add atomic, so two threads cannot both queue the same playlist.
            if (this.stopped || this.queuedPlaylists.contains(playlistId)) {
                return;
            }
            this.queuedPlaylists.add(playlistId);
        }
        // Submitted outside the lock so the lock is not held while the executor accepts the task.
        executor.execute(new BackgroundTask(this, userId, playlistId, reason));
    }

    /**
     * Clears the stopped flag and then schedules every playlist that still has pending types. The
     * keys are copied under the lock, and the playlist lookups run outside it, so database reads
     * never hold lock.
     */
    public final void requeuePendingPlaylists(String source) {
        ArrayList<Long> userIds;
        synchronized (this.lock) {
            this.stopped = false;
            userIds = new ArrayList<>(this.pendingTypes.keySet());
        }
        userIds.size();
        Iterator<Long> iterator = userIds.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return;
            }
            Long userId = iterator.next();
            // Skips null, non-positive and deleted ids. A deleted playlist keeps its pending entry
            // until schedulePlaylistRefresh lifts the mark or invalidatePlaylist drops the entry.
            if (userId != null && userId > 0 && !isPlaylistDeleted(userId)) {
                PlaylistEntity playlist = this.database.playlistDao().findByKey(userId);
                // A key whose playlist row no longer exists would otherwise be retried on every
                // requeue, so its pending types are dropped. Otherwise the playlist's owner id is
                // used as the user id for indexing.
                if (playlist == null) {
                    forgetPendingTypes(userId);
                } else {
                    scheduleIndex(playlist.getUserOwnerId(), userId, source);
                }
            }
        }
    }

    public final boolean isStopped() {
        boolean z;
        synchronized (this.lock) {
            z = this.stopped;
        }
        return z;
    }

    /**
     * Passes checkStop=false so only a thread interrupt can stop the deletion. With true, a
     * playlist already marked by invalidatePlaylist would make shouldAbort return true and nothing
     * would be removed.
     */
    public final void clearPlaylistIndex(long playlistId) {
        SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
        trimFtsTable(db, "films_fts", playlistId, false);
        trimFtsTable(db, "series_fts", playlistId, false);
        trimFtsTable(db, "channels_fts", playlistId, false);
        trimFtsTable(db, "epg_fts", playlistId, false);
        trimFtsTable(db, "epg_channels_fts", playlistId, false);
    }

    /**
     * Returns true only when a type has been fully indexed: a batch fetch came back empty, or, for
     * EPG_CHANNELS, every chunk was written. An abort or a failed wait returns false. Types
     * without a case here return true at once. Each case first deletes the playlist's old FTS
     * rows, then walks the source rows by ascending id in batches.
     */
    public final boolean indexContent(long userId, long playlistId, ContentType contentType) {
        long minId = 0L;
        switch (contentType) {
            case FILMS:
                // Indexing starts only if the playlist is not aborted and DeviceLoad.waitWhile
                // returns true for the supplier built with code 2.
                if (!shouldAbort(playlistId) && DeviceLoad.waitWhile(new InvertedBooleanSupplier(this, playlistId, 2))) {
                    SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
                    // Old rows are deleted with checkStop=true, so an abort during the deletion
                    // returns false before any insert.
                    if (!trimFtsTable(db, "films_fts", playlistId, true)) return false;
                    FilmDao dao = this.database.filmDao();
                    while (!shouldAbort(playlistId)) {
                        // Keyset paging: each batch asks for rows after minId, and minId is raised
                        // to the largest id written. If ids 1..5000 come back in batches of 2000,
                        // the second request starts after 2000 and the fourth returns empty.
                        ArrayList<ProgressRecord> records = dao.findAfterId(userId, playlistId, minId, DeviceLoad.limitBatchSize(2000));
                        if (records.isEmpty()) return true;
                        if (shouldAbort(playlistId)) return false;
                        // One transaction per batch. A return inside the loop skips
                        // setTransactionSuccessful, so the finally block rolls back that batch
                        // while earlier committed batches stay.
                        db.beginTransaction();
                        SupportSQLiteStatement stmt = null;
                        try {
                            stmt = db.compileStatement("INSERT INTO " + FILMS_FTS_TABLE + " (content_id, user_id, playlist_id, group_id, title) VALUES (?, ?, ?, ?, ?)");
                            Iterator<ProgressRecord> it = records.iterator();
                            while (it.hasNext()) {
                                ProgressRecord record = it.next();
                                if (shouldAbort(playlistId)) return false;
                                // record.type is the value stored as content_id and used as the
                                // paging cursor; position and updatedAt fill the user and playlist
                                // columns.
                                minId = Math.max(minId, record.type);
                                stmt.bindLong(1, record.type);
                                stmt.bindLong(2, record.position);
                                stmt.bindLong(3, record.updatedAt);
                                bindNullableLong(stmt, 4, record.durationMs);
                                // Titles are stored through SearchEngine.normalize, the same
                                // function tokenize applies to queries, so stored text and search
                                // terms are normalized the same way.
                                stmt.bindString(5, SearchEngine.normalize(record.recordId));
                                stmt.executeInsert();
                                stmt.clearBindings();
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            closeStatement(stmt);
                            db.endTransaction();
                        }
                        // Called after each committed batch, between batches.
                        DeviceLoad.throttle();
                    }
                    return false;
                }
                return false;
            case SERIES:
                if (!shouldAbort(playlistId) && DeviceLoad.waitWhile(new InvertedBooleanSupplier(this, playlistId, 5))) {
                    SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
                    if (!trimFtsTable(db, "series_fts", playlistId, true)) return false;
                    SerieDao dao2 = this.database.serieDao();
                    while (!shouldAbort(playlistId)) {
                        ArrayList<ProgramData> items = dao2.findPage(userId, playlistId, minId, DeviceLoad.limitBatchSize(2000));
                        if (items.isEmpty()) return true;
                        if (shouldAbort(playlistId)) return false;
                        db.beginTransaction();
                        SupportSQLiteStatement stmt = null;
                        try {
                            stmt = db.compileStatement("INSERT INTO " + SERIES_FTS_TABLE + " (content_id, user_id, playlist_id, group_id, title) VALUES (?, ?, ?, ?, ?)");
                            Iterator<ProgramData> it = items.iterator();
                            while (it.hasNext()) {
                                ProgramData item = it.next();
                                if (shouldAbort(playlistId)) return false;
                                minId = Math.max(minId, item.position);
                                stmt.bindLong(1, item.position);
                                stmt.bindLong(2, item.startTime);
                                stmt.bindLong(3, item.endTime);
                                bindNullableLong(stmt, 4, item.programId);
                                // Builds the indexed text from the trimmed title and description.
                                // For example, title "Lost" with description "Island drama" gives
                                // "Lost Island drama". A blank title leaves just the description,
                                // and a blank description leaves just the title.
                                String title = item.title != null ? item.title.trim() : "";
                                String desc = item.description != null ? item.description.trim() : "";
                                String text = "";
                                if (!desc.isEmpty()) text = title.isEmpty() ? desc : (title + " " + desc);
                                else text = title;
                                stmt.bindString(5, SearchEngine.normalize(text));
                                stmt.executeInsert();
                                stmt.clearBindings();
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            closeStatement(stmt);
                            db.endTransaction();
                        }
                        DeviceLoad.throttle();
                    }
                    return false;
                }
                return false;
            case CHANNELS:
                if (!shouldAbort(playlistId) && DeviceLoad.waitWhile(new InvertedBooleanSupplier(this, playlistId, 3))) {
                    SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
                    if (!trimFtsTable(db, "channels_fts", playlistId, true)) return false;
                    ChaineTVDao dao3 = this.database.channelDao();
                    while (!shouldAbort(playlistId)) {
                        ArrayList<ItemDescriptor> channels = dao3.findPaged(userId, playlistId, minId, DeviceLoad.limitBatchSize(2000));
                        if (channels.isEmpty()) return true;
                        if (shouldAbort(playlistId)) return false;
                        db.beginTransaction();
                        SupportSQLiteStatement stmt = null;
                        try {
                            stmt = db.compileStatement("INSERT INTO " + CHANNELS_FTS_TABLE + " (content_id, user_id, playlist_id, group_id, title) VALUES (?, ?, ?, ?, ?)");
                            Iterator<ItemDescriptor> it = channels.iterator();
                            while (it.hasNext()) {
                                ItemDescriptor channel = it.next();
                                if (shouldAbort(playlistId)) return false;
                                // channel.type is stored as content_id and drives paging; filmId,
                                // serieId and ownerId fill the user, playlist and group columns.
                                minId = Math.max(minId, channel.type);
                                stmt.bindLong(1, channel.type);
                                stmt.bindLong(2, channel.filmId);
                                stmt.bindLong(3, channel.serieId);
                                bindNullableLong(stmt, 4, channel.ownerId);
                                // Trimmed, non-blank values of posterUrl, title and description
                                // are joined by spaces. The ordered set drops an exact repeat, so
                                // a title equal to the description is indexed once.
                                LinkedHashSet<String> keys = new LinkedHashSet<>();
                                if (channel.posterUrl != null && !channel.posterUrl.trim().isEmpty()) {
                                    keys.add(channel.posterUrl.trim());
                                }
                                if (channel.title != null && !channel.title.trim().isEmpty()) {
                                    keys.add(channel.title.trim());
                                }
                                if (channel.description != null && !channel.description.trim().isEmpty()) {
                                    keys.add(channel.description.trim());
                                }
                                stmt.bindString(5, SearchEngine.normalize(TextUtils.join(" ", keys)));
                                stmt.executeInsert();
                                stmt.clearBindings();
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            closeStatement(stmt);
                            db.endTransaction();
                        }
                        DeviceLoad.throttle();
                    }
                    return false;
                }
                return false;
            case EPG:
                if (!shouldAbort(playlistId) && DeviceLoad.waitWhile(new InvertedBooleanSupplier(this, playlistId, 4))) {
                    SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
                    if (!trimFtsTable(db, "epg_fts", playlistId, true)) return false;
                    EPGDao dao4 = this.database.epgDao();
                    while (true) {
                        if (shouldAbort(playlistId)) {
                            return false;
                        }
                        // EPG batches request 1200 rows rather than 2000. entry.startTime serves
                        // as both content_id and paging cursor, and entry.endTime fills
                        // playlist_id, bound as null when absent.
                        ArrayList<EntryHolder> entries = dao4.getTitlesAfter(DeviceLoad.limitBatchSize(1200), playlistId, minId);
                        if (entries.isEmpty()) {
                            return true;
                        }
                        if (shouldAbort(playlistId)) {
                            return false;
                        }
                        db.beginTransaction();
                        SupportSQLiteStatement stmt = null;
                        try {
                            stmt = db.compileStatement("INSERT INTO " + EPG_FTS_TABLE + " (content_id, playlist_id, title) VALUES (?, ?, ?)");
                            Iterator<EntryHolder> it = entries.iterator();
                            while (it.hasNext()) {
                                EntryHolder entry = it.next();
                                if (shouldAbort(playlistId)) {
                                    return false;
                                }
                                minId = Math.max(minId, entry.startTime);
                                stmt.bindLong(1, entry.startTime);
                                bindNullableLong(stmt, 2, entry.endTime);
                                stmt.bindString(3, SearchEngine.normalize(entry.title));
                                stmt.executeInsert();

                                stmt.clearBindings();
                            }

                            db.setTransactionSuccessful();
                        } finally {
                            closeStatement(stmt);
                            db.endTransaction();
                        }
                        DeviceLoad.throttle();
                        // Checked again after the throttle, so an abort that happened during the
                        // pause ends the loop before another batch is read.
                        if (shouldAbort(playlistId)) {
                            return false;
                        }
                    }
                }
                return false;
            case EPG_CHANNELS:
                if (!shouldAbort(playlistId) && DeviceLoad.waitWhile(new InvertedBooleanSupplier(this, playlistId, 0))) {
                    SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
                    if (!trimFtsTable(db, "epg_channels_fts", playlistId, true)) return false;
                    // A second wait with supplier code 1 happens after the old rows are gone and
                    // before the EPG channel list is loaded.
                    if (!DeviceLoad.waitWhile(new InvertedBooleanSupplier(this, playlistId, 1)))
                        return false;
                    // All named EPG channels are loaded in one call and then written in chunks,
                    // unlike the other types, which fetch page by page.
                    ArrayList<ProgramSummary> epgChannels = this.database.epgDao().getNamedChannels(playlistId);
                    if (epgChannels.isEmpty()) return true;
                    int index = 0;
                    while (index < epgChannels.size()) {
                        if (shouldAbort(playlistId)) {
                            return false;
                        }
                        // The chunk size is taken again for every chunk, so it can change between
                        // chunks; end is capped at the list size.
                        int chunkSize = DeviceLoad.limitBatchSize(2000);
                        int end = Math.min(epgChannels.size(), index + chunkSize);
                        db.beginTransaction();
                        SupportSQLiteStatement stmt = null;
                        try {
                            stmt = db.compileStatement("INSERT INTO " + EPG_CHANNELS_FTS_TABLE + " (playlist_id, source_id, channel_key, channel_id, display_name) VALUES (?, ?, ?, ?, ?)");
                            int i = index;
                            while (i < end) {
                                if (shouldAbort(playlistId)) {
                                    return false;
                                }
                                ProgramSummary channel = epgChannels.get(i);
                                // Entries whose logoUrl is null or blank, or whose key normalizes
                                // to empty, are skipped without stopping the chunk.
                                if (channel != null && channel.logoUrl != null && !channel.logoUrl.trim().isEmpty()) {
                                    String key = StringUtils.normalizeTvgId(channel.logoUrl);
                                    if (!key.isEmpty()) {
                                        String displayName = channel.title != null ? channel.title.trim() : "";
                                        stmt.bindLong(1, playlistId);
                                        bindNullableLong(stmt, 2, channel.channelId);
                                        // channel_key stores the normalized tvg id unchanged in a
                                        // notindexed column and is the value returned to
                                        // suggestions. channel_id holds the same key passed
                                        // through SearchEngine.normalize, and that is the
                                        // searchable copy.
                                        stmt.bindString(3, key);
                                        stmt.bindString(4, SearchEngine.normalize(key));
                                        stmt.bindString(5, SearchEngine.normalize(displayName));
                                        stmt.executeInsert();
                                        stmt.clearBindings();
                                    }
                                }
                                i++;
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            closeStatement(stmt);
                            db.endTransaction();
                        }
                        DeviceLoad.throttle();
                        if (shouldAbort(playlistId)) return false;
                        index = end;
                    }
                    return true;
                }
                return false;
            default:
                return true;
        }
    }


    /**
     * Binding through bindLong would unbox a null Long and throw, so null is bound as SQL NULL
     * instead.
     */
    public static void bindNullableLong(SupportSQLiteStatement stmt, int index, Long val) {
        if (val == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, val);
        }
    }

    /**
     * Any one condition stops the work: a thread interrupt, PlaylistUtils.isUpdateActive returning
     * true, a global stop, or the playlist being marked deleted. isStopped and isPlaylistDeleted
     * each take lock briefly.
     */
    public final boolean shouldAbort(long playlistId) {
        return Thread.currentThread().isInterrupted()
                || PlaylistUtils.isUpdateActive(appContext)
                || isStopped()
                || isPlaylistDeleted(playlistId);
    }

    public final boolean isPlaylistDeleted(long playlistId) {
        synchronized (lock) {
            return deletedPlaylists.contains(playlistId);
        }
    }

    /**
     * Deletes the playlist's rows from an FTS table in rowid batches; once a pass is done it
     * restarts from the lowest remaining rowid until none is left.
     */
    public final boolean trimFtsTable(SupportSQLiteDatabase db, String tableName, long playlistId, boolean checkStop) {
        // Returns the smallest and largest rowid among the next batch of this playlist's rows at
        // or after from; both are NULL when none remain.
        String batchSql = "SELECT MIN(row_id), MAX(row_id) FROM (" +
                "SELECT rowid AS row_id FROM " + tableName + " WHERE rowid >= ? AND playlist_id = ? ORDER BY rowid LIMIT ?)";
        // Deletes by rowid range but still filters on playlist_id, so rows of other playlists that
        // fall inside the range are kept.
        String deleteSql = "DELETE FROM " + tableName + " WHERE rowid BETWEEN ? AND ? AND playlist_id = ?";
        String minSql = "SELECT rowid FROM " + tableName + " WHERE playlist_id = ? ORDER BY rowid LIMIT 1";
        boolean clearedAll = false;
        boolean deletedAny = false;
        // Starting at Long.MIN_VALUE makes the first pass include every rowid.
        long from = Long.MIN_VALUE;
        while (true) {
            if (Thread.currentThread().isInterrupted() || (checkStop && shouldAbort(playlistId))) {
                return false;
            }
            boolean hasData = false;
            long rangeMin = 0L;
            long rangeMax = 0L;
            if (!clearedAll) {
                try (Cursor cursor = db.query(batchSql, new Object[]{from, playlistId, DeviceLoad.limitBatchSize(2000)})) {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        rangeMin = cursor.getLong(0);
                        rangeMax = cursor.getLong(1);
                        hasData = true;
                    }
                }
            }
            if (!hasData) {
                // If the first pass finds nothing, the table held no rows for the playlist and the
                // method returns without the extra minimum-rowid query.
                if (!deletedAny) return true;
                try (Cursor first = db.query(minSql, new Object[]{playlistId})) {
                    if (!first.moveToFirst()) {
                        return true;
                    }
                    from = first.getLong(0);
                }
                clearedAll = false;
                continue;
            }
            if (Thread.currentThread().isInterrupted() || (checkStop && shouldAbort(playlistId))) {
                return false;
            }
            db.execSQL(deleteSql, new Object[]{rangeMin, rangeMax, playlistId});
            // When the range ends at Long.MAX_VALUE, rangeMax + 1 would wrap to Long.MIN_VALUE.
            // Instead clearedAll skips the next batch query and moves straight to the
            // remaining-row check.
            clearedAll = rangeMax == Long.MAX_VALUE;
            // The next batch starts just past the deleted range. For example, after deleting
            // rowids 5 to 2100 the next query starts at 2101.
            if (!clearedAll) from = rangeMax + 1;
            DeviceLoad.throttle();
            deletedAny = true;
        }
    }

    /**
     * Writes one ready flag. Marking CHANNELS ready also stores content version 2, which
     * isTypeReady requires before it trusts that flag. Marking it not ready leaves the version
     * alone, since the false flag already makes it not ready. The id here is the one used in
     * readyKey, which callers pass as a playlist id.
     */
    public final void setTypeReady(long userId, ContentType contentType, boolean ready) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(readyKey(userId, contentType), ready);
        if (ready && contentType == ContentType.CHANNELS) {
            editor.putInt(KEY_CHANNELS_CONTENT_VERSION_PREFIX + userId, 2);
        }
        editor.apply();
    }

    public final boolean isTypeReady(long playlistId, ContentType contentType) {
        if (playlistId <= 0L) return false;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A CHANNELS flag without version 2 stored alongside reads as not ready, which forces
        // those playlists to be reindexed.
        if (contentType == ContentType.CHANNELS && prefs.getInt(KEY_CHANNELS_CONTENT_VERSION_PREFIX + playlistId, 0) != 2) {
            return false;
        }
        return prefs.getBoolean(readyKey(playlistId, contentType), false);
    }

    /**
     * Tests whether any flag key exists, not whether it is true. After schedulePlaylistRefresh
     * writes false flags this returns true; after invalidatePlaylist removes them it returns
     * false.
     */
    public final boolean hasAnyReadyFlag(long playlistId) {
        if (playlistId <= 0L) return false;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (ContentType type : ContentType.values()) {
            if (prefs.contains(readyKey(playlistId, type))) return true;
        }
        return false;
    }

    /** An empty set matches no group; null or more than 900 ids means no group filter. */
    public static ArrayList<Long> buildIdFilter(Set<Long> ids) {
        if (ids == null) return null;
        if (ids.isEmpty()) {
            ArrayList<Long> emptyFilter = new ArrayList<>();
            // -1 is bound as the only IN value, so only rows whose groupId is NULL pass
            // appendGroupFilter's clause.
            emptyFilter.add(-1L);
            return emptyFilter;
        }
        if (ids.size() <= 900) return new ArrayList<>(ids);
        return null;
    }

    public static void appendGroupFilter(StringBuilder sql, ArrayList<Object> args, String alias, ArrayList<Long> groupIds) {
        if (groupIds == null || groupIds.isEmpty()) return;
        // Rows without a group always pass, whatever groups are listed. Each id is bound as its
        // own parameter, in the list's order.
        sql.append("AND (").append(alias).append(".groupId IS NULL OR ").append(alias).append(".groupId IN (");
        for (int i = 0; i < groupIds.size(); i++) {
            if (i > 0) sql.append(",");
            sql.append("?");
            args.add(groupIds.get(i));
        }
        sql.append(")) ");
    }

    /**
     * Adds a prefix star to each non-numeric token and leaves all-digit tokens exact. A column
     * prefix is used only for a single non-numeric token with exactly one column. Tokens [star,
     * wars] give "star* wars*", [rocky, 2] give "rocky* 2", [rocky] with column title gives
     * "title:rocky*", and [42] gives "42".
     */
    public static String buildMatchQuery(String query, String[] cols) {
        ArrayList<String> tokens = tokenize(query);
        if (tokens.isEmpty()) return "";
        ArrayList<String> terms = new ArrayList<>(tokens.size());
        for (String token : tokens) {
            terms.add(isNumeric(token) ? token : token + "*");
        }
        if (tokens.size() > 1) {
            return String.join(" ", terms);
        }
        if (cols.length == 0) {
            return String.join(" ", terms);
        }
        for (String token : tokens) {
            if (isNumeric(token)) {
                return String.join(" ", terms);
            }
        }
        if (cols.length != 1) {
            return String.join(" ", terms);
        }
        String col = cols[0];
        ArrayList<String> colTerms = new ArrayList<>(terms.size());
        for (String term : terms) {
            colTerms.add(col + ":" + term);
        }
        return String.join(" ", colTerms);
    }

    public static String buildPrefixQuery(String query) {
        ArrayList<String> tokens = tokenize(query);
        if (tokens.isEmpty()) return "";
        ArrayList<String> terms = new ArrayList<>(tokens.size());
        for (String token : tokens) {
            terms.add(token + "*");
        }
        return String.join(" ", terms);
    }

    /**
     * Normalizes, then turns every run of characters that is neither a letter nor a decimal digit
     * into a space. If normalize returns "tom&jerry 2", the tokens are tom, jerry and 2. Null,
     * blank or punctuation-only input yields an empty list, which makes both query builders return
     * an empty string.
     */
    public static ArrayList<String> tokenize(String query) {
        if (query == null) return new ArrayList<>();
        String n = SearchEngine.normalize(query).trim();
        if (n.isEmpty()) return new ArrayList<>();
        n = n.replaceAll("[^\\p{L}\\p{Nd}]+", " ").trim();
        if (n.isEmpty()) return new ArrayList<>();
        String[] parts = n.split("\\s+");
        ArrayList<String> tokens = new ArrayList<>(parts.length);
        for (String part : parts) {
            if (!part.isEmpty()) tokens.add(part);
        }
        return tokens;
    }

    /**
     * Character.isDigit accepts Unicode decimal digits as well as ASCII 0 to 9; an empty or null
     * token is not numeric.
     */
    public static boolean isNumeric(String token) {
        if (token == null || token.isEmpty()) return false;
        for (int i = 0; i < token.length(); i++) {
            if (!Character.isDigit(token.charAt(i))) return false;
        }
        return true;
    }

    public static String readyKey(long userId, ContentType contentType) {
        // For example, FILMS and id 42 give ready_films_42, and EPG_CHANNELS and id 42 give
        // ready_epg_channels_42. Locale.ROOT keeps the lowercase form the same on every device
        // locale.
        return "ready_" + contentType.name().toLowerCase(Locale.ROOT) + "_" + userId;
    }

    public static void closeStatement(SupportSQLiteStatement stmt) {
        if (stmt == null) return;
        // Errors from close are swallowed so they cannot replace an exception already leaving the
        // indexing loop.
        try { stmt.close(); } catch (Exception ignored) {}
    }

    /**
     * Each table is first created with the unicode61 tokenizer. If that statement throws, it is
     * created again with the default tokenizer, and a second failure is ignored. IF NOT EXISTS
     * makes the call do nothing for tables that already exist. Only the columns not marked
     * notindexed can be matched.
     */
    public final void createFtsTables() {
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();

        try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS films_fts USING fts4(content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, title, tokenize=unicode61)"); } catch (Exception e) { try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS films_fts USING fts4(content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, title)"); } catch (Exception ignored) {} }

        try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS series_fts USING fts4(content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, title, tokenize=unicode61)"); } catch (Exception e) { try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS series_fts USING fts4(content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, title)"); } catch (Exception ignored) {} }

        try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS channels_fts USING fts4(content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, title, tokenize=unicode61)"); } catch (Exception e) { try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS channels_fts USING fts4(content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, title)"); } catch (Exception ignored) {} }

        try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS epg_fts USING fts4(content_id notindexed, playlist_id notindexed, title, tokenize=unicode61)"); } catch (Exception e) { try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS epg_fts USING fts4(content_id notindexed, playlist_id notindexed, title)"); } catch (Exception ignored) {} }

        // Here both channel_id and display_name are searchable, which lets addEpgChannelMatches
        // restrict MATCH to either column. channel_key is stored for output only.
        try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS epg_channels_fts USING fts4(playlist_id notindexed, source_id notindexed, channel_key notindexed, channel_id, display_name, tokenize=unicode61)"); } catch (Exception e) { try { db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS epg_channels_fts USING fts4(playlist_id notindexed, source_id notindexed, channel_key notindexed, channel_id, display_name)"); } catch (Exception ignored) {} }
    }

    /**
     * Deletes every row of the named table and ignores any failure, such as the table not
     * existing; the statement is closed either way.
     */
    public static void clearTable(SupportSQLiteDatabase db, String table) {
        SupportSQLiteStatement stmt = null;
        try { stmt = db.compileStatement("DELETE FROM " + table); stmt.executeUpdateDelete(); }
        catch (Exception ignored) {} finally { closeStatement(stmt); }
    }

    /**
     * Drops the named table if present and ignores any failure; the table name is put into the SQL
     * text, not bound.
     */
    public static void dropTable(SupportSQLiteDatabase db, String table) {
        try { db.execSQL("DROP TABLE IF EXISTS " + table); } catch (Exception ignored) {}
    }
}
