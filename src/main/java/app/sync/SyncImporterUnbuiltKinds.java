// Kinds of SyncImporter that nothing builds; set apart as they are, out of the build.
// runSessionSafely (delegate a WaveFragmentCallback whose owner is a SessionHolder holding a comparators.BaseMapComparator):
// nothing in src/main/java calls it, and WaveFragmentCallback has no owner, profileId or callback field.
// The menu back-stack listener members (ApiException2 and GroupRemoveQuery: delegate an app.ui3.NavigationState or a
// CacheEntry2 of this package): every `new SyncImporter(` in src/main/java passes another delegate, and nothing uses a
// SyncImporter as either listener; NavigationState, this package's CacheEntry2 and comparators.BaseMapComparator exist
// nowhere in the tree. SyncImporter no longer names the two interfaces.
// The PrivaVia watched-history import (the members at the end): its imports are not repeated here.
package app.sync;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;

import java.util.ArrayList;

import app.content.DuplicateGroupException;
import app.dispatch2.DelayedDispatch;
import app.epg3.WaveFragmentCallback;
import app.ui3.ApiException2;
import app.ui3.NavigationState;

import comparators.BaseMapComparator;

import owners.SessionHolder;

public final class SyncImporterUnbuiltKinds implements ApiException2, GroupRemoveQuery {
    public final Object delegate;

    public SyncImporterUnbuiltKinds(Object obj) {
        this.delegate = obj;
    }

    public void runSessionSafely(Runnable work) {
        // An interrupted thread skips the work without clearing its interrupt flag.
        if (Thread.currentThread().isInterrupted()) {
            com.google.protobuf.ThrowHelper.throwIomError("sync_interrupted");
            return;
        }
        WaveFragmentCallback binding = (WaveFragmentCallback) this.delegate;
        SessionHolder owner = (SessionHolder) binding.owner;
        // work runs only while this user, profile and callback still own the session.
        if (!((BaseMapComparator) owner.manager).runIfCurrent(binding.userId, binding.profileId, (String) binding.callback, work)) {
            com.google.protobuf.ThrowHelper.throwIomError("session_changed");
        }
    }

    @Override
    public void onSelectionChanged(CachedFile fragment, boolean failure) {
        // The lock is released before the next listener is notified.
        if (fragment instanceof DuplicateGroupException) {
            ((DuplicateGroupException) fragment).session.getLock().setLocked(false);
        }
        GroupRemoveQuery next = ((NavigationState) this.delegate).next;
        if (next != null) {
            next.onSelectionChanged(fragment, failure);
        }
    }

    @Override
    public boolean onNavigationRequested(CachedFile fragment) {
        NavigationState navigation = (NavigationState) this.delegate;
        // Reselecting the current fragment neither records a route nor forwards the request.
        if (fragment == navigation.current) {
            return false;
        }
        navigation.lastRoute = ((DuplicateGroupException) fragment).route.id;
        GroupRemoveQuery next = navigation.next;
        if (next != null) {
            return next.onNavigationRequested(fragment);
        }
        return false;
    }

    @Override
    public void onItemDismissed(CachedFile fragment, MenuItem item) {
        ((CacheEntry2) this.delegate).handler.removeCallbacksAndMessages(fragment);
    }

