// Kinds of SyncActionTask that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.dao;

import app.ui.StreamKey;

/**
 * The recovered mode 0 of {@link SyncActionTask}, same shape: it reads a needsRefresh flag that
 * SimklDeviceCodeState (as SyncManager.loadSyncState builds it) has under no name.
 */
public final class SyncActionTaskUnbuiltKinds {
    public final int mode;
    public final SyncManager store;
    public final long rowId;
    public final StreamKey syncKey;

    public SyncActionTaskUnbuiltKinds(SyncManager store, long rowId, StreamKey syncKey) {
        this.mode = 0;
        this.store = store;
        this.rowId = rowId;
        this.syncKey = syncKey;
    }

    public Object run() throws Exception {
        if (mode == 0) {
            // Pins are refreshed only when the stored state asks for it. The state is then loaded
            // again after the session check.
            if (store.loadSyncState(rowId).needsRefresh) {
                store.refreshPins(syncKey, true);
            }
            store.checkSession(syncKey);
            return store.loadSyncState(rowId);
        }
        return null;
    }
}
