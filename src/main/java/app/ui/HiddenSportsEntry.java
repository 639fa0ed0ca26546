package app.ui;

public final class HiddenSportsEntry {
    public final String key;
    public final int resId;
    public final boolean enabled;

    public HiddenSportsEntry(String key, int resId, boolean enabled) {
        this.key = key;
        this.resId = resId;
        this.enabled = enabled;
    }
}