    @Override
    public void onFragmentDisplayed(CachedFile fragment, MenuItem callbackHandler2) {
        CacheEntry2 cleanupManager = (CacheEntry2) this.delegate;
        Handler handler = cleanupManager.handler;
        BackEntry item2 = null;
        // Every pending callback is cancelled before the new one is scheduled.
        handler.removeCallbacksAndMessages(null);
        ArrayList<BackEntry> stack = cleanupManager.backStack;
        int idx = -1;
        int stackSize = stack.size();
        int i = 0;
        // Matches by identity. A fragment not in the back stack schedules nothing.
        while (true) {
            if (i >= stackSize) {
                break;
            } else if (fragment != stack.get(i).fragment) {
                i++;
            } else {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            int idx2 = idx + 1;
            if (idx2 < stack.size()) {
                // item2 stays null when the fragment is the top entry.
                item2 = stack.get(idx2);
            }
            // Runs 200 ms later, tagged with the fragment so onItemDismissed can cancel it.
            handler.postAtTime(new DelayedDispatch(6, this, item2, callbackHandler2, fragment), fragment, SystemClock.uptimeMillis() + 200);
        }
    }

    // The PrivaVia watched-history import: runImport and resolveImdbIds, whole, and the body of
    // importSelected's selection branch that ran them. They read UserProgressDaoImpl as a remote watched
    // index (constructor (repository, session, JSONObject), cache/mapper sets, hasCachedEntry, isFiltered,
    // fetchItems, static extractId), which exists nowhere: the tree's UserProgressDaoImpl is the Room DAO
    // of local progress. The premium check (requirePremium) moved with runImport.
    public void importSelected(LatencyCache session, boolean movies, boolean shows) throws Exception {
        PrivaViaRepository repository = (PrivaViaRepository) this.delegate;
        if (movies || shows) {
            SyncReporter syncReporter = (SyncReporter) repository.queueRecorder;
            SyncReporter syncReporter2 = (SyncReporter) repository.queueRecorder;
            AuthStore authStore = (AuthStore) repository.session;
            String importId = syncReporter.processBatches(session, "import");
            // Clears any previous error before the run, so a failure in runImport is the only
            // error left.
            repository.setError(session, "");
            try {
                runImport(session, movies, shows, importId);
            } finally {
                // State is saved even when the import throws, but only while this session is still
                // the current one.
                if (authStore.isCurrentSession(session)) {
                    syncReporter2.saveState(session, importId);
                }
            }
            return;
        }
    }

    /**
     * Imports local watch history into the remote account through the outbox. It fails with
     * import_pending while callback 27 reports outstanding work.
     */
    public void runImport(LatencyCache session, boolean movies, boolean shows, String initialImportId) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {
        ((PrivaViaRepository) this.delegate).requirePremium();
        ((PrivaViaRepository) this.delegate).checkAvailable(false);
        // The batcher is built under the repository lock.
        ReportBatcher batcher = (ReportBatcher) PrivaViaRepository.runLocked(new MultiCallback(this, session, initialImportId, 28));
        UserProgressDaoImpl progress;
        try {
            PrivaViaRepository repository = (PrivaViaRepository) this.delegate;
            progress = new UserProgressDaoImpl(repository, session, new PageLoader(repository).load(session, "/sync/watched"));
            resolveImdbIds(batcher, progress);
        } catch (Exception e) {
            for (PrivaViaRef entry2 : (Collection<PrivaViaRef>) batcher.entries.values()) {
                batcher.addImport(entry2, "excluded", "interrupted");
            }
            batcher.flush();
            throw e;
        }
        PrivaViaOutboxWorker outbox = new PrivaViaOutboxWorker((PrivaViaRepository) this.delegate);
        Map enqueued = new LinkedHashMap<>();
        for (PrivaViaRef entry : (Collection<PrivaViaRef>) batcher.entries.values()) {
            ((PrivaViaRepository) this.delegate).checkSession(session);
            // Order matters: an unselected type is excluded before the remote cache is consulted.
            if (((entry.item.hasEpisode() && !shows) || (!entry.item.hasEpisode() && !movies))) {
                batcher.addImport(entry, "excluded", "not_selected");
            } else if (progress.hasCachedEntry(entry.item)) {
                batcher.addImport(entry, "already_present", "already_present");
            } else if (!progress.isFiltered(entry.item)) {
                batcher.addImport(entry, "unrecognized", "remote_identity_unresolved");
            } else {
                ((PrivaViaRepository) this.delegate).upsertBinding(session, entry.item);
                // watched_at is ISO-8601 from epoch millis, e.g. 0 becomes "1970-01-01T00:00:00Z".
                JSONObject body = entry.item.syncBody(Instant.ofEpochMilli(entry.listId).toString(), "watched_at");
                // The key "watched:"+item key makes a repeat import of the same item collapse onto
                // one outbox action.
                PrivaViaOutboxEntity action = outbox.enqueueAction(session, "watched:".concat(entry.item.key()), "POST", "/sync/watched?report_added=true", body, initialImportId, entry.slug);
                // A null action is recorded as superseded rather than enqueued.
                if (action == null) {
                    batcher.addImport(entry, "excluded", "superseded");
                } else {
                    enqueued.put(action.query, action.bindingId);
                }
            }
        }
        // The report is flushed before sync is scheduled.
        batcher.flush();
        if (!enqueued.isEmpty()) {
            PrivaViaSyncWorker.enqueueSync((Context) ((PrivaViaRepository) this.delegate).context, session.maxSize);
        }
        outbox.flushOutbox(session);
        ((PrivaViaRepository) this.delegate).updatePending(session);
        if (!((Boolean) PrivaViaRepository.runLocked(new MultiCallback(this, session, enqueued, 27))).booleanValue()) {
            synchronized (IntegrationStore.LOCK) {
                ((PrivaViaRepository) this.delegate).checkSession(session);
                ((SharedPreferences) ((PrivaViaRepository) this.delegate).prefs).edit().putBoolean(session.describe() + ":imported", true).apply();
                ((PrivaViaRepository) this.delegate).notifyChanged(session.maxSize);
            }
            PrivaViaSyncWorker.enqueueSync((Context) ((PrivaViaRepository) this.delegate).context, session.maxSize);
            return;
        }
        StalkerCallbackHandler.throwFailure("import_pending");
    }

}
