package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelLazy;

import account.SessionManager;

import app.callbacks.BackPressCallback;
import app.core.AppUtils;
import app.epg3.ActivityViewModelProvider;
import app.playback.PlaybackParams;
import app.playback.ScreenMode;
import app.playlist.EpgNavigationTarget;

import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;
import com.albevo.wave_iptv.viewmodels.LivePlaybackCoordinatorViewModel;
import com.albevo.wavetvplayer.R;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;

/**
 * Live TV host: shows EpgFragment in R.id.fragment_container. The start extras (navigateTo,
 * fromSplash, openTvMyWave, extra_focus_integrated_menu_on_start, the warm-start flags of
 * AppUtils.buildEpgIntent and the group context) are kept in fields and handed to the fragment as
 * its arguments; the guide target of a search result and the stream the intent's PlaybackParams
 * name are handed out once (consumeNavigationTarget, consumeStartPlayback). A new intent replaces
 * them.
 */
public class MainActivity2 extends BaseActivity {

    public static int DEFAULT_STATE = 0;

    /** Tag of the EpgFragment in the container. */
    public static final String EPG_FRAGMENT_TAG = "epg";

    /** A back key went down and its back press has not been handled yet. */
    public boolean backKeyPending;

    public String navigateTo;
    public boolean fromSplash;
    public boolean openTvMyWave;
    public boolean focusIntegratedMenuOnStart;
    public boolean networkConnected;
    public String focusTarget;
    public boolean fastPath;
    public boolean warmStartupEpg;
    public boolean suppressStartupIntegratedMenu;
    public boolean awaitStartupPlayerReturn;
    public boolean isFromFavorites;
    public long actualGroupId = -1L;
    public long requestedGroupId = -1L;
    public long targetGroupId = -1L;
    /** Channel and playlist a search result asks the guide to open on; -1: none. */
    public int targetChannelId = -1;
    public long targetPlaylistId = -1L;
    /** The stream the start intent names (its PlaybackParams extras: a search result, the warm start); null: none. */
    public PlaybackParams startParams;
    public boolean requestedGroupIsCustom;
    public boolean isCustomGroupContext;

    public BackPressCallback backPressCallback;

