/*
 * An okio AsyncTimeout bound to one okhttp Call; when the timeout fires, it cancels that call.
 */
package net.jalvovia;

import okhttp3.Call;
import okio.AsyncTimeout;

public final class CallTimeout extends AsyncTimeout {
    public final Call call;

    public CallTimeout(Call call) {
        this.call = call;
    }

    @Override // okio.AsyncTimeout
    public final void timedOut() {
        this.call.cancel();
    }
}
