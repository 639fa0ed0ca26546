// Lines of QueueActionTask.run mode 1 (a queued Trakt action replayed while its row still matches, built by
// TraktSyncUtils and TraktActionQueue) whose recovered text cannot compile here: the replay into the local Trakt state
// goes through WatchSyncHelper.replayQueuedAction, and app.sports.WatchSyncHelper has no such member, nor does the tree
// hold the Trakt list writer it belongs to. Set apart as they are, with the catch that rethrew the replay's
// JSONException, out of the build; mode 1 goes on with the artwork, rating and inWatchlist copies and the row update.
package trakt.sync;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

import org.json.JSONException;

import app.sports.WatchSyncHelper;

final class QueueActionTaskUnbuiltKinds {
    static void replay(TraktSyncManager traktSyncManager, TraktActionQueueEntity queueItem) {
            try {
                new WatchSyncHelper(traktSyncManager).replayQueuedAction(queueItem);
            } catch (JSONException e) {
                // A JSONException from the replay is rethrown unchecked, and the queue row is then
                // not updated.
                throw new TraktJsonException(e);
            }
    }
}
