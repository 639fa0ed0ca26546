/*
 * Holds a playlist form as LiveData. The name, URL, username, password and EPG text inputs start
 * empty, the source type starts as M3U_URL and the enabled flag as false. Mediator results cover
 * name and URL errors, save, test and busy. The constructor takes the user and playlist DAOs from
 * the shared database, the session manager, an EPG channel matcher and a single-thread executor,
 * which onCleared shuts down.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MediatorLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;

import app.content.EpgChannelMatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import account.SessionManager;

public class AddPlaylistViewModel extends AndroidViewModel {
    /**
     * Starts at -1 until an id is assigned.
     */
    public long selectedId = -1L;
    public final MutableLiveData nameInput = new MutableLiveData("");
    public final MutableLiveData urlInput = new MutableLiveData("");
    public final MutableLiveData usernameInput = new MutableLiveData("");
    public final MutableLiveData passwordInput = new MutableLiveData("");
    public final MutableLiveData epgInput = new MutableLiveData("");

    public final MutableLiveData sourceTypeLiveData = new MutableLiveData("M3U_URL");
    public final MutableLiveData enabledLiveData = new MutableLiveData(false);
    public final MediatorLiveData nameErrorLiveData = new androidx.lifecycle.SingleEventMediator(1);
    public final MediatorLiveData urlErrorLiveData = new androidx.lifecycle.SingleEventMediator(1);
    public final MediatorLiveData saveLiveData = new androidx.lifecycle.SingleEventMediator(1);
    public final MediatorLiveData testLiveData = new androidx.lifecycle.SingleEventMediator(1);
    public final MediatorLiveData busyLiveData = new androidx.lifecycle.SingleEventMediator(1);

    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final ExecutorService executor;
    public final SessionManager settings;
    public final EpgChannelMatcher importer;

    public AddPlaylistViewModel(Application application) {
        super(application);

        new androidx.lifecycle.SingleEventMediator(1);
        new MutableLiveData();
        new androidx.lifecycle.SingleEventMediator(1);
        new androidx.lifecycle.SingleEventMediator(1);

        AppDatabase db = AppDatabase.getDatabase(application);
        userDao = db.userDao();
        playlistDao = db.playlistDao();
        settings = SessionManager.getInstance(application);
        importer = new EpgChannelMatcher(application);
        // A single worker runs tasks one at a time, in the order they are submitted.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void onCleared() {
        // shutdown lets queued tasks finish but accepts no new ones.
        executor.shutdown();
    }
}
