package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.Callable;

import account.SessionManager;
import app.sports.WatchSyncHelper;

/**
 * A task of the app whose kind picks what it computes:
 * 10 reads the active user id (-1 when none) for a cloud sync over a WatchSyncHelper; the
 * continuation after it (UserSyncTaskContinuation, MultiCallback kind 25) takes that Long.
 * Kinds 5, 8 and 12 are built by other callers; what they compute isn't shown there, so they
 * return null.
 */
public final class i_2 implements Callable<Object> {
    public final Object target;
    public final int kind;

    public i_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 10: {
                WatchSyncHelper helper = (WatchSyncHelper) target;
                return SessionManager.getInstance(helper.context).getActiveUserId();
            }
            default:
                return null;
        }
    }
}
