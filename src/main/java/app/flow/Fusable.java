/*
 * Flow that can be fused with a coroutine context, an int setting and a BufferOverflow policy,
 * giving back a new flow.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;

public interface Fusable extends kotlinx.coroutines.flow.Flow {
    kotlinx.coroutines.flow.Flow fuse(CoroutineContext coroutineContext, int i, kotlinx.coroutines.channels.BufferOverflow overflowPolicy);
}
