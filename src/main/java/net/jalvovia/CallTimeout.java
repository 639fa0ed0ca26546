package net.jalvovia;

import io.WatchdogTimeout;

/**
 * Watchdog timeout that cancels its call when it fires.
 */
public final class CallTimeout extends WatchdogTimeout {
    public final HttpCall call;

    public CallTimeout(HttpCall call) {
        this.call = call;
    }

    @Override // io.WatchdogTimeout
    public final void timedOut() {
        this.call.cancel();
    }
}
