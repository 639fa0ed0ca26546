package app.epg3;

import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import app.dao.ProgressAction;
import app.ui.StreamKey;

/**
 * Simkl database steps run through SyncImporter.runInDatabase; the kind picks the body.
 * <ul>
 * <li>2: (session, action, status, delay in ms, error) stores a send result on the queued action
 * if it is still at the same version, and returns the changed row count.</li>
 * </ul>
 * Kind 1 (WatchHistorySync's series pass) has no branch: its caller doesn't show the work.
 */
public final class SyncTask implements ProgressAction {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;
    public final long d;
    public final Object e;

    public SyncTask(Object a, Object b, Object c, long d, Object e, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public Object apply(SimklDao dao) {
        switch (kind) {
            case 2: {
                StreamKey account = (StreamKey) a;
                SimklAction action = (SimklAction) b;
                String status = (String) c;
                String error = (String) e;
                // The action runs again once the delay has passed; 0 makes it due at once.
                long runAfter = System.currentTimeMillis() + d;
                // An attempt is counted when the action is marked for sending ("verifying" with
                // no error), the step after which the sender counts it; other results keep the
                // count, which the retry backoff reads.
                int attempts = "verifying".equals(status) && (error == null || error.isEmpty())
                        ? action.attempts + 1
                        : action.attempts;
                return dao.updateAction(account.ownerId, status, runAfter, error, account.position, account.source, attempts, action.generation, action.entityId);
            }
            default:
                return null;
        }
    }
}
