/*
 * Holds one entry: a numeric id, an optional label, an enabled flag and the Condition it carries.
 * The two-argument constructor makes an enabled entry with a null label.
 */
package app.playback;

public final class ListItem {
    public final boolean enabled;
    public int id;
    public CharSequence label;
    public final Condition action;

    public ListItem(int id, String label, boolean enabled, Condition action) {
        this.id = id;
        this.label = label;
        this.enabled = enabled;
        this.action = action;
    }

    public ListItem(int id, Condition action) {
        this(id, null, true, action);
    }
}
