package app.transport;

/** Schedules a reconnect; scheduledTask is the pending one, if any. */
public abstract class ReconnectScheduler {
    public Object scheduledTask;
    public Gate gate;

    public abstract void reconnect();

    /** Tells whether reconnecting is allowed now. */
    public interface Gate {
        boolean isOpen();
    }
}
