/*
 * Carries one integer action code and two untyped operands, and runs the matching job when `run()`
 * is called. Each case casts `primary` and `secondary` to the types that action expects, then
 * works only through those objects; the task itself keeps no state beyond its three final fields.
 * The jobs cover several areas: a decoder output-surface swap probe whose result is saved to
 * preferences, focus and visibility fixes for views, and playlist database upkeep. Others run a
 * cached, rate-limited expiry-label lookup, switch the active playlist, handle PIN check results
 * and do sync bookkeeping. Anything thrown in any case leaves `run()` unchanged through
 * `sneakyThrow`.
 */
package app.core;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.MyApplication;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.theme.ThemeStudioFragment;
import com.albevo.wave_iptv.theme.ThemeStudioViewModel;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;
import com.albevo.wavetvplayer.R;

import app.callbacks2.DispatchRunnable;
import app.dao.AppDaoImpl;
import androidx.work.impl.model.WorkGenerationalId;
import app.epg3.FavoritesManager;
import app.epg3.VodSerieCountCache;
import app.epg3.WatchlistController;
import app.focus.SwitchObserver;
import app.history.ChannelSyncManager;
import app.history.WatchHistorySync;
import app.privavia.sync.PrivaViaRepository;
import app.misc.DispatchHolder;
import app.onboarding.callbacks.LatencyCache;
import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;
import app.playlist.PlaylistSelection;
import app.process.ResourceGuard;
import app.jalmevan.TaskRunner;
import app.ratings.SessionHandle;
import app.remote.KeyId;
import app.remote.VodAction;
import settings.IntegrationPanel;
import app.sports.OptionsAdapter;
import app.sync3.GroupSyncScheduler;
import app.sync3.PlaylistSyncManager2;
import app.content.LoadState;
import app.tasks.RunningTasks;
import app.theme2.DispatchAdapter;
import app.theme2.ThemeConfig;
import app.theme2.ThemeMode;
import app.theme2.ThemeModeOption;
import app.theme2.ThemeOption;
import app.ui.FocusRunnable;
import app.ui2.BackupChoiceCallback;
import app.ui2.PinVerificationTask;
import app.ui2.SourceEditCallback;
import app.util.ArrayUtils;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.ExecutionListener;
import app.wave.util.TaskRegistry;
import app.wave.util.WorkerTask;
import account.EpisodeActionDaoImpl;
import account.IdListener;
import account.ParentalLockManager;
import account.PremiumManager;
import account.SessionManager;
import account.ValueCallback;
import trakt.sync.PendingSyncJob;
import trakt.sync.Subscription;
import trakt.sync.SyncSession;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncScheduler;
import trakt.sync.TraktSyncUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import lastSession.ActionCodes;

