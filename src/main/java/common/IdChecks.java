package common;

/** Checks on stored row ids. */
public final class IdChecks {
    private IdChecks() {
    }

    // A row id is set only when it is positive; 0 and negative values mean "no id"
    public static boolean isUnset(long id) {
        return id <= 0L;
    }
}
