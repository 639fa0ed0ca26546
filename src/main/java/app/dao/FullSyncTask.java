package app.dao;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

import app.ui.StreamKey;

/**
 * The full sync that SyncManager.requestFullSync runs for one session: the pull (runFullSync),
 * then the pinned lists (force shortens their throttle window). The result is the account state
 * after the sync, as a forced request composed onto this one expects.
 */
public final class FullSyncTask implements SyncJob {
    public final SyncManager manager;
    public final boolean force;
    public final StreamKey session;
    public final long installationId;

    public FullSyncTask(SyncManager manager, boolean force, StreamKey session, long installationId) {
        this.manager = manager;
        this.force = force;
        this.session = session;
        this.installationId = installationId;
    }

    @Override
    public Object run() throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException {
        manager.ensureReady();
        manager.checkSession(session);
        manager.runFullSync(session);
        manager.refreshPins(session, force);
        manager.checkSession(session);
        return manager.loadSyncState(installationId);
    }
}
