/*
 * Asks the owner's queue worker to request a sync for one profile, passing along the stored notify
 * and force flags. The kind value is kept, but every branch of run, including the default, makes
 * the same call, so the result is the same for any kind.
 */
package trakt.sync;

public final class DelayedToggleTask implements Runnable {
    public final TraktActionQueue owner;
    
    public final long profileId;
    public final boolean force;
    public final boolean notify;
    public final int kind;


    /**
     * The constructor takes notify before force, and requestSync receives them in that same order.
     */
    public DelayedToggleTask(TraktActionQueue owner, long profileId, boolean notify, boolean force,int kind) {
        this.kind = kind;
        this.owner=owner;

        this.profileId = profileId;
        this.notify = notify;
        this.force = force;
    }

    @Override
    public final void run() {
        // All six branches are identical. To make one kind behave differently, edit only that case
        // and leave the others alone.
        switch (kind) {
            case 0:
                owner.queueWorker.requestSync(this.profileId, this.notify, this.force);
            break;
            case 1:
                owner.queueWorker.requestSync(this.profileId, this.notify, this.force);
                break;


            case 2:
                owner.queueWorker.requestSync(this.profileId, this.notify, this.force);
                break;

            case 3:
                owner.queueWorker.requestSync(this.profileId, this.notify, this.force);
                break;

            case 4:
                owner.queueWorker.requestSync(this.profileId, this.notify, this.force);
                break;

            default:
                owner.queueWorker.requestSync(this.profileId, this.notify, this.force);
                break;
        }
    }
}
