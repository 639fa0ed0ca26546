/*
 * Singleton collector that discards every emitted value and returns Unit at once, without
 * suspending.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpCollector implements kotlinx.coroutines.flow.FlowCollector {
    public static final NoOpCollector INSTANCE = new NoOpCollector();

    public final Object emit(Object obj, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
