/*
 * Forwards configuration to a wrapped gRPC channel builder, and on build wraps the resulting
 * channel in NetworkAwareScheduler together with the context field.
 */
package network;

import android.content.Context;

import io.grpc.ForwardingChannelBuilder2;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.ManagedChannelProvider;

public final class NetworkSchedulerProvider extends ForwardingChannelBuilder2<NetworkSchedulerProvider> {
    /**
     * Not set by the constructor and must be assigned before build; with a null context,
     * NetworkAwareScheduler registers no connectivity listener.
     */
    public Context context;
    public final ManagedChannelBuilder<?> provider;

    static {
        // Reflective probe of the provider class; any failure is ignored.
        try {
            try {
                ((ManagedChannelProvider) Class.forName("io.grpc.okhttp.OkHttpChannelProvider").asSubclass(ManagedChannelProvider.class).getConstructor(null).newInstance(null)).getClass();
            } catch (ClassCastException unused) {
            }
        } catch (Exception unused2) {
        }
    }

    public NetworkSchedulerProvider(ManagedChannelBuilder<?> traktSectionBuilder) {
        this.provider = traktSectionBuilder;
    }

    @Override // io.grpc.ForwardingChannelBuilder2
    public final ManagedChannel build() {
        return new NetworkAwareScheduler(this.provider.build(), this.context);
    }

    @Override // io.grpc.ForwardingChannelBuilder2
    public final NetworkSchedulerProvider usePlaintext() {
        this.provider.usePlaintext();
        // Returning this instead of the delegate's result keeps chained calls on this wrapper, so
        // the final build still adds the network-aware layer.
        return this;
    }

    @Override // io.grpc.ForwardingChannelBuilder2
    public final ManagedChannelBuilder<?> delegate() {
        return this.provider;
    }
}
