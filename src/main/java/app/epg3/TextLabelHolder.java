/*
 * Immutable id, selected flag and label; the label is taken as a String and kept as a
 * CharSequence.
 */
package app.epg3;

public final class TextLabelHolder {
    public final long id;
    public final boolean selected;
    public final CharSequence label;

    public TextLabelHolder(long id, boolean selected, String label) {
        this.selected = selected;
        this.label = label;
        this.id = id;
    }
}
