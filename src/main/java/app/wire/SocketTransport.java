package app.wire;

import java.util.concurrent.Executor;

/** A transport whose reader runs on executor; maxStreams limits the streams started, under lock. */
public abstract class SocketTransport {
    public final Object lock = new Object();
    public Executor executor;
    public Runnable readerTask;
    public int maxStreams;

    public abstract void startPendingStreams();
}
