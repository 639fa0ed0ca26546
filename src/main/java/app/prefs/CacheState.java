package app.prefs;

import android.net.ConnectivityManager;
import android.net.Network;

import network.NetworkAwareScheduler;

/**
 * Default-network callback of a NetworkAwareScheduler: when a network becomes available, or the
 * current one stops being blocked, the wrapped channel is asked to reconnect.
 */
public final class CacheState extends ConnectivityManager.NetworkCallback {
    public final NetworkAwareScheduler owner;
    public final int kind;

    public CacheState(NetworkAwareScheduler owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onAvailable(Network network) {
        owner.delegate.enterIdle();
    }

    @Override
    public final void onBlockedStatusChanged(Network network, boolean blocked) {
        if (!blocked) {
            owner.delegate.enterIdle();
        }
    }
}
