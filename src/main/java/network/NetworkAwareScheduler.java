/*
 * Lets a gRPC ManagedChannel react to network changes. The constructor registers either a default
 * network callback or a connectivity broadcast receiver and keeps a runnable that undoes that
 * registration. Calls, state queries and termination waits pass straight to the delegate. Both
 * shutdown variants run the runnable under the lock and clear it before shutting down the
 * delegate, so a second shutdown does not unregister twice.
 */
package network;

import app.prefs.CacheState;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import io.grpc.CallOptions;
import io.grpc.ClientCall;
import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;

import java.util.concurrent.TimeUnit;

/**
 * This wraps another ManagedChannel and forwards every call to it. It adds a connectivity listener
 * that is released on shutdown or shutdownNow.
 */
public final class NetworkAwareScheduler extends ManagedChannel {
    public final Context context;
    public final ManagedChannel delegate;
    public final ConnectivityManager connectivityManager;
    public final Object lock = new Object();
    /**
     * Set only by registerNetworkCallback and cleared on shutdown; while null, shutdown has
     * nothing to undo.
     */
    public Runnable unregisterCallback = null;

    public NetworkAwareScheduler(ManagedChannel store, Context context) {
        this.delegate = store;
        this.context = context;
        // Without a context nothing is registered, and the channel acts as a plain pass-through.
        if (context != null) {
            this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            // A SecurityException from registration is swallowed, leaving the channel usable but
            // with no connectivity notifications and no runnable to undo.
            try {
                registerNetworkCallback();
            } catch (SecurityException unused) {
            }
        } else {
            this.connectivityManager = null;
        }
    }

    @Override // io.grpc.ManagedChannel
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return this.delegate.awaitTermination(timeout, unit);
    }

    @Override // io.grpc.ManagedChannel
    public final void enterIdle() {
        this.delegate.enterIdle();
    }

    @Override // io.grpc.ManagedChannel
    public final ConnectivityState getState(boolean requestConnection) {
        return this.delegate.getState(requestConnection);
    }

    @Override // io.grpc.ManagedChannel
    public final void notifyWhenStateChanged(ConnectivityState prefKeys, Runnable callback) {
        this.delegate.notifyWhenStateChanged(prefKeys, callback);
    }

    @Override // io.grpc.ManagedChannel
    public final boolean isShutdown() {
        return this.delegate.isShutdown();
    }

    @Override // io.grpc.ManagedChannel
    public final boolean isTerminated() {
        return this.delegate.isTerminated();
    }

    @Override // io.grpc.Channel
    public final String authority() {
        return this.delegate.authority();
    }

    @Override // io.grpc.ManagedChannel
    public final ManagedChannel shutdown() {
        // Holding the lock makes check, run and clear one step, so concurrent shutdown and
        // shutdownNow calls run the runnable at most once.
        synchronized (this.lock) {
            Runnable runnable = this.unregisterCallback;
            if (runnable != null) {
                runnable.run();
                this.unregisterCallback = null;
            }
        }
        return this.delegate.shutdown();
    }

    @Override // io.grpc.ManagedChannel
    public final ManagedChannel shutdownNow() {
        synchronized (this.lock) {
            Runnable runnable = this.unregisterCallback;
            if (runnable != null) {
                runnable.run();
                this.unregisterCallback = null;
            }
        }
        return this.delegate.shutdownNow();
    }

    // Prefers the default network callback; falls back to the connectivity broadcast
    // when no ConnectivityManager is available. The stored runnable undoes the registration.
    public final void registerNetworkCallback() {
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager != null) {
            CacheState cacheState = new CacheState(this, 1);
            connectivityManager.registerDefaultNetworkCallback(cacheState);
            // The lambda captures the same callback instance, because unregisterNetworkCallback
            // must receive the exact object that was registered.
            this.unregisterCallback = () -> connectivityManager.unregisterNetworkCallback(cacheState);
        } else {
            ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);
            // The filter matches the system connectivity-change broadcast; ConnectivityReceiver
            // then acts only on reconnects.
            this.context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            this.unregisterCallback = () -> this.context.unregisterReceiver(connectivityReceiver);
        }
    }

    @Override // io.grpc.Channel
    public final <RequestT, ResponseT> ClientCall<RequestT, ResponseT> newCall(MethodDescriptor<RequestT, ResponseT> presenterViewHolder, CallOptions requestOptions) {
        return this.delegate.newCall(presenterViewHolder, requestOptions);
    }
}
