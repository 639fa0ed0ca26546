/*
 * Immutable pairing of a string key with an integer count.
 */
package trakt.sync;

public final class KeyCountPair {
    public final String key;
    public final int count;

    public KeyCountPair(String key, int count) {
        this.key = key;
        this.count = count;
    }
}
