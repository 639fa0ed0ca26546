package app.transport;

/** Holds the subchannel a posted task works on. */
public class SubchannelTask {
    public final Object subchannel;

    public SubchannelTask(Object subchannel) {
        this.subchannel = subchannel;
    }
}
