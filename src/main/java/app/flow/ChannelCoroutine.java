/*
 * Coroutine whose onCancelled hands the cause to cancelWith and returns that call's result
 * unchanged.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ChannelCoroutine extends app.coroutines.AbstractCoroutine {

    @Override
    public boolean onCancelled(Throwable cause) {
        return this.cancelWith(cause);
    }

    public ChannelCoroutine(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation, coroutineContext);
    }
}
