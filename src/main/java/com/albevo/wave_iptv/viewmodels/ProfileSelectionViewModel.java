/*
 * Drives the choice of a profile and one of its playlists. selectPlaylist takes a fresh number
 * from requestCounter, sets loadingLiveData to true and queues the work on a single background
 * thread. changePlaylist re-checks that number between its steps, so a selection made outdated by
 * anything that advances the counter returns false. activePlaylistLiveData follows the session's
 * active user through switchMap, and playlistStateLiveData follows the session's mapped playlist
 * id. The static LiveData and set are shared by every instance.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.media3.exoplayer.audio.TwoIdTaskRunnable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.focus.SwitchObserver;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.core.AppUtils;

import app.playback.TaskRunnable;

import app.sync3.GroupSyncScheduler;

import app.playlist.ProfileSelectionMapper;
import app.playlist.ProfileDeleteTask;

import account.SessionManager;

/**
 * ViewModel responsable de la logique métier de sélection d'un user et d'une playlist.
 */
public class ProfileSelectionViewModel extends AndroidViewModel {
    /**
     * Static, so every instance observes the same value through its selectionMediator.
     */
    public static final MutableLiveData<Long> sharedSelectionLiveData = new MutableLiveData<>();
    public static final Set pendingSelections = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());

    public final Handler mainHandler;
    public final MutableLiveData<Boolean> loadingLiveData;
    public final MutableLiveData<PlaylistEntity> pendingLiveData;
    public final PlaylistDao playlistDao;
    public final MutableLiveData<Boolean> selectionSuccessLiveData;
    public final UserDao userDao;
    public final MediatorLiveData<Object> progressLiveData;
    public final MediatorLiveData<String> errorLiveData;
    public final MediatorLiveData<Object> statusLiveData;
    public final MediatorLiveData<PlaylistEntity> activePlaylistLiveData;
    /**
     * Identifies the current selection request. Any increment makes older request ids fail
     * isCurrentRequest.
     */
    public final AtomicLong requestCounter;
    public final MediatorLiveData<Object> playlistStateLiveData;
    public final MutableLiveData<Object> selectedLiveData;
    public final MutableLiveData<Boolean> cancelledLiveData;
    public final MediatorLiveData<Object> selectionMediator;

    public final MutableLiveData<Boolean> invalidLiveData;
    /** Profile id of the open playlist chooser (posted with the playlists that open it). */
    public final MutableLiveData<Long> chooserUserId = new MutableLiveData<>();
    public final Application context;

    public ProfileSelectionViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
        this.selectionMediator = new MediatorLiveData<>();
        this.requestCounter = new AtomicLong(0L);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.loadingLiveData = new MutableLiveData<>(false);
        this.selectionSuccessLiveData = new MutableLiveData<>(false);
        this.cancelledLiveData = new MutableLiveData<>(false);
        this.selectedLiveData = new MutableLiveData<>();
        this.pendingLiveData = new MutableLiveData<>();
        this.statusLiveData = new androidx.lifecycle.SingleEventMediator<>(1);
        this.errorLiveData = new androidx.lifecycle.SingleEventMediator<>(1);
        this.invalidLiveData = new MutableLiveData<>(false);
        this.progressLiveData = new androidx.lifecycle.SingleEventMediator<>(1);
        AppDatabase database = AppDatabase.getInstance(application);
        this.userDao = database.userDao();
        this.playlistDao = database.playlistDao();
        this.sessionRepository = SessionManager.getInstance(application);
        this.executor = Executors.newSingleThreadExecutor();
        // A MediatorLiveData listens to its sources only while it is observed itself, so changes
        // to the shared value reach SwitchObserver only then.
        this.selectionMediator.addSource(sharedSelectionLiveData, new SwitchObserver(this,14));
        this.activePlaylistLiveData = (MediatorLiveData) Transformations.switchMap(this.sessionRepository.activeUserIdLive, new ProfileSelectionMapper(this, 0));
        LiveData source = this.sessionRepository.mappedPlaylistId;
        ProfileSelectionMapper mapper = new ProfileSelectionMapper(this, 1);
        MediatorLiveData mediator;
        // Valeur initiale calculée seulement si la source est déjà initialisée
        if (source.isInitialized()) {
            mediator = new MediatorLiveData(mapper.invoke(source.getValue()));
        } else {
            mediator = new MediatorLiveData();
        }
        final MediatorLiveData target = mediator;
        // Every later value from mappedPlaylistId goes through the same mapper. MediatorLiveData
        // delivers source changes on the main thread, which makes setValue valid here.
        mediator.addSource(source, value -> target.setValue(mapper.invoke(value)));
        this.playlistStateLiveData = mediator;
        // This task is queued first on the single thread, so it runs before any selection made
        // afterwards.
        this.executor.execute(new TaskRunnable(this,6));
    }
    public final SessionManager sessionRepository;
    public final ExecutorService executor;
    public final String getString(int resId) {
        Context context = getApplication();
        return context.getString(resId);
    }
    @Override
    public final void onCleared() {
        // Advancing the counter makes a selection that is still running fail its next
        // isCurrentRequest check. Clearing the handler drops posted selection checks that have not
        // run yet.
        this.requestCounter.incrementAndGet();
        this.mainHandler.removeCallbacksAndMessages(null);
        this.executor.shutdown();
    }

    public final void cancel() {
        // cancel acts only when loadingLiveData is not TRUE. In that case it advances the counter,
        // clears loading, and posts null to selectedLiveData and pendingLiveData.
        if (this.isCancelled()) {
            return;
        }
        this.requestCounter.incrementAndGet();
        this.loadingLiveData.setValue(false);
        this.selectedLiveData.postValue(null);
        this.pendingLiveData.postValue(null);
    }

    public final void postSelectionCheck(long requestId) {
        // The task runs later on the main thread with this request id, and onCleared can discard
        // it before it runs.
        this.mainHandler.post(new ProfileDeleteTask(this,requestId, 0));
    }
    public final boolean isCancelled() {
        // True exactly when loadingLiveData holds TRUE; a null value counts as false.
        return Boolean.TRUE.equals(this.loadingLiveData.getValue());
    }

    public final boolean isCurrentRequest(long requestId) {
        return this.requestCounter.get() == requestId;
    }
    /**
     * The playlist chooser opens only while no selection is loading and the menu is not grouped by
     * playlist, the same two conditions selectPlaylist and activatePlaylist check.
     */
    public final boolean canSelectPlaylist() {
        return !this.isCancelled() && this.isUngrouped();
    }
    public final boolean isUngrouped() {
        Application application = getApplication();
        return !"grouped_by_playlist".equals(AppUtils.getGroupMenuLayout(application));
    }
    /**
     * Returns true only when the request was still current before the sync was queued and again
     * before activation, and the session accepted the pair. The counter is read again after
     * enqueueSync because another request or onCleared may advance it in the meantime. When
     * activation fails, the error is posted only if the request is still current.
     */
    public final boolean changePlaylist(long profileId, long playlistId, long requestId) {
        if (!this.isCurrentRequest(requestId)) {
            return false;
        }
        Application application = getApplication();
        GroupSyncScheduler.enqueueSync(application, profileId, playlistId);
        if (!this.isCurrentRequest(requestId)) {
            return false;
        }
        boolean activated = this.sessionRepository.activateSession(profileId, playlistId);
        if (activated) {
            this.selectionSuccessLiveData.postValue(true);
            return true;
        } else if (!this.isCurrentRequest(requestId)) {
            return false;
        } else {
            String message = this.getString(R.string.profile_selection_error_change_playlist);
            this.errorLiveData.postValue(message);
            return false;
        }
    }
    /**
     * Returns silently while a selection is loading or when the menu is grouped by playlist. Only
     * a null playlist posts an error. Otherwise it takes the next request id and sets loading with
     * setValue, so it must be called on the main thread.
     */
    public final void selectPlaylist(long profileId, PlaylistEntity playlist) {
        if (this.isCancelled()) {
            return;
        }
        if (!this.isUngrouped()) {
            return;
        }
        if (playlist == null) {
            String message = this.getString(R.string.profile_selection_error_invalid_playlist);
            this.errorLiveData.postValue(message);
            return;
        }
        long requestId = this.requestCounter.incrementAndGet();
        this.loadingLiveData.setValue(true);
        this.executor.execute(new TwoIdTaskRunnable(this,requestId,playlist,profileId,21));
    }

    /**
     * Prefers the session's active playlist id, then the first entry flagged active, then the
     * first entry. Example: ids 3, 5 and 8 with active id 5 return 5; with no id matching and none
     * flagged, 3 is returned. The list must not be empty, because get(0) throws otherwise.
     */
    public final PlaylistEntity pickPlaylist(ArrayList<PlaylistEntity> v) {
        long activeId = this.sessionRepository.getActivePlaylistId();
        for (PlaylistEntity pl : v) {
            if (pl.getPlaylistId() == activeId) {
                return pl;
            }
        }
        for (PlaylistEntity pl : v) {
            if (pl.isActive()) {
                return pl;
            }
        }
        return v.get(0);
    }

}
