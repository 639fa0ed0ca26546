package app.sync3;

import java.util.EnumSet;
import java.util.concurrent.ScheduledFuture;

/**
 * Scopes waiting to sync, the scheduled run, and whether one is running.
 */
public final class SyncScheduleState {
    public final EnumSet<SyncScope> pendingScopes = EnumSet.noneOf(SyncScope.class);
    public ScheduledFuture future;
    public boolean running;
}
