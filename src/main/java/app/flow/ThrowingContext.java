/*
 * Coroutine context that stores a throwable next to a wrapped context and sends fold, get,
 * minusKey and plus straight to the wrapped one.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ThrowingContext implements CoroutineContext {
    public final CoroutineContext context;
    public final Throwable throwable;

    public final Object fold(Object obj, Function2 function2) {
        return this.context.fold(obj, function2);
    }

    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.context.get(key);
    }

    /**
     * minusKey and plus return the wrapped context's results, so the throwable is not carried into
     * the contexts they produce.
     */
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.context.minusKey(key);
    }

    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return this.context.plus(coroutineContext);
    }

    public ThrowingContext(Throwable throwable, CoroutineContext coroutineContext) {
        this.context = coroutineContext;
        this.throwable = throwable;
    }
}
