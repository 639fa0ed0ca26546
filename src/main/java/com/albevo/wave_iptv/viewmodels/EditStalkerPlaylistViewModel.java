/*
 * Holds the state of the Stalker playlist edit screen: a load result, a loading flag, one-shot
 * message and error channels, the database and the application context, and one worker thread for
 * background jobs.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MediatorLiveData;

import com.albevo.wave_iptv.AppDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EditStalkerPlaylistViewModel extends AndroidViewModel {

    // ── LiveData ──────────────────────────────────────────────────────────────
    @NonNull
    public final MutableLiveData<Object>     loadResult    = new MutableLiveData<>();
    @NonNull
    public final MutableLiveData<Boolean>    loadingState  = new MutableLiveData<>(false);

    @NonNull
    public final MediatorLiveData messageEvent = new androidx.lifecycle.SingleEventMediator(1);
    @NonNull
    public final MediatorLiveData errorEvent   = new androidx.lifecycle.SingleEventMediator(1);

    // ── Dépendances ───────────────────────────────────────────────────────────
    public final AppDatabase database;
    public final Context context;

    // ── Thread de travail ─────────────────────────────────────────────────────
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // ── Constructeur ──────────────────────────────────────────────────────────

    public EditStalkerPlaylistViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
        this.database = AppDatabase.getInstance(application);
    }

    @Nullable
    public static String trimToNull(@Nullable String value) {
        // Unlike EditPlaylistViewModel.trimToNull, the text "null" is kept as a value.
        if (value == null || value.trim().isEmpty()) return null;
        return value.trim();
    }

    /**
     * shutdownNow interrupts a running task and drops queued ones, so pending work does not
     * outlive the screen.
     */
    @Override
    public final void onCleared() { executor.shutdownNow(); }
}
