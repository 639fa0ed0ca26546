package app.flow;

import kotlin.coroutines.CoroutineContext;

/**
 * Data source that can be fused with a context, an int i and an overflow policy.
 */
public interface Fusable extends app.streams.Data {
    app.streams.Data fuse(CoroutineContext coroutineContext, int i, app.channels.OverflowPolicy overflowPolicy);
}
