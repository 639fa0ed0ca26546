/*
 * Loads one page of the current report. It reads the stored report state, selects item snapshots
 * whose keys belong to that state's id and the optional status filter, and wraps them together
 * with the state in a ReportState.
 */
package app.privavia.sync;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import app.onboarding.callbacks.LatencyCache;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ReportStateTask implements ThrowingTask {
    public final SyncReporter reporter;
    public final LatencyCache latencyCache;
    public final String statusFilter;
    public final int offset;
    public final int limit;

    public ReportStateTask(SyncReporter syncReporter, LatencyCache latencyCache, String statusFilter, int offset, int limit) {
        this.reporter = syncReporter;
        this.latencyCache = latencyCache;
        this.statusFilter = statusFilter;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public final Object run() {
        SyncReporter syncReporter = this.reporter;
        LatencyCache latencyCache = this.latencyCache;
        JSONObject state = syncReporter.loadSnapshot(latencyCache, "report:state");
        ArrayList<ReportItem> arrayList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder("report:item:").append(state.optString("id")).append(":");
        String str = this.statusFilter;
        // Key prefix pattern for the stored items of the current operation
        String pattern = androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(stringBuilder, str.isEmpty() ? "" : str.concat(":"), "%");
        PrivaViaDao dao = syncReporter.store.getDao();
        long j = latencyCache.maxSize;
        String str2 = (String) latencyCache.store;
        long j2 = latencyCache.currentSize;
        int offset = this.offset;
        // offset and limit page through the matches; the same offset goes into ReportState to
        // compute hasMore.
        ArrayList rows = dao.findSnapshotsPage(j, str2, j2, pattern, offset, this.limit);
        for (Object row : rows) {
            PrivaViaSnapshotEntity privaViaSnapshotEntity = (PrivaViaSnapshotEntity) row;
            arrayList.add(new ReportItem(SyncReporter.parseJson(privaViaSnapshotEntity.payload)));
        }
        return new ReportState(state, arrayList,
                state.optBoolean("running") && SyncReporter.processId.equals(state.optString("process")), str, offset);
    }
}
