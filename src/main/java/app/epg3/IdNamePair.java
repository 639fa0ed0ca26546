/*
 * Immutable pairing of an int id with a name, stored unchecked.
 */
package app.epg3;

public final class IdNamePair {

    public final int id;
    public final String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
