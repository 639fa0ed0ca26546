// A line of AccountCleanupTask's kind 0 (the Trakt disconnect cleanup, built by TraktSyncManager's disconnect) whose
// recovered text cannot compile here: it sets a per-user My Wave display mode through MyWaveUtils.setDisplayMode, and
// app.mywave.MyWaveUtils has no such member, nor does any class of the tree store or read such a per-user display mode.
// Set apart as it is (only the line that moved), out of the build; kind 0 ends after the PrivaVia client cache removal.
package trakt.sync;

import app.mywave.MyWaveUtils;

final class AccountCleanupTaskUnbuiltKinds {
    static void disconnectTail(TraktSyncManager manager, long userId) {
                MyWaveUtils.setDisplayMode(manager.context, userId, 2);
    }
}
