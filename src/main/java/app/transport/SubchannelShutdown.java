package app.transport;

/** Holds the channel whose subchannel a posted task shuts down. */
public class SubchannelShutdown {
    public final ManagedChannel subchannel;

    public SubchannelShutdown(ManagedChannel subchannel) {
        this.subchannel = subchannel;
    }
}
