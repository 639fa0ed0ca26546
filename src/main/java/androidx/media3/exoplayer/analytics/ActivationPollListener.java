package androidx.media3.exoplayer.analytics;

import activation.PlaylistReference;

import app.sync3.PlaylistLinkStore;
import app.sync3.PlaylistSyncManager;
import app.sync3.ServiceHolder;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Kind-numbered success listener. Kind 4 (DeferredSessionAction's poll for a pending activation by
 * this device's MAC address): a ServiceHolder without a link ends the session; a link becomes the
 * session's pending link, with the MAC address as its token, and the launch is attempted (the
 * launch opens the playlist screen for it). A session that is no longer current ignores the
 * result. The tree builds no other kind; another one throws an exception that names it.
 */
public final class ActivationPollListener implements OnSuccessListener<Object> {
    public final PlaylistSyncManager manager;
    public final int sessionId;
    public final String token;
    public final PlaylistLinkStore store;
    public final int kind;

    public ActivationPollListener(PlaylistSyncManager manager, int sessionId, String token, PlaylistLinkStore store, int kind) {
        this.manager = manager;
        this.sessionId = sessionId;
        this.token = token;
        this.store = store;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        if (kind != 4) {
            throw new IllegalStateException("ActivationPollListener kind " + kind + " is not built by this tree");
        }
        PlaylistSyncManager manager = this.manager;
        int sessionId = this.sessionId;
        if (!manager.isCurrentSession(sessionId)) {
            return;
        }
        ServiceHolder holder = (ServiceHolder) result;
        PlaylistReference link = holder != null ? holder.store : null;
        if (link == null) {
            // No pending activation for this device.
            manager.completeIfCurrent(sessionId);
            return;
        }
        synchronized (manager.lock) {
            if (!manager.isCurrentSession(sessionId)) {
                return;
            }
            manager.pendingLink = link;
            manager.pendingToken = token;
        }
        manager.attemptLaunch(sessionId);
    }
}
