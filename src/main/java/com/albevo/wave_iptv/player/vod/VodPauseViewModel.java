/*
 * Keeps three ContentMetadata snapshots and, on mergeAndPublish, layers them into a new object.
 * The worker, generation, currentKey and pendingLoad fields track a background load. onCleared
 * bumps generation, cancels any pending load, stops the worker and removes queued main-thread
 * callbacks.
 */
package com.albevo.wave_iptv.player.vod;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.focus.ContentMetadata;
import app.focus.MetadataResolver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Merges the source, fallback and overlay VOD metadata snapshots and publishes the result to
 * {@link #mergedResult}.
 */
public final class VodPauseViewModel extends AndroidViewModel {

    public final MetadataResolver store;
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final MutableLiveData mergedResult = new MutableLiveData();

    public int generation;
    public String currentKey;
    public Future pendingLoad;

    public ContentMetadata sourceSnapshot;
    public ContentMetadata overlaySnapshot;
    public ContentMetadata fallbackSnapshot;

    public VodPauseViewModel(Application app) {
        super(app);
        MetadataResolver resolver = new MetadataResolver();
        resolver.context = app.getApplicationContext();
        store = resolver;
    }

    @Override
    public final void onCleared() {
        // The generation counter is advanced before the pending load is cancelled.
        generation++;
        Future pending = pendingLoad;
        if (pending != null) {
            pending.cancel(true);
        }
        // shutdownNow interrupts a running task and discards queued ones.
        worker.shutdownNow();
        // A null token removes every pending callback and message on this handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing until a source snapshot exists. Identity fields come from the fallback when
     * present, else from the source, and then fallback, source and overlay are merged in that
     * order. setValue must run on the main thread.
     */
    public final void mergeAndPublish() {
        ContentMetadata s = sourceSnapshot;
        if (s == null) return;

        ContentMetadata fallback = fallbackSnapshot;
        ContentMetadata base = fallback == null
                ? new ContentMetadata(s.userId,
                s.serverId,
                s.itemId,
                s.isSeries, s.episodeKey, s.seasonNumber, s.episodeNumber)
                : new ContentMetadata(fallback.userId,
                fallback.serverId,
                fallback.itemId,
                fallback.isSeries, fallback.episodeKey, fallback.seasonNumber, fallback.episodeNumber);
        if (fallback != null) {
            base.mergeFrom(fallback);
        }
        base.mergeFrom(s);
        base.mergeFrom(overlaySnapshot);
        // After the merge, the source's backdrop and genres are tried first, ahead of whatever the
        // overlay left in base.
        base.backdropUrl = ContentMetadata.firstNonEmpty(s.backdropUrl, base.backdropUrl);
        base.genres = ContentMetadata.firstNonEmpty(s.genres, base.genres);
        mergedResult.setValue(base);
    }

}
