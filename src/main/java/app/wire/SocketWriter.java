package app.wire;

import java.net.Socket;

import okio.Buffer;
import okio.Sink;

/** Holds what a posted task flushes and closes: the buffered bytes, the sink and the socket. */
public class SocketWriter {
    public final ErrorHandler transport;
    public final Buffer buffer = new Buffer();
    public Sink sink;
    public Socket socket;

    public SocketWriter(ErrorHandler transport) {
        this.transport = transport;
    }

    /** Told of an I/O failure. */
    public interface ErrorHandler {
        void onException(Throwable error);
    }
}
