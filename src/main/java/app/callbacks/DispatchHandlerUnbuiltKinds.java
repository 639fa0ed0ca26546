// Kinds of DispatchHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.eventstore.EventStore;
import app.scheduling.UploadScheduler;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/** Kinds 14 and 15 (execute()) of {@link DispatchHandler}, same shape (see /work/cp/s9/w66-3-notes.md). */
public final class DispatchHandlerUnbuiltKinds implements SynchronizationGuard.CriticalSection {
    public final int type;
    public final Object target;
    public final Object argument;

    public DispatchHandlerUnbuiltKinds(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object execute() {
        switch (type) {
            case 14:
                {
                    UploadScheduler scheduler = (UploadScheduler) target;
                    Iterable ids = (Iterable) argument;
                    EventStore store = (EventStore) scheduler.eventStore;
                    // An empty id collection skips the DELETE entirely, so no statement with an
                    // empty id list is run.
                    if (ids.iterator().hasNext()) {
                        String sql = "DELETE FROM events WHERE _id in ".concat(EventStore.toIdList(ids));
                        store.getDatabase().compileStatement(sql).execute();
                    }
                    return null;
                }
            default:
                {
                    UploadScheduler scheduler = (UploadScheduler) target;
                    // Each entry maps a name to a count of invalid payloads. The value must be an
                    // Integer, which is widened to long for recordDroppedEvent.
                    for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) argument).entrySet()) {
                        EventStore store = (EventStore) scheduler.metricsStore;
                        long count = ((Integer) entry.getValue()).intValue();
                        String key = (String) entry.getKey();
                        store.recordDroppedEvent(count, LogEventDropped.Reason.INVALID_PAYLOD, key);
                    }
                    return null;
                }
        }
    }
}
