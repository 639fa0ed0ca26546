/*
 * Holds three strings, set once in the constructor and read through public final fields.
 */
package app.epg3;

public final class TextTriple {
    public final String first;
    public final String second;
    public final String third;

    public TextTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
