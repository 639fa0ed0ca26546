package app.transport;

import io.grpc.Status;
import io.grpc.SynchronizationContext;

/**
 * A channel that runs its state changes on one synchronization context and can leave idle mode.
 */
public abstract class ManagedChannel {
    /** The status a channel's transports are shut down with when the channel shuts down. */
    public static final Status SHUTDOWN_STATUS = Status.UNAVAILABLE.withDescription("Channel shutdown invoked");

    public SynchronizationContext syncContext;
    public boolean idleModeEnabled;
    public IdleTimer idleTimer;

    public abstract void exitIdleMode();

    /** Shuts the channel down; its transports end with the given status. */
    public abstract void shutdown(Status status);

    /** Timer that puts the channel into idle mode. */
    public interface IdleTimer {
        void cancel();
    }
}
