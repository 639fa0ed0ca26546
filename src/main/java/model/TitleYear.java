package model;

/**
 * A title with its release year, as TraktActionQueue resolves it for a queued movie or show action.
 */
public final class TitleYear {
    public final String title;
    public final int year;
    public final boolean flag;

    public TitleYear(String title, int year, boolean flag) {
        this.title = title;
        this.year = year;
        this.flag = flag;
    }
}
