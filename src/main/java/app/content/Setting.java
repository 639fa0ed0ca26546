package app.content;

/**
 * Mutable key and value record with an enabled flag, all starting null or false.
 */
public final class Setting {
    public String key;
    public String value;
    public boolean enabled;
}
