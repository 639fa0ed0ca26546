package app.transport;

import io.grpc.Status;

/** A subchannel's current and pending transports. */
public class Subchannel {
    public Transport activeTransport;
    public Transport pendingTransport;

    /** A client transport that can be shut down with a status. */
    public interface Transport {
        void shutdown(Status status);
    }
}
