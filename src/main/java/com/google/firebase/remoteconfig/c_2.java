package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.sync3.EntitlementClient;

/**
 * Completion listener of the shared pairing request: once that request completes, it is no longer
 * the one later clicks reuse. A newer request stored meanwhile is left in place.
 */
public final class c_2 implements OnCompleteListener {
    public final Task task;

    public c_2(Task task) {
        this.task = task;
    }

    @Override
    public void onComplete(Task completed) {
        synchronized (EntitlementClient.cacheLock) {
            if (EntitlementClient.pendingTask == this.task) {
                EntitlementClient.pendingTask = null;
            }
        }
    }
}
