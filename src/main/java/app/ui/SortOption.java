/*
 * One sort choice: its section order, key, mutable display label and enabled flag.
 */
package app.ui;

public final class SortOption {
    public final SectionId order;
    public String label;
    public final String key;
    public boolean enabled;

    public SortOption(SectionId order, String key, boolean enabled) {
        this.order = order;
        this.key = key;
        this.enabled = enabled;
    }
}
