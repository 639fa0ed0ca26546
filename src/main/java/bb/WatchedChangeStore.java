package bb;

/** Takes a record of the given size with its data when no listener is set. */
public interface WatchedChangeStore {
    void put(long size, Object data, Object extra, Object extra2, boolean flag, boolean insert);
}
