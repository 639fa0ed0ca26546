package app.epg3;

import android.os.SystemClock;

/** Remembers when the user last interacted with the live-TV screen. */
public final class InactivityTracker {
    public long lastActivityMs = SystemClock.elapsedRealtime();

    /** Restarts the inactivity period from now. */
    public final void reset() {
        this.lastActivityMs = SystemClock.elapsedRealtime();
    }
}
