package app.transport;

import io.grpc.ClientCall;

/** Holds the call listener that a posted task tells the call is ready. */
public class ReadyTask {
    public final ClientCall.Listener<?> listener;

    public ReadyTask(ClientCall.Listener<?> listener) {
        this.listener = listener;
    }
}
