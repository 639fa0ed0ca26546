/*
 * Records a cooldown for a queued Trakt action's user in the action queue DAO, then sets that
 * user's sync status to the same detail text. The kind value picks the scope of the cooldown: 0
 * schedules one for the whole account, and any other value schedules one limited to the action's
 * type.
 */
package trakt.sync;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

public final class ActionQueueDeleteTask implements Runnable {
   public final TraktSyncManager owner;
   public final TraktActionQueueEntity action;
   public final long timestamp;
   public final String detail;
   public final int kind;
   public ActionQueueDeleteTask(TraktSyncManager owner, TraktActionQueueEntity action, long timestamp, String detail,int kind) {
      this.kind =kind;
      this.owner = owner;
      this.action = action;
      this.timestamp = timestamp;
      this.detail = detail;
   }



   @Override
   public final void run() {
      // Only 0 is handled on its own, so any kind other than 0, not just 1, takes the action-type
      // path.
      switch (kind) {
         case 0:
            TraktSyncManager owner = this.owner;
            owner.database.traktActionQueueDao().scheduleAccountCooldown(this.action.userId, this.timestamp, this.detail);
            owner.setSyncStatus(this.action.userId, this.detail);
            break;

         default:
             owner = this.owner;
            owner.database.traktActionQueueDao().scheduleActionTypeCooldown(this.action.userId, this.timestamp, this.action.actionType, this.detail);
            owner.setSyncStatus(this.action.userId, this.detail);
            break;

      }
   }

}
