/*
 * Room data access for the content_hashes table, whose rows are keyed by content type, user id,
 * playlist id and content id and carry a hash string. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, assert the caller is off the main thread, read the cursor, and then close the
 * cursor and release the query in finally. Writes run inside a database transaction that is marked
 * successful only after the statement or insert returns. The IN-list variants build their SQL at
 * call time with one placeholder per list element. getHashMap and getHashMapFor run the inherited
 * implementations inside one transaction.
 */
package app.database.adapters;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;

import app.database.dao2.RevisionInsertAdapter;
import app.epg3.SqlStatementProvider;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import lastSession.ActionCodes;

public final class ContentHashDaoImpl extends ContentHashDao {

    public final AppDatabase_Impl database;
    /**
     * Receives the entities passed to insertHash and insertHashes.
     */
    public final RevisionInsertAdapter insertAdapter;
    /**
     * Shared statement used only by deleteHashes, which acquires and releases it on each call.
     */
    public final SqlStatementProvider deleteAdapter;

    public ContentHashDaoImpl(final AppDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new RevisionInsertAdapter(database, 20);
        new SqlStatementProvider(database, 13);
        new SqlStatementProvider(database, 14);
        this.deleteAdapter = new SqlStatementProvider(database, 15);
        new SqlStatementProvider(database, 16);
        new SqlStatementProvider(database, 17);
    }

    @Override
    public void deleteHashes(final long userId, final long playlistId, final String contentType) {
        this.database.assertNotMainThread();
        final SharedSQLiteStatement deleteAdapter = this.deleteAdapter;
        final SupportSQLiteStatement statement = deleteAdapter.acquire();
        statement.bindString(1, contentType);
        statement.bindLong(2, userId);
        statement.bindLong(3, playlistId);
        // The outer finally releases the pooled statement even when beginTransaction or the update
        // throws, so the shared statement goes back to its pool.
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            deleteAdapter.release(statement);
        }
    }

    @Override
    public int deleteHashesFor(final long userId, final long playlistId, final String contentType, final List list) {
        this.database.assertNotMainThread();
        final StringBuilder builder = new StringBuilder();
        builder.append("DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ? AND content_id IN (");
        // A null list still gets one placeholder, which is bound to NULL below; content_id IN
        // (NULL) is never true, so that call deletes nothing. For the list [5, 9] the clause
        // becomes IN (?,?), with 5 bound at position 4 and 9 at position 5.
        StringUtil.appendPlaceholders(builder, (list == null) ? 1 : list.size());
        builder.append(")");
        final SupportSQLiteStatement statement = this.database.compileStatement(builder.toString());
        statement.bindString(1, contentType);
        statement.bindLong(2, userId);
        statement.bindLong(3, playlistId);
        if (list == null) {
            statement.bindNull(4);
        } else {
            int index = 4;
            // The elements are cast to Integer. A null element is bound as NULL and so matches no
            // row.
            for (final Integer contentId : (List<Integer>) list) {
                if (contentId == null) {
                    statement.bindNull(index);
                } else {
                    statement.bindLong(index, contentId);
                }
                ++index;
            }
        }
        this.database.beginTransaction();
        int deleted;
        try {
            // The count of rows SQLite reports as removed is taken inside the transaction and
            // returned only after the transaction ends.
            deleted = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return deleted;
    }

    @Override
    public String findHash(final String contentType, final long userId, final int contentId, final long playlistId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT hash FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?", 4);
        // Placeholders follow the SQL order, so contentId is bound at 2 and userId at 3 even
        // though the method takes userId first.
        query.bindString(1, contentType);
        query.bindLong(2, contentId);
        query.bindLong(3, userId);
        query.bindLong(4, playlistId);
        this.database.assertNotMainThread();
        final Cursor cursor = this.database.query(query);
        try {
            String hash;
            // Only the first matching row is read. With no match the method returns null.
            if (cursor.moveToFirst()) {
                hash = cursor.getString(0);
            } else {
                hash = null;
            }
            return hash;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public int countHashes(final long userId, final long playlistId, final String contentType) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?", 3);
        query.bindString(1, contentType);
        query.bindLong(2, userId);
        query.bindLong(3, playlistId);
        this.database.assertNotMainThread();
        final Cursor cursor = this.database.query(query);
        try {
            int count;
            // COUNT(*) without GROUP BY yields a single row, so the 0 branch only covers a cursor
            // with no rows.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            } else {
                count = 0;
            }
            return count;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public HashMap getHashMap(final long userId, final long playlistId, final String contentType) {
        this.database.beginTransaction();
        try {
            // The inherited call runs inside one transaction, which is marked successful only if
            // that call returns without throwing.
            final HashMap hashMap = super.getHashMap(userId, playlistId, contentType);
            this.database.setTransactionSuccessful();
            return hashMap;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Map getHashMapFor(final long userId, final long playlistId, final String contentType, final List list) {
        this.database.beginTransaction();
        try {
            final Map hashMapFor = super.getHashMapFor(userId, playlistId, contentType, list);
            this.database.setTransactionSuccessful();
            return hashMapFor;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public ArrayList getHashes(final long userId, final long playlistId, final String contentType) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT content_id, hash FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?", 3);
        query.bindString(1, contentType);
        query.bindLong(2, userId);
        query.bindLong(3, playlistId);
        this.database.assertNotMainThread();
        final Cursor cursor = this.database.query(query);
        try {
            // The list is presized from the row count. Each row becomes a new ContentIdHash, with
            // content_id read as an int from column 0 and hash read from column 1.
            final ArrayList result = new ArrayList<ContentIdHash>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ContentIdHash contentIdHash = new ContentIdHash();
                contentIdHash.contentId = cursor.getInt(0);
                contentIdHash.hash = cursor.getString(1);
                result.add(contentIdHash);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public ArrayList getHashesFor(final long userId, final long playlistId, final String contentType, final List list) {
        final StringBuilder builder = ActionCodes.builderOf("SELECT content_id, hash FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ? AND content_id IN (");
        StringUtil.appendPlaceholders(builder, (list == null) ? 1 : list.size());
        builder.append(")");
        // The argument count must match the placeholders: three fixed ones plus one per list
        // element, or four when the list is null. For example, a list of 2 ids gives 5.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), (list == null) ? 4 : (list.size() + 3));
        query.bindString(1, contentType);
        query.bindLong(2, userId);
        query.bindLong(3, playlistId);
        if (list == null) {
            query.bindNull(4);
        } else {
            int index = 4;
            for (final Integer contentId : (List<Integer>) list) {
                if (contentId == null) {
                    query.bindNull(index);
                } else {
                    query.bindLong(index, contentId);
                }
                ++index;
            }
        }
        this.database.assertNotMainThread();
        final Cursor cursor = this.database.query(query);
        try {
            final ArrayList result = new ArrayList<ContentIdHash>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ContentIdHash contentIdHash = new ContentIdHash();
                contentIdHash.contentId = cursor.getInt(0);
                contentIdHash.hash = cursor.getString(1);
                result.add(contentIdHash);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertHash(final ContentHashEntity contentHashEntity) {
        this.database.assertNotMainThread();
        // A single entity is inserted in its own transaction. If insert throws,
        // setTransactionSuccessful is skipped and endTransaction discards the write.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(contentHashEntity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertHashes(final List list) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            // The whole list goes to insert in one transaction; if it throws,
            // setTransactionSuccessful is skipped and no row is kept.
            this.insertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
