package app.strings;

import android.text.TextUtils;

public final class WaveUtilsHelper {
    private WaveUtilsHelper() {
    }

    /** The first value that is neither null nor empty, or null when there is none. */
    public static String firstNonEmpty(String... values) {
        if (values != null) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }
}
