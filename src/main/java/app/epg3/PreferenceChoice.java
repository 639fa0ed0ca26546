package app.epg3;

/**
 * One option of a settings choice list: the stored value, its title, an optional subtitle and
 * badge, and whether it is the current choice.
 */
public final class PreferenceChoice {
    public final String value;
    public final String title;
    public final String subtitle;
    public final String badge;
    public final boolean isSelected;

    public PreferenceChoice(String value, String title, String subtitle, String badge, boolean isSelected) {
        this.value = value;
        this.title = title;
        this.subtitle = subtitle;
        this.badge = badge;
        this.isSelected = isSelected;
    }
}
