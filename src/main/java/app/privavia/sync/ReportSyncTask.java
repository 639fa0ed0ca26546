/*
 * Adds a slice of outbox entries to the report of the current operation. It processes indexes from
 * start up to end, exclusive, and re-reads each entry. Entries replaced since, and items already
 * carrying this operation id, are skipped. The state object is passed to adjustCount for each
 * newly tagged item and written back once after the loop.
 */
package app.privavia.sync;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;

import app.onboarding.callbacks.LatencyCache;

import java.util.List;

import org.json.JSONObject;

public final class ReportSyncTask implements ThrowingTask {
    public final SyncReporter reporter;
    public final LatencyCache latencyCache;
    /**
     * Only element 0 is read; it holds the id of the operation this task belongs to.
     */
    public final String[] operationId;
    public final int start;
    public final int end;
    public final List entries;

    public ReportSyncTask(SyncReporter syncReporter, LatencyCache latencyCache, String[] strArr, int start, int end, List entries) {
        this.reporter = syncReporter;
        this.latencyCache = latencyCache;
        this.operationId = strArr;
        this.start = start;
        this.end = end;
        this.entries = entries;
    }

    @Override
    public final Object run() {
        SyncReporter syncReporter = this.reporter;
        LatencyCache latencyCache = this.latencyCache;
        JSONObject state = syncReporter.loadSnapshot(latencyCache, "report:state");
        String[] strArr = this.operationId;
        // Another operation has started since this task was queued
        if (!strArr[0].equals(state.optString("id"))) {
            return null;
        }
        // end must not exceed entries.size(), or get throws.
        for (int i = this.start; i < this.end; i++) {
            PrivaViaOutboxEntity privaViaOutboxEntity = (PrivaViaOutboxEntity) this.entries.get(i);
            PrivaViaDao dao = syncReporter.store.getDao();
            long accountId = latencyCache.maxSize;
            String scopeKey = (String) latencyCache.store;
            PrivaViaOutboxEntity current = dao.findOutboxEntry(accountId, latencyCache.currentSize, scopeKey, privaViaOutboxEntity.query);
            if (current != null && current.bindingId == privaViaOutboxEntity.bindingId) {
                JSONObject item = syncReporter.buildItemReport(latencyCache, current, null);
                if (!strArr[0].equals(item.optString("operationId"))) {
                    SyncReporter.putValue(item, "operationId", strArr[0]);
                    // For example, generation Long.MAX_VALUE with any other idempotency key gives
                    // rejected, while the key action_confirmation_required keeps the item pending.
                    SyncReporter.putValue(item, "status",
                            current.generation == Long.MAX_VALUE && !"action_confirmation_required".equals(current.idempotencyKey)
                            ? "rejected" : "pending");
                    SyncReporter.putValue(item, "reason", SyncReporter.outboxStatus(current));
                    // Adds 1 to the count of the status just written, on the state object saved
                    // below.
                    SyncReporter.adjustCount(1, item.optString("status"), state);
                    syncReporter.saveSnapshot(latencyCache, SyncReporter.pendingReportKey(current.id), item);
                    syncReporter.refreshItemReport(latencyCache, state, item);
                }
            }
        }
        // Saved even when no item changed.
        syncReporter.saveSnapshot(latencyCache, "report:state", state);
        return null;
    }
}
