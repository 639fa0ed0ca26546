/*
 * Handles the result of the remote acknowledgement task started by
 * PlaylistSyncManager.startLinkCheck. Both callbacks ignore stale sessions and back off when sync
 * is not allowed. Otherwise they hold the manager lock while matching the stored job against the
 * link being checked. A job-not-found failure, or a successful outcome 1, clears the stored job
 * and completes the session. Outcome 3 moves on to resolveLink, and anything else, including no
 * matching local job, schedules a backoff.
 */
package app.sync3;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import playlistui.ViewFader;

import app.core.DatabaseLocks;

public final class LinkTaskListener implements OnSuccessListener<Object>, OnFailureListener {
   public final PlaylistSyncManager manager;
   public final int sessionId;
   public final ViewFader fader;
   public final PlaylistLinkStore store;

   public LinkTaskListener(PlaylistSyncManager manager, int sessionId, ViewFader fader, PlaylistLinkStore store) {
      this.manager = manager;
      this.sessionId = sessionId;
      this.fader = fader;
      this.store = store;
   }

   /**
    * Only the activation-job-not-found error counts as a final answer; any other exception is
    * retried through backoff.
    */
   public void onFailure(Exception exception) {
      PlaylistSyncManager manager = this.manager;
      int sessionId = this.sessionId;
      ViewFader fader = this.fader;
      PlaylistLinkStore store = this.store;
      if (!manager.isCurrentSession(sessionId)) {
         return;
      }

      if (!PlaylistSyncManager.isSyncAllowed()) {
         manager.scheduleBackoff(sessionId);
         return;
      }

      // isSyncAllowed() acquired the database read lock
      try {
         synchronized(manager.lock) {
            ViewFader localLink = manager.findLocalLink(sessionId, fader, store);
            if (localLink != null) {
               if (EntitlementClient.isActivationJobNotFound(exception)) {
                  store.clearJob((String)localLink.container);
                  manager.completeIfCurrent(sessionId);
               } else {
                  manager.scheduleBackoff(sessionId);
               }
               return;
            }

            manager.scheduleBackoff(sessionId);
         }
      } finally {
         // Releasing in finally covers every exit, including the early returns inside the
         // synchronized block.
         DatabaseLocks.releaseReadLock();
      }
   }

   public void onSuccess(Object result) {
      PlaylistSyncManager manager = this.manager;
      int sessionId = this.sessionId;
      ViewFader fader = this.fader;
      PlaylistLinkStore store = this.store;
      // The cast happens before the session check, so a result of another type throws even for a
      // stale session; a null result passes through as a null session.
      SyncSession session = (SyncSession)result;
      if (!manager.isCurrentSession(sessionId)) {
         return;
      }

      if (!PlaylistSyncManager.isSyncAllowed()) {
         manager.scheduleBackoff(sessionId);
         return;
      }

      // isSyncAllowed() acquired the database read lock
      try {
         synchronized(manager.lock) {
            ViewFader localLink = manager.findLocalLink(sessionId, fader, store);
            if (localLink != null) {
               // evaluateSyncOutcome compares the stored job with the fetched session; only codes
               // 1 and 3 have dedicated handling here.
               int outcome = PlaylistSyncUtils.evaluateSyncOutcome(manager.appContext, localLink, session);
               if (outcome == 1) {
                  store.clearJob((String)localLink.container);
                  manager.completeIfCurrent(sessionId);
               } else if (outcome == 3) {
                  manager.resolveLink(sessionId, localLink, store, session);
               } else {
                  manager.scheduleBackoff(sessionId);
               }
               return;
            }

            manager.scheduleBackoff(sessionId);
         }
      } finally {
         DatabaseLocks.releaseReadLock();
      }
   }
}
