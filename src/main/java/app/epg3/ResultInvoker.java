/*
 * Wraps a scope-activity check as a Kotlin Function0 that can be invoked repeatedly. The scope is
 * fixed at construction, so each call reflects that scope's state at the moment of the call.
 */
package app.epg3;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.jvm.functions.Function0;

/**
 * Function0 returning the boolean result of CoroutineScopeKt.isActive for the target.
 */
public final class ResultInvoker implements Function0 {
    public final int mode;
    public final CoroutineScope target;

    public ResultInvoker(CoroutineScope target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // The mode only selects a branch, and all branches make the same call. The boolean result
        // is autoboxed to fit Function0's Object return.
        switch (mode) {
            case 0: {
                CoroutineScope scope = this.target;
                return CoroutineScopeKt.isActive(scope);
            }
            case 1: {
                CoroutineScope scope = this.target;
                return CoroutineScopeKt.isActive(scope);
            }
            default: {
                CoroutineScope scope = this.target;
                return CoroutineScopeKt.isActive(scope);
            }
        }
    }
}
