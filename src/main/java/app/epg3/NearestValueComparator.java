/*
 * Orders numbers by their distance from target, nearest first, so sorting with it puts the closest
 * values at the front. Example: with target 10, values 13 and 8 have distances 3 and 2, so 8 comes
 * first; 7 and 13 are both 3 away and compare equal.
 */
package app.epg3;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class NearestValueComparator implements Comparator {
    public final int target;

    public NearestValueComparator(int target) {
        this.target = target;
    }

    @Override
    public final int compare(Object t1, Object t2) {
        // Elements must be Numbers, or the cast throws ClassCastException; intValue drops any
        // fraction before the distance is taken.
        int firstValue = ((Number) t1).intValue();
        int target = this.target;
        return ComparisonsKt.compareValues(Math.abs(firstValue - target), Math.abs(((Number) t2).intValue() - target));
    }
}
