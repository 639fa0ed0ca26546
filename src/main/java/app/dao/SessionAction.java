/*
 * Runs per-session jobs against a SyncManager. Both the wipe in apply and the checks around the
 * device-code request hold IntegrationStore.LOCK. The device-code request itself runs outside the
 * lock and is guarded in two ways: by a per-session request counter, and by session and
 * integration versions read before the call and compared after it. A stale response is therefore
 * rejected with an error instead of being stored.
 */
package app.dao;

import android.content.SharedPreferences;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PlaylistCloner;
import app.mywave.MyWaveUtils;
import activity.windowtracker.BackupParserFactory;
import app.sync3.PlaylistSyncUtils;
import integration.IntegrationStore;
import integration.SyncProvider;

/**
 * Per-session job. Mode 0 logs the session out and any other mode requests a device authorization;
 * apply clears the session's stored data.
 */
public final class SessionAction implements SyncJob, ProgressAction {
    public final SyncManager store;
    public final long sessionId;
    public final int mode;

    public SessionAction(SyncManager store, long sessionId, int mode) {
        this.mode = mode;
        this.store = store;
        this.sessionId = sessionId;
    }

    @Override
    // Wipes the session's stored data while holding the integration lock.
    public Object apply(SimklDao dao) {
        try {
            long id = sessionId;
            // Holds IntegrationStore.LOCK, the lock run uses for its checks, so the wipe does
            // not interleave with them.
            synchronized (IntegrationStore.LOCK) {
                // The steps run in order: favorites handover, a database delete in one
                // transaction, prefs key removal, session prefs, display mode, then the
                // integration transition. If a step throws, the earlier steps stay done.
                PlaylistSyncUtils.markFavoritesHandover(store.context, id);
                // SharedTaskRunnable kind 12 runs with the dao and session id inside a single
                // database transaction.
                AppDatabase.getInstance(store.context).runInTransaction(new androidx.media3.exoplayer.audio.SharedTaskRunnable(dao, id, 12));
                SharedPreferences.Editor editor = store.prefs.edit();
                for (String key : store.prefs.getAll().keySet()) {
                    // The colon keeps session 1 from matching keys of session 12: "12:x" does not
                    // start with "1:".
                    if (key.startsWith(id + ":")) {
                        editor.remove(key);
                    }
                }
                // commit is synchronous and reports whether it was written; a failed commit throws
                // session_storage_failed before the remaining steps.
                if (!editor.commit()) {
                    throw new SyncApiException("session_storage_failed");
                }
                ((SessionUpdateHelper) store.store).deleteSessionPrefs(id);
                MyWaveUtils.setDisplayMode(store.context, id, 4);
                IntegrationStore.clearTransition(store.context, id);
            }
            return null;
        } catch (Throwable thrown) {
            // Passes checked failures such as SyncApiException on unchanged through a method that
            // does not declare them.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object run() throws JSONException, SyncApiException {
        switch (mode) {
            case 0:
                store.logout(sessionId);
                return null;
            default: {
                AppDaoImpl daoImpl = (AppDaoImpl) store.auth;
                ((SyncManager) daoImpl.database).ensureReady();
                SyncManager manager = (SyncManager) daoImpl.database;
                ((BackupParserFactory) manager.featureFlags).ensureApiEnabled((PlaylistCloner) manager.api);
                AtomicLong counter = (AtomicLong) ((ConcurrentHashMap) daoImpl.cache)
                        .computeIfAbsent(sessionId, new ObjectFactory(0));
                // Each request takes the next number, so a later request for the same session
                // makes this one stale.
                long requestId = counter.incrementAndGet();
                Object lock = IntegrationStore.LOCK;
                long sessionVersion;
                long integrationVersion;
                synchronized (lock) {
                    // Refuses to start when the session has a recorded conflict or the SIMKL
                    // integration cannot be activated for it.
                    if (((SessionUpdateHelper) ((SyncManager) daoImpl.database).store).hasConflict(sessionId)
                            || !IntegrationStore.canActivate(((SyncManager) daoImpl.database).context, sessionId, SyncProvider.SIMKL)) {
                        throw new SyncApiException("integration_conflict");
                    }
                    // Versions are read inside the same lock as the checks, so they match the
                    // state those checks saw; they are compared again after the network call.
                    sessionVersion = ((SessionUpdateHelper) ((SyncManager) daoImpl.database).store).getSessionVersion(sessionId);
                    integrationVersion = IntegrationStore.getVersion(((SyncManager) daoImpl.database).context, sessionId);
                }
                JSONObject body = new JSONObject().put("scope", "media:read media:write");
                // The network call runs outside the lock, so other holders of
                // IntegrationStore.LOCK are not blocked while it waits.
                DeviceCodeResponse authorization = new DeviceCodeResponse(sessionId, sessionVersion, integrationVersion,
                        ((PlaylistCloner) ((SyncManager) daoImpl.database).api)
                                .requestApi("POST", "/oauth2/device", null, body, null).json());
                // Drop the result if another request or a session change happened meanwhile.
                synchronized (lock) {
                    // Example: if this request took number 3 and another call raised the counter
                    // to 4 meanwhile, 4 != 3 and the response is rejected.
                    if (counter.get() != requestId
                            || sessionVersion != ((SessionUpdateHelper) ((SyncManager) daoImpl.database).store).getSessionVersion(sessionId)
                            || integrationVersion != IntegrationStore.getVersion(((SyncManager) daoImpl.database).context, sessionId)) {
                        throw new SyncApiException("session_changed");
                    }
                    ((ConcurrentHashMap) daoImpl.adapter).put(sessionId, authorization);
                }
                return authorization;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so any Throwable leaves as it is. The RuntimeException
        // return type lets callers write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
