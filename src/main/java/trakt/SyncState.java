/*
 * An immutable value holding an int code and two flags, hasNext and isRefreshing, set once in the
 * constructor.
 */
package trakt;

public final class SyncState {
    public final int code;
    public final boolean hasNext;
    public final boolean isRefreshing;

    public SyncState(int code, boolean hasNext, boolean isRefreshing) {
        this.code = code;
        this.hasNext = hasNext;
        this.isRefreshing = isRefreshing;
    }
}
