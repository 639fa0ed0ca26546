/*
 * Two thread-safe counters, for requests and errors, plus a static AtomicReference slot for one
 * shared instance.
 */
package app.core;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class StatsHolder {
    public static final AtomicReference cachedInstance = new AtomicReference();
    public final AtomicLong requestCount = new AtomicLong();
    public final AtomicLong errorCount = new AtomicLong();
}
