package androidx.recyclerview.widget;

/**
 * Throw helpers shared by several callers. Each method always throws; callers follow the call
 * with a return or break only to satisfy the compiler.
 */
public final class ThrowHelpers {
    private ThrowHelpers() {
    }

    /** A required value was null. */
    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    /** Wraps a failure in an unchecked exception. */
    public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    /** Wraps a failure that leaves the caller in a state it cannot continue from. */
    public static void throwIllegalState(String message, Throwable cause) {
        throw new IllegalStateException(message, cause);
    }

    /** A value had a type that the caller can never handle. */
    public static void throwClassCast() {
        throw new ClassCastException();
    }
}
