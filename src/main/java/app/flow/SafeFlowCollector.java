/*
 * Collector that runs each emission of a wrapped collector under a coroutine context fixed at
 * construction. The constructor captures the thread-context state for that context once. emit then
 * passes the context, the value, that state and the wrapped task to ContextFlowUtils.withContext.
 */
package app.flow;

import app.callbacks.SuspendTask;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.coroutines.ThreadContext;

public final class SafeFlowCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final CoroutineContext collectContext;
    public final Object contextState;
    public final SuspendTask contextCollector;

    public final Object emit(Object obj, Continuation continuation) {
        Object result = ContextFlowUtils.withContext(this.collectContext, obj, this.contextState, this.contextCollector, continuation);
        // The suspension marker goes back unchanged so the caller can resume later; any completed
        // result becomes Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public SafeFlowCollector(kotlinx.coroutines.flow.FlowCollector flowCollector, CoroutineContext coroutineContext) {
        this.collectContext = coroutineContext;
        // State is captured a single time here and reused by every emit instead of being computed
        // again.
        this.contextState = ThreadContext.captureState(coroutineContext);
        // Wraps the downstream collector in a SuspendTask so that withContext can invoke it.
        this.contextCollector = new SuspendTask(flowCollector, null, 14);
    }
}
