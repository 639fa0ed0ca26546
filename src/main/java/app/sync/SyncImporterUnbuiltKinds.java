// Kinds of SyncImporter that nothing builds; set apart as they are, out of the build.
// runSessionSafely (delegate a WaveFragmentCallback whose owner is a SessionHolder holding a comparators.BaseMapComparator):
// nothing in src/main/java calls it, and WaveFragmentCallback has no owner, profileId or callback field.
// The menu back-stack listener members (BackStackListener and GroupRemoveQuery: delegate an app.ui3.NavigationState or a
// CacheEntry2 of this package): every `new SyncImporter(` in src/main/java passes another delegate, and nothing uses a
// SyncImporter as either listener; NavigationState, this package's CacheEntry2 and comparators.BaseMapComparator exist
// nowhere in the tree. SyncImporter no longer names the two interfaces.
package app.sync;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;

import java.util.ArrayList;

import app.content.DuplicateGroupException;
import app.dispatch2.DelayedDispatch;
import app.epg3.WaveFragmentCallback;
import app.ui3.BackStackListener;
import app.ui3.NavigationState;

import comparators.BaseMapComparator;

import owners.SessionHolder;

public final class SyncImporterUnbuiltKinds implements BackStackListener, GroupRemoveQuery {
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
}
