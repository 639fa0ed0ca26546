/*
 * Supplies elapsed milliseconds from System.nanoTime, unaffected by wall-clock changes.
 */
package app.dao;

import java.util.function.LongSupplier;

public final class MonotonicClock implements LongSupplier {
    @Override
    public final long getAsLong() {
        return System.nanoTime() / 1_000_000L;
    }
}
