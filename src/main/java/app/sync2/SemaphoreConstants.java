/*
 * Process-wide settings and slot marker symbols for a segment-based semaphore, all fixed once in
 * the static initializer.
 */
package app.sync2;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.SystemPropsKt;

public abstract class SemaphoreConstants {
    public static final int maxSpinCycles;
    public static final Symbol permitToken;
    public static final Symbol takenToken;
    public static final Symbol brokenToken;
    public static final Symbol cancelledToken;
    public static final int segmentSize;

    static {
        // Defaults to 100 unless the system property is set, and the value must lie between 1 and
        // Integer.MAX_VALUE.
        maxSpinCycles = SystemPropsKt.systemProp("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 1, Integer.MAX_VALUE);
        // Each marker is a distinct Symbol, so slot states are compared by identity.
        permitToken = new Symbol("PERMIT");
        takenToken = new Symbol("TAKEN");
        brokenToken = new Symbol("BROKEN");
        cancelledToken = new Symbol("CANCELLED");
        // Fixes how many slots each semaphore segment holds, defaulting to 16.
        segmentSize = SystemPropsKt.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16, 1, Integer.MAX_VALUE);
    }
}
