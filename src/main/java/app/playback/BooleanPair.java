/*
 * Immutable holder for two boolean values, with EMPTY as the shared both-false instance.
 */
package app.playback;

public final class BooleanPair {
    public static final BooleanPair EMPTY = new BooleanPair(false, false);

    public final boolean first;
    public final boolean second;

    public BooleanPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
