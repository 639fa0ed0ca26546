package tracking;

/** Read before constraint conflicts are logged; the value itself is not used. */
public final class WorkConstraintsFactory {
    public static int flags;

    private WorkConstraintsFactory() {
    }
}
