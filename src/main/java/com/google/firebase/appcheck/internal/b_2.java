package com.google.firebase.appcheck.internal;

import com.google.android.gms.tasks.OnFailureListener;

import java.lang.ref.WeakReference;

/**
 * Failure listener of SubscriptionActivity.signInWithGoogle (kind 2): holds the activity weakly and
 * whether the sign-in was interactive. What kind 2 shows on failure can't be told from its one
 * caller, so no kind does anything yet (see w59-3 notes).
 */
public final class b_2 implements OnFailureListener {
    public final int kind;
    public final WeakReference activityRef;
    public final boolean interactive;

    public b_2(int kind, WeakReference activityRef, boolean interactive) {
        this.kind = kind;
        this.activityRef = activityRef;
        this.interactive = interactive;
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            default:
                // Unknown kind: does nothing (W4).
                break;
        }
    }
}
