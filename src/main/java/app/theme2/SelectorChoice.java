package app.theme2;

/**
 * One row of a theme studio choice list: the key its listener reads back, the label shown, an
 * optional preview color and whether it is the current choice.
 */
public final class SelectorChoice {
    public final String key;
    public final String label;
    public final Integer color;
    public final boolean selected;

    public SelectorChoice(String key, String label, Integer color, boolean selected) {
        this.key = key;
        this.label = label;
        this.color = color;
        this.selected = selected;
    }
}
