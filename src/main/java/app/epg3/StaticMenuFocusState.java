package app.epg3;

/**
 * Immutable snapshot of a view's focus settings (focusable, focusable in touch mode and descendant
 * focusability), with value equality over all three fields. equals and hashCode compare and mix
 * the same three fields, so two snapshots taken from identically configured views are equal and
 * hash alike. toString lists the three values.
 */
public final class StaticMenuFocusState {
    public final boolean focusable;
    public final boolean focusableInTouchMode;
    public final int descendantFocusability;

    /**
     * The parameter order starts with descendantFocusability, which differs from the order of the
     * fields.
     */
    public StaticMenuFocusState(int descendantFocusability, boolean focusable, boolean focusableInTouchMode) {
        this.focusable = focusable;
        this.focusableInTouchMode = focusableInTouchMode;
        this.descendantFocusability = descendantFocusability;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StaticMenuFocusState)) {
            return false;
        }
        StaticMenuFocusState other = (StaticMenuFocusState) o;
        if (focusable != other.focusable) {
            return false;
        }
        if (focusableInTouchMode != other.focusableInTouchMode) {
            return false;
        }
        return descendantFocusability == other.descendantFocusability;
    }

    @Override
    public final int hashCode() {
        // Mixes the two booleans first and then adds the descendantFocusability hash, covering
        // exactly the fields that equals checks.
        int partial = kotlin.collections.unsigned.CommonHelpers.hashStep(Boolean.hashCode(focusable) * 31, 31, focusableInTouchMode);
        return Integer.hashCode(descendantFocusability) + partial;
    }

    @Override
    public final String toString() {
        // Produces the form StaticMenuFocusState(focusable=…, focusableInTouchMode=…,
        // descendantFocusability=…).
        return androidx.media3.exoplayer.analytics.ConcatAndHash.appendAndBuild(new StringBuilder("StaticMenuFocusState(focusable=").append(focusable)
                .append(", focusableInTouchMode=").append(focusableInTouchMode).append(", descendantFocusability="),
                descendantFocusability, ")");
    }
}
