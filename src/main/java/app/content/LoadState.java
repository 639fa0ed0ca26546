/*
 * Immutable pair of a boolean flag and a count; idle() and empty() both give false with zero.
 */
package app.content;

public final class LoadState {
    public final int count;
    public final boolean flag;

    public LoadState(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }

    public static LoadState idle() {
        return new LoadState(false, 0);
    }

    public static LoadState empty() {
        return new LoadState(false, 0);
    }
}
