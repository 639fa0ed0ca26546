package app.transport;

/** Controls a stream: its cancelled state, its pending work and the commit of a substream. */
public abstract class StreamController {
    public boolean isCancelled;
    public Pending pending;

    public abstract void commit(Object substream);

    /** Work held back until it is flushed. */
    public interface Pending {
        void flush();
    }
}
