/*
 * Provides the playlist DAO and a PlaylistServerUrls built over the same database, along with a
 * single-thread executor and two LiveData. saveInProgress starts as false, and resultLiveData
 * delivers PlaylistSnapshot values through a SingleEventMediator. onCleared uses shutdownNow, so a
 * queued task is dropped and a running one is interrupted.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;

import app.content.PlaylistServerUrls;
import app.playlist.PlaylistSnapshot;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ServerUrlManagementViewModel extends AndroidViewModel {
    public final PlaylistDao playlistDao;
    public final MutableLiveData<Boolean> saveInProgress;
    public final PlaylistServerUrls urlRepository;
    public final MediatorLiveData<PlaylistSnapshot> resultLiveData;

    public final ExecutorService executor;

    public ServerUrlManagementViewModel(@NonNull Application application) {
        super(application);
        this.saveInProgress = new MutableLiveData<>(false);
        this.resultLiveData = new androidx.lifecycle.SingleEventMediator<>(1);
        AppDatabase database = AppDatabase.getInstance(application);
        this.playlistDao = database.playlistDao();

        this.urlRepository = new PlaylistServerUrls(database);
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void onCleared() {
        this.executor.shutdownNow();
    }

}
