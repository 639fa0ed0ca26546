/*
 * Immutable holder for two boolean values, both set once in the constructor.
 */
package app.epg3;

public final class BooleanPair {

    public final boolean first;

    public final boolean second;

    public BooleanPair(boolean z, boolean z2) {
        this.first = z;
        this.second = z2;
    }
}
