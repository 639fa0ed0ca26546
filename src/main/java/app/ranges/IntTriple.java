/*
 * Immutable triple of ints with field-wise equality, a hash over all three fields, and text output
 * built by ConcatAndHash helpers.
 */
package app.ranges;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

public final class IntTriple {
    public final int first;
    public final int second;
    public final int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IntTriple)) return false;
        IntTriple other = (IntTriple) obj;
        if (this.first != other.first) return false;
        if (this.second != other.second) return false;
        if (this.third != other.third) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with first times 31, folds in second through hashStepInt, then adds the
        // hash of third. equals compares the same three fields, so equal triples hash alike.
        return Integer.hashCode(this.third) + ConcatAndHash.hashStepInt(this.second, Integer.hashCode(this.first) * 31, 31);
    }

    @Override
    public final String toString() {
        return ConcatAndHash.appendAndBuild(ConcatAndHash.startBuilderTwoInts("(", this.first, this.second, ",", ","), this.third, ")");
    }
}
