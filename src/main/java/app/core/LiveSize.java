package app.core;

/**
 * Title size presets of the live navigator. key is the value stored under
 * "navigator_channel_title_size", "navigator_group_title_size" and "navigator_program_title_size";
 * scale multiplies the text size the navigator rows already apply. The names and factors are
 * those of the app's text sizes (StringUtils TEXT_SIZE_NAMES / TEXT_SIZE_SCALES).
 */
public enum LiveSize {
    SMALL("small", 0.85f),
    NORMAL("normal", 1.0f),
    LARGE("large", 1.15f),
    EXTRA_LARGE("extra_large", 1.3f);

    public final String key;
    public final float scale;

    LiveSize(String key, float scale) {
        this.key = key;
        this.scale = scale;
    }

    /** The preset stored under key; null or an unknown key gives NORMAL (scale 1). */
    public static LiveSize fromKey(String key) {
        if (key != null) {
            for (LiveSize size : values()) {
                if (size.key.equals(key)) {
                    return size;
                }
            }
        }
        return NORMAL;
    }
}
