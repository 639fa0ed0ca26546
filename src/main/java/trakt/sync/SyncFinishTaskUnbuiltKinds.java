// Lines of SyncFinishTask.run (the end of a Trakt queue drain, built by TraktActionQueue) whose recovered text cannot
// compile here: they replay the sent action into the local Trakt state through WatchSyncHelper.replayQueuedAction, and
// app.sports.WatchSyncHelper has no such member, nor does the tree hold the Trakt list writer it belongs to. Set apart
// as they are, with the skipRemote check that guarded them, out of the build; run() goes on with the cache resets,
// sync status, stored sync time, broadcast and worker request as before.
package trakt.sync;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

import app.sports.WatchSyncHelper;

final class SyncFinishTaskUnbuiltKinds {
    static void replay(SyncFinishTask task) throws Exception {
            if (!task.skipRemote) {
                // The replay runs first. If it throws, caches, sync status and the stored sync
                // time stay as they were.
                new WatchSyncHelper(task.owner).replayQueuedAction(task.action);
            }
    }
}
