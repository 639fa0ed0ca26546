/*
 * Inserts a copy of a queued Trakt action with a new attempt count, next-attempt time and error
 * text, and writes the DAO's int result into resultOut[0] for the caller to read after run. The
 * constructor chosen fixes both the owner's type and kind, and run casts owner back to that type.
 */
package trakt.sync;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

public final class ActionQueueInsertTask implements Runnable {
    public final Object owner;
    /**
     * One-element holder supplied by the caller; run writes only index 0, so its length must be at
     * least 1.
     */
    public final int[] resultOut;
    public final TraktActionQueueEntity action;
    public final int attempts;
    public final long sequence;
    public final String payload;
    public final int kind;

    /**
     * Constructor for a TraktSyncRunner owner; it sets kind 1, so run reaches the database through
     * the runner's session and never touches the sync status.
     */
    public ActionQueueInsertTask(TraktSyncRunner owner, int[] resultOut, TraktActionQueueEntity action, int attempts, long nextAttemptAt, String lastError2) {
        this.kind = 1;
        this.owner = owner;
        this.resultOut = resultOut;
        this.action = action;
        this.attempts = attempts;
        this.sequence = nextAttemptAt;
        this.payload = lastError2;
    }

    public ActionQueueInsertTask(int[] resultOut, TraktSyncManager owner, TraktActionQueueEntity action, int attempts, long nextAttemptAt, String lastError2) {
        this.kind =0;
        this.resultOut=resultOut;
        this.owner=owner;
        this.action=action;
        this.attempts=attempts;
        this.sequence=nextAttemptAt;
        this.payload=lastError2;

    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:

                TraktSyncManager n = (TraktSyncManager)this.owner;
                this.resultOut[0] = n.database.traktActionQueueDao().insertAction(this.action.userId, this.action.dedupeKey, this.action.createdAt, this.action.actionType, this.action.payloadJson, this.attempts, this.sequence, this.payload);
                // The status is set to the error text only when the insert result is positive.
                if (this.resultOut[0] > 0) {
                    n.setSyncStatus( this.action.userId, this.payload);
                }
                break;

            default:

                 TraktSyncRunner m=(TraktSyncRunner)this.owner;
                this.resultOut[0] = m.session.database.traktActionQueueDao().insertAction(this.action.userId, this.action.dedupeKey, this.action.createdAt, this.action.actionType, this.action.payloadJson, this.attempts, this.sequence, this.payload);
                break;
        }
    }
}
