/*
 * Weak reference to an okhttp Call, paired with a strongly held stack-trace object recorded with
 * it.
 */
package net.jalvovia;

import java.lang.ref.WeakReference;

import okhttp3.Call;

public final class CallReference extends WeakReference {
    public final Object callStackTrace;

    public CallReference(Call call, Object callStackTrace) {
        super(call);
        this.callStackTrace = callStackTrace;
    }
}
