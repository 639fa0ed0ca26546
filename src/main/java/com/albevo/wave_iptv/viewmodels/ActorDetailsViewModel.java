/*
 * Keeps a content lookup repository and an optional cancellable subscription. When the view model
 * is cleared it cancels and drops that subscription while holding the instance lock. It then shuts
 * down the repository's executors so no background work outlives it.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import wave.epg.EpgRoomDao;

import app.content.MyWaveLookup;

public final class ActorDetailsViewModel extends AndroidViewModel {
    public final MyWaveLookup repository;
    public EpgRoomDao playerSubscription;

    public ActorDetailsViewModel(Application application) {
        super(application);
        this.repository = new MyWaveLookup(application);
    }

    @Override
    public final void onCleared() {
        synchronized (this) {
            if (playerSubscription != null) {
                playerSubscription.cancel();
                playerSubscription = null;
            }
        }
        repository.shutdownExecutors();
    }
}
