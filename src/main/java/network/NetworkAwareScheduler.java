package network;

import app.prefs.CacheState;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.film.CachedSections;
import app.film.PresenterViewHolder;
import app.film.PrefKeys;
import app.film.Callback;
import app.film.RequestOptions;

import com.google.firebase.firestore.remote.g_2;

/**
 * This wraps another CachedSections and forwards every call to it. It adds a connectivity listener
 * that is released on shutdown or shutdownNow.
 */
public final class NetworkAwareScheduler extends CachedSections {
    public final Context context;
    public final CachedSections delegate;
    public final ConnectivityManager connectivityManager;
    public final Object lock = new Object();
    public Runnable unregisterCallback = null;

    public NetworkAwareScheduler(CachedSections store, Context context) {
        this.delegate = store;
        this.context = context;
        if (context != null) {
            this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            // Registering throws a SecurityException when the network-state permission is absent.
            // The scheduler then runs without a listener, and unregisterCallback stays null.
            try {
                registerNetworkCallback();
            } catch (SecurityException unused) {
            }
        } else {
            // Without a context no listener is registered, and shutdown only forwards to the
            // delegate.
            this.connectivityManager = null;
        }
    }

    @Override // app.film.CachedSections
    public final boolean awaitTermination(long timeout) throws InterruptedException {
        return this.delegate.awaitTermination(timeout);
    }

    @Override // app.film.CachedSections
    public final void reconnect() {
        this.delegate.reconnect();
    }

    @Override // app.film.CachedSections
    public final PrefKeys getState() {
        return this.delegate.getState();
    }

    @Override // app.film.CachedSections
    public final void notifyWhenStateChanged(PrefKeys prefKeys, g_2 callback) {
        this.delegate.notifyWhenStateChanged(prefKeys, callback);
    }

    @Override // app.film.CachedSections
    public final CachedSections shutdown() {
        // The runnable runs under the lock and is then cleared, so a second shutdown or
        // shutdownNow does not unregister twice.
        synchronized (this.lock) {
            Runnable runnable = this.unregisterCallback;
            if (runnable != null) {
                runnable.run();
                this.unregisterCallback = null;
            }
        }
        return this.delegate.shutdown();
    }

    @Override // app.film.CachedSections
    public final CachedSections shutdownNow() {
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
            // registerDefaultNetworkCallback requires API level 24 or later.
            connectivityManager.registerDefaultNetworkCallback(cacheState);
            this.unregisterCallback = new androidx.core.app.c_2(this, cacheState, false, 8);
        } else {
            ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);
            this.context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            this.unregisterCallback = new androidx.core.app.c_2(this, connectivityReceiver, false, 9);
        }
    }

    @Override // app.film.CachedSections
    public final Callback newCall(PresenterViewHolder presenterViewHolder, RequestOptions requestOptions) {
        return this.delegate.newCall(presenterViewHolder, requestOptions);
    }
}
