package app.flow;

import kotlin.coroutines.CoroutineContext;

/**
 * The collector state that TaggedFunction2 kind 1 (the flow context check) reads: the context the
 * flow is collected in.
 */
public final class SafeCollector {
    public final CoroutineContext collectContext;

    public SafeCollector(CoroutineContext collectContext) {
        this.collectContext = collectContext;
    }
}
