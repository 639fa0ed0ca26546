/*
 * Serves two roles chosen by the constructor. The lock role is one shared object built by
 * getInstance: it keeps the ids of PIN-locked profiles as strings in a prefs set, keeps the
 * profiles unlocked this session in an in-memory concurrent set, and writes new PINs on a single
 * background thread through ParentalLockManager's parental code DAO before posting the result to
 * the main thread. The DAO role is built per database and kind: the kind decides which insert
 * adapter and which shared statements are created, so only the methods of that kind's table have
 * what they need. Reads run through one row mapper per table, which closes the cursor and releases
 * the query; writes run through small helpers that wrap each statement in its own transaction.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.TraktActionQueueDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.content.LoadState;
import app.core.DispatchTask;
import app.database.adapters.ReminderSportsTraktStatements;
import app.database.adapters.TableInsertAdapter;
import app.epg3.PlaylistSqlQuery;
import app.epg3.SqlStatementProvider;

/**
 * Two roles under one name. getInstance(Context) gives the profile PIN lock state: which profiles
 * are PIN locked is kept in prefs, so it survives restarts and can be read on the main thread; a
 * profile unlocked with its PIN stays unlocked only in memory, until the app exits, the active
 * profile changes or it is removed. The (database, kind) constructor gives the Room DAOs of
 * episodes (kind 3), custom_group_entries (kind 4) and trakt_action_queue (kind 5).
 */
public final class EpisodeActionDaoImpl implements CustomGroupEntryDao, TraktActionQueueDao, EpisodeDao {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to an object whose final fields are not yet visible.
     */
    public static volatile EpisodeActionDaoImpl instance;

    /**
     * Prefs file that holds the locked-profile set; the key below names a string set of decimal
     * profile ids, for example {"3", "12"}.
     */
    public static final String PREFS_NAME = "profile_pin_prefs";
    public static final String KEY_LOCKED_PROFILES = "pin_locked_profile_ids";

    /**
     * Kind values for the DAO constructor. Only 3 and 5 are tested there; any other value, 4
     * included, builds the custom_group_entries statements. The lock role stores kind 0.
     */
    public static final int KIND_EPISODES = 3;
    public static final int KIND_CUSTOM_GROUP_ENTRIES = 4;
    public static final int KIND_TRAKT_ACTION_QUEUE = 5;

