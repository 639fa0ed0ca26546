/*
 * Holds a single shared operation marker that callers claim with acquire and give back with
 * release.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide owner flag: at most one OperationType other than NONE holds it at a time.
 */
public abstract class UpdateSourceTracker {
    public static final AtomicReference<OperationType> state = new AtomicReference<OperationType>(OperationType.NONE);

    public static OperationType getState() {
        return state.get();
    }

    public static boolean isRestoring() {
        return state.get() == OperationType.RESTORE;
    }

    /**
     * The loop retries only while the state still equals updateSource, so releasing a source that
     * does not hold the flag leaves the state unchanged; passing NONE does nothing.
     */
    public static void release(OperationType updateSource) {
        OperationType none = OperationType.NONE;
        if (updateSource != none) {
            AtomicReference<OperationType> atomicReference;
            do {
                atomicReference = state;
            } while (!atomicReference.compareAndSet(updateSource, none) && atomicReference.get() == updateSource);
        }
    }

    /**
     * Returns true only for the caller that swaps NONE to its source. It retries while the state
     * still reads NONE after a failed swap, and returns false once another source holds the flag
     * or when source is NONE.
     */
    public static boolean acquire(OperationType source) {
        OperationType none = OperationType.NONE;
        if (source != none) {
            AtomicReference<OperationType> atomicReference;
            do {
                atomicReference = state;
                if (atomicReference.compareAndSet(none, source)) {
                    return true;
                }
            } while (atomicReference.get() == none);
        }
        return false;
    }
}
