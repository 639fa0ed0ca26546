/*
 * Runs as a critical section over an SQLiteEventStore, with kind choosing the work. Kind 0 reads
 * every row of log_event_dropped inside a transaction, maps rows through a RowMapper that shares a
 * map and a ResultBuilder, and returns the resulting snapshot. Any other kind returns null.
 */
package app.tasks;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import app.dao.ResultBuilder;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import mapping.RowMapper;
import metrics.MetricsSnapshot;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class EventStoreTask implements SynchronizationGuard.CriticalSection {
    public final int kind;
    public final SQLiteEventStore store;

    public EventStoreTask(SQLiteEventStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0: {
                int defaultCount = MetricsSnapshot.DEFAULT_COUNT;
                // The builder starts with no header or summary, an empty entry list and an empty
                // name, and is filled by the row mapper.
                ResultBuilder builder = new ResultBuilder(14);
                builder.header = null;
                builder.entries = new ArrayList<>();
                builder.summary = null;
                builder.name = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase database = this.store.getDatabase();
                // The query runs inside a transaction; endTransaction in finally ends it even when
                // mapping throws, and in that case no snapshot is returned.
                database.beginTransaction();
                MetricsSnapshot snapshot;
                try {
                    // Each row supplies the log source, reason and dropped count.
                    snapshot = (MetricsSnapshot) SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new RowMapper(this.store, map, builder, 6));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return snapshot;
            }
            default: return null; // kinds nothing builds
        }
    }
}
