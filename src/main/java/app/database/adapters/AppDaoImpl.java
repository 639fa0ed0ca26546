/*
 * Stores and reads app data through Room, and also works as an object pool, a counted
 * background-task queue and a TransportContext builder. The fields owner, delegate and helper are
 * untyped, and each constructor fills them for one role. Each method casts them back to the types
 * it expects, so an instance only supports the methods that match how it was built. Database
 * methods share one pattern: run assertNotSuspendingTransaction first, then run a query through
 * the owner, or run a write inside a transaction. Pool, queue and builder methods use the same
 * fields for a pool, a map and a String.
 */
package app.database.adapters;

import android.database.Cursor;
import android.util.Log;

import androidx.recyclerview.widget.ThrowHelpers;

import actions.GroupSaveAction;

import app.focus.WorkInitializer;
import app.focus.WorkInitializerFactory;
import app.epg3.BackgroundTask4;
import app.privavia.sync.LongHolder;
import app.privavia.sync.PrivaViaRepository;
import app.onboarding.callbacks.LatencyCache;
import app.playback.SeekHelper;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

import androidx.room.SharedSQLiteStatement;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.PlaylistServerUrlDao;
import com.albevo.wave_iptv.dao.SportsApiCacheDao;
import com.albevo.wave_iptv.dao.SportsFollowDao;
import com.albevo.wave_iptv.dao.StalkerStreamRefDao;
import com.albevo.wave_iptv.entity.PlaylistServerUrlEntity;
import com.albevo.wave_iptv.entity.SportsApiCacheEntity;
import com.albevo.wave_iptv.entity.SportsFollowEntity;
import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;

import app.defaults.DefaultsHolder;

import androidx.core.util.Pools;
import dagger.internal.Factory;

import recycling.PoolFactory;
import recycling.Poolable;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import runtime.PrefKeys;
import com.google.android.datatransport.runtime.TransportContext;

import com.google.android.datatransport.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A call made on an instance built for a different role fails with a ClassCastException when the
 * fields are cast, because every interface method is implemented on the same object. For example,
 * calling enqueue on a database-backed instance casts an AppDatabase_Impl to HashMap and throws.
 */
public class AppDaoImpl implements PlaylistServerUrlDao, SportsApiCacheDao, SportsFollowDao, StalkerStreamRefDao, Pools.Pool, Factory {
    /**
     * Selects which branch runs inside the switches in the constructors and in deleteByPlaylist.
     * It is final, so an instance keeps the role it was built for.
     */
    public final int variant;
    /**
     * Holds the insert adapter for database instances, the SeekHelper for pool instances, the
     * ExecutorService for queue instances, and the byte[] extras for builder instances.
     */
    public Object delegate;
    /**
     * Holds the shared statement holder for database instances, the backing Pools.Pool for pool
     * instances, the repository for queue instances, and the Priority for builder instances.
     */
    public Object helper;
    /**
     * Holds the database for database instances, the PoolFactory for pool instances, the HashMap
     * of pending work for queue instances, and the backend name String for builder instances.
     */
    public Object owner;

    /**
     * Variant 3 gets an insert adapter and a ReminderSportsTraktStatements, and every other
     * variant gets a PlaylistSqlStatements. deleteByPlaylist only casts helper to
     * PlaylistSqlStatements for variant 0, so this constructor lines up with that method for
     * variants 0 and 3. The numeric arguments passed to the adapter and statement constructors are
     * selectors those classes interpret.
     */
    public AppDaoImpl(AppDatabase_Impl appDatabase_Impl, int variant) {
        this.variant = variant;
        switch (variant) {
            case 3:
                this.owner = appDatabase_Impl;
                this.delegate = new TableInsertAdapter(appDatabase_Impl, 20);
                this.helper = new ReminderSportsTraktStatements(appDatabase_Impl, 17);
                return;
            default:
                this.owner = appDatabase_Impl;
                this.delegate = new TableInsertAdapter(appDatabase_Impl, 9);
                this.helper = new PlaylistSqlStatements(appDatabase_Impl, 10);
                return;
        }
    }

