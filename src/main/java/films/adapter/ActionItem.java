package films.adapter;

/**
 * One entry of a details screen's action strip, mirrored from a visible, labelled button. The id
 * is fixed per action (100 play, 101 trailer, 102 favourite, 103 more info, 203 watchlist, 204
 * watched ...) and is what clicks and focus restoring match on.
 */
public final class ActionItem {
    public final long id;
    public final String label;
    public final int iconRes;
    /** Copied from the button; disabled items are skipped by focus and key handling. */
    public final boolean enabled;
    public final boolean checked;
    public final boolean primary;
    public final boolean emphasized;

    public ActionItem(long id, String label, int iconRes, boolean enabled, boolean checked, boolean primary,
            boolean emphasized) {
        this.id = id;
        this.label = label;
        this.iconRes = iconRes;
        this.enabled = enabled;
        this.checked = checked;
        this.primary = primary;
        this.emphasized = emphasized;
    }
}
