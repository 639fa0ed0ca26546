package com.albevo.wave_iptv.trakt.ui;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.ui.ContentType;

import java.util.concurrent.CompletableFuture;

import app.epg3.ValueSupplier;

import actions.ResultMapper;

import integration.IntegrationStore;

import trakt.WatchlistConsumer;
import trakt.SyncState;

import trakt.sync.SnapshotLoader;
import trakt.sync.TraktSyncManager;

public final class TraktWatchlistViewModel extends AndroidViewModel {

    public final MutableLiveData state =
            new MutableLiveData(new SyncState(1, false, false));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String lastKey;
    /**
     * Incremented on every request, reset and clear. Each load carries the value it started with,
     * so later calls leave it behind.
     */
    public long generation;

    public TraktWatchlistViewModel(Application application) {
        super(application);
    }

    @Override
    public final void onCleared() {
        // Bumping generation marks any in-flight load as outdated before queued main-thread
        // callbacks are dropped.
        generation++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public final void refreshWatchlist(
            TraktSyncManager manager, long userId, ContentType type, String sort) {
        long revision = IntegrationStore.getRevision(getApplication(), userId);
        // The key includes the store revision, so a new revision reloads even with the same user,
        // type and sort. An identical key starts no second load.
        String key = userId + ":" + revision + ":" + type + ":" + sort;
        if (key.equals(lastKey)) {
            return;
        }
        lastKey = key;
        long requestGeneration = ++generation;
        state.setValue(new SyncState(1, false, false));
        CompletableFuture.supplyAsync(new ValueSupplier(manager, userId, 3), SnapshotLoader.executor)
                .thenCompose(new ResultMapper(manager, userId, type, sort))
                .whenComplete(new WatchlistConsumer(this, requestGeneration, key, userId, revision));
    }

    /**
     * Called by the details screens on resume, before they ask for the watchlist state again:
     * forgetting lastKey makes that next refreshWatchlist load again even with the same key.
     */
    public final void refresh() {
        lastKey = null;
    }

    public final void reset() {
        // Clearing lastKey makes the next refresh with the same arguments load again.
        lastKey = null;
        generation++;
        state.setValue(new SyncState(1, false, false));
    }

    /**
     * Code 1 is the initial loading state, code 2 a loaded watchlist and code 3 an error. A null
     * value counts as none of them.
     */
    public final boolean isLoading() {
        return state.getValue() != null && ((SyncState) state.getValue()).code == 1;
    }

    public final boolean isLoaded() {
        return state.getValue() != null && ((SyncState) state.getValue()).code == 2;
    }

    public final boolean hasError() {
        return state.getValue() != null && ((SyncState) state.getValue()).code == 3;
    }
}
