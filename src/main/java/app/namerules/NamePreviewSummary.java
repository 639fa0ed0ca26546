/*
 * Holds six counts that summarize a name-rule preview (scanned, modified, unchanged, excluded,
 * empty and duplicate names) as an immutable value. Equality, hashing and the printed form all
 * cover the same six counts. The no-argument constructor gives an all-zero summary, and any
 * summary whose six counts are all zero equals it.
 */
package app.namerules;

import androidx.media3.exoplayer.analytics.CompositeKeyFormatter;

public final class NamePreviewSummary {
    public final int scannedCount;
    public final int modifiedCount;
    public final int unchangedCount;
    public final int excludedCount;
    public final int emptyCount;
    public final int duplicateCount;

    public NamePreviewSummary(
        int scannedCount,
        int modifiedCount,
        int unchangedCount,
        int excludedCount,
        int emptyCount,
        int duplicateCount
    ) {
        this.scannedCount = scannedCount;
        this.modifiedCount = modifiedCount;
        this.unchangedCount = unchangedCount;
        this.excludedCount = excludedCount;
        this.emptyCount = emptyCount;
        this.duplicateCount = duplicateCount;
    }

    public NamePreviewSummary() {
        this(0, 0, 0, 0, 0, 0);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(o instanceof NamePreviewSummary)) {
            return false;
        }
        NamePreviewSummary other = (NamePreviewSummary) o;
        if (scannedCount != other.scannedCount) {
            return false;
        }
        if (modifiedCount != other.modifiedCount) {
            return false;
        }
        if (unchangedCount != other.unchangedCount) {
            return false;
        }
        if (excludedCount != other.excludedCount) {
            return false;
        }
        if (emptyCount != other.emptyCount) {
            return false;
        }
        // The counts are compared in declaration order and the first mismatch returns false, so
        // two summaries are equal only when all six counts match.
        return duplicateCount == other.duplicateCount;
    }

    @Override
    public final int hashCode() {
        // The hash starts from scannedCount times 31 and folds in each middle count through the
        // shared helper with the same multiplier. It ends by adding duplicateCount without
        // scaling, so equal summaries hash alike, as equals requires.
        int result = Integer.hashCode(scannedCount) * 31;
        result = CompositeKeyFormatter.hashInt(modifiedCount, result, 31);
        result = CompositeKeyFormatter.hashInt(unchangedCount, result, 31);
        result = CompositeKeyFormatter.hashInt(excludedCount, result, 31);
        result = CompositeKeyFormatter.hashInt(emptyCount, result, 31);
        return Integer.hashCode(duplicateCount) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = CompositeKeyFormatter.startIntFields("NamePreviewSummary(scannedCount=", scannedCount,
                modifiedCount, ", modifiedCount=", ", unchangedCount=");
        CompositeKeyFormatter.appendIntFields(builder, unchangedCount, ", excludedCount=", excludedCount, ", emptyCount=");
        // The helper calls end on the ", emptyCount=" label, so this line writes emptyCount's
        // value, the duplicateCount field and the closing parenthesis.
        return builder.append(emptyCount).append(", duplicateCount=").append(duplicateCount).append(")").toString();
    }
}