    /**
     * The application context in the lock role (core DispatchTask kind 22 reads it back as a
     * Context), the RoomDatabase in the DAO role.
     */
    public final Object database;
    /**
     * ParentalLockManager of the application context, set only in the lock role; createPin writes
     * through its parentalCodeDao. Null in every DAO object.
     */
    public final ParentalLockManager manager;
    /**
     * Bound to the main looper so verifyPin can post its result back and the callback runs on the
     * main thread.
     */
    public final Handler handler;
    /**
     * Set only in the lock role, so the prefs-based lock methods are meant for the getInstance
     * object alone; in a DAO object this field is null.
     */
    public final SharedPreferences prefs;
    /**
     * A single-thread executor runs tasks one at a time in submission order, so a PIN creation and
     * a settings-PIN lookup queued after it never overlap.
     */
    public final ExecutorService executor;
    /**
     * Backed by a ConcurrentHashMap so session unlocks can be added, removed and read from
     * different threads without locking. Never written to prefs, so it is empty after a restart.
     */
    public final Set<Long> unlockedProfiles = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    /**
     * The first caller's application context is kept; contexts passed on later calls are ignored
     * once the instance exists.
     */
    public static EpisodeActionDaoImpl getInstance(Context context) {
        // The unsynchronized check is the fast path; the second check inside the lock stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (EpisodeActionDaoImpl.class) {
                if (instance == null) {
                    instance = new EpisodeActionDaoImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Chooses which table this DAO object serves; 0 in the lock role.
     */
    public final int kind;
    /**
     * The same object as database in the DAO role, kept with its Room type so the DAO methods need
     * no cast; null in the lock role.
     */
    private final RoomDatabase db;
    /**
     * Only the adapter and statements of the chosen kind are created; the rest stay null, so a
     * method of another table's interface cannot run on this object.
     */
    private EntityInsertionAdapter<Object> insertAdapter;
    private SharedSQLiteStatement deleteByGroupStatement;
    private SharedSQLiteStatement deleteRowStatement;
    private SharedSQLiteStatement deleteEntryStatement;
    private SharedSQLiteStatement deleteByUserStatement;
    private SharedSQLiteStatement updateRowStatement;
    private SharedSQLiteStatement accountCooldownStatement;
    private SharedSQLiteStatement actionTypeCooldownStatement;
    private SharedSQLiteStatement progressStatement;
    private SharedSQLiteStatement durationStatement;
    private SharedSQLiteStatement watchedStatement;
    private SharedSQLiteStatement deleteSeriesStatement;
    private SharedSQLiteStatement deleteAllEpisodesStatement;

    /**
     * Keeps the application context, not the caller's, so the long-lived singleton does not hold
     * on to an activity.
     */
    private EpisodeActionDaoImpl(Context context) {
        this.kind = 0;
        this.db = null;
        Context appContext = context.getApplicationContext();
        this.database = appContext;
        this.manager = ParentalLockManager.getInstance(appContext);
        this.handler = new Handler(Looper.getMainLooper());
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds one DAO object for one table; Room's shared statements compile once and are reused by
     * acquire and release on each call.
     */
    public EpisodeActionDaoImpl(RoomDatabase database, int kind) {
        this.database = database;
        this.db = database;
        this.kind = kind;
        this.manager = null;
        this.handler = null;
        this.prefs = null;
        this.executor = null;
        // The numeric arguments pick which SQL each shared holder class (TableInsertAdapter,
        // ReminderSportsTraktStatements) builds; the text lives in those classes, so the binding
        // order in the methods below must match them.
        if (kind == KIND_TRAKT_ACTION_QUEUE) {
            this.insertAdapter = new TableInsertAdapter(database, 21);
            this.deleteRowStatement = new ReminderSportsTraktStatements(database, 19);
            this.deleteByUserStatement = new ReminderSportsTraktStatements(database, 20);
            this.updateRowStatement = new ReminderSportsTraktStatements(database, 22);
            this.actionTypeCooldownStatement = new ReminderSportsTraktStatements(database, 23);
            this.accountCooldownStatement = new ReminderSportsTraktStatements(database, 24);
        } else if (kind == KIND_EPISODES) {
            this.insertAdapter = new EpisodeInsertAdapter(database);
            this.progressStatement = new PlaylistSqlQuery(database, 11);
            this.durationStatement = new PlaylistSqlQuery(database, 12);
            this.watchedStatement = new PlaylistSqlQuery(database, 13);
            this.deleteSeriesStatement = new PlaylistSqlQuery(database, 14);
            this.deleteAllEpisodesStatement = new PlaylistSqlQuery(database, 15);
        } else {
            this.insertAdapter = new CustomGroupEntryInsertAdapter(database);
            this.deleteByGroupStatement = new SqlStatementProvider(database, 21);
            this.deleteEntryStatement = new SqlStatementProvider(database, 22);
        }
    }

    /** Ids of the profiles whose PIN lock is on. */
    public final synchronized List<Long> getPinLockedIds() {
        // Synchronized with setProfileLock, so a read never sees the set halfway through a
        // copy-modify-write.
        ArrayList<Long> ids = new ArrayList<>();
        // A missing key gives the empty set and so an empty list. Iteration order is the set's,
        // not sorted.
        for (String value : prefs.getStringSet(KEY_LOCKED_PROFILES, Collections.<String>emptySet())) {
            try {
                // Values that are not numbers are skipped: a stored set {"3", "x", "12"} yields 3
                // and 12.
                ids.add(Long.parseLong(value));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    /**
     * Rereads prefs on each call; contains autoboxes userId to a Long, which equals the parsed
     * Long values in the list.
     */
    public final boolean isPinLocked(long userId) {
        return getPinLockedIds().contains(userId);
    }

    /**
     * Only the in-memory set is consulted; prefs are not read.
     */
    public final boolean isUnlockedInSession(long userId) {
        return unlockedProfiles.contains(userId);
    }

    /** A profile is locked while its PIN lock is on and it was not unlocked in this session. */
    public final boolean isProfileLocked(long userId) {
        // Example: profile 4 locked in prefs gives true; after unlockForSession(4) it gives false;
        // with its lock off it gives false whether or not it was unlocked.
        return isPinLocked(userId) && !isUnlockedInSession(userId);
    }

    /** Turns the PIN lock of a profile on or off; turning it off also drops its session unlock. */
    public final synchronized void setProfileLock(long userId, boolean locked) {
        // The set that SharedPreferences returns must not be changed in place, so it is copied,
        // edited and put back; editing the returned set would not be saved reliably.
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_LOCKED_PROFILES, Collections.<String>emptySet()));
        if (locked) {
            ids.add(String.valueOf(userId));
        } else {
            ids.remove(String.valueOf(userId));
            // Dropping the session unlock means that if the lock is later turned on again, the
            // profile starts locked rather than inheriting an old unlock.
            unlockedProfiles.remove(userId);
        }
        // apply updates the in-memory prefs at once and writes to disk in the background, so
        // getPinLockedIds sees the change immediately.
        prefs.edit().putStringSet(KEY_LOCKED_PROFILES, ids).apply();
    }

    // PreferencesFragment's callers use these two names for the same switch.
    public final void setUserLocked(long userId, boolean locked) {
        // Same effect as setPinEnabled: both forward to setProfileLock.
        setProfileLock(userId, locked);
    }

    public final void setPinEnabled(long userId, boolean enabled) {
        setProfileLock(userId, enabled);
    }

    /**
     * Until removed or cleared, isProfileLocked returns false for this profile even if its PIN
     * lock is on.
     */
    public final void unlockForSession(long userId) {
        unlockedProfiles.add(userId);
    }

    /**
     * Drops one session unlock; the prefs lock setting is untouched, so a locked profile becomes
     * locked again.
     */
    public final void removeUnlockedProfile(long userId) {
        unlockedProfiles.remove(userId);
    }

    /**
     * Drops every session unlock at once, for example when the active profile changes.
     */
    public final void clearUnlockedProfiles() {
        unlockedProfiles.clear();
    }

    /**
     * Queued behind any pending PIN creation or settings-PIN lookup on the same single thread.
     */
    public final void runOnExecutor(Runnable task) {
        executor.execute(task);
    }

    /** Posts to the listener the id of the profile whose PIN guards the settings (0 when none). */
    public final void runOnExecutor(IdListener listener) {
        // The DispatchTask gets this object and the listener; being on the same executor, it runs
        // after any PIN creation queued before it and so sees its result.
        executor.execute(new DispatchTask(this, listener, 22));
    }

    /**
     * Sets the new PIN from the create-PIN dialogs (profile screen and preferences) on the
     * executor and posts the result to the main thread, as the group lock's PIN creation (app.ui
     * DispatchTask kind 21) does: only the SHA-256 hash is stored, the profile's parental code row
     * is created or updated, and 1 (flag set) is reported; 5 on an error or when no profile can
     * hold the PIN. The PIN goes to the active profile when the list holds it (the code its group
     * locks read, ParentalLockManager.isPinProtected), else to the first one with a positive id.
     * The dialogs reach this step only after the current PIN was verified or when none was set.
     */
    public final void verifyPin(List profiles, String pin, Consumer<LoadState> callback) {
        // Copied on the caller's thread so later changes to the caller's list cannot affect the
        // background search.
        ArrayList<Object> candidates = new ArrayList<Object>(profiles);
        // createPin does database work, so it runs on the executor; only the finished result
        // crosses back to the main thread through the handler.
        executor.execute(() -> {
            LoadState result = createPin(candidates, pin);
            handler.post(() -> callback.accept(result));
        });
    }

    /**
     * Same behaviour as verifyPin under a second name.
     */
    public final void resolveUsers(List users, String pin, Consumer<LoadState> callback) {
        verifyPin(users, pin, callback);
    }

    /**
     * Returns LoadState(true, 1) after the code row is saved, LoadState(false, 5) when no profile
     * qualifies, the PIN is null or any step throws.
     */
    private LoadState createPin(List<Object> profiles, String pin) {
        try {
            // 0 means no profile chosen yet; only positive ids count as real profiles.
            long userId = 0;
            // The application context kept in database is the one SessionManager is asked with.
            long active = SessionManager.getInstance((Context) database).getActiveUserId();
            // First pass looks for the active profile. Example: ids [2, 5] with active 5 choose 5.
            for (Object profile : profiles) {
                if (profile instanceof UserEntity && ((UserEntity) profile).getUserId() > 0
                        && ((UserEntity) profile).getUserId() == active) {
                    userId = ((UserEntity) profile).getUserId();
                    break;
                }
            }
            // Fallback when the active profile is not in the list: ids [2, 5] with active 7 choose
            // 2. Items that are not UserEntity are skipped in both passes.
            if (userId <= 0) {
                for (Object profile : profiles) {
                    if (profile instanceof UserEntity && ((UserEntity) profile).getUserId() > 0) {
                        userId = ((UserEntity) profile).getUserId();
                        break;
                    }
                }
            }
            // Only the SHA-256 hash is ever written; a null PIN gives a null hash and so the
            // failure result.
            String hash = pin == null ? null : ParentalLockManager.sha256(pin);
            // An empty list, a list without positive ids or a null PIN all end here with result 5.
            if (userId <= 0 || hash == null) {
                return new LoadState(false, 5);
            }
            // One code row per user: a new row is created active with zero failed attempts, an
            // existing row has only its code changed by updateCode.
            ParentalCodeEntity existing = manager.parentalCodeDao.findByUser(userId);
            if (existing == null) {
                ParentalCodeEntity entity = new ParentalCodeEntity();
                entity.userId = userId;
                entity.pinCode = hash;
                entity.isActive = true;
                entity.failedAttempts = 0;
                manager.parentalCodeDao.saveCode(entity);
            } else {
                manager.parentalCodeDao.updateCode(userId, hash);
            }
            // Incremented only after the row was written, so this method adds exactly one per
            // successful PIN save.
            ParentalLockManager.counter.incrementAndGet();
            return new LoadState(true, 1);
        } catch (Exception e) {
            return new LoadState(false, 5);
        }
    }

    // ---------------------------------------------------------------- CustomGroupEntryDao (custom_group_entries)

    @Override
    public void deleteEntriesForGroup(long groupId) {
        // Binds groupId as the first parameter of the shared SqlStatementProvider 21 statement and
        // runs it in a transaction.
        run(deleteByGroupStatement, groupId);
    }

    @Override
    public ArrayList getEntriesByPlaylist(long playlistId) {
        // Sorted by group, then position, with id breaking ties between equal positions.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM custom_group_entries WHERE playlistId = ? ORDER BY groupId ASC, position ASC, id ASC", 1);
        query.bindLong(1, playlistId);
        return entries(query);
    }

    @Override
    public ArrayList getEntriesForGroup(long groupId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM custom_group_entries WHERE groupId = ? ORDER BY position ASC, id ASC", 1);
        query.bindLong(1, groupId);
        return entries(query);
    }

    @Override
    public int countEntries(long groupId) {
        // COUNT always returns one row, so scalar never falls back to 0 here except for an empty
        // group, where the count is 0 anyway.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE groupId = ?", 1);
        query.bindLong(1, groupId);
        return (int) scalar(query);
    }

    @Override
    public long insertEntry(CustomGroupEntryEntity entry) {
        // Room forbids blocking calls inside a suspending transaction; the insert runs in its own
        // transaction and returns the row id SQLite assigned, or the given id.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            long id = insertAdapter.insertAndReturnId(entry);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    /** The table's one text column is contentType, so the name given is matched against it. */
    @Override
    public int countEntriesByName(long playlistId, long userId, String contentType) {
        // UPPER on both sides makes the type match case-insensitive: "vod" matches "VOD". A null
        // type binds NULL, which never compares equal, so the count is 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM custom_group_entries WHERE playlistId = ? AND userId = ? AND UPPER(contentType) = UPPER(?)", 3);
        query.bindLong(1, playlistId);
        query.bindLong(2, userId);
        bind(query, 3, contentType);
        return (int) scalar(query);
    }

    @Override
    public ArrayList<CustomGroupEntryEntity> getEntriesForPlaylist(long groupId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM custom_group_entries WHERE groupId = ? AND playlistId = ? ORDER BY position ASC, id ASC", 2);
        query.bindLong(1, groupId);
        query.bindLong(2, playlistId);
        return entries(query);
    }

    @Override
    public void deleteEntry(int entryId, long groupId) {
        // Compiled fresh on each call with both ids bound as longs; the int entryId widens to
        // long.
        execute("DELETE FROM custom_group_entries WHERE id = ? AND groupId = ?", entryId, groupId);
    }

    @Override
    public int countEntriesForPlaylist(long groupId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM custom_group_entries WHERE groupId = ? AND playlistId = ?", 2);
        query.bindLong(1, groupId);
        query.bindLong(2, playlistId);
        return (int) scalar(query);
    }

    /** Moves one entry to the given position within its custom group. */
    @Override
    public void updateGroupOrder(int position, long entryId) {
        // Arguments are bound in placeholder order, position first and the entry id second.
        execute("UPDATE custom_group_entries SET position = ? WHERE id = ?", position, entryId);
    }

    /** Deletes the group's entries of one content type whose content id is among the ids given. */
    @Override
    public int removeEntries(long groupId, long playlistId, String contentType, List contentIds) {
        // No ids means nothing to delete; returns 0 before any statement is built.
        if (contentIds == null || contentIds.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder(
                "DELETE FROM custom_group_entries WHERE groupId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?) AND contentId IN (");
        // One placeholder per id: three ids produce "?,?,?", bound at positions 4, 5 and 6 after
        // group, playlist and type.
        StringUtil.appendPlaceholders(sql, contentIds.size());
        sql.append(")");
        db.assertNotSuspendingTransaction();
        // Compiled fresh rather than shared because the number of placeholders changes with the
        // list size.
        SupportSQLiteStatement statement = db.compileStatement(sql.toString());
        statement.bindLong(1, groupId);
        statement.bindLong(2, playlistId);
        if (contentType == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, contentType);
        }
        int index = 4;
        // Each id must be a Number; a null id binds NULL, which never matches inside IN.
        for (Object id : contentIds) {
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, ((Number) id).longValue());
            }
            index++;
        }
        // The delete runs in its own transaction and the number of removed rows is returned.
        db.beginTransaction();
        try {
            int removed = statement.executeUpdateDelete();
            db.setTransactionSuccessful();
            return removed;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteAllEntries(long playlistId, long userId) {
        // Removes every entry of this user and playlist across all groups.
        execute("DELETE FROM custom_group_entries WHERE playlistId = ? AND userId = ?", playlistId, userId);
    }

    @Override
    public int countEntriesForUser(long groupId) {
        // Counts the distinct playlists that hold entries of the group, not the entries
        // themselves.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(DISTINCT playlistId) FROM custom_group_entries WHERE groupId = ?", 1);
        query.bindLong(1, groupId);
        return (int) scalar(query);
    }

    /** Counts the entries of one content type whose content id is among the ids given. */
    @Override
    public int countEntriesWithNames(long playlistId, long userId, String contentType, List contentIds) {
        // No ids gives 0 without querying.
        if (contentIds == null || contentIds.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder(
                "SELECT COUNT(*) FROM custom_group_entries WHERE playlistId = ? AND userId = ? AND UPPER(contentType) = UPPER(?) AND contentId IN (");
        StringUtil.appendPlaceholders(sql, contentIds.size());
        sql.append(")");
        // The argument count, 3 plus one per id, must equal the number of placeholders or binding
        // fails.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), 3 + contentIds.size());
        query.bindLong(1, playlistId);
        query.bindLong(2, userId);
        bind(query, 3, contentType);
        // Ids start at position 4, after playlist, user and type.
        bindIds(query, 4, contentIds);
        return (int) scalar(query);
    }

    @Override
    public ArrayList getEntriesByType(long groupId, long playlistId, long userId, String contentType) {
        // Type matching is case-insensitive here too; rows come in their group order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM custom_group_entries WHERE groupId = ? AND playlistId = ? AND userId = ? AND UPPER(contentType) = UPPER(?) ORDER BY position ASC, id ASC", 4);
        query.bindLong(1, groupId);
        query.bindLong(2, playlistId);
        query.bindLong(3, userId);
        bind(query, 4, contentType);
        return entries(query);
    }

    /** Entries whose film, serie or live channel is still in the playlist. */
    @Override
    public int countActiveEntries(long playlistId, long userId) {
        // Each type checks its own table, matching id, user and playlist; an entry of any other
        // type is never counted. Example: a VOD entry whose film was removed from the playlist is
        // left out.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries c WHERE c.playlistId = ? AND c.userId = ? AND ("
                + "(UPPER(c.contentType) = 'VOD' AND EXISTS (SELECT 1 FROM films f WHERE f.id = c.contentId AND f.userId = c.userId AND f.playlistId = c.playlistId))"
                + " OR (UPPER(c.contentType) = 'SERIE' AND EXISTS (SELECT 1 FROM series s WHERE s.id = c.contentId AND s.userId = c.userId AND s.playlistId = c.playlistId))"
                + " OR (UPPER(c.contentType) = 'LIVE' AND EXISTS (SELECT 1 FROM chaines_tv tv WHERE tv.id = c.contentId AND tv.userId = c.userId AND tv.playlistId = c.playlistId)))", 2);
        query.bindLong(1, playlistId);
        query.bindLong(2, userId);
        return (int) scalar(query);
    }

    @Override
    public ArrayList getEntriesByIds(long playlistId, List ids) {
        // No ids returns a new empty list without querying.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList();
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM custom_group_entries WHERE playlistId = ? AND id IN (");
        StringUtil.appendPlaceholders(sql, ids.size());
        sql.append(") ORDER BY position ASC, id ASC");
        // One placeholder for the playlist plus one per id.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), 1 + ids.size());
        query.bindLong(1, playlistId);
        bindIds(query, 2, ids);
        return entries(query);
    }

    @Override
    public void insertEntries(List entries) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Used for whichever kind this object is: custom group entries go through INSERT OR
            // ABORT, episodes through INSERT OR REPLACE. If one row throws,
            // setTransactionSuccessful is skipped and the whole batch rolls back.
            insertAdapter.insert((Iterable<Object>) entries);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ArrayList getEntriesByCategory(long playlistId, long userId, String contentType) {
        // All entries of one type for this user and playlist, across groups, in group and position
        // order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM custom_group_entries WHERE playlistId = ? AND userId = ? AND UPPER(contentType) = UPPER(?) ORDER BY groupId ASC, position ASC, id ASC", 3);
        query.bindLong(1, playlistId);
        query.bindLong(2, userId);
        bind(query, 3, contentType);
        return entries(query);
    }

    /**
     * findEntry and countEntriesInCategory take the key of one entry as the table's delete
     * statement (SqlStatementProvider 22) has it: group, content id, playlist and content type,
     * the order AddCustomGroupEntryTask passes.
     */
    @Override
    public int countEntriesInCategory(long groupId, long contentId, long playlistId, String contentType) {
        // Runs that delete statement and returns how many entries went: RemoveCustomGroupEntryCall
        // refreshes the group menu only when one did.
        db.assertNotSuspendingTransaction();
        // Taken from the shared statement pool; update releases it back after running.
        SupportSQLiteStatement statement = deleteEntryStatement.acquire();
        statement.bindLong(1, groupId);
        // Bound in the statement's order, which differs from the argument order: type goes second,
        // content id third and playlist fourth.
        bind(statement, 2, contentType);
        statement.bindLong(3, contentId);
        statement.bindLong(4, playlistId);
        // Returns the number of rows the statement changed, 0 when no entry matched.
        return update(deleteEntryStatement, statement);
    }

    @Override
    public CustomGroupEntryEntity findEntry(long groupId, long contentId, long playlistId, String contentType) {
        // When several rows share this key, id ASC with LIMIT 1 returns the oldest one.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM custom_group_entries WHERE groupId = ? AND contentId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?) ORDER BY id ASC LIMIT 1", 4);
        bindEntryKey(query, groupId, contentId, playlistId, contentType);
        ArrayList<CustomGroupEntryEntity> rows = entries(query);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Binds the key in the argument order, matching the placeholders of findEntry's query.
     */
    private static void bindEntryKey(RoomSQLiteQuery query, long groupId, long contentId, long playlistId, String contentType) {
        query.bindLong(1, groupId);
        query.bindLong(2, contentId);
        query.bindLong(3, playlistId);
        bind(query, 4, contentType);
    }

    /**
     * Column indexes are looked up once per query; the finally block closes the cursor and returns
     * the query to Room's pool even when mapping throws.
     */
    private ArrayList<CustomGroupEntryEntity> entries(RoomSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            int contentType = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int contentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            int playlistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int userId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int addedAt = CursorUtil.getColumnIndexOrThrow(cursor, "addedAt");
            int position = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            // Sized to the row count so the list does not grow while filling.
            ArrayList<CustomGroupEntryEntity> rows = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CustomGroupEntryEntity entry = new CustomGroupEntryEntity();
                entry.id = cursor.getLong(id);
                entry.groupId = cursor.getLong(groupId);
                // A NULL type stays null instead of becoming an empty string.
                entry.contentType = cursor.isNull(contentType) ? null : cursor.getString(contentType);
                entry.contentId = cursor.getLong(contentId);
                entry.playlistId = cursor.getLong(playlistId);
                entry.userId = cursor.getLong(userId);
                // The column default is CURRENT_TIMESTAMP text; only stored epoch millis convert.
                entry.addedAt = cursor.getType(addedAt) == Cursor.FIELD_TYPE_INTEGER ? new Date(cursor.getLong(addedAt)) : null;
                // Position is read as an int; positions outside the int range would be cut.
                entry.position = cursor.getInt(position);
                rows.add(entry);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Inserts an entry with the columns of the table; id 0 lets SQLite assign one. */
    private static final class CustomGroupEntryInsertAdapter extends EntityInsertionAdapter<Object> {
        CustomGroupEntryInsertAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // nullif(?, 0) turns id 0 into NULL so SQLite assigns the next rowid; OR ABORT makes a
            // conflicting id fail the insert instead of replacing a row.
            return "INSERT OR ABORT INTO `custom_group_entries` (`id`,`groupId`,`contentType`,`contentId`,`playlistId`,`userId`,`addedAt`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement statement, Object value) {
            CustomGroupEntryEntity entry = (CustomGroupEntryEntity) value;
            // The id is bound as is; 0 is handled by nullif in the SQL.
            statement.bindLong(1, entry.id);
            statement.bindLong(2, entry.groupId);
            if (entry.contentType == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, entry.contentType);
            }
            statement.bindLong(4, entry.contentId);
            statement.bindLong(5, entry.playlistId);
            statement.bindLong(6, entry.userId);
            // A missing addedAt is stored as the current time in epoch millis, an INTEGER, which
            // the entries mapper later reads back as a Date.
            statement.bindLong(7, entry.addedAt != null ? entry.addedAt.getTime() : System.currentTimeMillis());
            statement.bindLong(8, entry.position);
        }
    }

    // ---------------------------------------------------------------- TraktActionQueueDao (trakt_action_queue)
    // Marker rows hold cooldowns (retryCount -3 account, -2 action type); queued actions have
    // retryCount >= 0, as the given retry statements select them.

    @Override
    public void deleteByUser(long userId) {
        // Binds the user id as the first parameter of the shared statement and runs it in a
        // transaction.
        run(deleteByUserStatement, userId);
    }

    @Override
    public ArrayList findPending(long userId) {
        // retryCount >= 0 leaves out the cooldown marker rows; ties on run time fall back to
        // creation order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM trakt_action_queue WHERE userId = ? AND retryCount >= 0 ORDER BY runAfterAt ASC, createdAt ASC", 1);
        query.bindLong(1, userId);
        return actions(query);
    }

    @Override
    public void saveAction(TraktActionQueueEntity action) {
        // Inserts through the TableInsertAdapter 21 statement; its conflict rule is defined there,
        // not here.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertAdapter.insert(action);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the queued row only if it is still the one handed out (same key, createdAt, type and
     * payload), so a newer row queued under the same key stays. The callers pass these five.
     */
    @Override
    public int markFailed(long userId, String dedupeKey, String actionType, long createdAt, String payloadJson) {
        // Binding follows the statement's placeholders: user, key, createdAt, type, payload, so
        // createdAt moves ahead of the type given before it in the arguments.
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteRowStatement.acquire();
        statement.bindLong(1, userId);
        bind(statement, 2, dedupeKey);
        statement.bindLong(3, createdAt);
        bind(statement, 4, actionType);
        bind(statement, 5, payloadJson);
        // Returns 1 or more when the handed-out row was removed, 0 when it was already replaced or
        // gone.
        return update(deleteRowStatement, statement);
    }

    /** Due queued actions of the user (runAfterAt reached), oldest first. */
    @Override
    public ArrayList findByUserAndPlaylist(long userId, long now) {
        // now must use the same clock and unit as runAfterAt. Example: rows due at 1000 and 2000
        // with now 1500 return only the first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM trakt_action_queue WHERE userId = ? AND retryCount >= 0 AND runAfterAt <= ? ORDER BY createdAt ASC", 2);
        query.bindLong(1, userId);
        query.bindLong(2, now);
        return actions(query);
    }

    @Override
    public ArrayList findByActionType(long userId, String actionType) {
        // Exact, case-sensitive match on the type; a null type matches nothing and returns an
        // empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM trakt_action_queue WHERE userId = ? AND actionType = ? AND retryCount >= 0 ORDER BY createdAt ASC", 2);
        query.bindLong(1, userId);
        bind(query, 2, actionType);
        return actions(query);
    }

    /** Queued actions of the user for one content type, oldest first. */
    @Override
    public ArrayList findByContentType(long userId, String contentType) {
        // Like findByActionType, a null content type returns no rows.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM trakt_action_queue WHERE userId = ? AND contentType = ? AND retryCount >= 0 ORDER BY createdAt ASC", 2);
        query.bindLong(1, userId);
        bind(query, 2, contentType);
        return actions(query);
    }

    @Override
    public Long findActionTypeCooldownUntil(long userId, long now, String actionType) {
        // Only action-type markers (retryCount -2) still in the future count. Example: markers at
        // 900 and 1200 with now 1000 give 1200; with now 1300 they give null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT MAX(runAfterAt) FROM trakt_action_queue WHERE userId = ? AND retryCount = -2 AND actionType = ? AND runAfterAt > ?", 3);
        query.bindLong(1, userId);
        bind(query, 2, actionType);
        query.bindLong(3, now);
        // MAX over no rows still returns one row holding NULL, which nullableLong turns into null.
        return nullableLong(query);
    }

    @Override
    public Long findAccountCooldownUntil(long userId, long now) {
        // Same as the action-type cooldown but over account markers (retryCount -3) of any type.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT MAX(runAfterAt) FROM trakt_action_queue WHERE userId = ? AND retryCount = -3 AND runAfterAt > ?", 2);
        query.bindLong(1, userId);
        query.bindLong(2, now);
        return nullableLong(query);
    }

    /** The latest run time over the user's rows; null when the queue holds none. */
    @Override
    public Long findLatestRunAfter(long userId) {
        // No retryCount filter, so marker rows count as well as queued actions.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT MAX(runAfterAt) FROM trakt_action_queue WHERE userId = ?", 1);
        query.bindLong(1, userId);
        return nullableLong(query);
    }

    @Override
    public int setAccountCooldown(long userId, long cooldownUntil, String lastError) {
        // cooldownUntil is bound twice, at positions 1 and 4, because the shared statement uses it
        // in two places; userId goes at 3.
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = accountCooldownStatement.acquire();
        statement.bindLong(1, cooldownUntil);
        bind(statement, 2, lastError);
        statement.bindLong(3, userId);
        statement.bindLong(4, cooldownUntil);
        // Returns how many rows the statement touched, as reported by executeUpdateDelete.
        return update(accountCooldownStatement, statement);
    }

    @Override
    public int setActionTypeCooldown(long userId, long cooldownUntil, String actionType, String lastError) {
        // Same layout as the account cooldown with the action type added at 4 and the time
        // repeated at 5.
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = actionTypeCooldownStatement.acquire();
        statement.bindLong(1, cooldownUntil);
        bind(statement, 2, lastError);
        statement.bindLong(3, userId);
        bind(statement, 4, actionType);
        statement.bindLong(5, cooldownUntil);
        return update(actionTypeCooldownStatement, statement);
    }

    @Override
    public TraktActionQueueEntity findByDedupeKey(long userId, String dedupeKey) {
        // Matches regardless of retryCount; without ORDER BY, LIMIT 1 takes whichever matching row
        // SQLite returns first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM trakt_action_queue WHERE userId = ? AND dedupeKey = ? LIMIT 1", 2);
        query.bindLong(1, userId);
        bind(query, 2, dedupeKey);
        ArrayList<TraktActionQueueEntity> rows = actions(query);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Whether queued actions of the user are due at the given time. */
    @Override
    public boolean hasPending(long userId, long now) {
        // EXISTS yields 0 or 1, so any non-zero value means at least one due action.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT EXISTS(SELECT 1 FROM trakt_action_queue WHERE userId = ? AND retryCount >= 0 AND runAfterAt <= ?)", 2);
        query.bindLong(1, userId);
        query.bindLong(2, now);
        return scalar(query) != 0L;
    }

    /**
     * Records a failed attempt on the queued row if it is still the one handed out: its retry
     * count, next run time and error. The callers pass the row's key, createdAt, type, payload,
     * then the attempt count, run time and error.
     */
    @Override
    public int insertAction(long userId, String dedupeKey, long createdAt, String actionType, String payloadJson, int retryCount, long runAfterAt, String lastError) {
        // The three new values are bound first, then the five that identify the row, in the
        // statement's order; createdAt goes before the type here.
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = updateRowStatement.acquire();
        statement.bindLong(1, retryCount);
        statement.bindLong(2, runAfterAt);
        bind(statement, 3, lastError);
        statement.bindLong(4, userId);
        bind(statement, 5, dedupeKey);
        statement.bindLong(6, createdAt);
        bind(statement, 7, actionType);
        bind(statement, 8, payloadJson);
        // Returns 0 when the row changed since it was handed out, so the caller can tell the
        // update did not apply.
        return update(updateRowStatement, statement);
    }

    /**
     * Every text column but lastError is read with getString as is, so a NULL there comes back as
     * null.
     */
    private ArrayList<TraktActionQueueEntity> actions(RoomSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            int userId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int dedupeKey = CursorUtil.getColumnIndexOrThrow(cursor, "dedupeKey");
            int playlistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int actionType = CursorUtil.getColumnIndexOrThrow(cursor, "actionType");
            int contentType = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int payloadJson = CursorUtil.getColumnIndexOrThrow(cursor, "payloadJson");
            int explicitAction = CursorUtil.getColumnIndexOrThrow(cursor, "explicitAction");
            int createdAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int runAfterAt = CursorUtil.getColumnIndexOrThrow(cursor, "runAfterAt");
            int retryCount = CursorUtil.getColumnIndexOrThrow(cursor, "retryCount");
            int lastError = CursorUtil.getColumnIndexOrThrow(cursor, "lastError");
            ArrayList<TraktActionQueueEntity> rows = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TraktActionQueueEntity action = new TraktActionQueueEntity();
                action.userId = cursor.getLong(userId);
                action.dedupeKey = cursor.getString(dedupeKey);
                action.playlistId = cursor.getLong(playlistId);
                action.actionType = cursor.getString(actionType);
                action.contentType = cursor.getString(contentType);
                action.payloadJson = cursor.getString(payloadJson);
                // Stored as an integer; any non-zero value reads as true.
                action.explicitAction = cursor.getInt(explicitAction) != 0;
                action.createdAt = cursor.getLong(createdAt);
                action.runAfterAt = cursor.getLong(runAfterAt);
                action.retryCount = cursor.getInt(retryCount);
                action.lastError = cursor.isNull(lastError) ? null : cursor.getString(lastError);
                rows.add(action);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    // ---------------------------------------------------------------- EpisodeDao (episodes, kind 3)
    // Columns go to the fields of the same name; id -> episodeKey, serie_id -> serieId,
    // episodeNum -> episodeNumber, season -> seasonNumber, durationSecs -> durationSeconds,
    // thumbnailUrl -> thumbnail, description -> plot, isWatched -> watched, and (w3-10)
    // episodeProgress -> addedAt, episodeDuration -> lastUpdated.

    @Override
    public ArrayList<EpisodeEntity> getEpisodesForSeries(long userId, long playlistId, String seriesId) {
        // Sorted by season, then episode number within it; the series id is bound as text.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC, episodeNum ASC", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        bind(query, 3, seriesId);
        return episodes(query);
    }

    @Override
    public EpisodeEntity getEpisode(long userId, long playlistId, String episodeKey) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND id = ? LIMIT 1", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        bind(query, 3, episodeKey);
        return first(episodes(query));
    }

    @Override
    public EpisodeEntity findLatest(long userId, long playlistId, String seriesId) {
        // Highest season first, then highest episode in it, so the row returned is the last
        // episode of the last season.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season DESC, episodeNum DESC LIMIT 1", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        bind(query, 3, seriesId);
        return first(episodes(query));
    }

    @Override
    public EpisodeEntity findByNumber(long userId, long playlistId, String seriesId, int season, int number) {
        // Both numbers must match exactly; null when no such episode is stored.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? AND season = ? AND episodeNum = ? LIMIT 1", 5);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        bind(query, 3, seriesId);
        query.bindLong(4, season);
        query.bindLong(5, number);
        return first(episodes(query));
    }

    @Override
    public ArrayList<EpisodeEntity> findByIds(List seriesIds, long userId, long playlistId) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id IN (");
        // At least one placeholder is always written: a null or empty list gets one bound to NULL,
        // which matches nothing, so an empty list comes back.
        int size = seriesIds == null ? 1 : Math.max(1, seriesIds.size());
        StringUtil.appendPlaceholders(sql, size);
        sql.append(") ORDER BY serie_id, season, episodeNum");
        // Two fixed parameters plus the placeholders.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), size + 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        if (seriesIds == null || seriesIds.isEmpty()) {
            query.bindNull(3);
        } else {
            int index = 3;
            for (Object id : seriesIds) {
                // Each id is turned into text with String.valueOf because serie_id is compared as
                // text: an Integer 42 becomes "42".
                bind(query, index++, id == null ? null : String.valueOf(id));
            }
        }
        return episodes(query);
    }

    /** The stored episodes whose key (the id column) is among the keys given; none for no keys. */
    @Override
    public ArrayList<EpisodeEntity> mergeBatch(List episodeKeys, long userId, long playlistId) {
        // No keys returns a new empty list without querying.
        if (episodeKeys == null || episodeKeys.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND id IN (");
        StringUtil.appendPlaceholders(sql, episodeKeys.size());
        sql.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), episodeKeys.size() + 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        int index = 3;
        for (Object key : episodeKeys) {
            // Keys are bound as text; a null key binds NULL and matches no row.
            bind(query, index++, key == null ? null : String.valueOf(key));
        }
        return episodes(query);
    }

    @Override
    public ArrayList<EpisodeEntity> getEpisodesForSeason(long userId, long playlistId) {
        // Returns every episode of the user and playlist, grouped by series, season and episode
        // number.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? ORDER BY serie_id, season, episodeNum", 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        return episodes(query);
    }

    /** TaskRunnable's mark-season-watched: the season's episodes, bound in the caller's order. */
    @Override
    public ArrayList<EpisodeEntity> getSeasonEpisodes(String seriesId, long userId, int season, long playlistId) {
        // Bound in this query's order, series first, which differs from the user-first order of
        // the other episode queries.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE serie_id = ? AND userId = ? AND season = ? AND playlistId = ? ORDER BY episodeNum ASC", 4);
        bind(query, 1, seriesId);
        query.bindLong(2, userId);
        query.bindLong(3, season);
        query.bindLong(4, playlistId);
        return episodes(query);
    }

    @Override
    public void save(EpisodeEntity entity) {
        // insertEntries uses this object's insert adapter, which for kind 3 is the episode INSERT
        // OR REPLACE, in one transaction.
        insertEntries(Collections.singletonList(entity));
    }

    @Override
    public void saveAll(ArrayList<EpisodeEntity> entities) {
        // Same path as insertAll: one transaction for the whole list.
        insertEntries(entities);
    }

    @Override
    public void insertAll(ArrayList<EpisodeEntity> entities) {
        insertEntries(entities);
    }

    /** Writes the episodes under this user and playlist, replacing rows with the same id. */
    @Override
    public void updateAll(long userId, long playlistId, ArrayList<EpisodeEntity> entities) {
        // Changes the caller's objects in place, so after the call each entity carries the given
        // user and playlist.
        for (EpisodeEntity entity : entities) {
            entity.userId = userId;
            entity.playlistId = playlistId;
        }
        insertEntries(entities);
    }

    @Override
    public void deleteAll(long userId, long playlistId) {
        // Binds user then playlist as the statement's first two parameters.
        run(deleteAllEpisodesStatement, userId, playlistId);
    }

    @Override
    public void deleteForSeries(long userId, long playlistId, String seriesId) {
        // The statement is taken from the pool before the transaction check; update returns it
        // even if the delete throws.
        SupportSQLiteStatement statement = deleteSeriesStatement.acquire();
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        bind(statement, 3, seriesId);
        db.assertNotSuspendingTransaction();
        update(deleteSeriesStatement, statement);
    }

    /** Deletes the user's episodes of the playlist whose key (the id column) is among the keys given. */
    @Override
    public void removeByKeys(long userId, long playlistId, List keys) {
        // No keys means nothing to delete; returns before compiling a statement.
        if (keys == null || keys.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM episodes WHERE userId = ? AND playlistId = ? AND id IN (");
        StringUtil.appendPlaceholders(sql, keys.size());
        sql.append(")");
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = db.compileStatement(sql.toString());
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        int index = 3;
        for (Object key : keys) {
            // Keys are bound as text via toString; a null key binds NULL.
            bind(statement, index, key == null ? null : key.toString());
            index++;
        }
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateProgress(long userId, long playlistId, long positionMs, String episodeKey) {
        // The position value is bound first, then user, playlist and episode key, as
        // setEpisodeValue lays out for each of the three update statements.
        setEpisodeValue(progressStatement, positionMs, userId, playlistId, episodeKey);
    }

    @Override
    public void updateTimestamp(long userId, long playlistId, long timestamp, String episodeKey) {
        setEpisodeValue(durationStatement, timestamp, userId, playlistId, episodeKey);
    }

    @Override
    public void updateWatched(boolean watched, String episodeKey, long userId, long playlistId) {
        // The flag is stored as 1 or 0.
        setEpisodeValue(watchedStatement, watched ? 1L : 0L, userId, playlistId, episodeKey);
    }

    /** The episode whose direct source is this stream URL. */
    @Override
    public EpisodeEntity findEpisode(long userId, long playlistId, String streamUrl) {
        // Exact match on the stored URL; the first matching row is returned, null when none.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND directSource = ? LIMIT 1", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        bind(query, 3, streamUrl);
        return first(episodes(query));
    }

    @Override
    public void markWatched(long userId, long playlistId, String streamUrl) {
        db.assertNotSuspendingTransaction();
        // Marks every row of the user and playlist with this URL, so duplicate episodes sharing a
        // stream are all marked watched.
        SupportSQLiteStatement statement = db.compileStatement("UPDATE episodes SET isWatched = 1 WHERE userId = ? AND playlistId = ? AND directSource = ?");
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        bind(statement, 3, streamUrl);
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ArrayList<EpisodeEntity> findByQuery(String query, long userId, int limit, long startIndex) {
        // Substring match on the title across all the user's playlists, one page at a time: limit
        // 20 with startIndex 40 gives rows 41 to 60 in title order. A null query makes the pattern
        // NULL and matches nothing.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND title LIKE '%' || ? || '%' ORDER BY title LIMIT ? OFFSET ?", 4);
        statement.bindLong(1, userId);
        bind(statement, 2, query);
        statement.bindLong(3, limit);
        statement.bindLong(4, startIndex);
        return episodes(statement);
    }

    /**
     * Shared by the progress, duration and watched updates: the value at 1, then user, playlist
     * and key; the statement goes back to its holder after running.
     */
    private void setEpisodeValue(SharedSQLiteStatement holder, long value, long userId, long playlistId, String episodeKey) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = holder.acquire();
        statement.bindLong(1, value);
        statement.bindLong(2, userId);
        statement.bindLong(3, playlistId);
        bind(statement, 4, episodeKey);
        update(holder, statement);
    }

    private static EpisodeEntity first(ArrayList<EpisodeEntity> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * NULL text becomes "" so the entity's string fields are never null; writing them back stores
     * "" rather than NULL.
     */
    private static String text(Cursor cursor, int index) {
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    /**
     * Each column index is looked up once; the finally block closes the cursor and releases the
     * query even when mapping throws.
     */
    private ArrayList<EpisodeEntity> episodes(RoomSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int userId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int playlistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int serieId = CursorUtil.getColumnIndexOrThrow(cursor, "serie_id");
            int episodeNum = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNum");
            int title = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int season = CursorUtil.getColumnIndexOrThrow(cursor, "season");
            int containerExtension = CursorUtil.getColumnIndexOrThrow(cursor, "containerExtension");
            int durationSecs = CursorUtil.getColumnIndexOrThrow(cursor, "durationSecs");
            int duration = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int videoCodec = CursorUtil.getColumnIndexOrThrow(cursor, "videoCodec");
            int videoWidth = CursorUtil.getColumnIndexOrThrow(cursor, "videoWidth");
            int videoHeight = CursorUtil.getColumnIndexOrThrow(cursor, "videoHeight");
            int videoFrameRate = CursorUtil.getColumnIndexOrThrow(cursor, "videoFrameRate");
            int audioCodec = CursorUtil.getColumnIndexOrThrow(cursor, "audioCodec");
            int audioChannels = CursorUtil.getColumnIndexOrThrow(cursor, "audioChannels");
            int audioLanguage = CursorUtil.getColumnIndexOrThrow(cursor, "audioLanguage");
            int audioBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "audioBitrate");
            int bitrate = CursorUtil.getColumnIndexOrThrow(cursor, "bitrate");
            int directSource = CursorUtil.getColumnIndexOrThrow(cursor, "directSource");
            int added = CursorUtil.getColumnIndexOrThrow(cursor, "added");
            int episodeProgress = CursorUtil.getColumnIndexOrThrow(cursor, "episodeProgress");
            int episodeDuration = CursorUtil.getColumnIndexOrThrow(cursor, "episodeDuration");
            int isWatched = CursorUtil.getColumnIndexOrThrow(cursor, "isWatched");
            int thumbnailUrl = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailUrl");
            int description = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            ArrayList<EpisodeEntity> rows = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EpisodeEntity episode = new EpisodeEntity();
                // Read without the NULL check used for the other text columns, so a NULL key comes
                // back as null.
                episode.episodeKey = cursor.getString(id);
                // userId and playlistId are nullable Longs, so NULL stays null instead of 0.
                episode.userId = cursor.isNull(userId) ? null : cursor.getLong(userId);
                episode.playlistId = cursor.isNull(playlistId) ? null : cursor.getLong(playlistId);
                episode.serieId = text(cursor, serieId);
                episode.episodeNumber = cursor.getInt(episodeNum);
                episode.title = text(cursor, title);
                episode.seasonNumber = cursor.getInt(season);
                episode.containerExtension = text(cursor, containerExtension);
                episode.durationSeconds = cursor.getInt(durationSecs);
                episode.duration = text(cursor, duration);
                episode.videoCodec = text(cursor, videoCodec);
                episode.videoWidth = cursor.getInt(videoWidth);
                episode.videoHeight = cursor.getInt(videoHeight);
                episode.videoFramerate = text(cursor, videoFrameRate);
                episode.audioCodec = text(cursor, audioCodec);
                episode.audioChannels = cursor.getInt(audioChannels);
                episode.audioLanguage = text(cursor, audioLanguage);
                episode.audioBitrate = cursor.getInt(audioBitrate);
                episode.bitrate = cursor.getInt(bitrate);
                episode.directSource = text(cursor, directSource);
                episode.added = text(cursor, added);
                episode.addedAt = cursor.getLong(episodeProgress);
                episode.lastUpdated = cursor.getLong(episodeDuration);
                episode.watched = cursor.getInt(isWatched) != 0;
                episode.thumbnail = text(cursor, thumbnailUrl);
                episode.plot = text(cursor, description);
                rows.add(episode);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Inserts or replaces an episode row.
     */
    private static final class EpisodeInsertAdapter extends EntityInsertionAdapter<Object> {
        EpisodeInsertAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // OR REPLACE removes a row that conflicts on a key and inserts the new one, so every
            // column is rewritten: an entity built without progress overwrites the stored
            // progress.
            return "INSERT OR REPLACE INTO `episodes` (`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`,`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`,`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`episodeProgress`,`episodeDuration`,`isWatched`,`thumbnailUrl`,`description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement statement, Object value) {
            EpisodeEntity episode = (EpisodeEntity) value;
            // Positions follow the column list above; added is bound at 20 and directSource at 21,
            // matching that list.
            bindText(statement, 1, episode.episodeKey);
            // A null user or playlist id is stored as NULL, which the mapper reads back as null.
            if (episode.userId == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, episode.userId);
            }
            if (episode.playlistId == null) {
                statement.bindNull(3);
            } else {
                statement.bindLong(3, episode.playlistId);
            }
            bindText(statement, 4, episode.serieId);
            statement.bindLong(5, episode.episodeNumber);
            bindText(statement, 6, episode.title);
            statement.bindLong(7, episode.seasonNumber);
            bindText(statement, 8, episode.containerExtension);
            statement.bindLong(9, episode.durationSeconds);
            bindText(statement, 10, episode.duration);
            bindText(statement, 11, episode.videoCodec);
            statement.bindLong(12, episode.videoWidth);
            statement.bindLong(13, episode.videoHeight);
            bindText(statement, 14, episode.videoFramerate);
            bindText(statement, 15, episode.audioCodec);
            statement.bindLong(16, episode.audioChannels);
            bindText(statement, 17, episode.audioLanguage);
            statement.bindLong(18, episode.audioBitrate);
            statement.bindLong(19, episode.bitrate);
            bindText(statement, 20, episode.added);
            bindText(statement, 21, episode.directSource);
            statement.bindLong(22, episode.addedAt);
            statement.bindLong(23, episode.lastUpdated);
            // Stored as 1 or 0, read back as non-zero means watched.
            statement.bindLong(24, episode.watched ? 1L : 0L);
            bindText(statement, 25, episode.thumbnail);
            bindText(statement, 26, episode.plot);
        }
    }

    // ---------------------------------------------------------------- shared helpers

    private Long nullableLong(RoomSQLiteQuery query) {
        // Returns null when there is no row or the first column is NULL; the cursor is closed and
        // the query released in either case.
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    private long scalar(RoomSQLiteQuery query) {
        // Falls back to 0 for an empty result or a NULL aggregate.
        Long value = nullableLong(query);
        return value != null ? value : 0L;
    }

    /**
     * Binds the longs in order from position 1, then runs and releases through update.
     */
    private void run(SharedSQLiteStatement holder, long... ids) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = holder.acquire();
        for (int i = 0; i < ids.length; i++) {
            statement.bindLong(i + 1, ids[i]);
        }
        update(holder, statement);
    }

    /**
     * The outer finally returns the statement to its holder even if beginTransaction or the
     * execute throws; the inner one ends the transaction, which rolls back when
     * setTransactionSuccessful was not reached.
     */
    private int update(SharedSQLiteStatement holder, SupportSQLiteStatement statement) {
        try {
            db.beginTransaction();
            try {
                int count = statement.executeUpdateDelete();
                db.setTransactionSuccessful();
                return count;
            } finally {
                db.endTransaction();
            }
        } finally {
            holder.release(statement);
        }
    }

    /**
     * Compiles a new statement for each call, binds the longs from position 1 and runs it in its
     * own transaction.
     */
    private void execute(String sql, long... args) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            statement.bindLong(i + 1, args[i]);
        }
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each id must be a Number; a null binds NULL, which never matches inside IN.
     */
    private static void bindIds(RoomSQLiteQuery query, int start, List ids) {
        int index = start;
        for (Object id : ids) {
            if (id == null) {
                query.bindNull(index);
            } else {
                query.bindLong(index, ((Number) id).longValue());
            }
            index++;
        }
    }

    /**
     * Binds null as NULL and anything else as text; shared by queries and statements through their
     * common SupportSQLiteProgram type.
     */
    private static void bind(androidx.sqlite.db.SupportSQLiteProgram program, int index, String value) {
        bindText(program, index, value);
    }

    private static void bindText(androidx.sqlite.db.SupportSQLiteProgram program, int index, String value) {
        if (value == null) {
            program.bindNull(index);
        } else {
            program.bindString(index, value);
        }
    }

    /** Episodes keep the provider's "added" time, in Unix seconds, as text. */
    @Override
    public long maxUpdatedAt(long userId) {
        // added is text in Unix seconds, so it is cast to an integer and multiplied by 1000 to
        // give millis: "1600" gives 1600000. COALESCE gives 0 when the user has no episodes.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COALESCE(MAX(CAST(added AS INTEGER)), 0) * 1000 FROM episodes WHERE userId = ?", 1);
        query.bindLong(1, userId);
        return scalar(query);
    }
}
