package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;

/**
 * A waiter's continuation that can be resumed once with a value and a cancellation handler.
 */
public interface Callback extends Continuation {
    /** Returns a resume token, or null when the continuation can no longer be resumed. */
    Object tryResume(Object value, Function3 onCancellation);

    void resumeWithCleanup(Object value, Function3 onCancellation);

    void completeResume(Object token);
}
