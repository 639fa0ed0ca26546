/*
 * Immutable pair of long ids; hasBothIds is true only when neither equals -1.
 */
package account;

public final class IdPair {
    public final long X;

    public final long Y;

    public IdPair(long x, long y) {
        this.X = x;
        this.Y = y;
    }

    public final boolean hasBothIds() {
        return X != -1L && Y != -1L;
    }
}
