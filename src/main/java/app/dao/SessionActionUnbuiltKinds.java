// A line of SessionAction.apply (the Simkl session wipe, run by SyncManager's logout through queryDatabase) whose
// recovered text cannot compile here: it sets a per-user My Wave display mode through MyWaveUtils.setDisplayMode, and
// app.mywave.MyWaveUtils has no such member, nor does any class of the tree store such a per-user display mode (the
// same line as in trakt.sync.AccountCleanupTaskUnbuiltKinds, with mode 4 there 2). Set apart as it is (only the line
// that moved), out of the build; the wipe goes on with IntegrationStore.clearTransition as before.
package app.dao;

import app.mywave.MyWaveUtils;

final class SessionActionUnbuiltKinds {
    static void wipeTail(SyncManager store, long id) {
                MyWaveUtils.setDisplayMode(store.context, id, 4);
    }
}
