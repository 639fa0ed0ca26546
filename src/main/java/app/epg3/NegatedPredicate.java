/*
 * Predicate that inverts ParentalFilter.isAllowed, so it matches what the filter rejects; both
 * kind values take the same path. Because isAllowed returns false for null and for an inactive
 * filter, such inputs test true here.
 */
package app.epg3;

import app.groups.ParentalFilter;

import java.util.function.Predicate;

/**
 * Predicate that matches items the parental filter does not allow.
 */
public final class NegatedPredicate implements Predicate {
    public final int kind;
    public final ParentalFilter filter;

    public NegatedPredicate(ParentalFilter filter, int kind) {
        this.kind = kind;
        this.filter = filter;
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0:
                return !filter.isAllowed(obj);
            default:
                return !filter.isAllowed(obj);
        }
    }
}
