package app.settings.panel;

/**
 * Label, checked state and action of one settings row.
 */
public final class SettingsItemSpec {
    public final CharSequence label;
    public final boolean checked;
    public final Runnable action;

    /**
     * All three values are fixed at construction, so a changed checked state needs a new spec.
     */
    public SettingsItemSpec(CharSequence label, boolean checked, Runnable action) {
        this.label = label;
        this.checked = checked;
        this.action = action;
    }
}
