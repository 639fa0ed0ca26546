package app.transport;

/** Holds a stream whose start was deferred until its transport is ready. */
public class DeferredStart {
    public final Stream stream;

    public DeferredStart(Stream stream) {
        this.stream = stream;
    }

    /** A stream that can be started. */
    public interface Stream {
        void start();
    }
}
