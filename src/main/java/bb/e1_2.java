package bb;

/** Takes a record of the given size with its data when no listener is set. */
public interface e1_2 {
    void e(long size, Object data, Object extra, Object extra2, boolean flag, boolean insert);
}
