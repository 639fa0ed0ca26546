/*
 * Runs one repository operation per instance, chosen by kind, against an account item, and returns
 * the result as a plain Object that callers cast. The locked list syncs go through
 * PrivaViaRepository.runLocked. The outbox and snapshot reads take the database read lock without
 * waiting and report database_busy when the lock is held. The user-list case calls the API
 * directly. run is separate from perform: it fetches the feature status and then posts -1 to the
 * revision LiveData.
 */
package app.privavia.sync;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import app.core.DatabaseLocks;
import app.database.dao.MultiCallback;
import app.database.dao.UserProgressDaoImpl;
import app.onboarding.callbacks.LatencyCache;
import app.color.PinnedListStore;
import app.sync.SyncImporter;
import app.util.AppUtils;

import integration.IntegrationStore;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.ui3.PrivaViaSyncClient;

import org.json.JSONException;
import org.json.JSONObject;

import stalker.StalkerCallbackHandler;

import paging.PageLoader;

/**
 * kind selects the operation in perform: 2 and 4 locked list syncs, 3 pending outbox, 5 user
 * lists, 1 the import preview (PrivaViaImportPreview) of the local watched items against the
 * account's watched list, anything else pinned list names.
 */
public final class SyncTask implements ThrowingTask, AccountAction {
    public final int kind;
    public final PrivaViaRepository database;

    public SyncTask(PrivaViaRepository database, int i) {
        this.kind = i;
        this.database = database;
    }

    @Override
    public Object perform(LatencyCache item) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {
        switch (this.kind) {
            case 1: {
                PrivaViaRepository repo = this.database;
                SyncImporter importer = new SyncImporter(repo);
                // The repository is initialized and checked for availability before the account's
                // watched list is fetched from /sync/watched.
                repo.ensureInitialized();
                int applied = 0;
                repo.checkAvailable(false);
                JSONObject object = new PageLoader(repo).load(item, "/sync/watched");
                WatchedIndex progress = new WatchedIndex(repo, item, object);
                // The local watched items are gathered under runLocked; the counting below runs outside it.
                ReportBatcher state = (ReportBatcher) PrivaViaRepository.runLocked(new MultiCallback(importer, item, null, 28));
                // IMDb ids are resolved for the gathered state against the fetched index before
                // any entry is classified.
                SyncImporter.resolveImdbIds(state, progress);
                int removed = 0;
                int unchanged = 0;
                // Classify every local watched item: already on the account, unrecognized there, an
                // episode (removed) or a movie (applied) to import.
                for (PrivaViaRef entry : (Collection<PrivaViaRef>) state.entries.values()) {
                    // Already present is checked first, so unrecognized, episodes and movies only
                    // count items the account lacks.
                    if (progress.hasCachedEntry(entry.item)) {
                        unchanged++;
                        continue;
                    }
                    if (!progress.isFiltered(entry.item)) {
                        // Adds to the items the batcher already found unrecognized.
                        state.unrecognizedCount++;
                        continue;
                    }
                    if (entry.item.hasEpisode()) {
                        removed++;
                        continue;
                    }
                    applied++;
                }
                // Example: five local items, two of them already on the account, one unrecognized,
                // one episode and one movie, give applied 1, removed 1 and unchanged 2. The
                // unrecognized count ends one higher than the batcher's own count.
                return new PrivaViaImportPreview(applied, removed, state.unrecognizedCount, unchanged);
            }
            case 2:
                // Runs PrivaViaSyncTask in mode 1; case 4 runs mode 0 in the same way.
                return (JSONObject) PrivaViaRepository.runLocked(new PrivaViaSyncTask(this.database, item, 1));
            case 3:
                // tryAcquireReadLock does not wait. The session is checked only once the lock is
                // held, and the finally block releases the lock even when checkSession fails.
                if (DatabaseLocks.tryAcquireReadLock()) {
                    try {
                        this.database.checkSession(item);
                        // The outbox rows are copied into a new ArrayList before the lock is
                        // released.
                        return new ArrayList(this.database.getDao().findOutbox(item.maxSize, item.currentSize, (String) item.store));
                    } finally {
                        DatabaseLocks.releaseReadLock();
                    }
                } else {
                    StalkerCallbackHandler.throwFailure("database_busy");
                    return null;
                }
            case 4:
                return (JSONObject) PrivaViaRepository.runLocked(new PrivaViaSyncTask(this.database, item, 0));
            case 5:
                // Returns the purchase field of the GET /lists/user result, cast to JSONObject.
                return (JSONObject) this.database.callApi(item, "GET", "/lists/user", null).purchase;
            default:
                PrivaViaRepository listRepository = this.database;
                PinnedListStore store = new PinnedListStore(listRepository, 10);
                LinkedHashMap namesMap = store.loadPinNames(item);
                List positions = store.loadPins(item);
                // When every pinned id already has a name, the stored map is returned without a
                // database read.
                if (namesMap.keySet().containsAll(positions)) {
                    return Collections.unmodifiableMap(namesMap);
                } else {
                    List entities;
                    if (DatabaseLocks.tryAcquireReadLock()) {
                        try {
                            PrivaViaRepository target = (PrivaViaRepository) store.target;
                            target.checkSession(item);
                            // The snapshots are read under the read lock but parsed only after it
                            // is released.
                            entities = target.getDao().findSnapshotsForSync(item.maxSize, item.currentSize, (String) item.store);
                        } finally {
                            DatabaseLocks.releaseReadLock();
                        }
                        // Fill missing pin names from stored snapshots before saving them back.
                        for (PrivaViaSnapshotEntity entity : (List<PrivaViaSnapshotEntity>) entities) {
                            // A snapshot whose payload is not valid JSON is skipped. Example: with
                            // pins a, b and c and only a named, a first snapshot naming b and a
                            // second naming c end the loop after the second snapshot.
                            try {
                                LinkedHashMap parsedItems = AppUtils.parseListItems(new JSONObject(entity.payload), entity.key);
                                for (Object pos : positions) {
                                    if (!namesMap.containsKey(pos) && parsedItems.containsKey(pos)) {
                                        namesMap.put((String) pos, (String) parsedItems.get(pos));
                                    }
                                }
                            } catch (JSONException ignore) {
                            }
                            if (namesMap.keySet().containsAll(positions)) {
                                break;
                            }
                        }
                        // Pins and names are reloaded under IntegrationStore.LOCK, so pins changed
                        // during the scan are kept. Only names that are still missing are filled
                        // in, and existing names are never overwritten.
                        synchronized (IntegrationStore.LOCK) {
                            ((PrivaViaRepository) store.target).checkSession(item);
                            List currentPositions = store.loadPins(item);
                            LinkedHashMap currentNamesMap = store.loadPinNames(item);
                            for (Object pos : currentPositions) {
                                if (!currentNamesMap.containsKey(pos) && namesMap.containsKey(pos)) {
                                    currentNamesMap.put((String) pos, (String) namesMap.get(pos));
                                }
                            }
                            store.savePins(item, currentPositions, currentNamesMap);
                            namesMap = currentNamesMap;
                        }
                        return Collections.unmodifiableMap(namesMap);
                    } else {
                        StalkerCallbackHandler.throwFailure("database_busy");
                        return null;
                    }
                }
        }
    }

    @Override
    public Object run() {
        // The -1 is posted only after the feature fetch returns, and postValue may be called from
        // any thread.
        FeatureStatus result = ((AuthStore) this.database.session).fetchFeatures((PrivaViaSyncClient) this.database.apiClient);
        ((androidx.lifecycle.MutableLiveData) this.database.revisionLiveData).postValue(-1L);
        return result;
    }
}