    /**
     * Builds an instance backed by the base AppDatabase type. Methods that cast owner to
     * RoomDatabase work with it, but methods that cast owner to AppDatabase_Impl need the other
     * constructor, or a real AppDatabase_Impl passed in here. Variant 2 also builds a second
     * ReminderSportsTraktStatements that no field keeps.
     */
    public AppDaoImpl(AppDatabase appDatabase, int variant) {
        this.variant = variant;
        switch (variant) {
            case 2:
                this.owner = appDatabase;
                this.delegate = new TableInsertAdapter(appDatabase, 18, false);
                this.helper = new ReminderSportsTraktStatements(appDatabase, 13);
                new ReminderSportsTraktStatements(appDatabase, 14);
                return;
            default:
                this.owner = appDatabase;
                this.delegate = new TableInsertAdapter(appDatabase, 17, false);
                this.helper = new ReminderSportsTraktStatements(appDatabase, 12);
                return;
        }
    }

    /**
     * Takes all three role fields as given, so the caller must pass objects whose types match the
     * methods it will call. For example, build expects a String owner, a byte[] delegate and a
     * Priority helper.
     */
    public AppDaoImpl(Object owner, Object delegate, Object helper, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.delegate = delegate;
        this.helper = helper;
    }

    /**
     * Wires the pool role. acquire and release delegate to objectPool, fall back to poolFactory
     * when the pool is empty, and read the clearing mode from seekHelper.
     */
    public AppDaoImpl(Pools.Pool objectPool, PoolFactory poolFactory, SeekHelper seekHelper) {
        this.variant = 11;
        this.helper = objectPool;
        this.owner = poolFactory;
        this.delegate = seekHelper;
    }

    /**
     * Wires the queue role: an empty map of pending keys and a fixed pool of two worker threads.
     * At most two queued tasks run at once, and later ones wait in the executor's queue.
     */
    public AppDaoImpl(PrivaViaRepository privaViaRepository) {
        this.variant = 12;
        this.owner = new HashMap();
        this.delegate = Executors.newFixedThreadPool(2);
        this.helper = privaViaRepository;
    }

    /**
     * Leaves owner, delegate and helper null. It suits the builder role, where setBackendName and
     * the other field assignments fill them before build is called.
     */
    public AppDaoImpl(int variant) {
        this.variant = variant;
    }

    /**
     * Collects a label for each missing required value and builds a TransportContext only when
     * none is missing. The extras in delegate are not checked, so they may be null.
     */
    public TransportContext build() {
        // Starts empty, and each missing property appends a space and its name. The empty check
        // below then means "nothing missing".
        String str = "";
        if (((String) this.owner) == null) {
            str = " backendName";
        }
        // If both values are missing, str becomes " backendName" and then " backendName priority".
        // The message becomes "Missing required properties: backendName priority".
        if (((Priority) this.helper) == null) {
            str = str.concat(" priority");
        }
        if (str.isEmpty()) {
            return TransportContext.builder().setBackendName((String) this.owner).setExtras((byte[]) this.delegate).setPriority((Priority) this.helper).build();
        }
        // Nothing is built in this path; the assembled message goes to
        // ThrowHelper.throwIllegalStateMessage. The null return below is only reached if that call
        // returns normally.
        ThrowHelper.throwIllegalStateMessage("Missing required properties:".concat(str));
        return null;
    }

    /**
     * Takes an object from the backing pool, or creates one with the factory when the pool has
     * none. Either way, a Poolable result is marked as out of the pool before it is handed out.
     */
    @Override
    public Object acquire() {
        Object acquire = ((Pools.Pool) this.helper).acquire();
        // An empty backing pool returns null here. That is the only case in which a new object is
        // created, so the factory sets the upper bound on how many objects exist.
        if (acquire == null) {
            acquire = ((PoolFactory) this.owner).create();
            if (Log.isLoggable("FactoryPools", 2)) {
                acquire.getClass().toString();
            }
        }
        // Objects that do not implement Poolable carry no pool state, and they pass through
        // unchanged.
        if (acquire instanceof Poolable) {
            ((Poolable) acquire).getPoolState().inPool = false;
        }
        return acquire;
    }

