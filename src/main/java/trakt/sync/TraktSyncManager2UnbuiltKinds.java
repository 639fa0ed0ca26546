// A line of TraktSyncManager2's sync pass (syncUser, run by the Trakt sync worker) whose recovered text cannot compile
// here: it hands the drained queue and the fetched watchlist to WatchSyncHelper.syncTraktState, the Trakt list writer's
// two-way state sync, and app.sports.WatchSyncHelper has no such member, nor does the tree hold that list writer. Set
// apart as it is (only the line that moved), out of the build; each pass still drains the queue and fetches the
// discovery lists.
package trakt.sync;

import java.util.ArrayList;

final class TraktSyncManager2UnbuiltKinds {
    static void syncState(TraktSyncManager2 manager, long j, String str, long sessionGeneration, boolean z2, boolean hasPending, ArrayList watchlistSnapshot) {
                manager.listWriter.syncTraktState(j, str, sessionGeneration, z2 || hasPending, watchlistSnapshot);
    }
}
