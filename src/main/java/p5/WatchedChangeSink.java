package p5;

/** Receives a record of the given size with its data, optionally with a flag. */
public interface WatchedChangeSink {
    void putReset(long size, Object data, Object extra, Object extra2);

    void putWatched(long size, Object data, Object extra, Object extra2, boolean flag);
}