    /**
     * Deletes rows for one playlist id through a precompiled shared statement. Variant 0 uses the
     * PlaylistSqlStatements held in helper; any other variant casts helper to
     * ReminderSportsTraktStatements. The instance must have been built with the matching helper
     * type.
     */
    @Override
    public void deleteByPlaylist(long playlistId) {
        switch (this.variant) {
            case 0: {
                RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
                // Runs before the statement is taken, so a call from inside a suspending
                // transaction fails without holding a pooled statement.
                roomDatabase.assertNotSuspendingTransaction();
                SharedSQLiteStatement statementPool = (PlaylistSqlStatements) this.helper;
                // The shared statement is reused across calls. It must go back through release in
                // the outer finally, or later calls would compile a fresh statement each time.
                SupportSQLiteStatement statement = statementPool.acquire();
                statement.bindLong(1, playlistId);
                // The transaction sits inside the try that releases the statement, so the
                // statement is returned even if beginTransaction itself throws.
                try {
                    roomDatabase.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        // Without this call, endTransaction rolls the delete back. An exception
                        // from executeUpdateDelete therefore leaves the table unchanged.
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } finally {
                    statementPool.release(statement);
                }
                return;
            }
            default: {
                RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
                roomDatabase.assertNotSuspendingTransaction();
                // Same steps as the variant 0 branch, with a different statement holder. The
                // playlist id is again bound to placeholder 1, whatever SQL that holder compiles.
                SharedSQLiteStatement statementPool = (ReminderSportsTraktStatements) this.helper;
                SupportSQLiteStatement statement = statementPool.acquire();
                statement.bindLong(1, playlistId);
                try {
                    roomDatabase.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } finally {
                    statementPool.release(statement);
                }
                return;
            }
        }
    }

    /**
     * Marks a Poolable as back in the pool before handing it to the backing pool. The return value
     * is the backing pool's answer, which reports whether it kept the instance.
     */
    @Override
    public boolean release(Object instance) {
        if (instance instanceof Poolable) {
            ((Poolable) instance).getPoolState().inPool = true;
        }
        // Pooled lists are emptied before they go back, except in mode 1
        switch (((SeekHelper) this.delegate).type) {
            // Mode 1 keeps the list contents. In every other mode the instance is cast to List, so
            // objects released through this pool must be lists unless the SeekHelper type is 1.
            case 1:
                break;
            default:
                ((List) instance).clear();
                break;
        }
        // The clearing above happens before this hand-back, so a later acquire receives an already
        // emptied list.
        return ((Pools.Pool) this.helper).release(instance);
    }

    /**
     * Queues work keyed by the string from latencyCache.describe(). Only the first request for a
     * key schedules a background task; repeat requests just bump the counter that the task
     * receives.
     */
    public void enqueue(LatencyCache latencyCache) {
        LongHolder longHolder;
        // The map lock makes the lookup and the insert one atomic step. Two threads enqueueing the
        // same key therefore cannot both schedule a task.
        synchronized (((HashMap) this.owner)) {
            // describe() is called twice, once for the lookup and once for the put. Both calls
            // must return equal strings, or repeats for this key would not be found.
            LongHolder existing = (LongHolder) ((HashMap) this.owner).get(latencyCache.describe());
            if (existing != null) {
                // For example, three enqueue calls with the same key before the entry goes away:
                // the first creates a holder and schedules one task, and the second and third each
                // add 1 to that holder's value.
                existing.value++;
                return;
            }
            // The new holder is shared by the map and the task, so increments made by later calls
            // are visible to the task through that same object. The execute call runs after the
            // lock is released, so the lock is not held while the task is submitted.
            longHolder = new LongHolder();
            ((HashMap) this.owner).put(latencyCache.describe(), longHolder);
        }
        ((ExecutorService) this.delegate).execute(new BackgroundTask4(this, latencyCache, longHolder, 22));
    }

