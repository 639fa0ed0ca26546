/*
 * A picker choice: the stored setting id, its label string resource, and a display color that
 * counts only when hasColor is true.
 */
package app.subtitle;

public final class SubtitleOption {
    public final int color;
    public final int id;
    public final boolean hasColor;
    public final int labelRes;

    public SubtitleOption(int id, int labelRes, boolean hasColor, int color) {
        this.id = id;
        this.labelRes = labelRes;
        this.hasColor = hasColor;
        this.color = color;
    }
}
