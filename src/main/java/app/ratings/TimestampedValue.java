/*
 * Wraps a value with its creation time from elapsedRealtime, which wall-clock changes do not
 * affect.
 */
package app.ratings;

import android.os.SystemClock;

public final class TimestampedValue {
    public final Object payload;
    public final long createdAt;

    public TimestampedValue(Object payload) {
        this.createdAt = SystemClock.elapsedRealtime();
        this.payload = payload;
    }

}
