/*
 * List entry with a count of zero whose instances all compare equal and share one constant hash
 * code.
 */
package app.epg3;

/**
 * Placeholder list entry; all instances are equal.
 */
public final class PlaceholderRow extends IntProvider {
    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof PlaceholderRow;
    }

    @Override
    public final int hashCode() {
        return -1221270899;
    }
}
