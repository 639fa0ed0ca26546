package app.transport;

/** Holds the channel a posted task works on. */
public class ChannelTask {
    public final ManagedChannel channel;

    public ChannelTask(ManagedChannel channel) {
        this.channel = channel;
    }
}
