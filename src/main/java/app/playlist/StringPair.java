/*
 * Immutable pair of two strings; neither value is checked or required.
 */
package app.playlist;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
