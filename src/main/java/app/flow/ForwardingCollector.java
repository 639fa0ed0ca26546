/*
 * Flow collector that sends each emitted value into a send channel, which turns a collected flow
 * into channel input.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class ForwardingCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final Object emit(Object obj, Continuation continuation) {
        Object result = this.delegate.send(obj, continuation);
        // send may suspend; the suspension marker is returned as is so the caller resumes later,
        // and any other result becomes Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    public final kotlinx.coroutines.channels.SendChannel delegate;

    public ForwardingCollector(kotlinx.coroutines.channels.SendChannel sinkBase) {
        this.delegate = sinkBase;
    }
}
