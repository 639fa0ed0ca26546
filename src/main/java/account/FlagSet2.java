/*
 * Immutable holder of three boolean flags that the constructor sets once.
 */
package account;

public final class FlagSet2 {
    public final boolean X;

    public final boolean Y;

    public final boolean Z;

    public FlagSet2(boolean cond, boolean x, boolean y, boolean z) {
        this.X = x;
        this.Y = y;
        this.Z = z;
    }
}
