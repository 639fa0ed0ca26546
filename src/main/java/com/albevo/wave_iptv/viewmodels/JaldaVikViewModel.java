/*
 * Tracks a change of the active playlist. The switching flag and switchingLiveData show whether a
 * switch is under way, and playlistLiveData follows the session's active user id through
 * switchMap. switchPlaylist ignores a request for the playlist that is already active and any
 * request made while a switch is still in flight. An accepted switch runs on a single background
 * thread.
 */
package com.albevo.wave_iptv.viewmodels;

import app.dispatch.LambdaDispatcher;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.DispatchTask;

import account.SessionManager;

/**
 * Bascule la playlist active en arrière-plan.
 */
public class JaldaVikViewModel extends AndroidViewModel {
    public final PlaylistDao playlistDao;
    public final SessionManager sessionRepository;
    public final MediatorLiveData<PlaylistEntity> playlistLiveData;
    public final ExecutorService executor;
    /**
     * switchPlaylist sets this to true with compareAndSet. This class never sets it back to false,
     * so each further switch is refused until other code resets it.
     */
    public final AtomicBoolean switching;

    public final MutableLiveData<Boolean> switchingLiveData;

    public final MediatorLiveData<String> statusLiveData;

    public JaldaVikViewModel(@NonNull Application application) {
        super(application);
        this.switching = new AtomicBoolean(false);
        this.switchingLiveData = new MutableLiveData<>(false);
        this.statusLiveData = new androidx.lifecycle.SingleEventMediator<>(1);
        this.playlistDao = AppDatabase.getInstance(application).playlistDao();
        this.sessionRepository = SessionManager.getInstance(application);
        this.executor = Executors.newSingleThreadExecutor();
        // The playlist source is replaced each time activeUserIdLive emits a new user id. The
        // mapping passed to switchMap is the LambdaDispatcher instance itself.
        this.playlistLiveData = (MediatorLiveData) Transformations.switchMap(this.sessionRepository.activeUserIdLive, (kotlin.jvm.functions.Function1) new LambdaDispatcher(this,24));
    }

    @Override
    public final void onCleared() {
        // shutdown lets an already queued switch finish but accepts no new one. Do not call
        // switchPlaylist once the view model has been cleared.
        this.executor.shutdown();
    }

    public final void switchPlaylist(PlaylistEntity playlistEntity) {
        long activePlaylistId = this.sessionRepository.getActivePlaylistId();
        if (playlistEntity.getPlaylistId() == activePlaylistId) {
            return;
        }
        // compareAndSet checks and claims the flag in one step, so two calls that arrive together
        // queue at most one task. The same-playlist check runs first, so selecting the playlist
        // that is already active never claims the flag.
        if (!this.switching.compareAndSet(false, true)) {
            return;
        }
        this.switchingLiveData.postValue(true);
        this.executor.execute(new DispatchTask(this,playlistEntity,19));
    }
}
