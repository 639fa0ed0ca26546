/*
 * Immutable value that pairs a target position with a wrap flag. Equality and hashing both use the
 * two fields, so equal targets behave as the same map or set key.
 */
package app.epg3;

/**
 * A paging destination: the target position and whether paging wrapped around.
 */
public final class PagingTarget {

    public final int targetPosition;

    public final boolean wrapped;

    public PagingTarget(int targetPosition, boolean wrapped) {
        this.targetPosition = targetPosition;
        this.wrapped = wrapped;
    }

    @Override
    public String toString() {
        return "PagingTarget(targetPosition=" + targetPosition + ", wrapped=" + wrapped + ")";
    }

    @Override
    public int hashCode() {
        // Example: (3, true) hashes to 3 * 31 + 1231 = 1324, since Boolean.hashCode(true) is 1231.
        return Integer.hashCode(targetPosition) * 31 + Boolean.hashCode(wrapped);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PagingTarget)) return false;
        PagingTarget rhs = (PagingTarget) other;
        return targetPosition == rhs.targetPosition && wrapped == rhs.wrapped;
    }
}
