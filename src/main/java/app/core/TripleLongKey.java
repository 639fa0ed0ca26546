/*
 * Value key of three longs, with equals and hashCode that agree, for use in hash maps and sets.
 */
package app.core;

/**
 * Holds three long values compared by value.
 */
public final class TripleLongKey {
    public final long start;
    public final long end;
    public final long length;

    public TripleLongKey(long start, long end, long length) {
        this.start = start;
        this.end = end;
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TripleLongKey)) {
            return false;
        } else {
            TripleLongKey other = (TripleLongKey)o;
            return this.start == other.start && this.end == other.end && this.length == other.length;
        }
    }

    @Override
    public int hashCode() {
        // Combines the values with a factor of 31, then folds the high 32 bits into the low ones.
        // Overflow simply wraps, and equal keys always hash alike.
        long result = this.start * 31L + this.end;
        result = result * 31L + this.length;
        return (int)(result ^ result >>> 32);
    }
}
