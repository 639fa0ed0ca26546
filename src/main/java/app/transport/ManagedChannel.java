package app.transport;

import io.grpc.SynchronizationContext;

/**
 * A channel that runs its state changes on one synchronization context and can leave idle mode.
 */
public abstract class ManagedChannel {
    public SynchronizationContext syncContext;
    public boolean idleModeEnabled;
    public IdleTimer idleTimer;

    public abstract void exitIdleMode();

    /** Timer that puts the channel into idle mode. */
    public interface IdleTimer {
        void cancel();
    }
}
