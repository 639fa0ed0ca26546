package throttle;

import trakt.sync.TraktSyncRunner;

/**
 * Run under the profile's current session when Trakt answers 420 for one action type: the queued
 * actions of that type wait until the given time, with the message kept as their last error.
 * The caller records the message as sync status itself afterwards.
 */
public final class ActionThrottleTask implements Runnable {
    public final TraktSyncRunner owner;
    public final long userId;
    public final String actionType;
    public final long until;
    public final String message;

    public ActionThrottleTask(TraktSyncRunner owner, long userId, String actionType, long until, String message) {
        this.owner = owner;
        this.userId = userId;
        this.actionType = actionType;
        this.until = until;
        this.message = message;
    }

    @Override
    public void run() {
        owner.session.database.traktActionQueueDao().scheduleActionTypeCooldown(userId, until, actionType, message);
    }
}
