package app.transport;

import io.grpc.Status;

/** Shuts a channel down with a status when run on the channel's synchronization context. */
public class ShutdownTask implements Runnable {
    public final ManagedChannel channel;
    public final Status status;
    public final int kind;

    public ShutdownTask(ManagedChannel channel, Status status, int kind) {
        this.channel = channel;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                channel.shutdown(status);
                break;
            default:
                // No other kind is built anywhere in the tree, so there is nothing to run.
                break;
        }
    }
}