/**
 * Runs one of several small deferred tasks, chosen by {@link #action}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the `switch` case in `run()`; a code with no case of its own falls through to the
     * default branch.
     */
    public final int action;
    /**
     * First operand; its required type depends on `action`, and a mismatched type fails with a
     * `ClassCastException` when `run()` casts it.
     */
    public final Object primary;
    public final Object secondary;

    /**
     * Arguments are ordered primary, secondary, action, which differs from the field order of the
     * other constructor's slots.
     */
    public DispatchTask(Object primary, Object secondary, int action) {
        this.action = action;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Fixes action 27. Note the slots: the session goes in secondary and the error message in
     * primary, matching how case 27 reads them.
     */
    public DispatchTask(SyncSession syncSession, String message) {
        this.action = 27;
        this.secondary = syncSession;
        this.primary = message;
    }

    // Lets checked exceptions thrown inside run() propagate unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to `T` is erased at run time, so the original throwable is rethrown as is,
        // checked or not; the `RuntimeException` return type only lets callers write `throw
        // sneakyThrow(...)` as a terminating statement.
        throw (T) thrown;
    }

    @Override
    public final void run() {
        try {
            // Every case returns on its own, so no case falls into the next one.
            switch (this.action) {
                case 0:
                    String deviceSignature = (String) this.primary;
                    Context applicationContext = (Context) this.secondary;
                    // Stays false when the device check reports MediaTek, so those devices skip
                    // the probe entirely and store `false`.
                    boolean hasSurfaceSwapSupport = false;
                    if (!DeviceUiUtils.INSTANCE.isMediatekDevice()) {
                        MediaCodec probeCodec = null;
                        ImageReader firstReader = null;
                        ImageReader secondReader = null;
                        try {
                            // A tiny 128x72 AVC format keeps the probe decoder cheap to create and
                            // start.
                            MediaFormat probeFormat = MediaFormat.createVideoFormat("video/avc", 128, 72);
                            probeFormat.setInteger("color-format", 2130708361);
                            probeFormat.setInteger("frame-rate", 30);
                            // Asks the regular codec list for a matching decoder; when it reports
                            // none, the next line falls back to the default decoder for the AVC
                            // type.
                            String decoderName = new MediaCodecList(0).findDecoderForFormat(probeFormat);
                            probeCodec = decoderName == null ? MediaCodec.createDecoderByType("video/avc") : MediaCodec.createByCodecName(decoderName);
                            // Two separate readers give the decoder two distinct surfaces to
                            // switch between.
                            firstReader = ImageReader.newInstance(128, 72, 1, 2);
                            secondReader = ImageReader.newInstance(128, 72, 1, 2);
                            // The running decoder has to accept switching its output to another surface and back
                            probeCodec.configure(probeFormat, firstReader.getSurface(), null, 0);
                            probeCodec.start();
                            probeCodec.setOutputSurface(secondReader.getSurface());
                            probeCodec.setOutputSurface(firstReader.getSurface());
                            String model = Build.MODEL;
                            // Reached only after configure, start and both output-surface switches
                            // succeed; any throwable earlier leaves the flag false through the
                            // catch below.
                            hasSurfaceSwapSupport = true;
                        } catch (Throwable probeError) {
                            String model = Build.MODEL;
                        } finally {
                            // Each cleanup step has its own try, so a failing `stop()` or
                            // `close()` does not prevent releasing the remaining resources;
                            // `stop()` comes before `release()`.
                            if (probeCodec != null) {
                                try {
                                    probeCodec.stop();
                                } catch (Exception ignored) {
                                }
                            }
                            if (probeCodec != null) {
                                try {
                                    probeCodec.release();
                                } catch (Exception ignored) {
                                }
                            }
                            if (firstReader != null) {
                                try {
                                    firstReader.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (secondReader != null) {
                                try {
                                    secondReader.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    AtomicBoolean probeRunning = SurfaceSwapProbe.probeRunning;
                    ExecutorService executorService = SurfaceSwapProbe.executor;
                    // The static results are published before the preferences write, so in-process
                    // readers see them even while the asynchronous `apply()` is still pending.
                    SurfaceSwapProbe.deviceSignature = deviceSignature;
                    SurfaceSwapProbe.swapSupported = hasSurfaceSwapSupport;
                    // Mode 0 is private mode; the stored signature and schema version let a later
                    // read tell whether this saved result matches the current device and format.
                    SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("output_surface_hot_swap_probe", 0);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("device_signature", deviceSignature);
                    edit.putInt("schema_version", 2);
                    edit.putBoolean("supports_swap", hasSurfaceSwapSupport);
                    edit.apply();
                    // Cleared last, after results are published and saved, so code waiting on this
                    // flag sees the finished probe values.
                    probeRunning.set(false);
                    return;
                case 1:
                    OptionsAdapter optionsAdapter = (OptionsAdapter) this.primary;
                    RecyclerView optionsList = (RecyclerView) this.secondary;
                    try {
                        // An empty adapter leaves focus unchanged.
                        if (optionsAdapter.getItemCount() > 0) {
                            RecyclerView.ViewHolder firstHolder = optionsList.findViewHolderForAdapterPosition(0);
                            // A null holder means position 0 is not laid out yet, so the list
                            // scrolls there and posts a `FocusRunnable` to try again after layout.
                            if (firstHolder == null) {
                                optionsList.scrollToPosition(0);
                                optionsList.post(new FocusRunnable(optionsList, 12));
                            } else {
                                firstHolder.itemView.requestFocus();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    return;
                case 2:
                    // Built only by input.KeyHandler, which nothing constructs; the recovered body
                    // (DispatchHolder.dispatchRemoteKey exists nowhere) is in DispatchTaskUnbuiltKinds.
                    return;
                case 3:
                    Runnable endOperation = (Runnable) this.primary;
                    WatchlistController watchlistController = (WatchlistController) this.secondary;
                    // The ending operation runs first, so the watchlist resync sees its effects.
                    endOperation.run();
                    watchlistController.resync();
                    return;
                case 4:
                    Runnable guardedTask = (Runnable) this.primary;
                    ResourceGuard resourceGuard = (ResourceGuard) this.secondary;
                    try {
                        // The `finally` releases the guard whether the task returns or throws; a
                        // throw still propagates through the outer catch.
                        guardedTask.run();
                        return;
                    } finally {
                        resourceGuard.release();
                    }
                case 5:
                    TaskRegistry taskRegistry = (TaskRegistry) this.primary;
                    WorkGenerationalId cacheKey = (WorkGenerationalId) this.secondary;
                    // Listeners are notified while holding the registry lock, so the list cannot
                    // change mid-loop; each gets `onExecuted` with the key and `false`.
                    synchronized (taskRegistry.lock) {
                        ArrayList listeners = taskRegistry.listeners;
                        int listenerCount = listeners.size();
                        for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
                            ((ExecutionListener) listeners.get(listenerIndex)).onExecuted(cacheKey, false);
                        }
                    }
                    return;
                case 6:
                    WorkerTask workerTask = (WorkerTask) this.primary;
                    Future future = (com.google.common.util.concurrent.ListenableFuture) this.secondary;
                    // Cancels with interruption only when the worker's future is already
                    // cancelled; otherwise nothing happens.
                    if (workerTask.future.isCancelled()) {
                        future.cancel(true);
                        return;
                    }
                    return;
                case 8:
                    AppDaoImpl appDao = (AppDaoImpl) this.primary;
                    StartStopToken newEntry = (StartStopToken) this.secondary;
                    ((WatchHistorySync) appDao.adapter).scheduleAt(newEntry, 3);
                    return;
                case 9:
                    IntegrationPanel integrationPanel = (IntegrationPanel) this.primary;
                    androidx.fragment.app.Fragment dialogFragment = (androidx.fragment.app.Fragment) this.secondary;
                    // Drops the dismissed fragment from the panel's tracked list.
                    integrationPanel.addedFragments.remove(dialogFragment);
                    return;
                case 10:
                    OverlayHolder overlayHolder = (OverlayHolder) this.primary;
                    View fallbackView = (View) this.secondary;
                    // Nothing happens while the overlay is hidden.
                    if (overlayHolder.visible) {
                        View focusTarget = null;
                        PlayerOverlayViews playerOverlayViews = (PlayerOverlayViews) overlayHolder.overlayHolder;
                        if (playerOverlayViews != null) {
                            focusTarget = playerOverlayViews.playerView;
                        }
                        // Prefers the player view; falls back to the given view when there are no
                        // overlay views, no player view, or it is not shown.
                        if (focusTarget == null || !focusTarget.isShown()) {
                            focusTarget = fallbackView;
                        }
                        // Trace: player view shown but not focusable, fallback shown and
                        // focusable, so the `else if` focuses the fallback; if neither qualifies,
                        // focus is left alone.
                        if (focusTarget.isShown() && focusTarget.isFocusable()) {
                            focusTarget.requestFocus();
                            return;
                        } else if (fallbackView.isShown() && fallbackView.isFocusable()) {
                            fallbackView.requestFocus();
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                case 11:
                    View hiddenView = (View) this.primary;
                    Runnable endAction = (Runnable) this.secondary;
                    hiddenView.setVisibility(View.GONE);
                    // Alpha and translation are reset after hiding, so the next time the view is
                    // shown it starts from its normal state instead of the end of an animation.
                    hiddenView.setAlpha(1f);
                    hiddenView.setTranslationY(0f);
                    ArrayUtils.setInteractive(hiddenView, false);
                    // The end action is optional and runs only after the view has been fully
                    // reset.
                    if (endAction != null) {
                        endAction.run();
                    }
                    return;
                case 12:
                    // The remote key handler's enter on the guide (RemoteKeyHandler with EpgCallbacks, neither of
                    // which anything in the tree constructs) is in DispatchTaskUnbuiltKinds.
                    return;
                case 13:
                    ChannelSyncManager channelSyncManager = (ChannelSyncManager) this.primary;
                    androidx.media3.common.video.TaskRunnable pendingRunnable = (androidx.media3.common.video.TaskRunnable) this.secondary;
                    // The store reference is cleared before the pending runnable runs, so that
                    // runnable sees the manager without it.
                    channelSyncManager.store = null;
                    pendingRunnable.run();
                    return;
                case 14:
                    PremiumManager premiumManager = (PremiumManager) this.primary;
                    PlaylistSyncManager2 playlistSyncManager = (PlaylistSyncManager2) this.secondary;
                    // `observeForever` keeps this observer registered without a lifecycle, so it
                    // keeps reacting to premium status changes until something removes it.
                    premiumManager.premiumStatusAlias.observeForever(new SwitchObserver(playlistSyncManager, 13));
                    return;
                case 15:
                    AppDatabase roomDatabase = (AppDatabase) this.primary;
                    PlaylistEntity createPlaylistEntity = (PlaylistEntity) this.secondary;
                    // The playlist row is saved first; channels, films and series are then cleared
                    // using the same owner and playlist ids.
                    roomDatabase.playlistDao().savePlaylist(createPlaylistEntity);
                    roomDatabase.channelDao().deleteOrphans(createPlaylistEntity.getUserOwnerId(), createPlaylistEntity.getPlaylistId());
                    roomDatabase.filmDao().deleteByPlaylist(createPlaylistEntity.getUserOwnerId(), createPlaylistEntity.getPlaylistId());
                    roomDatabase.seriesDao().deleteForUser(createPlaylistEntity.getUserOwnerId(), createPlaylistEntity.getPlaylistId());
                    return;
                case 16:
                    PlaylistManagementViewModel managementViewModel = (PlaylistManagementViewModel) this.primary;
                    List<PlaylistEntity> playlistNames = (List<PlaylistEntity>) this.secondary;
                    // Each entity's current `displayOrder` is written back by playlist and owner
                    // id; an empty list writes nothing.
                    for (PlaylistEntity playlistEntity : playlistNames) {
                        PlaylistDao playlistDao = managementViewModel.playlistDao;
                        long playlistId = playlistEntity.playlistId;
                        long userId = playlistEntity.userOwnerId;

                        playlistDao.updateDisplayOrder(playlistEntity.displayOrder, playlistId, userId);
                    }
                    return;
                case 17:
                    PlaylistManagementViewModel managerViewModel = (PlaylistManagementViewModel) this.primary;
                    PlaylistEntity checkedPlaylist = (PlaylistEntity) this.secondary;
                    ConcurrentHashMap.KeySetView pendingIds = managerViewModel.pendingIds;
                    ConcurrentHashMap pendingUrls = managerViewModel.pendingUrls;
                    ConcurrentHashMap titleCache = managerViewModel.pendingTitles;
                    // Skips playlists with a running task or a lookup already in progress.
                    if (RunningTasks.isRunning(checkedPlaylist.getPlaylistId()) || pendingIds.contains(checkedPlaylist.getPlaylistId())) {
                        return;
                    }
                    // Playlists missing from the view model's map get no label at all.
                    PlaylistSelection playlistSelection = (PlaylistSelection) managerViewModel.playlistMap.get(checkedPlaylist.getPlaylistId());
                    if (playlistSelection == null) {
                        return;
                    }
                    String fallbackName = playlistSelection.fallbackName;
                    long targetPlaylistId = checkedPlaylist.getPlaylistId();
                    String passwordHash = Integer.toHexString((checkedPlaylist.getPassword() != null ? checkedPlaylist.getPassword() : "").hashCode());

                    // Builds a credential signature from the trimmed, lowercased type, the trimmed
                    // URL and username, and the hex hash of the password. Example: type " ID ",
                    // URL "srv", user "u", password "a" gives "id|srv|u|61".
                    String signature = (checkedPlaylist.getType() != null ? checkedPlaylist.getType().trim().toLowerCase(Locale.ROOT) : "") + '|' + (checkedPlaylist.getServerUrl() != null ? checkedPlaylist.getServerUrl().trim() : "") + '|' + (checkedPlaylist.getUsername() != null ? checkedPlaylist.getUsername().trim() : "") + '|' + passwordHash;
                    // `put` returns the signature stored before; a different one means the
                    // credentials changed, so the cached label and retry time are dropped to force
                    // a fresh lookup.
                    String previousSignature = (String) managerViewModel.pendingFlags.put(targetPlaylistId, signature);
                    if (previousSignature != null && !previousSignature.equals(signature)) {
                        titleCache.remove(Long.valueOf(targetPlaylistId));
                        pendingUrls.remove(Long.valueOf(targetPlaylistId));
                    }
                    String cachedTitle = (String) titleCache.get(targetPlaylistId);
                    // A non-blank cached label is reused without any network call.
                    if (cachedTitle != null && !cachedTitle.trim().isEmpty()) {
                        managerViewModel.renamePlaylist(targetPlaylistId, cachedTitle);
                        return;
                    }
                    Long retryAt = (Long) pendingUrls.get(targetPlaylistId);
                    long now = System.currentTimeMillis();
                    // A retry time in the future means a recent lookup failed, so the last label
                    // or the fallback name is shown without a new request.
                    if (retryAt != null && retryAt > now) {
                        String retryTitle = (String) titleCache.get(targetPlaylistId);
                        managerViewModel.renamePlaylist(targetPlaylistId, retryTitle != null ? retryTitle : fallbackName);
                        return;
                    }
                    // Only playlists whose type is exactly "id" (case-sensitive, unlike the
                    // signature) and have a non-empty URL and username and a non-null password are
                    // looked up; all others get the fallback name cached.
                    if (!"id".equals(checkedPlaylist.getType()) || checkedPlaylist.getServerUrl() == null || checkedPlaylist.getUsername() == null || checkedPlaylist.getPassword() == null || checkedPlaylist.getServerUrl().isEmpty() || checkedPlaylist.getUsername().isEmpty()) {
                        titleCache.put(targetPlaylistId, fallbackName);
                        pendingUrls.remove(Long.valueOf(targetPlaylistId));
                        managerViewModel.renamePlaylist(targetPlaylistId, fallbackName);
                        return;
                    }
                    // `add` on the concurrent key set is the atomic claim: if another thread added
                    // the id first, this call backs off, so only one lookup per playlist runs at a
                    // time.
                    if (!pendingIds.add(targetPlaylistId)) {
                        return;
                    }
                    try {
                        Application application = managerViewModel.getApplication();
                        SessionHandle session = app.util.AppUtils.fetchPlaylistJson(application, checkedPlaylist, 4L);
                        try {
                            JSONObject userInfo = session.payload.optJSONObject("user_info");
                            // A missing, absent or JSON-null `exp_date` caches the fallback name
                            // and clears any retry time, so later calls reuse it without a
                            // request.
                            if (userInfo == null || !userInfo.has("exp_date") || userInfo.isNull("exp_date")) {
                                titleCache.put(targetPlaylistId, fallbackName);
                                pendingUrls.remove(Long.valueOf(targetPlaylistId));
                                managerViewModel.renamePlaylist(targetPlaylistId, fallbackName);
                            } else {
                                long expirySeconds = userInfo.optLong("exp_date", 0L);
                                if (expirySeconds <= 0L) {
                                    titleCache.put(targetPlaylistId, fallbackName);
                                    pendingUrls.remove(Long.valueOf(targetPlaylistId));
                                    managerViewModel.renamePlaylist(targetPlaylistId, fallbackName);
                                } else {
                                    // `exp_date` is in seconds and `Date` needs milliseconds; 100
                                    // becomes 100000. Because `expirySeconds` is positive here,
                                    // the product is zero or negative only when the multiplication
                                    // overflows, which yields "N/A".
                                    long expiryMillis = expirySeconds * 1000L;
                                    String expiryLabel;
                                    if (expiryMillis <= 0L) {
                                        expiryLabel = "N/A";
                                    } else {
                                        try {
                                            Date expiryDate = new Date(expiryMillis);
                                            Context formatContext = null;
                                            try {
                                                // A failing application-context lookup leaves the
                                                // context null, and formatting still runs with it.
                                                formatContext = MyApplication.appContext();
                                            } catch (Exception ignored) {
                                            }
                                            expiryLabel = AppUtils.formatDate(formatContext, expiryDate, 2);
                                        } catch (Exception formatError) {
                                            expiryLabel = "Validation Date Invalide";
                                        }
                                    }
                                    // The formatted label is cached and the retry time cleared, so
                                    // later calls with unchanged credentials return it at the
                                    // cached-label check.
                                    titleCache.put(targetPlaylistId, expiryLabel);
                                    pendingUrls.remove(Long.valueOf(targetPlaylistId));
                                    managerViewModel.renamePlaylist(targetPlaylistId, expiryLabel);
                                }
                            }
                        } catch (Throwable sessionError) {
                            // The session is closed before rethrowing; a failure while closing is
                            // attached as suppressed to the original error instead of replacing
                            // it.
                            try {
                                session.close();
                            } catch (Throwable closeError) {
                                sessionError.addSuppressed(closeError);
                            }
                            throw sessionError;
                        }
                        session.close();
                    } catch (Exception fetchError) {
                        // Wait 10 minutes before the next lookup of this playlist
                        pendingUrls.put(targetPlaylistId, System.currentTimeMillis() + 600000L);
                        // Shows the last cached label if one exists, so a failed request does not
                        // erase a label obtained earlier.
                        String lastTitle = (String) titleCache.get(targetPlaylistId);
                        managerViewModel.renamePlaylist(targetPlaylistId, lastTitle != null ? lastTitle : fallbackName);
                    } finally {
                        // The claim is released on every path, including errors, so a later call
                        // can look this playlist up again.
                        pendingIds.remove(targetPlaylistId);
                    }
                    return;
                case 18:
                    PlaylistManagementViewModel hostViewModel = (PlaylistManagementViewModel) this.primary;
                    DispatchTask taskWrapper = (DispatchTask) this.secondary;
                    // The wrapped task runs only while the view model is not destroyed, so late
                    // callbacks do nothing after teardown.
                    if (!hostViewModel.destroyed) {
                        taskWrapper.run();
                        return;
                    }
                    return;
                case 19:
                    JaldaVikViewModel switcherViewModel = (JaldaVikViewModel) this.primary;
                    PlaylistEntity playlist = (PlaylistEntity) this.secondary;
                    Context switcherContext = switcherViewModel.getApplication();
                    PlaylistDao switcherDao = switcherViewModel.playlistDao;
                    SessionManager sessionManager = switcherViewModel.sessionRepository;
                    androidx.lifecycle.MutableLiveData errorMessages = (androidx.lifecycle.MutableLiveData) switcherViewModel.statusLiveData;
                    androidx.lifecycle.MutableLiveData loadingState = (androidx.lifecycle.MutableLiveData) switcherViewModel.switchingLiveData;
                    AtomicBoolean switching = switcherViewModel.switching;
                    long switchPlaylistId = playlist.getPlaylistId();
                    try {
                        long activeUserId = sessionManager.getActiveUserId();
                        // -1 means no active user; only an error message is posted and the
                        // `finally` still clears the switching state.
                        if (activeUserId == -1) {
                            errorMessages.postValue(switcherContext.getString(R.string.profile_selection_error_no_active_user));
                        } else {
                            PlaylistEntity ownedPlaylist = switcherDao.findByKey(switchPlaylistId);
                            if (ownedPlaylist == null) {
                                errorMessages.postValue(switcherContext.getString(R.string.profile_selection_error_invalid_playlist));
                            } else if (ownedPlaylist.getUserOwnerId() != activeUserId) {
                                errorMessages.postValue(switcherContext.getString(R.string.profile_selection_error_playlist_wrong_user_active));
                            } else if (sessionManager.getActivePlaylistId() != switchPlaylistId) {
                                // The group sync is queued before the switch is written.
                                GroupSyncScheduler.enqueueSync(switcherContext, activeUserId, switchPlaylistId);
                                // Rechecks that the active user is still the one read above, so a
                                // profile change during this work does not get this playlist
                                // written against it.
                                if (sessionManager.getActiveUserId() == activeUserId) {
                                    switcherDao.setActivePlaylist(activeUserId, switchPlaylistId);
                                    if (!switcherViewModel.sessionRepository.switchSession(activeUserId, switchPlaylistId, false)) {
                                        // A failed session switch is turned into an exception so
                                        // that the catch below posts the generic change-playlist
                                        // error.
                                        throw new IllegalStateException("Unable to sync active playlist session state");
                                    }
                                }
                            }
                        }
                    } catch (Exception switchError) {
                        errorMessages.postValue(switcherContext.getString(R.string.profile_selection_error_change_playlist));
                    } finally {
                        // Runs on every path, so the switching flag and the loading indicator are
                        // always reset; `postValue` allows this to run off the main thread.
                        switching.set(false);
                        loadingState.postValue(Boolean.FALSE);
                    }
                    return;
                case 20:
                    PinVerificationTask pinTask = (PinVerificationTask) this.primary;
                    LoadState state = (LoadState) this.secondary;
                    FragmentActivity activity = pinTask.activity;
                    Dialog pinDialog = pinTask.dialog;
                    LifecycleOwner owner = pinTask.lifecycleOwner;
                    boolean[] isProcessing = pinTask.processing;
                    BackupChoiceCallback callback = pinTask.successCallback;
                    EditText input = pinTask.pinInput;
                    Button confirmButton = pinTask.confirmButton;
                    SourceEditCallback errorHandler = pinTask.errorCallback;
                    // The result is applied only while the activity is alive, the dialog is
                    // showing and the lifecycle is at least RESUMED; otherwise it is dropped
                    // silently.
                    if (!activity.isFinishing() && !activity.isDestroyed() && pinDialog.isShowing() && ((LifecycleRegistry) owner.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                        if (state.flag) {
                            // Marks the dialog as processing before the success callback receives
                            // the close action built from the input and dialog.
                            isProcessing[0] = true;
                            DispatchRunnable closeAction = new DispatchRunnable(input, pinDialog, 14);
                            callback.onBackupChoice(closeAction, confirmButton);
                            return;
                        } else {
                            // A failed check re-enables confirm so the user can try again.
                            confirmButton.setEnabled(true);
                            int status = state.count;
                            // A caller-supplied error handler takes over the failure, receiving
                            // the status, a `TaskRunner` bound to the processing flag, input and
                            // dialog, and the button and input.
                            if (errorHandler != null) {
                                TaskRunner taskRunner = new TaskRunner(isProcessing, input, pinDialog, 5);
                                errorHandler.onSourceEdit(status, taskRunner, confirmButton, input);
                                return;
                            }
                            // The status is mapped through `ActionCodes.ordinalOf`: 1 is PIN not
                            // configured, 2 is inactive, 3 is incorrect and marks the field, and
                            // any other value gets the generic error.
                            int statusIndex = ActionCodes.ordinalOf(status);
                            if (statusIndex == 1) {
                                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_not_configured), 1).show();
                                return;
                            } else if (statusIndex == 2) {
                                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_inactive), 1).show();
                                return;
                            } else if (statusIndex != 3) {
                                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_generic), 1).show();
                                return;
                            } else {
                                input.setError(activity.getString(R.string.error_pin_incorrect));
                                PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.error_pin_incorrect), 0).show();
                                return;
                            }
                        }
                    }
                    return;
                case 21:
                    ValueCallback valueCallback = (ValueCallback) this.primary;
                    Exception error = (Exception) this.secondary;
                    // Only the exception's message, possibly null, reaches the callback, paired
                    // with `false`.
                    valueCallback.onComplete(error.getMessage(), false);
                    return;
                case 22:
                    EpisodeActionDaoImpl episodeDao = (EpisodeActionDaoImpl) this.primary;
                    IdListener idListener = (IdListener) this.secondary;
                    // Picks a user id: the first positive id whose user is PIN protected,
                    // otherwise the first positive id, otherwise 0. Example: users with ids 0, 5
                    // (not protected) and 7 (protected) give 7; without 7, they give 5.
                    long selectedUserId = 0;
                    try {
                        List<UserEntity> allUsers = AppDatabase.getInstance((Context) episodeDao.database).userDao().findAll();
                        Iterator<UserEntity> userIterator = allUsers.iterator();
                        while (true) {
                            if (!userIterator.hasNext()) {
                                selectedUserId = 0;
                                break;
                            }
                            UserEntity next = userIterator.next();
                            if (next != null) {
                                long userId = next.getUserId();
                                if (userId > 0) {
                                    if (((ParentalLockManager) episodeDao.manager).isPinProtected(userId)) {
                                        selectedUserId = userId;
                                        break;
                                    }
                                }
                            }
                        }
                        if (selectedUserId <= 0) {
                            Iterator<UserEntity> fallbackIterator = allUsers.iterator();
                            while (true) {
                                if (!fallbackIterator.hasNext()) {
                                    break;
                                }
                                UserEntity fallbackUser = fallbackIterator.next();
                                if (fallbackUser != null) {
                                    long fallbackUserId = fallbackUser.getUserId();
                                    if (fallbackUserId > 0) {
                                        selectedUserId = fallbackUserId;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    ((Handler) episodeDao.handler).post(new androidx.media3.exoplayer.audio.SharedTaskRunnable(idListener, selectedUserId, 19));
                    return;
                case 23:
                    ThemeStudioFragment themeFragment = (ThemeStudioFragment) this.primary;
                    SyncDaoImpl result = (SyncDaoImpl) this.secondary;
                    // The imported theme is applied only while the fragment is still added, which
                    // also keeps `requireContext()` below from failing.
                    if (themeFragment.isAdded()) {
                        ThemeStudioViewModel themeStudioViewModel = themeFragment.viewModel;
                        ThemeMode themeMode = (ThemeMode) result.source;
                        ThemeConfig themeConfig = (ThemeConfig) result.sink;
                        // The view model stores `copy()` of the imported config rather than the
                        // object passed in.
                        themeStudioViewModel.customThemeLiveData.setValue(themeConfig.copy());
                        // For CUSTOM mode the palette and swatch use custom overrides built from
                        // the config; for any other mode both follow the app setting.
                        themeStudioViewModel.paletteLiveData.setValue(themeMode == ThemeMode.CUSTOM ? ThemeModeOption.ofCustomOverride(themeConfig.baseThemeMode) : ThemeModeOption.ofFollowingApp(themeMode));
                        themeStudioViewModel.swatchLiveData.setValue(themeMode == ThemeMode.CUSTOM ? ThemeOption.ofCustom(themeConfig.primarySwatch) : ThemeOption.ofFollowingApp(themeConfig.primarySwatch));
                        // The preset key is cleared before refreshing, so the base theme and the
                        // dirty state are recomputed for the imported theme with no preset.
                        themeStudioViewModel.activePresetKey = null;
                        themeStudioViewModel.updateBaseTheme();
                        themeStudioViewModel.refreshDirtyState();
                        PlaylistUtils.makeWaveToast(themeFragment.requireContext(), themeFragment.getString(R.string.theme_studio_import_success), 0).show();
                        return;
                    }
                    return;
                case 24:
                    AppDaoImpl latencyDao = (AppDaoImpl) this.primary;
                    LatencyCache entry = (LatencyCache) this.secondary;
                    // The map is locked while the entry's `describe()` key is removed, so other
                    // code locking the same map sees a consistent state.
                    synchronized ((HashMap) latencyDao.store) {
                        ((HashMap) latencyDao.store).remove(entry.describe());
                    }
                    // The follow-up work runs as a `DispatchAdapter` on the repository's I/O
                    // executor, not on this thread.
                    PrivaViaRepository.runAsync((ExecutorService) ((PrivaViaRepository) latencyDao.database).ioExecutor, new DispatchAdapter(latencyDao, entry, 3));
                    return;
                case 25:
                    PrivaViaRepository repository = (PrivaViaRepository) this.primary;
                    PrivaViaBindingEntity binding = (PrivaViaBindingEntity) this.secondary;
                    // Writes the binding through the repository's DAO with an upsert.
                    repository.getDao().upsertBinding(binding);
                    return;
                case 26:
                    TraktSyncScheduler scheduler = (TraktSyncScheduler) this.primary;
                    PendingSyncJob pending = (PendingSyncJob) this.secondary;
                    try {
                        try {
                            scheduler.performSync(pending);
                        } catch (RuntimeException syncError) {
                            TraktSyncUtils.isDatabaseLocked(syncError);
                            scheduler.backoff(pending);
                        }
                    } finally {
                        // The subscription handle is closed and cleared on every path; nulling it
                        // keeps a later run from closing it again.
                        Subscription syncHandle = pending.handler;
                        if (syncHandle != null) {
                            syncHandle.close();
                            pending.handler = null;
                        }
                    }
                    return;
                case 27:
                    SyncSession syncSession = (SyncSession) this.secondary;
                    // The sync error message is stored for the session's profile (a null clears it).
                    String message = (String) this.primary;
                    syncSession.historySync.context.setSyncStatus(syncSession.sessionId, message);
                    return;
                case 28:
                    TraktSyncManager syncManager = (TraktSyncManager) this.primary;
                    Runnable queuedRunnable = (Runnable) this.secondary;
                    // The queued work runs inside one database transaction.
                    syncManager.database.runInTransaction(queuedRunnable);
                    return;
                // Any action without its own case, such as 7 or one above 28, lands here and is
                // treated as a queued action of the sync manager.
                default:
                    TraktSyncManager traktSyncManager = (TraktSyncManager) this.primary;
                    TraktActionQueueEntity pendingAction = (TraktActionQueueEntity) this.secondary;
                    // Resets the favorites and the cached VOD and series counts, then bumps the
                    // presentation revision for the action's user.
                    FavoritesManager.getOrCreate(traktSyncManager.context).reset();
                    VodSerieCountCache.invalidateCounts();
                    TraktSyncUtils.bumpPresentationRevision(traktSyncManager, pendingAction.userId);
                    return;
            }
        } catch (Throwable thrown) {
            // Any throwable from a case, checked or not, leaves `run()` unchanged despite
            // `Runnable` not declaring it.
            throw sneakyThrow(thrown);
        }
    }
}
