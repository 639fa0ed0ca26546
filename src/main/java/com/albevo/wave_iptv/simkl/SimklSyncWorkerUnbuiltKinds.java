// Lines of SimklSyncWorker.doWork (the Simkl background sync, enqueued through SimklSyncWorker.enqueueSync) whose
// recovered text cannot compile here: the 15-minute backstop pull reads SimklDeviceCodeState.stale, a staleness of the
// account state that SyncManager.loadSyncState does not read and that no class of the tree stores or sets. Set apart
// as they are, with the check they fed, out of the build; doWork pulls when a sync is due or a pull is pending.
package com.albevo.wave_iptv.simkl;

import app.dao.SimklDeviceCodeState;
import app.dao.SyncManager;

final class SimklSyncWorkerUnbuiltKinds {
    static boolean backstopPull(SyncManager sync, SimklDeviceCodeState state, long userId, long currentLastSync, boolean due) {
            // Stale state forces a pull once 15 minutes (900000 ms) have passed, even when it is
            // not due.
            boolean backstop = state.stale && System.currentTimeMillis() - currentLastSync >= 900000L;
            return backstop || due || sync.hasPendingPull(sync.sessionById(userId));
    }
}
