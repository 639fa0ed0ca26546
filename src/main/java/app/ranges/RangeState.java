/*
 * Mutable holder of a ContainerFormat and two ints, all public fields that start as null and zero.
 * The class gives field-wise equality, a hash and text in the form name(end,length).
 */
package app.ranges;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

public final class RangeState {
    public ContainerFormat rangeStart = null;
    public int rangeEnd = 0;
    public int rangeLength = 0;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RangeState)) return false;
        RangeState other = (RangeState) obj;
        // The format is compared with != on references, not with equals.
        if (this.rangeStart != other.rangeStart) return false;
        if (this.rangeEnd != other.rangeEnd) return false;
        if (this.rangeLength != other.rangeLength) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        ContainerFormat rangeStart = this.rangeStart;
        // A null format contributes 0 before the multiply by 31.
        return Integer.hashCode(this.rangeLength) + ConcatAndHash.hashStepInt(this.rangeEnd, (rangeStart == null ? 0 : rangeStart.hashCode()) * 31, 31);
    }

    @Override
    public final String toString() {
        ContainerFormat rangeStart = this.rangeStart;
        // A null format prints as "null", so a fresh instance prints as null(0,0).
        String name = rangeStart != null ? rangeStart.name() : null;
        if (name == null) {
            name = "null";
        }
        return name + "(" + this.rangeEnd + "," + this.rangeLength + ")";
    }
}
