/*
 * Mutable holder for an int start and end.
 */
package app.jaldavik;

public final class IntPair {
    public int start;
    public int end;
}
