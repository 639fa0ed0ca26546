/*
 * Immutable pair of a name string and a value string; neither is checked for null.
 */
package app.playlist;

public final class KeyValuePair {
    public final String name;
    public final String value;

    public KeyValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
