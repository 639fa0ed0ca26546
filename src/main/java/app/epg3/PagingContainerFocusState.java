/*
 * Immutable value object for a container's focus settings, compared and hashed by focusable,
 * focusableInTouchMode and descendantFocusability.
 */
package app.epg3;

import kotlin.collections.unsigned.CommonHelpers;

public final class PagingContainerFocusState {
    public final boolean focusable;
    public final boolean focusableInTouchMode;
    public final int descendantFocusability;

    /**
     * The constructor takes descendantFocusability first, unlike the field order.
     */
    public PagingContainerFocusState(int descendantFocusability, boolean focusable, boolean focusableInTouchMode) {
        this.focusable = focusable;
        this.focusableInTouchMode = focusableInTouchMode;
        this.descendantFocusability = descendantFocusability;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PagingContainerFocusState)) return false;
        PagingContainerFocusState other = (PagingContainerFocusState) o;
        if (this.focusable != other.focusable) return false;
        if (this.focusableInTouchMode != other.focusableInTouchMode) return false;
        return this.descendantFocusability == other.descendantFocusability;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so a focusable container starts
        // from 1231 × 31 = 38161.
        int bool = Boolean.hashCode(this.focusable) * 31;
        int intValue = CommonHelpers.hashStep(bool, 31, this.focusableInTouchMode);
        return Integer.hashCode(this.descendantFocusability) + intValue;
    }

    @Override
    public final String toString() {
        return androidx.media3.exoplayer.analytics.ConcatAndHash.appendAndBuild(new StringBuilder("PagingContainerFocusState(focusable=")
                .append(this.focusable).append(", focusableInTouchMode=").append(this.focusableInTouchMode)
                .append(", descendantFocusability="), this.descendantFocusability, ")");
    }
}
