package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import common.DatabaseDao;
import account.EpisodeActionDaoImpl;
import account.SessionManager;
import dns.DnsOverHttpsClient;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import app.privavia.sync.PrivaViaRepository;
import app.color.PinnedListStore;
import app.history.WatchHistorySync;
import app.core.StringUtils;

/**
 * One class serves several roles chosen by kind. Each constructor fixes kind and decides what the
 * four Object fields hold.
 */
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao, TraktLocalBindingDao, DatabaseDao {
    // Selects the role of this instance; the meaning of the other fields depends on it.
    public final int kind;
    /**
     * These fields are untyped. Every use must cast them to what the constructor for the current
     * kind stored.
     */
    public Object database;
    public Object adapter;
    public Object cache;
    public Object store;

    @Override
    public RecordingEntity findLatest() {
        RecordingEntity recordingEntity = null;
        // Only recordings in STARTING or RECORDING count. The newest startedAt wins, and
        // effectiveStartUtcMillis breaks ties.
        String str = "SELECT * FROM recordings WHERE status IN ('STARTING', 'RECORDING') ORDER BY startedAt DESC, effectiveStartUtcMillis DESC LIMIT 1";
        u2.w_2 roomSQLiteQuery = u2.w_2.a(0, str);
        u2.w_2 roomSQLiteQuery2 = roomSQLiteQuery;
        // This cast only succeeds when database holds an AppDatabase_Impl; an instance built for
        // another kind throws ClassCastException here.
        u2.r_2 roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.b();
        Cursor cursor2 = roomDatabase.q(roomSQLiteQuery2);
        Cursor cursor = cursor2;
        try {
            int columnIndexOrThrow3 = cg.d_2.p("id", cursor);
            int columnIndexOrThrow2 = cg.d_2.p("userId", cursor);
            int columnIndexOrThrow = cg.d_2.p("playlistId", cursor);
            int columnIndexOrThrow4 = cg.d_2.p("channelId", cursor);
            int columnIndexOrThrow5 = cg.d_2.p("channelTvgId", cursor);
            int columnIndexOrThrow6 = cg.d_2.p("groupId", cursor);
            int columnIndexOrThrow7 = cg.d_2.p("isCustomGroupContext", cursor);
            int columnIndexOrThrow8 = cg.d_2.p("channelName", cursor);
            int columnIndexOrThrow9 = cg.d_2.p("channelLogoUrl", cursor);
            int columnIndexOrThrow10 = cg.d_2.p("title", cursor);
            int columnIndexOrThrow11 = cg.d_2.p("description", cursor);
            int columnIndexOrThrow12 = cg.d_2.p("note", cursor);
            int columnIndexOrThrow13 = cg.d_2.p("programStartUtcMillis", cursor);
            int columnIndexOrThrow14 = cg.d_2.p("programEndUtcMillis", cursor);
            int columnIndexOrThrow15 = cg.d_2.p("startPaddingMinutes", cursor);
            int columnIndexOrThrow16 = cg.d_2.p("endPaddingMinutes", cursor);
            int columnIndexOrThrow17 = cg.d_2.p("effectiveStartUtcMillis", cursor);
            int columnIndexOrThrow18 = cg.d_2.p("effectiveEndUtcMillis", cursor);
            int columnIndexOrThrow19 = cg.d_2.p("epgProgramId", cursor);
            int columnIndexOrThrow20 = cg.d_2.p("sourceUrl", cursor);
            int columnIndexOrThrow21 = cg.d_2.p("programIconUrl", cursor);
            int columnIndexOrThrow22 = cg.d_2.p("playbackUri", cursor);
            int columnIndexOrThrow23 = cg.d_2.p("outputPath", cursor);
            int columnIndexOrThrow24 = cg.d_2.p("isHls", cursor);
            int columnIndexOrThrow25 = cg.d_2.p("status", cursor);
            int columnIndexOrThrow26 = cg.d_2.p("createdAt", cursor);
            int columnIndexOrThrow27 = cg.d_2.p("updatedAt", cursor);
            int columnIndexOrThrow28 = cg.d_2.p("startedAt", cursor);
            int columnIndexOrThrow29 = cg.d_2.p("completedAt", cursor);
            int columnIndexOrThrow30 = cg.d_2.p("bytesRecorded", cursor);
            int columnIndexOrThrow31 = cg.d_2.p("failureReason", cursor);
            // Only the first row is mapped; with no active recording the method returns null.
            if (cursor.moveToFirst()) {
                recordingEntity = new RecordingEntity();
                recordingEntity.id = cursor.getLong(columnIndexOrThrow3);
                recordingEntity.userId = cursor.getLong(columnIndexOrThrow2);
                recordingEntity.playlistId = cursor.getLong(columnIndexOrThrow);
                recordingEntity.channelId = cursor.getInt(columnIndexOrThrow4);
                // Nullable text columns are checked first so that a NULL stays null in the entity.
                if (cursor.isNull(columnIndexOrThrow5)) {
                    recordingEntity.channelTvgId = null;
                } else {
                    recordingEntity.channelTvgId = cursor.getString(columnIndexOrThrow5);
                }
                recordingEntity.groupId = cursor.getLong(columnIndexOrThrow6);
                // Booleans are stored as integers, and any nonzero value reads as true.
                recordingEntity.isCustomGroupContext = cursor.getInt(columnIndexOrThrow7) != 0;
                if (cursor.isNull(columnIndexOrThrow8)) {
                    recordingEntity.channelName = null;
                } else {
                    recordingEntity.channelName = cursor.getString(columnIndexOrThrow8);
                }
                if (cursor.isNull(columnIndexOrThrow9)) {
                    recordingEntity.channelLogoUrl = null;
                } else {
                    recordingEntity.channelLogoUrl = cursor.getString(columnIndexOrThrow9);
                }
                if (cursor.isNull(columnIndexOrThrow10)) {
                    recordingEntity.title = null;
                } else {
                    recordingEntity.title = cursor.getString(columnIndexOrThrow10);
                }
                if (cursor.isNull(columnIndexOrThrow11)) {
                    recordingEntity.description = null;
                } else {
                    recordingEntity.description = cursor.getString(columnIndexOrThrow11);
                }
                if (cursor.isNull(columnIndexOrThrow12)) {
                    recordingEntity.note = null;
                } else {
                    recordingEntity.note = cursor.getString(columnIndexOrThrow12);
                }
                recordingEntity.programStartUtcMillis = cursor.getLong(columnIndexOrThrow13);
                recordingEntity.programEndUtcMillis = cursor.getLong(columnIndexOrThrow14);
                recordingEntity.startPaddingMinutes = cursor.getInt(columnIndexOrThrow15);
                recordingEntity.endPaddingMinutes = cursor.getInt(columnIndexOrThrow16);
                recordingEntity.effectiveStartUtcMillis = cursor.getLong(columnIndexOrThrow17);
                recordingEntity.effectiveEndUtcMillis = cursor.getLong(columnIndexOrThrow18);
                recordingEntity.epgProgramId = cursor.getLong(columnIndexOrThrow19);
                if (cursor.isNull(columnIndexOrThrow20)) {
                    recordingEntity.sourceUrl = null;
                } else {
                    recordingEntity.sourceUrl = cursor.getString(columnIndexOrThrow20);
                }
                if (cursor.isNull(columnIndexOrThrow21)) {
                    recordingEntity.programIconUrl = null;
                } else {
                    recordingEntity.programIconUrl = cursor.getString(columnIndexOrThrow21);
                }
                if (cursor.isNull(columnIndexOrThrow22)) {
                    recordingEntity.playbackUri = null;
                } else {
                    recordingEntity.playbackUri = cursor.getString(columnIndexOrThrow22);
                }
                if (cursor.isNull(columnIndexOrThrow23)) {
                    recordingEntity.outputPath = null;
                } else {
                    recordingEntity.outputPath = cursor.getString(columnIndexOrThrow23);
                }
                recordingEntity.isHls = cursor.getInt(columnIndexOrThrow24) != 0;
                if (cursor.isNull(columnIndexOrThrow25)) {
                    recordingEntity.status = null;
                } else {
                    recordingEntity.status = cursor.getString(columnIndexOrThrow25);
                }
                recordingEntity.createdAt = cursor.getLong(columnIndexOrThrow26);
                recordingEntity.updatedAt = cursor.getLong(columnIndexOrThrow27);
                recordingEntity.startedAt = cursor.getLong(columnIndexOrThrow28);
                recordingEntity.completedAt = cursor.getLong(columnIndexOrThrow29);
                recordingEntity.bytesRecorded = cursor.getLong(columnIndexOrThrow30);
                if (cursor.isNull(columnIndexOrThrow31)) {
                    recordingEntity.failureReason = null;
                } else {
                    recordingEntity.failureReason = cursor.getString(columnIndexOrThrow31);
                }
            }
            return recordingEntity;
        } finally {
            cursor.close();
            roomSQLiteQuery2.release();
        }
    }

    @Override
    public ArrayList getFavoriteSerieTmdbIds(long j) {
        // The join matches on id, userId and playlistId, so a favorite only pairs with the series
        // row of the same user and playlist. Soft-deleted favorites and null or empty tmdb ids are
        // dropped, and DISTINCT removes duplicate ids. The result may be empty but is never null.
        String str = "SELECT DISTINCT s.tmdb_id FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.isDeleted = 0 AND s.tmdb_id IS NOT NULL AND s.tmdb_id != ''";
        u2.w_2 roomSQLiteQuery = u2.w_2.a(1, str);
        u2.w_2 roomSQLiteQuery2 = roomSQLiteQuery;
        roomSQLiteQuery2.A(1, j);
        u2.r_2 roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.b();
        Cursor cursor2 = roomDatabase.q(roomSQLiteQuery2);
        Cursor cursor = cursor2;
        try {
            // Presized to the row count, which is the exact final size.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            roomSQLiteQuery2.release();
        }
    }

    @Override
    public void insertMovieFavorite(MovieFavoriteEntity movieFavoriteEntity) {
        u2.r_2 roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.b();
        // The closing call sits in finally, so it runs even when the insert throws; t() is only
        // reached after the insert returns.
        roomDatabase.c();
        try {
            ((sa.m_2) this.adapter).r(movieFavoriteEntity);
            roomDatabase.t();
        } finally {
            roomDatabase.n();
        }
    }

    @Override
    public MovieFavoriteEntity findMovieFavorite(int i, long j, long j2) {
        // Returns null when nothing matches. There is no isDeleted filter, so a soft-deleted
        // favorite is still returned.
        MovieFavoriteEntity movieFavoriteEntity = null;
        String str = "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? LIMIT 1";
        u2.w_2 roomSQLiteQuery = u2.w_2.a(3, str);
        u2.w_2 roomSQLiteQuery2 = roomSQLiteQuery;
        // Placeholders are bound in SQL order: userId = j, playlistId = j2, movieId = i. This
        // differs from the parameter order, so swapping them silently queries other rows.
        roomSQLiteQuery2.A(1, j);
        roomSQLiteQuery2.A(2, j2);
        roomSQLiteQuery2.A(3, i);
        u2.r_2 roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.b();
        // l stays null when addedDate is NULL, and that null is passed on to StringUtils.toDate.
        Long l = null;
        Cursor cursor2 = roomDatabase.q(roomSQLiteQuery2);
        Cursor cursor = cursor2;
        try {
            int columnIndexOrThrow = cg.d_2.p("userId", cursor);
            int columnIndexOrThrow2 = cg.d_2.p("playlistId", cursor);
            int columnIndexOrThrow3 = cg.d_2.p("movieId", cursor);
            int columnIndexOrThrow4 = cg.d_2.p("addedDate", cursor);
            int columnIndexOrThrow5 = cg.d_2.p("updatedAt", cursor);
            int columnIndexOrThrow6 = cg.d_2.p("isDeleted", cursor);
            int columnIndexOrThrow7 = cg.d_2.p("dirty", cursor);
            if (cursor.moveToFirst()) {
                movieFavoriteEntity = new MovieFavoriteEntity();
                movieFavoriteEntity.userId = cursor.getLong(columnIndexOrThrow);
                movieFavoriteEntity.playlistId = cursor.getLong(columnIndexOrThrow2);
                movieFavoriteEntity.movieId = cursor.getInt(columnIndexOrThrow3);
                if (!cursor.isNull(columnIndexOrThrow4)) {
                    l = Long.valueOf(cursor.getLong(columnIndexOrThrow4));
                }
                movieFavoriteEntity.addedDate = StringUtils.toDate(l);
                movieFavoriteEntity.updatedAt = cursor.getLong(columnIndexOrThrow5);
                movieFavoriteEntity.isDeleted = cursor.getInt(columnIndexOrThrow6) != 0;
                movieFavoriteEntity.dirty = cursor.getInt(columnIndexOrThrow7) != 0;
            }
            return movieFavoriteEntity;
        } finally {
            cursor.close();
            roomSQLiteQuery2.release();
        }
    }

    /**
     * Arguments land in order: database, adapter, cache, store.
     */
    public AppDaoImpl(int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.database = first;
        this.adapter = second;
        this.cache = third;
        this.store = fourth;
    }

    /**
     * If the call before it returns, throw null raises a NullPointerException, so a null argument
     * never gets past this check.
     */
    public AppDaoImpl(androidx.datastore.preferences.protobuf.n_2 properties) {
        this.kind = 16;
        if (properties == null) {
            androidx.recyclerview.widget.q0_2.s("params == null");
            throw null;
        }
        this.database = properties;
        // Both byte buffers have the same length properties.b that is also passed to the adapter.
        int i12 = properties.b;
        this.adapter = new mh.a_2(i12, (jg.p_2) properties.e);
        this.cache = new byte[i12];
        this.store = new byte[i12];
    }

    /**
     * Only database is set; the other three fields stay null.
     */
    public AppDaoImpl(Object primary, int kind) {
        this.kind = kind;
        this.adapter = null;
        this.cache = null;
        this.store = null;
        this.database = primary;
    }

    /**
     * store is a LinkedHashMap, so iteration follows insertion order.
     */
    public AppDaoImpl(PinnedListStore pinnedListStore2, WatchHistorySync watchHistorySync3) {
        this.kind = 10;
        this.database = pinnedListStore2;
        this.adapter = watchHistorySync3;
        this.cache = new Object();
        this.store = new LinkedHashMap<>();
    }

    public AppDaoImpl(PrivaViaRepository privaViaRepository) {
        this.kind = 12;
        // A single-thread scheduled executor runs its tasks one at a time, in order.
        this.cache = Executors.newSingleThreadScheduledExecutor();
        this.store = new HashMap<>();
        this.adapter = new ConcurrentHashMap<>();
        this.database = privaViaRepository;
    }

    /**
     * All three maps are concurrent, so they can be read and written from several threads.
     */
    public AppDaoImpl(SyncManager syncManager) {
        this.kind = 0;
        this.adapter = new ConcurrentHashMap<>();
        this.cache = new ConcurrentHashMap<>();
        this.store = new ConcurrentHashMap<>();
        this.database = syncManager;
    }

    /**
     * Only kind is set; all Object fields stay null.
     */
    public AppDaoImpl(int counter) {
        this.kind = counter;
    }

    public AppDaoImpl(Context context) {
        this.kind = 15;
        // The application context is kept instead of the argument, so this instance never holds a
        // shorter-lived context.
        Context applicationContext = context.getApplicationContext();
        this.database = applicationContext;
        this.adapter = AppDatabase.getInstance(applicationContext);
        this.cache = SessionManager.getInstance(applicationContext);
        this.store = EpisodeActionDaoImpl.getInstance(applicationContext);
    }

    public AppDaoImpl(Typeface typeface, u1.b_2 table) {
        this.kind = 7;
        this.store = typeface;
        this.database = table;
        this.cache = new t1.o_2(1024);
        // Read the length of the item vector stored in the metadata table
        int listOffset = table.a(6);
        int itemCount;
        // An offset of 0 means the field is absent, so the list is treated as empty and no items
        // are read.
        if (listOffset != 0) {
            int position = listOffset + table.a;
            // The stored int at position is an offset relative to position itself, and the
            // vector's first int is its length. Example: listOffset 8 with table.a 100 reads the
            // int at 108; if it is 20, the item count is read at 128.
            int vectorStart = ((ByteBuffer) table.d).getInt(position) + position;
            itemCount = ((ByteBuffer) table.d).getInt(vectorStart);
        } else {
            itemCount = 0;
        }
        // Two chars are reserved per item because Character.toChars writes one or two chars at
        // index * 2. A code point that fits in one char fills only the first slot, and the second
        // stays '\0'.
        this.adapter = new char[itemCount * 2];
        // The same count is read again; it always equals itemCount, so the loop stays within the
        // char array.
        int listOffset2 = table.a(6);
        int itemCount2;
        if (listOffset2 != 0) {
            int position = listOffset2 + table.a;
            int vectorStart = ((ByteBuffer) table.d).getInt(position) + position;
            itemCount2 = ((ByteBuffer) table.d).getInt(vectorStart);
        } else {
            itemCount2 = 0;
        }
        for (int index = 0; index < itemCount2; index++) {
            t1.k rasterizer = new t1.k(this, index);
            u1.c_2 item = rasterizer.b();
            int idOffset = item.a(4);
            // A missing id field yields code point 0 at this item's slot.
            Character.toChars(idOffset != 0 ? ((ByteBuffer) item.d).getInt(idOffset + item.a) : 0, (char[]) this.adapter, index * 2);
            u1.c_2 item2 = rasterizer.b();
            int codepointsOffset = item2.a(16);
            int codepointLength;
            if (codepointsOffset != 0) {
                int position = codepointsOffset + item2.a;
                int vectorStart = ((ByteBuffer) item2.d).getInt(position) + position;
                codepointLength = ((ByteBuffer) item2.d).getInt(vectorStart);
            } else {
                codepointLength = 0;
            }
            // Every item must carry at least one codepoint; with zero, the last index passed below
            // would be -1.
            u3.n_2.g(codepointLength > 0, "invalid metadata codepoint length");
            t1.o_2 root = (t1.o_2) this.cache;
            u1.c_2 item3 = rasterizer.b();
            int codepointsOffset2 = item3.a(16);
            int codepointLength2;
            if (codepointsOffset2 != 0) {
                int position = codepointsOffset2 + item3.a;
                int vectorStart = ((ByteBuffer) item3.d).getInt(position) + position;
                codepointLength2 = ((ByteBuffer) item3.d).getInt(vectorStart);
            } else {
                codepointLength2 = 0;
            }
            // The end argument is the index of the last codepoint, e.g. 2 for a three-codepoint
            // sequence.
            root.a(rasterizer, 0, codepointLength2 - 1);
        }
    }

    /**
     * The delegate argument is not stored, and dohHost ends up in cache.
     */
    public AppDaoImpl(ArrayList trustClients, CountDownLatch latch, DnsOverHttpsClient delegate, String dohHost, ArrayList cachedResult) {
        this.kind = 9;
        this.database = trustClients;
        this.adapter = latch;
        this.cache = dohHost;
        this.store = cachedResult;
    }
}
