/*
 * Holds LiveData for details, cast, similar items, trailer, a favorite flag, seasons and episodes,
 * backed by a content recommender and a lookup repository. Background work is tracked three ways:
 * a request token that callers compare through isCurrentRequest, a list of CompletableFutures
 * added through trackFuture, and a single cancellable subscription. onCleared invalidates the
 * token, cancels the futures and the subscription, then stops both repositories' executors.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.ui.StatusCallback;

import wave.epg.EpgRoomDao;

import app.content.ContentRecommender;
import app.content.MyWaveLookup;

import app.ui.MediaItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ContentMoreInfoViewModel extends AndroidViewModel {

    public final MutableLiveData detailsLiveData = new MutableLiveData();
    public final MutableLiveData castLiveData = new MutableLiveData();
    public final MutableLiveData similarLiveData = new MutableLiveData();
    public final MutableLiveData trailerLiveData = new MutableLiveData();
    public final MutableLiveData favoriteLiveData = new MutableLiveData(false);
    public final MutableLiveData seasonsLiveData = new MutableLiveData();
    public final MutableLiveData episodesLiveData = new MutableLiveData();
    public final AtomicLong requestToken = new AtomicLong(0);
    public final CopyOnWriteArrayList<CompletableFuture<?>> pendingFutures = new CopyOnWriteArrayList<>();
    public EpgRoomDao subscription;
    public final ContentRecommender contentRepository;
    public final MyWaveLookup playbackRepository;

    public ContentMoreInfoViewModel(Application application) {
        super(application);
        contentRepository = new ContentRecommender(application);
        playbackRepository = new MyWaveLookup(application);
    }

    /**
     * Works on a copy of the list, replacing every item whose buildKey equals the updated item's
     * key, and publishes the copy only if something matched; a missing or empty list is left
     * alone. For example, keys k1, k2, k1 with an updated key k1 replace positions 0 and 2.
     * TextUtils.equals also treats two null keys as equal. Because it uses setValue, it must run
     * on the main thread.
     */
    public static void replaceItem(MutableLiveData liveData, MediaItem2 updated) {
        List<MediaItem2> current = (List<MediaItem2>) liveData.getValue();
        if (current == null || current.isEmpty()) return;

        List<MediaItem2> copy = new ArrayList<>(current);
        boolean changed = false;
        String updatedKey = updated.buildKey();

        for (int i = 0; i < copy.size(); i++) {
            MediaItem2 item = copy.get(i);
            if (TextUtils.equals(updatedKey, item.buildKey())) {
                copy.set(i, updated);
                changed = true;
            }
        }

        if (changed) {
            liveData.setValue(copy);
        }
    }


    @Override
    public final void onCleared() {
        // Incrementing first makes isCurrentRequest return false for every token taken before
        // clearing.
        requestToken.incrementAndGet();
        cancelPendingFutures();
        cancelLoad();
        contentRepository.executor.shutdownNow();
        playbackRepository.shutdownExecutors();
    }

    /**
     * Synchronized on the instance, so cancelling and clearing the subscription cannot interleave
     * with other synchronized access to it.
     */
    public final synchronized void cancelLoad() {
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
    }

    public final void cancelPendingFutures() {
        // CopyOnWriteArrayList iterates over a snapshot, so futures can be added from other
        // threads while this loop runs; finished futures are skipped.
        for (CompletableFuture<?> future : pendingFutures) {
            if (future != null && !future.isDone()) future.cancel(true);
        }
        pendingFutures.clear();
    }

    public final boolean isCurrentRequest(long token) {
        return requestToken.get() == token;
    }

    /**
     * The future is listed before its completion callback is attached. If it has already
     * completed, whenComplete runs the callback right away on the calling thread.
     */
    public final void trackFuture(CompletableFuture<?> future) {
        pendingFutures.add(future);
        future.whenComplete(new StatusCallback(this, future, 7));
    }


}
