/*
 * Channel-backed flow whose create builds a new instance over the same data with the given
 * context, capacity and overflow policy, and leaves this one unchanged.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;

public final class FusedChannelFlow extends ChannelFlow {
    @Override
    public final FusedFlow create(CoroutineContext coroutineContext, int capacity, app.channels.OverflowPolicy overflowPolicy) {
        return new FusedChannelFlow(this.data, coroutineContext, capacity, overflowPolicy);
    }

    public FusedChannelFlow(app.streams.Data data, CoroutineContext coroutineContext, int capacity, app.channels.OverflowPolicy overflowPolicy) {
        super(data, coroutineContext, capacity, overflowPolicy);
    }
}
