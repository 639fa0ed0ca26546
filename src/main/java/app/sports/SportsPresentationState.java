/*
 * Immutable pair of flags, expanded and eventSearchVisible. Equality, hashing and the string form
 * all use both flags, so two instances with the same values are equal and hash alike.
 */
package app.sports;

public final class SportsPresentationState {
    public final boolean eventSearchVisible;
    public final boolean expanded;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SportsPresentationState)) {
            return false;
        }
        SportsPresentationState sportsPresentationState = (SportsPresentationState) other;
        return this.expanded == sportsPresentationState.expanded && this.eventSearchVisible == sportsPresentationState.eventSearchVisible;
    }

    public int hashCode() {
        // Combines the two flag hashes with the usual multiplier of 31, so (true, false) and
        // (false, true) hash differently.
        return (Boolean.hashCode(this.expanded) * 31) + Boolean.hashCode(this.eventSearchVisible);
    }

    public String toString() {
        return "SportsPresentationState(expanded=" + this.expanded + ", eventSearchVisible=" + this.eventSearchVisible + ")";
    }

    public SportsPresentationState(boolean expanded, boolean eventSearchVisible) {
        this.expanded = expanded;
        this.eventSearchVisible = eventSearchVisible;
    }

    /**
     * Defaults constructor: when bit 0 of the mask is set, expanded is replaced by false, and
     * eventSearchVisible is always false. For example, (true, 1) gives expanded false, while
     * (true, 0) keeps expanded true.
     */
    public SportsPresentationState(boolean z, int i) {
        this((i & 1) != 0 ? false : z, false);
    }
}
