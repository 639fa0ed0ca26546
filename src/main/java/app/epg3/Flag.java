/*
 * Holds one boolean, fixed at construction.
 */
package app.epg3;

public final class Flag {
    public final boolean value;

    public Flag(boolean value) {
        this.value = value;
    }
}