    /** by viewModels(): ActivityViewModelProvider kinds 1/0/2 (store, factory, extras). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final ViewModelLazy<LivePlaybackCoordinatorViewModel> playbackCoordinatorLazy = new ViewModelLazy(
            JvmClassMappingKt.getKotlinClass(LivePlaybackCoordinatorViewModel.class),
            (Function0) new ActivityViewModelProvider(this, 1),
            (Function0) new ActivityViewModelProvider(this, 0),
            (Function0) new ActivityViewModelProvider(this, 2));

    /** by viewModels(): ActivityViewModelProvider kinds 4/3/5 (store, factory, extras). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final ViewModelLazy<JaldaVikViewModel> playlistSwitchLazy = new ViewModelLazy(
            JvmClassMappingKt.getKotlinClass(JaldaVikViewModel.class),
            (Function0) new ActivityViewModelProvider(this, 4),
            (Function0) new ActivityViewModelProvider(this, 3),
            (Function0) new ActivityViewModelProvider(this, 5));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        readStartExtras(getIntent());
        if (savedInstanceState != null) {
            // A recreated activity keeps the guide's own group, channel, stream and panel: the start's ones were used.
            targetChannelId = -1;
            startParams = null;
            openTvMyWave = false;
        }

        // Starts disabled (BackPressCallback(Object, int)); on for the life of the activity.
        backPressCallback = new BackPressCallback(this, 7);
        backPressCallback.setEnabled(true);
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        if (savedInstanceState == null) {
            EpgFragment fragment = new EpgFragment();
            fragment.setArguments(startArguments());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, EPG_FRAGMENT_TAG)
                    .commit();
            // The start screen "last" (SplashActivity, ProfileSelectionActivity) reads this back for the active user.
            AppUtils.saveLastScreen(SessionManager.getInstance(this).getActiveUserId(),
                    getSharedPreferences("IPTVPrefs", MODE_PRIVATE), openTvMyWave ? "mywave_tv" : "epg");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readStartExtras(intent);
        // A fragment already shown keeps its view; its arguments can no longer be replaced once
        // it is added, so the new start request is read from the fields of this activity.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current == null) {
            EpgFragment fragment = new EpgFragment();
            fragment.setArguments(startArguments());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, EPG_FRAGMENT_TAG)
                    .commit();
        } else if (current instanceof EpgFragment && current.getView() != null) {
            // The guide already has its view: it takes the new requests now (its groups load again for a target).
            ((EpgFragment) current).applyStartRequests(this, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPending = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Reads the start extras; a missing extra keeps its default (false, null or -1). */
    public final void readStartExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        navigateTo = intent.getStringExtra("navigateTo");
        fromSplash = intent.getBooleanExtra("fromSplash", false);
        openTvMyWave = intent.getBooleanExtra("openTvMyWave", false);
        focusIntegratedMenuOnStart = intent.getBooleanExtra("extra_focus_integrated_menu_on_start", false);
        networkConnected = intent.getBooleanExtra("networkConnected", false);
        focusTarget = intent.getStringExtra("focusTarget");
        fastPath = intent.getBooleanExtra("fastPath", false);
        warmStartupEpg = intent.getBooleanExtra("extraWarmStartupEpg", false);
        suppressStartupIntegratedMenu = intent.getBooleanExtra("extraSuppressStartupIntegratedMenu", false);
        awaitStartupPlayerReturn = intent.getBooleanExtra("extraAwaitStartupPlayerReturn", false);
        isFromFavorites = intent.getBooleanExtra("isFromFavorites", false);
        actualGroupId = intent.getLongExtra("actualGroupId", -1L);
        requestedGroupId = intent.getLongExtra("requestedGroupId", -1L);
        targetGroupId = intent.getLongExtra("targetGroupId", -1L);
        targetChannelId = intent.getIntExtra("targetChannelId", -1);
        targetPlaylistId = intent.getLongExtra("targetPlaylistId", -1L);
        startParams = PlaybackParams.fromIntent(intent);
        requestedGroupIsCustom = intent.getBooleanExtra("requestedGroupIsCustom", false);
        isCustomGroupContext = intent.getBooleanExtra("isCustomGroupContext", false);
    }

    /** The intent's extras as the fragment's arguments (empty when the intent has none). */
    public final Bundle startArguments() {
        Intent intent = getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        return extras != null ? new Bundle(extras) : new Bundle();
    }

    /**
     * The TV "My Wave" request of the start intent (openTvMyWave), handed out once: true the first
     * time after a start or new intent that asked for it, then false until the next one.
     */
    public final boolean consumeOpenTvMyWaveRequest() {
        boolean requested = openTvMyWave;
        openTvMyWave = false;
        return requested;
    }

    /**
     * The channel the start intent asks the guide to open on (targetChannelId in targetGroupId of
     * targetPlaylistId), handed out once as consumeOpenTvMyWaveRequest is; null when none was asked.
     */
    public final EpgNavigationTarget consumeNavigationTarget() {
        if (targetChannelId <= 0) {
            return null;
        }
        EpgNavigationTarget target = new EpgNavigationTarget(targetChannelId, targetGroupId, targetPlaylistId);
        targetChannelId = -1;
        return target;
    }

    /** The stream the start intent names, handed out once as consumeNavigationTarget is; null when it names none. */
    public final PlaybackParams consumeStartPlayback() {
        PlaybackParams params = startParams;
        startParams = null;
        return params != null && params.hasVideoUrl() ? params : null;
    }

    /** The EpgFragment in the container, or null while none is added. */
    public final EpgFragment getEpgFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        return fragment instanceof EpgFragment ? (EpgFragment) fragment : null;
    }

    public final LivePlaybackCoordinatorViewModel getPlaybackViewModel() {
        return playbackCoordinatorLazy.getValue();
    }

    public final JaldaVikViewModel getPlaylistSwitchViewModel() {
        return playlistSwitchLazy.getValue();
    }

    /** True while the live player covers the screen (full screen or multi-screen). */
    public final boolean isFullscreenMode() {
        ScreenMode mode = getPlaybackViewModel().viewMode.getValue();
        return mode == ScreenMode.FULLSCREEN || mode == ScreenMode.MULTI_SCREEN;
    }

    public final LivePlaybackCoordinator livePlaybackCoordinator() {
        return new LivePlaybackCoordinator(getPlaybackViewModel());
    }

    /** Back for live playback: leaves full screen or multi-screen for the preview. */
    public static final class LivePlaybackCoordinator {
        public final LivePlaybackCoordinatorViewModel viewModel;

        public LivePlaybackCoordinator(LivePlaybackCoordinatorViewModel viewModel) {
            this.viewModel = viewModel;
        }

        /** True when back was used to leave full screen; false in preview, where nothing changes. */
        public boolean handleBack() {
            ScreenMode mode = viewModel.viewMode.getValue();
            if (mode == ScreenMode.FULLSCREEN || mode == ScreenMode.MULTI_SCREEN) {
                viewModel.exitFullscreen();
                return true;
            }
            return false;
        }
    }

    // ---- groups12: the keys held over the guide (EpgFragment.isKeyHeld, read by a group row's click) ----

    /** Each key goes to the guide's held-key state before the views handle it, so a click on a key's release sees it released. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        EpgFragment epg = getEpgFragment();
        if (epg != null) {
            epg.onActivityKey(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
