package com.albevo.wave_iptv.viewmodels;

import app.dispatch.LambdaDispatcher;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.i1_2;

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
    public final f0_2<PlaylistEntity> playlistLiveData;
    public final ExecutorService executor;
    public final AtomicBoolean switching;

    public final g0_2<Boolean> switchingLiveData;

    public final f0_2<String> statusLiveData;

    public JaldaVikViewModel(@NonNull Application application) {
        super(application);
        this.switching = new AtomicBoolean(false);
        this.switchingLiveData = new g0_2<>(false);
        this.statusLiveData = new f0_2<>(1);
        this.playlistDao = AppDatabase.getInstance(application).playlistDao();
        this.sessionRepository = SessionManager.getInstance(application);
        this.executor = Executors.newSingleThreadExecutor();
        this.playlistLiveData = i1_2.a(this.sessionRepository.activeUserIdLive, new LambdaDispatcher(this,24));
    }

    @Override
    public final void d() {
        // shutdown lets a switch that is already queued run to completion.
        this.executor.shutdown();
    }

    /**
     * Does nothing when the playlist is already active. The switching flag lets only one switch
     * start; a request made while it is set is dropped, not queued.
     */
    public final void switchPlaylist(PlaylistEntity playlistEntity) {
        long activePlaylistId = this.sessionRepository.getActivePlaylistId();
        if (playlistEntity.getPlaylistId() == activePlaylistId) {
            return;
        }
        if (!this.switching.compareAndSet(false, true)) {
            return;
        }
        // Published before the task is queued, so observers see the busy state before any result.
        this.switchingLiveData.i(true);
        this.executor.execute(new DispatchTask(this,playlistEntity,19));
    }
}
