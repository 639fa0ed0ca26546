/*
 * Mutable holder pairing an int index with a label string. Both fields start at their default
 * values.
 */
package app.epg3;

public final class ItemLabel {
    public int index;
    public String label;
}
