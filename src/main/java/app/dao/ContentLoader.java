/*
 * Carries sync work for a SyncManager owner. perform chooses one of four paths by kind and returns
 * data for a StreamKey: kind 0 reads stored actions from the database under a read lock it does
 * not wait for, kind 1 runs a full sync and builds its result, kind 3 lists "pins" entries, and
 * every other kind imports the user's list. All paths work through the owner's fields, including
 * its map of per-key locks.
 */
package app.dao;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.binding.LocalBindingManager;
import app.core.DatabaseLocks;
import app.core.PlaylistCloner;
import app.epg3.ThrowHelper;
import activity.windowtracker.BackupParserFactory;
import app.sync.SyncImporter;
import app.ui.StreamKey;
import app.ui3.PrivaViaSyncClient;

import org.json.JSONException;

// SyncManager callbacks (SyncStep / SyncJob implementations); `kind` selects what
// `perform` does, while `run` always does the same work.
public final class ContentLoader implements SyncStep, SyncJob {
    public final int kind;

    public ContentLoader(SyncManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final SyncManager owner;

    @Override
    public Object perform(StreamKey s) throws InterruptedException, NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, JSONException, SyncApiException {
        switch (this.kind) {
            case 0: {
                SyncImporter importer = (SyncImporter) this.owner.generation;
                ArrayList list;
                // Does not wait. If the database lock is taken it fails with "database_busy"
                // (throwFailure); null is returned only if that call returns.
                if (DatabaseLocks.tryAcquireReadLock()) {
                    try {
                        SimklDao dao = AppDatabase.getInstance(((SyncManager) importer.delegate).context).simklDao();
                        list = dao.listActions(s.ownerId, s.position, s.source);
                    } finally {
                        // Released in finally, so a query that throws cannot leave the read lock
                        // held.
                        DatabaseLocks.releaseReadLock();
                    }
                } else {
                    ThrowHelper.throwFailure("database_busy");
                    list = null;
                }
                return list;
            }
            case 1:
                SyncManager syncManagerWave = this.owner;
                // The result is built only after runFullSync has returned without throwing.
                PrivaViaSyncClient riskFilteredWave = new PrivaViaSyncClient(syncManagerWave);
                syncManagerWave.runFullSync(s);
                return riskFilteredWave.buildSyncResult(s);
            case 3:
                return ((SyncImporter) this.owner.generation).listEntries(s, "pins");
            default: {
                SyncManager manager = this.owner;
                ArrayList list;
                // Serializes catalog imports per stream. The monitor is keyed by the stream's
                // cache key plus ":catalog" and is created on first use through ObjectFactory kind
                // 3, a plain Object. Calls for the same key wait for each other; different keys
                // run side by side.
                synchronized (manager.keyLocks.computeIfAbsent(s.toCacheKey().concat(":catalog"), new ObjectFactory(3))) {
                    LocalBindingManager fetcher = new LocalBindingManager(manager);
                    // The readiness and session checks run inside the lock and before the import,
                    // so a failing check throws before importList is called.
                    manager.ensureReady();
                    manager.checkSession(s);
                    list = fetcher.importList(s, "/lists/user/" + s.source, "lists", "lists");
                }
                return list;
            }
        }
    }

    @Override
    public Object run() throws JSONException, SyncApiException {
        // Ignores kind: it refreshes feature flags against the owner's API, notifies with -1L and
        // returns null.
        SyncManager syncManagerWave = this.owner;
        ((BackupParserFactory) syncManagerWave.featureFlags).refreshFeatures((PlaylistCloner) syncManagerWave.api);
        syncManagerWave.notifyChanged(-1L);
        return null;
    }
}
