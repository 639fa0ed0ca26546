package app.epg3;

/**
 * One row of the static-menu settings: the menu key, its shown title, whether it is hidden, whether
 * its visibility can be toggled and whether it can be moved.
 */
public final class StaticMenuItem {
    public final String key;
    public final String title;
    public boolean hidden;
    public final boolean toggleable;
    public final boolean reorderable;

    public StaticMenuItem(String key, String title, boolean hidden, boolean toggleable, boolean reorderable) {
        this.key = key;
        this.title = title;
        this.hidden = hidden;
        this.toggleable = toggleable;
        this.reorderable = reorderable;
    }
}
