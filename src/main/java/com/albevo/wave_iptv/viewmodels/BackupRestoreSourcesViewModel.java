/*
 * Owns a single named worker thread, a status LiveData and the time of the last backup; clearing
 * the view model stops the worker.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.NamedThreadFactory;

public final class BackupRestoreSourcesViewModel extends AndroidViewModel {
    public final ExecutorService executor;
    public final MutableLiveData statusLiveData;
    public long lastBackupTime;

    public BackupRestoreSourcesViewModel(Application application) {
        super(application);
        AtomicInteger counter = new AtomicInteger();
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("BackupRestoreSources", counter));
        statusLiveData = new MutableLiveData();
    }

    @Override
    public final void onCleared() {
        // shutdownNow interrupts the running task and drops queued ones, so no work continues
        // after the view model is cleared.
        executor.shutdownNow();
    }
}
