/*
 * Comparator that orders kotlin IntRanges by their first index only. Ranges with the same start
 * compare as equal, whatever their end.
 */
package app.ranges;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.IntRange;

// Sorts IntRanges by their starting index.
public final class IntRangeComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((IntRange) a).getFirst(), ((IntRange) b).getFirst());
    }
}
