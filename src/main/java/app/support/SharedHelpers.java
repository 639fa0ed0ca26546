package app.support;

import kotlin.collections.unsigned.CommonHelpers;

/**
 * String helpers shared by message builders (BitReader).
 */
public final class SharedHelpers {

    private SharedHelpers() {
    }

    /** The prefix followed by the number, e.g. (12, "requested ") gives "requested 12". */
    public static String appendInt(int value, String prefix) {
        return CommonHelpers.prefixed(value, prefix);
    }
}
