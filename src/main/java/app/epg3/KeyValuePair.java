/*
 * Immutable pair of two strings fixed at construction; neither is checked.
 */
package app.epg3;

public final class KeyValuePair {
    public final String key;

    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
