// Kinds of EventStoreTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

/** The default kind of {@link EventStoreTask}, same shape (see /work/cp/s9/w61-7-notes.md). */
public final class EventStoreTaskUnbuiltKinds {
    public final int kind;
    public final SQLiteEventStore store;

    public EventStoreTaskUnbuiltKinds(SQLiteEventStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    public final Object runStorageTask() {
        switch (this.kind) {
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
