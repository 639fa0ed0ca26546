/*
 * Backs off a sync session after a task fails: mode 0 and any other mode both call
 * scheduleBackoff, and only while the session is still the manager's current one, so failures from
 * superseded sessions are ignored.
 */
package app.sync3;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureRetry implements OnFailureListener {
   public final int mode;
   public final PlaylistSyncManager manager;
   public final int sessionId;

   public FailureRetry(PlaylistSyncManager manager, int sessionId, int mode) {
      this.manager = manager;
      this.sessionId = sessionId;
      this.mode = mode;
   }

   public final void onFailure(Exception exception) {
      switch(this.mode) {
         case 0:
            if (this.manager.isCurrentSession(this.sessionId)) {
               this.manager.scheduleBackoff(this.sessionId);
            }
            return;
         default:
            if (this.manager.isCurrentSession(this.sessionId)) {
               this.manager.scheduleBackoff(this.sessionId);
            }
      }
   }
}
