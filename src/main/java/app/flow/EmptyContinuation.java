/*
 * Shared continuation that runs in the empty coroutine context and ignores whatever it is resumed
 * with.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    public static final EmptyCoroutineContext EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;

    public final CoroutineContext getContext() {
        return EMPTY_CONTEXT;
    }

    /**
     * The result, whether a value or a failure, is dropped: nothing is stored, thrown or passed
     * on.
     */
    public final void resumeWith(Object obj) {
    }

}
