package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import app.core.AppUtils;
import app.dao.MediaRef;
import app.dao.ProgressAction;
import app.dao.SyncManager;
import app.history.WatchHistorySync;
import app.privavia.PrivaViaSyncManager;
import app.privavia.sync.DeviceCode;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.ThrowingTask;
import app.ui.StreamKey;
import integration.IntegrationStore;

import org.json.JSONObject;

/**
 * Simkl database steps run through SyncImporter.runInDatabase, and the PrivaVia account step run
 * through PrivaViaRepository.runLocked; the kind picks the body.
 * <ul>
 * <li>1: (WatchHistorySync, session, series binding, latest activity time, library entry) after a
 * sync wrote episodes of the bound series, recomputes the local series' watch state from its
 * episodes, at the activity time.</li>
 * <li>2: (session, action, status, delay in ms, error) stores a send result on the queued action
 * if it is still at the same version, and returns the changed row count.</li>
 * <li>3 (run): (PrivaViaSyncManager, DeviceCode, /api/user answer, profile id, encrypted token)
 * links the account the device code was confirmed for: while the code's connection attempt is
 * still the profile's current one, stores the account's slug, name and token as the account
 * store's readers read them (a new generation, so older sessions stop being current).</li>
 * </ul>
 */
public final class SyncTask implements ProgressAction, ThrowingTask {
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
            case 1: {
                StreamKey account = (StreamKey) b;
                MediaRef ref = (MediaRef) c;
                AppDatabase db = AppDatabase.getInstance(((SyncManager) ((WatchHistorySync) a).owner).context);
                SerieEntity serie = db.serieDao().findSerie((int) ref.contentId, account.ownerId, ref.playlistId);
                if (serie != null) {
                    AppUtils.refreshSeriesWatchState(db, account.ownerId, ref.playlistId, serie, d);
                }
                return null;
            }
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

    @Override // app.privavia.sync.ThrowingTask
    public Object run() throws Exception {
        switch (kind) {
            case 3: {
                PrivaViaSyncManager syncManager = (PrivaViaSyncManager) a;
                DeviceCode deviceCode = (DeviceCode) b;
                JSONObject user = (JSONObject) c;
                long profileId = d;
                String encryptedToken = (String) e;
                PrivaViaRepository repository = (PrivaViaRepository) syncManager.repository;
                // Same lock order as PrivaViaRepository.disconnect (IntegrationStore.LOCK, then the
                // attempt map): a disconnect or a newer attempt that got in first cancels the link.
                synchronized (IntegrationStore.LOCK) {
                    syncManager.ensureActive(profileId, deviceCode.accountId);
                    repository.session.saveAccount(profileId, user, encryptedToken);
                }
                return null;
            }
            default:
                throw new IllegalStateException("SyncTask kind " + kind + " has no run step");
        }
    }
}
