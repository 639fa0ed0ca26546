/*
 * Holds the state of a profile form as LiveData: a name state and name input, an avatar drawable
 * id, a boolean flag, the list of selectable avatar ids, and four mediator results for error,
 * loading, saved and delete. The constructor takes the user and playlist DAOs from the shared
 * database, a single-thread executor and the session manager, then publishes the avatar list.
 * onCleared stops the executor.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MediatorLiveData;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.ProfileAvatars;

import account.SessionManager;

public class AddEditProfileViewModel extends AndroidViewModel {
    /**
     * nameState starts as null, unlike nameInput, which starts as an empty string.
     */
    public final MutableLiveData nameState = new MutableLiveData(null);
    public final MutableLiveData nameInput = new MutableLiveData("");
    public final MutableLiveData avatarLiveData;
    public final MutableLiveData flagLiveData;
    public final MutableLiveData playlistLiveData;
    public final MediatorLiveData errorLiveData;
    public final MediatorLiveData loadingLiveData;
    public final MediatorLiveData savedLiveData;
    public final MediatorLiveData deleteLiveData;

    public final UserDao userDao;
    public final PlaylistDao playlistDao;
    public final ExecutorService executor;
    public final SessionManager settings;

    public AddEditProfileViewModel(Application application) {
        super(application);

        avatarLiveData = new MutableLiveData(R.drawable.profil55);
        flagLiveData = new MutableLiveData(false);
        playlistLiveData = new MutableLiveData();

        new androidx.lifecycle.SingleEventMediator(1);
        errorLiveData = new androidx.lifecycle.SingleEventMediator(1);
        loadingLiveData = new androidx.lifecycle.SingleEventMediator(1);
        savedLiveData = new androidx.lifecycle.SingleEventMediator(1);
        deleteLiveData = new androidx.lifecycle.SingleEventMediator(1);

        AppDatabase db = AppDatabase.getDatabase(application);
        userDao = db.userDao();
        playlistDao = db.playlistDao();
        // One worker thread runs submitted tasks one after another, in the order they are
        // submitted.
        executor = Executors.newSingleThreadExecutor();
        settings = SessionManager.getInstance(application);

        // postValue delivers the avatar id list to observers later on the main thread, so this
        // works whichever thread builds the view model.
        playlistLiveData.postValue(ProfileAvatars.avatarIds);
    }

    @Override
    public final void onCleared() {
        // shutdown lets tasks already queued run to completion but rejects new ones; it does not
        // wait for them to finish.
        executor.shutdown();
    }
}
