/*
 * Listens for connectivity broadcasts and tells the owning channel's delegate to go idle each time
 * the device moves from having no connected network to having one.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityReceiver extends BroadcastReceiver {
    public final NetworkAwareScheduler owner;
    /**
     * Starts false, so the first broadcast that finds a connected network already counts as a
     * transition and triggers enterIdle.
     */
    public boolean wasConnected = false;

    public ConnectivityReceiver(NetworkAwareScheduler networkAwareScheduler) {
        this.owner = networkAwareScheduler;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        boolean previouslyConnected = this.wasConnected;
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        this.wasConnected = connected;
        // Only react to the transition from disconnected to connected.
        if (!connected || previouslyConnected) {
            return;
        }
        this.owner.delegate.enterIdle();
    }
}
