/*
 * Process-wide queue of positive ids, with both methods synchronized on the class: addPendingId
 * collects ids in insertion order, ignoring zero, negatives and duplicates, and drainPendingIds
 * hands back the collected ids and empties the queue.
 */
package app.epg3;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class PendingIds {

    public static final LinkedHashSet<Long> pendingIds = new LinkedHashSet();

    public static final synchronized Set drainPendingIds() {
        if (pendingIds.isEmpty()) {
            return SetsKt.emptySet();
        }
        // The copy is taken before clearing, so the returned set keeps the drained ids.
        Set set = CollectionsKt.toSet(pendingIds);
        pendingIds.clear();
        return set;
    }

    public static final synchronized void addPendingId(long id) {
        if (id > 0) {
            pendingIds.add(Long.valueOf(id));
        }
    }
}
