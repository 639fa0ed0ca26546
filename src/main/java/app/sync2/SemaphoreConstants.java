package app.sync2;

import symbols.Symbol;

public abstract class SemaphoreConstants {
    public static final int maxSpinCycles;
    public static final Symbol permitToken;
    public static final Symbol takenToken;
    public static final Symbol brokenToken;
    public static final Symbol cancelledToken;
    public static final int segmentSize;

    static {
        // Read once at class load, so changing the property later has no effect.
        maxSpinCycles = internal.SystemProps.intProperty(100, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");
        permitToken = new Symbol("PERMIT", 1);
        takenToken = new Symbol("TAKEN", 1);
        brokenToken = new Symbol("BROKEN", 1);
        cancelledToken = new Symbol("CANCELLED", 1);
        // Also sizes every SemaphoreSegment slot array, so all segments share one length.
        segmentSize = internal.SystemProps.intProperty(16, 12, "kotlinx.coroutines.semaphore.segmentSize");
    }
}
