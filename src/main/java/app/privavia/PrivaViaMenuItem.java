/*
 * Immutable row model for the settings menu list. PrivaViaItemClickListener runs its action when
 * the row is clicked, and a null action makes the row ignore clicks.
 */
package app.privavia;

public final class PrivaViaMenuItem {
    public final String title;
    public final String subtitle;
    public final String detail;
    public final Runnable action;
    public final boolean enabled;
    public final String tag;

    public PrivaViaMenuItem(String title, String subtitle, String detail, Runnable action, boolean enabled, String tag) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.action = action;
        this.enabled = enabled;
        this.tag = tag;
    }

    /**
     * Short form of the constructor: enabled defaults to false and tag to null.
     */
    public PrivaViaMenuItem(String title, String subtitle, String detail, Runnable action) {
        this(title, subtitle, detail, action, false, null);
    }
}
