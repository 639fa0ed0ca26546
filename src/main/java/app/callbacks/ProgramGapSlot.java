/*
 * An immutable value holding a start and end time in UTC milliseconds, whose equality, hash and
 * text are all formed from both fields.
 */
package app.callbacks;

public final class ProgramGapSlot {
    public final long startUtcMillis;
    public final long endUtcMillis;

    public ProgramGapSlot(long startUtcMillis, long endUtcMillis) {
        this.startUtcMillis = startUtcMillis;
        this.endUtcMillis = endUtcMillis;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProgramGapSlot)) {
            return false;
        }
        ProgramGapSlot other = (ProgramGapSlot) o;
        if (startUtcMillis != other.startUtcMillis) {
            return false;
        }
        return endUtcMillis == other.endUtcMillis;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(start) + hash(end), using both fields that equals compares, so equal
        // slots always hash alike.
        int hash = Long.hashCode(startUtcMillis) * 31;
        return Long.hashCode(endUtcMillis) + hash;
    }

    @Override
    public final String toString() {
        // Builds the text from the two literal labels, both field values and a closing
        // parenthesis.
        return androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(startUtcMillis,
                "ProgramGapSlot(startUtcMillis=", ", endUtcMillis="), endUtcMillis, ")");
    }
}
