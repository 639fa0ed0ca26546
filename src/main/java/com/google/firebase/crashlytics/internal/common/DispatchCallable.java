package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.Callable;

import account.SessionManager;
import app.sports.WatchSyncHelper;
import trakt.sync.GridLoader;

/**
 * A task of the app whose kind picks what it computes:
 * 10 reads the active user id (-1 when none) for a cloud sync over a WatchSyncHelper; the
 * continuation after it (UserSyncTaskContinuation, MultiCallback kind 25) takes that Long.
 * 12 reads the stored Trakt section rows of a GridLoader's user and media type, all sections
 * together (GridLoader runs it in a transaction and splits the rows by section).
 * Kind 5 is built by DispatchingFunction0; what it computes isn't shown there, so it returns
 * null, as does any other kind.
 */
public final class DispatchCallable implements Callable<Object> {
    public final Object target;
    public final int kind;

    public DispatchCallable(Object target, int kind) {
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
            case 12: {
                GridLoader loader = (GridLoader) target;
                return loader.syncContext.database.traktSectionSnapshotDao()
                        .findByType(loader.userId, loader.mediaType.name());
            }
            default:
                return null;
        }
    }
}
