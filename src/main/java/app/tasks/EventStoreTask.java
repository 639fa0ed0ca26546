package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import app.dao.ResultBuilder;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import mapping.RowMapper;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import metrics.MetricsSnapshot;
import storage.StorageTask;

/**
 * Kind 0 loads the dropped-event counters. Every other kind purges events older than the
 * configured maximum age.
 */
public final class EventStoreTask implements StorageTask {
    public final int kind;
    public final SQLiteEventStore store;

    public EventStoreTask(SQLiteEventStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object runStorageTask() {
        switch (this.kind) {
            // The drop table is read inside a transaction. The snapshot is returned only after
            // endTransaction has run.
            case 0: {
                int defaultCount = MetricsSnapshot.DEFAULT_COUNT;
                ResultBuilder builder = new ResultBuilder(14);
                builder.header = null;
                builder.entries = new ArrayList<>();
                builder.summary = null;
                builder.name = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase database = this.store.getDatabase();
                database.beginTransaction();
                MetricsSnapshot snapshot;
                try {
                    snapshot = (MetricsSnapshot) SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new RowMapper(this.store, map, builder, 6));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return snapshot;
            }
            default:
                // Example: with a clock at 10000 and maxEventAge 3000, the cutoff is 7000, and
                // rows with timestamp_ms below 7000 are dropped.
                long cutoff = this.store.clock.getTimestamp() - this.store.config.maxEventAge;
                SQLiteDatabase db = this.store.getDatabase();
                db.beginTransaction();
                try {
                    String[] strArr = {String.valueOf(cutoff)};
                    // The count and the delete use the same cutoff within one transaction, so the
                    // recorded MESSAGE_TOO_OLD drops match the deleted rows for each transport.
                    Cursor cursor = db.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", strArr);
                    try {
                        while (cursor.moveToNext()) {
                            this.store.recordDroppedEvents(cursor.getInt(0), LogEventDropped.Reason.MESSAGE_TOO_OLD, cursor.getString(1));
                        }
                    } finally {
                        cursor.close();
                    }
                    // Returns the number of deleted rows. An empty table gives 0.
                    int delete = db.delete("events", "timestamp_ms < ?", strArr);
                    db.setTransactionSuccessful();
                    return Integer.valueOf(delete);
                } finally {
                    db.endTransaction();
                }
        }
    }
}
