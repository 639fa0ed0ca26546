/*
 * Immutable value holding two ints; two pairs are equal exactly when both fields match, and
 * hashCode stays consistent with that equality.
 */
package app.theme2;

/**
 * Immutable pair of ints with value equality.
 */
public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IntPair)) return false;
        IntPair pair = (IntPair) other;
        return this.first == pair.first && this.second == pair.second;
    }

    @Override
    public final int hashCode() {
        // Example: (2, 3) gives 2*31+3 = 65; a large first value wraps silently on int overflow.
        return this.first * 31 + this.second;
    }
}
