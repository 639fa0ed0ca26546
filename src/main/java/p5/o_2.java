package p5;

/** Receives a record of the given size with its data, optionally with a flag. */
public interface o_2 {
    void k(long size, Object data, Object extra, Object extra2);

    void t(long size, Object data, Object extra, Object extra2, boolean flag);
}
