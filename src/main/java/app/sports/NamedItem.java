package app.sports;

/**
 * A sport offered by the sports center: its stable key (what saved filters and the selection
 * compare) and its display name (what the default-sport setting and the visible-sports filter
 * match).
 */
public class NamedItem {
    public final String key;
    public final String name;

    public NamedItem(String key, String name) {
        this.key = key;
        this.name = name;
    }
}