    /**
     * Returns all server URLs for one playlist, sorted by priority from lowest to highest. A
     * playlist with no rows gives an empty list, not null.
     */
    @Override
    public ArrayList findByPlaylist(long playlistId) {
        // The second argument is the number of ? placeholders, here 1. The query object comes from
        // Room's pool and is released in the finally block.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM playlist_server_urls WHERE playlistId = ? ORDER BY priority ASC", 1);
        roomSQLiteQuery.bindLong(1, playlistId);
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            // Column positions are looked up once by name before the loop. If a named column is
            // missing from the result, getColumnIndexOrThrow throws before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "serverUrl");
            // getCount sizes the list to the row count, so it does not grow while rows are added.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new PlaylistServerUrlEntity(cursor.getLong(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getString(columnIndexOrThrow3)));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query is released on every path, including exceptions
            // thrown while mapping a row.
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Returns every server URL row, grouped by playlist id and ordered by priority inside each
     * playlist. For example, rows (2,0), (1,1), (1,0) come back as (1,0), (1,1), (2,0).
     */
    @Override
    public ArrayList getAll() {
        // Has no placeholders, so the argument count is 0 and nothing is bound.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM playlist_server_urls ORDER BY playlistId ASC, priority ASC", 0);
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "serverUrl");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new PlaylistServerUrlEntity(cursor.getLong(columnIndexOrThrow), cursor.getInt(columnIndexOrThrow2), cursor.getString(columnIndexOrThrow3)));
            }
            return arrayList;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Looks up one cache entry by its key and maps all four columns. It returns null when no row
     * has that key.
     */
    @Override
    public SportsApiCacheEntity get(String cacheKey) {
        SportsApiCacheEntity sportsApiCacheEntity;
        // LIMIT 1 means at most one row is read, even if several rows share the key.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM sports_api_cache WHERE cacheKey = ? LIMIT 1", 1);
        roomSQLiteQuery.bindString(1, cacheKey);
        RoomDatabase roomDatabase = (RoomDatabase) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "cacheKey");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "payloadJson");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "fetchedAtUtcMillis");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAtUtcMillis");
            // moveToFirst is false on an empty result, which is the only way this method returns
            // null.
            if (cursor.moveToFirst()) {
                SportsApiCacheEntity sportsApiCacheEntity2 = new SportsApiCacheEntity();
                sportsApiCacheEntity2.cacheKey = cursor.getString(columnIndexOrThrow);
                sportsApiCacheEntity2.payloadJson = cursor.getString(columnIndexOrThrow2);
                sportsApiCacheEntity2.fetchedAtUtcMillis = cursor.getLong(columnIndexOrThrow3);
                sportsApiCacheEntity2.expiresAtUtcMillis = cursor.getLong(columnIndexOrThrow4);
                sportsApiCacheEntity = sportsApiCacheEntity2;
            } else {
                sportsApiCacheEntity = null;
            }
            return sportsApiCacheEntity;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Writes one cache entity through the insert adapter held in delegate. How conflicts with an
     * existing key are handled depends on that adapter's SQL.
     */
    @Override
    public void saveCache(SportsApiCacheEntity sportsApiCacheEntity) {
        RoomDatabase roomDatabase = (RoomDatabase) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        // The insert runs in an explicit transaction. If it throws, setTransactionSuccessful is
        // skipped and endTransaction rolls it back.
        roomDatabase.beginTransaction();
        try {
            ((TableInsertAdapter) this.delegate).insert(sportsApiCacheEntity);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Inserts the whole list through delegate inside a single transaction. Either every row is
     * stored, or, if any insert throws, none are.
     */
    @Override
    public void saveAll(List list) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            ((TableInsertAdapter) this.delegate).insert(list);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Uses the same single-transaction, all-or-nothing insert of the list through delegate as
     * saveAll.
     */
    @Override
    public void saveAll2(List list) {
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            ((TableInsertAdapter) this.delegate).insert(list);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Returns a user's follows, ordered by sport key and then display name. Only rows with enabled
     * = 1 match, so every returned entity has enabled set to true.
     */
    @Override
    public ArrayList findByUser(long userId) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM sports_follows WHERE userId = ? AND enabled = 1 ORDER BY sportKey ASC, displayName ASC", 1);
        roomSQLiteQuery.bindLong(1, userId);
        RoomDatabase roomDatabase = (RoomDatabase) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "provider");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "providerType");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "providerId");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "sportKey");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "alternateNames");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "badgeUrl");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "countryName");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "leagueName");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "createdAtUtcMillis");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
            // An empty list is returned when the user has no enabled follows.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                SportsFollowEntity sportsFollowEntity = new SportsFollowEntity();
                sportsFollowEntity.id = cursor.getLong(columnIndexOrThrow);
                sportsFollowEntity.userId = cursor.getLong(columnIndexOrThrow2);
                sportsFollowEntity.provider = cursor.getString(columnIndexOrThrow3);
                sportsFollowEntity.providerType = cursor.getString(columnIndexOrThrow4);
                sportsFollowEntity.providerId = cursor.getString(columnIndexOrThrow5);
                sportsFollowEntity.sportKey = cursor.getString(columnIndexOrThrow6);
                sportsFollowEntity.displayName = cursor.getString(columnIndexOrThrow7);
                // Nullable text columns are checked with isNull so that a NULL comes back as a
                // Java null. Columns read with a plain getString are taken as they come.
                if (cursor.isNull(columnIndexOrThrow8)) {
                    sportsFollowEntity.alternateNames = null;
                } else {
                    sportsFollowEntity.alternateNames = cursor.getString(columnIndexOrThrow8);
                }
                if (cursor.isNull(columnIndexOrThrow9)) {
                    sportsFollowEntity.badgeUrl = null;
                } else {
                    sportsFollowEntity.badgeUrl = cursor.getString(columnIndexOrThrow9);
                }
                if (cursor.isNull(columnIndexOrThrow10)) {
                    sportsFollowEntity.countryName = null;
                } else {
                    sportsFollowEntity.countryName = cursor.getString(columnIndexOrThrow10);
                }
                if (cursor.isNull(columnIndexOrThrow11)) {
                    sportsFollowEntity.leagueName = null;
                } else {
                    sportsFollowEntity.leagueName = cursor.getString(columnIndexOrThrow11);
                }
                sportsFollowEntity.createdAtUtcMillis = cursor.getLong(columnIndexOrThrow12);
                // SQLite has no boolean type, so the stored integer is turned into one: 0 gives
                // false, and any other value, such as 1, gives true.
                sportsFollowEntity.enabled = cursor.getInt(columnIndexOrThrow13) != 0;
                arrayList.add(sportsFollowEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Finds one follow by the combination of user, provider, provider type and provider id. Unlike
     * findByUser it does not filter on enabled, so a disabled follow is also returned.
     */
    @Override
    public SportsFollowEntity findFollow(long userId, String provider, String providerType, String providerId) {
        SportsFollowEntity sportsFollowEntity;
        // The four arguments are bound in the order of the placeholders: user id first, then the
        // three strings. The count passed must stay 4 to match them.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM sports_follows WHERE userId = ? AND provider = ? AND providerType = ? AND providerId = ? LIMIT 1", 4);
        roomSQLiteQuery.bindLong(1, userId);
        roomSQLiteQuery.bindString(2, provider);
        roomSQLiteQuery.bindString(3, providerType);
        roomSQLiteQuery.bindString(4, providerId);
        RoomDatabase roomDatabase = (RoomDatabase) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "provider");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "providerType");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "providerId");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "sportKey");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "alternateNames");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "badgeUrl");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "countryName");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "leagueName");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "createdAtUtcMillis");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
            // With no matching row the method returns null. Callers can use this to check whether
            // a follow exists before inserting one.
            if (cursor.moveToFirst()) {
                SportsFollowEntity sportsFollowEntity2 = new SportsFollowEntity();
                sportsFollowEntity2.id = cursor.getLong(columnIndexOrThrow);
                sportsFollowEntity2.userId = cursor.getLong(columnIndexOrThrow2);
                sportsFollowEntity2.provider = cursor.getString(columnIndexOrThrow3);
                sportsFollowEntity2.providerType = cursor.getString(columnIndexOrThrow4);
                sportsFollowEntity2.providerId = cursor.getString(columnIndexOrThrow5);
                sportsFollowEntity2.sportKey = cursor.getString(columnIndexOrThrow6);
                sportsFollowEntity2.displayName = cursor.getString(columnIndexOrThrow7);
                if (cursor.isNull(columnIndexOrThrow8)) {
                    sportsFollowEntity2.alternateNames = null;
                } else {
                    sportsFollowEntity2.alternateNames = cursor.getString(columnIndexOrThrow8);
                }
                if (cursor.isNull(columnIndexOrThrow9)) {
                    sportsFollowEntity2.badgeUrl = null;
                } else {
                    sportsFollowEntity2.badgeUrl = cursor.getString(columnIndexOrThrow9);
                }
                if (cursor.isNull(columnIndexOrThrow10)) {
                    sportsFollowEntity2.countryName = null;
                } else {
                    sportsFollowEntity2.countryName = cursor.getString(columnIndexOrThrow10);
                }
                if (cursor.isNull(columnIndexOrThrow11)) {
                    sportsFollowEntity2.leagueName = null;
                } else {
                    sportsFollowEntity2.leagueName = cursor.getString(columnIndexOrThrow11);
                }
                sportsFollowEntity2.createdAtUtcMillis = cursor.getLong(columnIndexOrThrow12);
                sportsFollowEntity2.enabled = cursor.getInt(columnIndexOrThrow13) != 0;
                sportsFollowEntity = sportsFollowEntity2;
            } else {
                sportsFollowEntity = null;
            }
            return sportsFollowEntity;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Runs the two-argument delete statement held in helper, binding firstId to placeholder 1 and
     * secondId to placeholder 2. Swapping the arguments changes which rows match.
     */
    @Override
    public void deleteFollow(long firstId, long secondId) {
        RoomDatabase roomDatabase = (RoomDatabase) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        SharedSQLiteStatement statementPool = (ReminderSportsTraktStatements) this.helper;
        SupportSQLiteStatement statement = statementPool.acquire();
        // Bindings are set before the transaction begins. The statement is released in the outer
        // finally even if the delete fails.
        statement.bindLong(1, firstId);
        statement.bindLong(2, secondId);
        try {
            roomDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            statementPool.release(statement);
        }
    }

    /**
     * Inserts one follow and returns the id produced by the adapter's insertAndReturnId.
     */
    @Override
    public long insertFollow(SportsFollowEntity sportsFollowEntity) {
        RoomDatabase roomDatabase = (RoomDatabase) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            // The id is kept in a local before setTransactionSuccessful, and the return happens
            // inside try. The finally block commits through endTransaction after the value has
            // been computed.
            long andGetId = ((TableInsertAdapter) this.delegate).insertAndReturnId(sportsFollowEntity);
            roomDatabase.setTransactionSuccessful();
            return andGetId;
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Deletes using a single bound id through the shared statement in helper, with the same
     * acquire, transaction and release order as deleteFollow.
     */
    @Override
    public void deleteById(long id) {
        RoomDatabase roomDatabase = (RoomDatabase) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        SharedSQLiteStatement statementPool = (ReminderSportsTraktStatements) this.helper;
        SupportSQLiteStatement statement = statementPool.acquire();
        statement.bindLong(1, id);
        try {
            roomDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            statementPool.release(statement);
        }
    }

    /**
     * Counts the server URL rows for one playlist without loading them.
     */
    @Override
    public int countByPlaylist(long playlistId) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM playlist_server_urls WHERE playlistId = ?", 1);
        roomSQLiteQuery.bindLong(1, playlistId);
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            // COUNT(*) always yields one row. The 0 fallback only matters if the cursor comes back
            // empty, and an id with no rows already gives a count of 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Returns every stream reference for one playlist and content type, with no ordering clause,
     * so row order is whatever SQLite produces.
     */
    @Override
    public ArrayList findByPlaylist(long playlistId, String contentType) {
        // Two placeholders: the playlist id is bound as a long and the content type as a string,
        // in that order.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM stalker_stream_refs WHERE playlistId = ? AND contentType = ?", 2);
        roomSQLiteQuery.bindLong(1, playlistId);
        roomSQLiteQuery.bindString(2, contentType);
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "providerId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "command");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "seriesNumber");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "seasonNumber");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNumber");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                StalkerStreamRefEntity stalkerStreamRefEntity = new StalkerStreamRefEntity();
                stalkerStreamRefEntity.playlistId = cursor.getLong(columnIndexOrThrow);
                stalkerStreamRefEntity.contentType = cursor.getString(columnIndexOrThrow2);
                stalkerStreamRefEntity.contentId = cursor.getString(columnIndexOrThrow3);
                stalkerStreamRefEntity.providerId = cursor.getString(columnIndexOrThrow4);
                stalkerStreamRefEntity.command = cursor.getString(columnIndexOrThrow5);
                // The series, season and episode numbers are boxed Integers. A NULL column maps to
                // null instead of a number, so a missing number stays distinct from 0.
                if (cursor.isNull(columnIndexOrThrow6)) {
                    stalkerStreamRefEntity.seriesNumber = null;
                } else {
                    // Integer.valueOf boxes the int into the entity's Integer field.
                    stalkerStreamRefEntity.seriesNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow6));
                }
                if (cursor.isNull(columnIndexOrThrow7)) {
                    stalkerStreamRefEntity.seasonNumber = null;
                } else {
                    stalkerStreamRefEntity.seasonNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow7));
                }
                if (cursor.isNull(columnIndexOrThrow8)) {
                    stalkerStreamRefEntity.episodeNumber = null;
                } else {
                    stalkerStreamRefEntity.episodeNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow8));
                }
                stalkerStreamRefEntity.updatedAt = cursor.getLong(columnIndexOrThrow9);
                arrayList.add(stalkerStreamRefEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Finds one stream reference by playlist, content type and provider id. It returns null when
     * nothing matches.
     */
    @Override
    public StalkerStreamRefEntity findByStream(long playlistId, String contentType, String providerId) {
        StalkerStreamRefEntity stalkerStreamRefEntity;
        // LIMIT 1 means that when several rows share these three values, the row returned is
        // whichever one SQLite reads first.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM stalker_stream_refs WHERE playlistId = ? AND contentType = ? AND providerId = ? LIMIT 1", 3);
        roomSQLiteQuery.bindLong(1, playlistId);
        roomSQLiteQuery.bindString(2, contentType);
        roomSQLiteQuery.bindString(3, providerId);
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "providerId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "command");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "seriesNumber");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "seasonNumber");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNumber");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            if (cursor.moveToFirst()) {
                StalkerStreamRefEntity stalkerStreamRefEntity2 = new StalkerStreamRefEntity();
                stalkerStreamRefEntity2.playlistId = cursor.getLong(columnIndexOrThrow);
                stalkerStreamRefEntity2.contentType = cursor.getString(columnIndexOrThrow2);
                stalkerStreamRefEntity2.contentId = cursor.getString(columnIndexOrThrow3);
                stalkerStreamRefEntity2.providerId = cursor.getString(columnIndexOrThrow4);
                stalkerStreamRefEntity2.command = cursor.getString(columnIndexOrThrow5);
                if (cursor.isNull(columnIndexOrThrow6)) {
                    stalkerStreamRefEntity2.seriesNumber = null;
                } else {
                    stalkerStreamRefEntity2.seriesNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow6));
                }
                if (cursor.isNull(columnIndexOrThrow7)) {
                    stalkerStreamRefEntity2.seasonNumber = null;
                } else {
                    stalkerStreamRefEntity2.seasonNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow7));
                }
                if (cursor.isNull(columnIndexOrThrow8)) {
                    stalkerStreamRefEntity2.episodeNumber = null;
                } else {
                    stalkerStreamRefEntity2.episodeNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow8));
                }
                stalkerStreamRefEntity2.updatedAt = cursor.getLong(columnIndexOrThrow9);
                stalkerStreamRefEntity = stalkerStreamRefEntity2;
            } else {
                stalkerStreamRefEntity = null;
            }
            return stalkerStreamRefEntity;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Finds one stream reference by playlist, content type and content id. The mapping is the same
     * as findByStream, but the third key is contentId instead of providerId.
     */
    @Override
    public StalkerStreamRefEntity findByKey(long playlistId, String contentType, String contentId) {
        StalkerStreamRefEntity stalkerStreamRefEntity;
        // The third placeholder takes contentId here. The argument count stays 3 for the three
        // bound values.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM stalker_stream_refs WHERE playlistId = ? AND contentType = ? AND contentId = ? LIMIT 1", 3);
        roomSQLiteQuery.bindLong(1, playlistId);
        roomSQLiteQuery.bindString(2, contentType);
        roomSQLiteQuery.bindString(3, contentId);
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.owner;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "providerId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "command");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "seriesNumber");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "seasonNumber");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNumber");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            if (cursor.moveToFirst()) {
                StalkerStreamRefEntity stalkerStreamRefEntity2 = new StalkerStreamRefEntity();
                stalkerStreamRefEntity2.playlistId = cursor.getLong(columnIndexOrThrow);
                stalkerStreamRefEntity2.contentType = cursor.getString(columnIndexOrThrow2);
                stalkerStreamRefEntity2.contentId = cursor.getString(columnIndexOrThrow3);
                stalkerStreamRefEntity2.providerId = cursor.getString(columnIndexOrThrow4);
                stalkerStreamRefEntity2.command = cursor.getString(columnIndexOrThrow5);
                if (cursor.isNull(columnIndexOrThrow6)) {
                    stalkerStreamRefEntity2.seriesNumber = null;
                } else {
                    stalkerStreamRefEntity2.seriesNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow6));
                }
                if (cursor.isNull(columnIndexOrThrow7)) {
                    stalkerStreamRefEntity2.seasonNumber = null;
                } else {
                    stalkerStreamRefEntity2.seasonNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow7));
                }
                if (cursor.isNull(columnIndexOrThrow8)) {
                    stalkerStreamRefEntity2.episodeNumber = null;
                } else {
                    stalkerStreamRefEntity2.episodeNumber = Integer.valueOf(cursor.getInt(columnIndexOrThrow8));
                }
                stalkerStreamRefEntity2.updatedAt = cursor.getLong(columnIndexOrThrow9);
                stalkerStreamRefEntity = stalkerStreamRefEntity2;
            } else {
                stalkerStreamRefEntity = null;
            }
            return stalkerStreamRefEntity;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * This is the Factory entry point, and it returns null for every instance whatever the
     * variant.
     */
    @Override
    public Object get() {
        return null; // kinds nothing builds
    }

    /**
     * Sets the owner field that build reads as the backend name. On builder instances it must be
     * called with a non-null value before build, or build reports backendName as missing.
     */
    public void setBackendName(String backendName) {
        // A null name is rejected through ThrowHelpers.throwNullPointer and leaves the stored owner unchanged.
        if (backendName == null) {
            ThrowHelpers.throwNullPointer("Null backendName");
            return;
        }
        this.owner = backendName;
    }
}
