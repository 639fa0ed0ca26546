package failures;

/**
 * Throws a throwable as it is, checked or not, without wrapping it.
 */
public final class Rethrower {
    private Rethrower() {
    }

    public static void rethrow(Throwable thrown) {
        Rethrower.<RuntimeException>throwUnchecked(thrown);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
