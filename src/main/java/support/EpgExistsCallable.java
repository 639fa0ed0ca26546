package support;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import wave.epg.EpgRoomDao;

/**
 * Body of the flow that EpgRoomDao.observeGroupHasEntries hands to Room: runs the EXISTS query
 * each time the observed tables change and answers whether it matched. The query is released when
 * the callable is collected, as Room does for its flow queries.
 */
public final class EpgExistsCallable implements Callable<Boolean> {
    public final EpgRoomDao dao;
    public final RoomSQLiteQuery query;
    public final int kind;

    public EpgExistsCallable(EpgRoomDao dao, RoomSQLiteQuery query, int kind) {
        this.dao = dao;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        Cursor cursor = DBUtil.query((RoomDatabase) dao.primary, query, false, null);
        try {
            // EXISTS yields 0 or 1; an empty cursor or a NULL value counts as no match.
            boolean result = false;
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                result = cursor.getInt(0) != 0;
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void finalize() {
        query.release();
    }
}
