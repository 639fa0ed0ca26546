/*
 * Immutable holder for a single boolean value.
 */
package trakt.sync;

public final class Flag {

    public final boolean value;

    public Flag(boolean value) {
        this.value = value;
    }
}
