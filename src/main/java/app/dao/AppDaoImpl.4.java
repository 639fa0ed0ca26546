package app.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.datastore.preferences.protobuf.n_2;
import androidx.recyclerview.widget.q0_2;

import account.EpisodeActionDaoImpl;
import account.SessionManager;

import app.core.PlaylistAuthCache;
import app.core.StringUtils;
import app.core.TimeFormatUtils;
import app.data.DatabaseDao;
import app.database.adapters.GroupSqlStatements;
import app.database.adapters.ReminderSportsTraktStatements;
import app.epg3.ChannelProgramKey;
import app.epg3.EpgShifter;
import app.groups.ParentalFilter;
import app.keys.WotsPublicKey;
import app.playback.MediaUtils;
import app.sql.BoundQuery;
import app.sql.SqlDatabase;
import app.storage.SupportSqliteStatement;
import app.support.AppUtils;
import app.time.Clock2;
import app.wots.HashFunctions;
import app.xmss.AddressBuilder;
import app.xmss.OtsHashAddress;

import com.google.crypto.tink.internal.h_2;
import com.google.protobuf.b2_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One class serves several DAO roles. kind picks the movie tables (1) or the serie tables (any
 * other value). target, delegate, cache and store hold different objects depending on which
 * methods are used, and every cast below must match what was stored.
 */
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao, TraktLocalBindingDao, DatabaseDao {
    public final int kind;
    public Object target;
    public Object delegate;
    public Object cache;
    public Object store;

    @Override
    public boolean isFavorite(int contentId, long userId, long playlistId) {
        switch (kind) {
            case 1: {
                // COUNT(*) > 0 yields 0 or 1. An aggregate always returns one row, so the false
                // branch covers only a cursor with no rows. Soft-deleted favorites count as
                // absent.
                BoundQuery query = BoundQuery.acquire(3, "SELECT COUNT(*) > 0 FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? AND isDeleted = 0");
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                query.bindLong(3, contentId);
                SqlDatabase database = (AppDatabase_Impl) target;
                // Queries refuse to run on the main thread, so callers must be on a background
                // thread.
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                try {
                    return cursor.moveToFirst() ? cursor.getInt(0) != 0 : false;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
            default: {
                BoundQuery query = BoundQuery.acquire(3, "SELECT COUNT(*) > 0 FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? AND isDeleted = 0");
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                query.bindLong(3, contentId);
                SqlDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                try {
                    return cursor.moveToFirst() ? cursor.getInt(0) != 0 : false;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }
    }

    @Override
    public void deleteByUser2(long userId) {
        SqlDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        // This method takes its statement holder from store, while deleteProgress takes its holder
        // from cache. Swapping the two fields would run the wrong statement.
        h_2 statements = (ReminderSportsTraktStatements) store;
        SupportSqliteStatement statement = statements.a();
        // Only userId is bound, so every row the statement matches for this user is removed in one
        // update.
        statement.bindLong(1, userId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            statements.k(statement);
        }
    }

    @Override
    public ArrayList findFavoritesByUser(long userId, long playlistId) {
        switch (kind) {
            case 1: {
                // Only rows still flagged dirty are returned. isDeleted is not filtered, so
                // soft-deleted favorites come back as long as they are dirty.
                BoundQuery query = BoundQuery.acquire(2, "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1");
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                SqlDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ArrayList list;
                try {
                    int userIdColumn = AppUtils.getColumnIndexOrThrow("userId", cursor);
                    int playlistIdColumn = AppUtils.getColumnIndexOrThrow("playlistId", cursor);
                    int movieIdColumn = AppUtils.getColumnIndexOrThrow("movieId", cursor);
                    int addedDateColumn = AppUtils.getColumnIndexOrThrow("addedDate", cursor);
                    int updatedAtColumn = AppUtils.getColumnIndexOrThrow("updatedAt", cursor);
                    int isDeletedColumn = AppUtils.getColumnIndexOrThrow("isDeleted", cursor);
                    int dirtyColumn = AppUtils.getColumnIndexOrThrow("dirty", cursor);
                    // The list is presized from the row count, which is known before iteration
                    // starts.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MovieFavoriteEntity movieFavoriteEntity = new MovieFavoriteEntity();
                        movieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                        movieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                        movieFavoriteEntity.movieId = cursor.getInt(movieIdColumn);
                        // A NULL addedDate is passed on as null rather than 0, so fromTimestamp
                        // decides what a missing date becomes.
                        movieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                        movieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                        movieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                        movieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
                        list.add(movieFavoriteEntity);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
            default: {
                BoundQuery query = BoundQuery.acquire(2, "SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1");
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                SqlDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ArrayList list;
                try {
                    int userIdColumn = AppUtils.getColumnIndexOrThrow("userId", cursor);
                    int playlistIdColumn = AppUtils.getColumnIndexOrThrow("playlistId", cursor);
                    int serieIdColumn = AppUtils.getColumnIndexOrThrow("serieId", cursor);
                    int addedDateColumn = AppUtils.getColumnIndexOrThrow("addedDate", cursor);
                    int updatedAtColumn = AppUtils.getColumnIndexOrThrow("updatedAt", cursor);
                    int isDeletedColumn = AppUtils.getColumnIndexOrThrow("isDeleted", cursor);
                    int dirtyColumn = AppUtils.getColumnIndexOrThrow("dirty", cursor);
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        SerieFavoriteEntity serieFavoriteEntity = new SerieFavoriteEntity();
                        serieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                        serieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                        serieFavoriteEntity.serieId = cursor.getInt(serieIdColumn);
                        serieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                        serieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                        serieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                        serieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
                        list.add(serieFavoriteEntity);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
        }
    }

    // One chain per index: its start comes from the secret seed, then it is hashed to its end.
    public WotsPublicKey deriveKeys(OtsHashAddress address) {
        n_2 params = (n_2) target;
        // The result holds exactly params.d chain ends, one per index from 0 to d - 1, in index
        // order.
        byte[][] chainEnds = new byte[params.d][];
        int i = 0;
        while (true) {
            int chainCount = params.d;
            if (i >= chainCount) {
                return new WotsPublicKey(params, chainEnds);
            }
            // A fresh address is built for every chain, with only chainAddress changed to i. The
            // address passed in was reassigned on the previous round, so its old chain field must
            // not carry over.
            AddressBuilder builder = new AddressBuilder(1);
            builder.layerAddress = address.layerAddress;
            builder.treeAddress = address.treeAddress;
            builder.keyAndMask = address.keyAndMask;
            builder.chainAddress = i;
            builder.hashAddress = address.hashAddress;
            builder.otsAddress = address.otsAddress;
            address = new OtsHashAddress(builder);
            if (i < 0 || i >= chainCount) {
                break;
            }
            // Each chain starts from prf over the secret seed held in cache and the index i
            // encoded into 32 bytes, so setSeeds must have run first. The step count passed on is
            // one less than params.c; for example, a c of 16 gives 15.
            chainEnds[i] = computeHashChain(((HashFunctions) delegate).prf((byte[]) cache, MediaUtils.longToBytes(32, i)), params.c - 1, address);
            i++;
        }
        b2_2.q("index out of bounds");
        return null;
    }

    @Override
    public ArrayList findFavoriteIds(long userId, long playlistId) {
        switch (kind) {
            case 1: {
                // Returns full entities, not just ids. Every row for the user and playlist is
                // included, whether deleted or clean.
                BoundQuery query = BoundQuery.acquire(2, "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ?");
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                SqlDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ArrayList list;
                try {
                    int userIdColumn = AppUtils.getColumnIndexOrThrow("userId", cursor);
                    int playlistIdColumn = AppUtils.getColumnIndexOrThrow("playlistId", cursor);
                    int movieIdColumn = AppUtils.getColumnIndexOrThrow("movieId", cursor);
                    int addedDateColumn = AppUtils.getColumnIndexOrThrow("addedDate", cursor);
                    int updatedAtColumn = AppUtils.getColumnIndexOrThrow("updatedAt", cursor);
                    int isDeletedColumn = AppUtils.getColumnIndexOrThrow("isDeleted", cursor);
                    int dirtyColumn = AppUtils.getColumnIndexOrThrow("dirty", cursor);
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MovieFavoriteEntity movieFavoriteEntity = new MovieFavoriteEntity();
                        movieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                        movieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                        movieFavoriteEntity.movieId = cursor.getInt(movieIdColumn);
                        movieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                        movieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                        movieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                        movieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
                        list.add(movieFavoriteEntity);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
            default: {
                BoundQuery query = BoundQuery.acquire(2, "SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ?");
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                SqlDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ArrayList list;
                try {
                    int userIdColumn = AppUtils.getColumnIndexOrThrow("userId", cursor);
                    int playlistIdColumn = AppUtils.getColumnIndexOrThrow("playlistId", cursor);
                    int serieIdColumn = AppUtils.getColumnIndexOrThrow("serieId", cursor);
                    int addedDateColumn = AppUtils.getColumnIndexOrThrow("addedDate", cursor);
                    int updatedAtColumn = AppUtils.getColumnIndexOrThrow("updatedAt", cursor);
                    int isDeletedColumn = AppUtils.getColumnIndexOrThrow("isDeleted", cursor);
                    int dirtyColumn = AppUtils.getColumnIndexOrThrow("dirty", cursor);
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        SerieFavoriteEntity serieFavoriteEntity = new SerieFavoriteEntity();
                        serieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                        serieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                        serieFavoriteEntity.serieId = cursor.getInt(serieIdColumn);
                        serieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                        serieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                        serieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                        serieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
                        list.add(serieFavoriteEntity);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
        }
    }

    public byte[] computeTag(byte[] data, OtsHashAddress address) {
        // Only the layer, tree and keyAndMask fields are copied. The chain, hash and OTS fields
        // keep the builder's starting values, so the tag does not depend on those fields of the
        // given address.
        AddressBuilder builder = new AddressBuilder(1);
        builder.layerAddress = address.layerAddress;
        builder.treeAddress = address.treeAddress;
        builder.keyAndMask = address.keyAndMask;
        OtsHashAddress keyAddress = new OtsHashAddress(builder);
        return ((HashFunctions) delegate).prf(data, keyAddress.toByteArray());
    }

    @Override
    public void removeFavorite(int contentId, long userId, long playlistId) {
        switch (kind) {
            case 1: {
                SqlDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                // The movie case takes its statement from GroupSqlStatements in cache, and the
                // serie case from ReminderSportsTraktStatements in cache.
                h_2 statements = (GroupSqlStatements) cache;
                SupportSqliteStatement statement = statements.a();
                // Values are bound in the order userId, playlistId, contentId. The placeholders of
                // the acquired statement must follow that order.
                statement.bindLong(1, userId);
                statement.bindLong(2, playlistId);
                statement.bindLong(3, contentId);
                try {
                    database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        // The transaction is marked successful only once the update returns. If it
                        // throws, endTransaction rolls the delete back.
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    // The statement is handed back in the outer finally, so it is returned even
                    // when beginTransaction itself fails.
                    statements.k(statement);
                }
                return;
            }
            default: {
                SqlDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                h_2 statements = (ReminderSportsTraktStatements) cache;
                SupportSqliteStatement statement = statements.a();
                statement.bindLong(1, userId);
                statement.bindLong(2, playlistId);
                statement.bindLong(3, contentId);
                try {
                    database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    statements.k(statement);
                }
                return;
            }
        }
    }

    public void setSeeds(byte[] secretKeySeed, byte[] publicSeed) {
        // secretKeySeed is dereferenced here before any check, so it must not be null. Both seeds
        // must be exactly params.b bytes long.
        int length = secretKeySeed.length;
        int digestSize = ((n_2) target).b;
        if (length == digestSize) {
            if (publicSeed != null) {
                if (publicSeed.length == digestSize) {
                    // Neither field is written unless all three checks pass, so a rejected call
                    // leaves the earlier seeds in place.
                    cache = secretKeySeed;
                    store = publicSeed;
                    return;
                }
                b2_2.q("size of publicSeed needs to be equal to size of digest");
                return;
            }
            q0_2.s("publicSeed == null");
            return;
        }
        b2_2.q("size of secretKeySeed needs to be equal to size of digest");
    }

    @Override
    public void deleteProgress(long userId, long playlistId) {
        SqlDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        h_2 statements = (ReminderSportsTraktStatements) cache;
        SupportSqliteStatement statement = statements.a();
        // The statement binds two values, userId then playlistId, which limits the delete to one
        // user and playlist pair.
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            statements.k(statement);
        }
    }

    public boolean isPairValid(long userId, long playlistId) {
        SessionManager sessionManager = (SessionManager) cache;
        // -1 means no user or no playlist and always fails. Both ids must match the active
        // session. Because of short-circuiting, the profile-lock lookup runs only after the
        // cheaper checks have passed.
        return userId != -1L && playlistId != -1L && sessionManager.getActiveUserId() == userId && sessionManager.getActivePlaylistId() == playlistId && !((EpisodeActionDaoImpl) store).isProfileLocked(userId);
    }

    @Override
    public SerieFavoriteEntity findFavorite(int serieId, long userId, long playlistId) {
        // Always reads serie_favorites, whatever kind is. Soft-deleted rows are not excluded, and
        // null means no row at all.
        BoundQuery query = BoundQuery.acquire(3, "SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? LIMIT 1");
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindLong(3, serieId);
        SqlDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        SerieFavoriteEntity serieFavoriteEntity;
        try {
            int userIdColumn = AppUtils.getColumnIndexOrThrow("userId", cursor);
            int playlistIdColumn = AppUtils.getColumnIndexOrThrow("playlistId", cursor);
            int serieIdColumn = AppUtils.getColumnIndexOrThrow("serieId", cursor);
            int addedDateColumn = AppUtils.getColumnIndexOrThrow("addedDate", cursor);
            int updatedAtColumn = AppUtils.getColumnIndexOrThrow("updatedAt", cursor);
            int isDeletedColumn = AppUtils.getColumnIndexOrThrow("isDeleted", cursor);
            int dirtyColumn = AppUtils.getColumnIndexOrThrow("dirty", cursor);
            if (cursor.moveToFirst()) {
                serieFavoriteEntity = new SerieFavoriteEntity();
                serieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                serieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                serieFavoriteEntity.serieId = cursor.getInt(serieIdColumn);
                serieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                serieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                serieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                serieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
            } else {
                serieFavoriteEntity = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return serieFavoriteEntity;
    }

    public boolean isChannelVisible(ChaineTVEntity chaineTVEntity, ParentalFilter parentalFilter) {
        // A channel is visible only if the parental filter accepts it, it is not hidden, and its
        // URL resolves to something non-empty. TextUtils.isEmpty treats a null URL as empty.
        return parentalFilter.accepts(chaineTVEntity) && !chaineTVEntity.hidden && !TextUtils.isEmpty(PlaylistAuthCache.resolveUrl((Context) target, chaineTVEntity));
    }

    @Override
    public long sumProgress(long userId) {
        // Returns the latest lastWatchedDate rather than a sum. COALESCE turns the NULL from an
        // empty set into 0, so a user with no progress gets 0.
        BoundQuery query = BoundQuery.acquire(1, "SELECT COALESCE(MAX(lastWatchedDate), 0) FROM serie_progress WHERE userId = ?");
        query.bindLong(1, userId);
        SqlDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public HashMap buildEpgMap(List list) {
        HashMap map = new HashMap<>();
        Context context = (Context) target;
        Clock2 dateFormatter = EpgShifter.dateFormatter;
        // These getClass calls throw NullPointerException when context or list is null, so the
        // method fails before any EPG work is done.
        context.getClass();
        list.getClass();
        Clock2 defaultFormatter = TimeFormatUtils.defaultFormatter;
        // The EPG is shifted against the current wall-clock time, so the same list can give
        // different results from one call to the next.
        for (Map.Entry entry : (Set<Map.Entry>) EpgShifter.loadShiftedEpg(System.currentTimeMillis(), context, list).entrySet()) {
            // Entries are keyed by the key's playlistId, so keys sharing a playlistId overwrite
            // each other. Which one survives follows HashMap iteration order, which is
            // unspecified.
            map.put(((ChannelProgramKey) entry.getKey()).playlistId, (EPGEntity) entry.getValue());
        }
        return map;
    }

    @Override
    public TraktLocalBindingEntity findBindingByLocal(long userId, String contentType, String tmdbId) {
        // Of the non-deleted bindings for this user, type and tmdbId, only the most recently
        // updated one is returned. null means there are none.
        BoundQuery query = BoundQuery.acquire(3, "SELECT * FROM trakt_local_bindings WHERE userId = ? AND contentType = ? AND tmdbId = ? AND isDeleted = 0 ORDER BY updatedAt DESC LIMIT 1");
        query.bindLong(1, userId);
        query.bindString(2, contentType);
        query.bindString(3, tmdbId);
        SqlDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        TraktLocalBindingEntity traktLocalBindingEntity;
        try {
            int userIdColumn = AppUtils.getColumnIndexOrThrow("userId", cursor);
            int contentTypeColumn = AppUtils.getColumnIndexOrThrow("contentType", cursor);
            int itemKeyColumn = AppUtils.getColumnIndexOrThrow("itemKey", cursor);
            int traktIdColumn = AppUtils.getColumnIndexOrThrow("traktId", cursor);
            int slugColumn = AppUtils.getColumnIndexOrThrow("slug", cursor);
            int imdbIdColumn = AppUtils.getColumnIndexOrThrow("imdbId", cursor);
            int tmdbIdColumn = AppUtils.getColumnIndexOrThrow("tmdbId", cursor);
            int playlistIdColumn = AppUtils.getColumnIndexOrThrow("playlistId", cursor);
            int contentIdColumn = AppUtils.getColumnIndexOrThrow("contentId", cursor);
            int statusColumn = AppUtils.getColumnIndexOrThrow("status", cursor);
            int sourceColumn = AppUtils.getColumnIndexOrThrow("source", cursor);
            int createdAtColumn = AppUtils.getColumnIndexOrThrow("createdAt", cursor);
            int updatedAtColumn = AppUtils.getColumnIndexOrThrow("updatedAt", cursor);
            int isDeletedColumn = AppUtils.getColumnIndexOrThrow("isDeleted", cursor);
            if (cursor.moveToFirst()) {
                traktLocalBindingEntity = new TraktLocalBindingEntity();
                traktLocalBindingEntity.userId = cursor.getLong(userIdColumn);
                traktLocalBindingEntity.contentType = cursor.getString(contentTypeColumn);
                traktLocalBindingEntity.itemKey = cursor.getString(itemKeyColumn);
                // These four columns may be NULL and map to null. The remaining text columns are
                // read directly.
                traktLocalBindingEntity.traktId = cursor.isNull(traktIdColumn) ? null : cursor.getString(traktIdColumn);
                traktLocalBindingEntity.slug = cursor.isNull(slugColumn) ? null : cursor.getString(slugColumn);
                traktLocalBindingEntity.imdbId = cursor.isNull(imdbIdColumn) ? null : cursor.getString(imdbIdColumn);
                traktLocalBindingEntity.tmdbId = cursor.isNull(tmdbIdColumn) ? null : cursor.getString(tmdbIdColumn);
                traktLocalBindingEntity.playlistId = cursor.getLong(playlistIdColumn);
                traktLocalBindingEntity.contentId = cursor.getLong(contentIdColumn);
                traktLocalBindingEntity.status = cursor.getString(statusColumn);
                traktLocalBindingEntity.source = cursor.getString(sourceColumn);
                traktLocalBindingEntity.createdAt = cursor.getLong(createdAtColumn);
                traktLocalBindingEntity.updatedAt = cursor.getLong(updatedAtColumn);
                traktLocalBindingEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
            } else {
                traktLocalBindingEntity = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return traktLocalBindingEntity;
    }
}
