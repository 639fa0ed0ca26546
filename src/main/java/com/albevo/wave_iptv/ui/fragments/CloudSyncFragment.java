/*
 * Runs a cloud sync settings screen that switches between a share (export) mode and a mode chooser
 * with an active sync status, based on shareModeActive. Its state lives in public fields that the
 * helper listeners, observers and runnables receive through "this". Data and control flow in a
 * loop: LiveData from two ViewModels, SessionManager and SyncEvents feeds indexed observers,
 * background reads run on a single-thread executor through weak references, and results come back
 * through runOnUi. Deferred focus requests carry a token that pause and view destruction
 * increment, so stale requests are dropped. onDestroyView releases timers, the dialog, listeners
 * and views, and onDestroy shuts the executor down.
 */
package com.albevo.wave_iptv.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ResultRunnable;
import androidx.leanback.widget.TaggedIntValue;
import androidx.lifecycle.ViewModelProvider;

import app.callbacks.ViewActionRunnable;
import app.callbacks2.DispatchRunnable;
import app.callbacks2.ForwardingCallback;
import app.clicks.CloudSyncClickListener;
import app.clicks.CloudSyncCountdownTimer;
import app.clicks.CloudSyncDataRunnable;
import app.clicks.CloudSyncDismissListener;
import app.clicks.CloudSyncStateObserver;
import app.clicks.CloudSyncStateRunnable;
import app.clicks.CloudSyncStatusRunnable;
import app.clicks.DeferredUiRunnable;
import app.content.PlaylistSyncRepository;
import app.film.FilmDaoImpl;
import app.history.WatchHistorySync;
import app.sports.TargetDialogShowListener;
import app.sports.WatchSyncHelper;
import app.sync3.PlaylistLinkStore;
import app.tasks.DispatchTask;
import app.ui.CheckedChangeListener;
import ui.DialogUtils;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;
import com.albevo.wavetvplayer.R;

import account.SessionManager;


import androidx.appcompat.app.AlertDialog;

import events.SyncEvents;
import integration.IntegrationStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.DeviceIdentity;
import lastSession.ActionCodes;


/**
 * Listeners, observers and runnables are built with this instance and an integer index, and they
 * reach the fragment through its public fields and methods.
 */
public class CloudSyncFragment extends Fragment {

    /**
     * Runs background tasks one at a time in submission order. Once onDestroy shuts it down,
     * refreshPlaylists returns without queuing anything.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Playlists the screen can pick from. When it is empty, the select and generate-code buttons
     * are disabled and the selected text shows the "none" string.
     */
    public final ArrayList<PlaylistEntity> playlists = new ArrayList<>();

    public CloudSyncViewModel viewModel;
    public SessionManager sessionManager;
    public WatchHistorySync watchHistorySync;
    public WatchSyncHelper watchSyncHelper;
    public FilmDaoImpl filmDao;
    public PlaylistLinkStore playlistLinkStore;
    public PlaylistSyncRepository playlistSyncRepository;
    public JaldaVikViewModel jaldaVikViewModel;

    public View authContainer;
    public View contentContainer;
    public View modeChooser;
    public View activeStatusContainer;
    public View exportContainer;
    public View infoButton;
    public ProgressBar authProgress;
    public Button googleSignInButton;
    public TextView authErrorText;
    public ImageView activeStateIcon;
    public TextView activeStateText;
    public TextView activeMessageText;
    public Button activePlaylistButton;
    public View traktWarningContainer;
    public Button shareModeButton;
    public Button importModeButton;
    public CheckBox playlistsCheckBox;
    public CheckBox favoritesCheckBox;
    public CheckBox historyProgressCheckBox;
    public CheckBox groupsCheckBox;
    public TextView selectedPlaylistText;
    public TextView credentialsNoticeText;
    public Button selectPlaylistButton;
    public Button generateCodeButton;
    public TextView statusMessageText;
    public TextView rateLimitText;
    public View codeContainer;
    public TextView syncBucketText;
    public CheckBox bucketGroupSyncCheckBox;
    public TextView bucketGroupSyncDescription;
    public Button manualPullButton;
    public Button toggleSyncButton;
    public Button googleSignOutButton;
    public AlertDialog pairingCodeDialog;
    public View pairingCodeLoadingContainer;
    public View pairingCodeResultContainer;
    public TextView dialogGeneratedCodeText;
    public TextView dialogCodeCountdownText;
    public ProgressBar syncProgress;
    public CloudSyncCountdownTimer codeCountdownTimer;
    public CloudSyncCountdownTimer retryCountdownTimer;
    /**
     * -1 means no explicit choice, and getTargetPlaylistId then falls back to the session's active
     * playlist. updateSelectedPlaylist replaces an id missing from playlists with the first
     * entry's id.
     */
    public long selectedPlaylistId = -1L;
    /**
     * Wall-clock time in milliseconds until which code generation stays disabled. The value 0 is
     * always in the past, so it means no limit.
     */
    public long rateLimitUntil = 0L;
    // Incremented to invalidate pending deferred focus requests.
    public int focusRequestToken;

    public boolean codeLoading;
    // Set while the premium refresh that precedes a code request runs; a click then only reopens
    // the pairing dialog.
    public boolean premiumCheckInProgress;
    public boolean statusLoading;
    public boolean shareModeActive;
    public boolean authLoading;
    public boolean playlistSyncLoading;
    public boolean operationPending;
    // Set while a cloud link/unlink action runs; CloudSyncStatusRunnable disables the toggle then.
    public boolean cloudActionPending;
    public boolean importLoading;
    public boolean exportLoading;
    public boolean playlistSwitchLoading;
    // Set while code calls setChecked on bucketGroupSyncCheckBox, so its listener ignores that change.
    public boolean suppressBucketToggle;
    // Set when the bucket checkbox loses focus by being disabled, so focus can return to it later.
    public boolean restoreBucketFocus;

    /**
     * The registration is made in the constructor because the Activity Result API only accepts
     * launchers registered before the fragment is created. Results go to a ForwardingCallback with
     * index 8.
     */
    public CloudSyncFragment() {
        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ForwardingCallback(this, 8));
    }

    // Keeps the first and last four characters of long codes.
    public static String shortenCode(String syncCode) {
        // Trimming comes first, so both the length test and the cut use the cleaned text. For
        // example, "ABCD1234EFGH" (12 characters) becomes "ABCD...EFGH", and "  AB12CD34 " (8
        // after trimming) comes back whole as "AB12CD34".
        String clean = syncCode.trim();
        if (clean.length() <= 8) return clean;
        return clean.substring(0, 4) + "..." + clean.substring(clean.length() - 4);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_sync, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The helpers below are given the application context, so they do not keep a reference to
        // the activity.
        Context appContext = requireContext().getApplicationContext();

        watchHistorySync = DeviceIdentity.getInstance(appContext).resolveDeviceId();
        sessionManager = SessionManager.getInstance(appContext);
        watchSyncHelper = new WatchSyncHelper(appContext, 5);
        filmDao = new FilmDaoImpl(appContext);
        playlistLinkStore = new PlaylistLinkStore(appContext, 0);
        playlistSyncRepository = new PlaylistSyncRepository(appContext);

        // Views must be bound before setupListeners runs, because that method calls several
        // buttons without null checks.
        bindViews(view);

        viewModel = new ViewModelProvider(this).get(CloudSyncViewModel.class);

        FragmentActivity activity = requireActivity();
        // This ViewModel is scoped to the activity, so its state outlives this fragment's view and
        // is shared with anything else using the same activity.
        jaldaVikViewModel = new ViewModelProvider(activity).get(JaldaVikViewModel.class);

        // Observers use the view lifecycle owner, so they detach at onDestroyView and never reach
        // the view fields after those are nulled. Each observer gets its own index.
        viewModel.accountLiveData.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 1));
        viewModel.premiumLiveData.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 2));
        viewModel.codeLiveData.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 3));
        viewModel.rateLimitLiveData.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 4));
        viewModel.syncStateLiveData.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 5));

        if (jaldaVikViewModel != null && sessionManager != null) {
            jaldaVikViewModel.playlistLiveData.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 6));
            jaldaVikViewModel.switchingLiveData.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 7));
            jaldaVikViewModel.statusLiveData.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 8));
            sessionManager.mappedPlaylistId.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 9));
        }

        // setupListeners calls generateCodeButton, selectPlaylistButton, googleSignInButton,
        // manualPullButton and toggleSyncButton without null checks, so the layout must contain
        // them.
        setupListeners();

        // The auth section starts hidden and the content is shown at once. No sign-in step gates
        // the screen here.
        authContainer.setVisibility(View.GONE);
        showContent();

        googleSignInButton.setVisibility(View.GONE);
        if (googleSignOutButton != null) googleSignOutButton.setVisibility(View.GONE);
        authErrorText.setVisibility(View.GONE);
        authProgress.setVisibility(View.GONE);

        // The weak reference lets the queued task find the fragment gone instead of keeping it
        // alive. refreshPlaylists(false) queues after this task, and the single thread runs it
        // afterwards.
        WeakReference<CloudSyncFragment> weakRef = new WeakReference<>(this);
        executor.execute(new CloudSyncDataRunnable(weakRef, 0));
        refreshPlaylists(false);

        // Registered last, so any change it reports arrives after views, listeners and the first
        // background loads are in place.
        SyncEvents.changes.observe(getViewLifecycleOwner(), new CloudSyncStateObserver(this, 0));
    }

    /**
     * Looks up every view from the fragment layout. Optional views may come back null, which later
     * methods tolerate. The sync controls start hidden, disabled and unfocusable until the sync
     * state reveals them.
     */
    private void bindViews(View root) {
        authContainer = root.findViewById(R.id.authContainer);
        contentContainer = root.findViewById(R.id.contentContainer);
        modeChooser = root.findViewById(R.id.cloudSyncModeChooser);
        activeStatusContainer = root.findViewById(R.id.cloudSyncActiveStatusContainer);
        exportContainer = root.findViewById(R.id.cloudSyncExportContainer);
        infoButton = root.findViewById(R.id.btnCloudSyncInfo);

        authErrorText = root.findViewById(R.id.tvAuthError);
        authProgress = root.findViewById(R.id.progressAuth);
        googleSignInButton = root.findViewById(R.id.btnGoogleSignIn);
        activeStateIcon = root.findViewById(R.id.ivCloudSyncActiveState);
        activeStateText = root.findViewById(R.id.tvCloudSyncActiveState);
        activePlaylistButton = root.findViewById(R.id.btnCloudSyncActivePlaylist);
        activeMessageText = root.findViewById(R.id.tvCloudSyncActiveMessage);
        traktWarningContainer = root.findViewById(R.id.cloudSyncTraktWarningContainer);
        shareModeButton = root.findViewById(R.id.btnCloudSyncShareMode);
        importModeButton = root.findViewById(R.id.btnCloudSyncImportMode);
        playlistsCheckBox = root.findViewById(R.id.cbPlaylists);
        favoritesCheckBox = root.findViewById(R.id.cbFavorites);
        historyProgressCheckBox = root.findViewById(R.id.cbHistoryProgress);
        groupsCheckBox = root.findViewById(R.id.cbGroups);
        // The four option checkboxes get the same custom indicator drawable and padding.
        applyCheckboxDrawable(playlistsCheckBox);
        applyCheckboxDrawable(favoritesCheckBox);
        applyCheckboxDrawable(historyProgressCheckBox);
        applyCheckboxDrawable(groupsCheckBox);
        selectedPlaylistText = root.findViewById(R.id.tvSelectedPlaylist);
        credentialsNoticeText = root.findViewById(R.id.tvCredentialsCompatibilityNotice);
        selectPlaylistButton = root.findViewById(R.id.btnSelectPlaylist);
        generateCodeButton = root.findViewById(R.id.btnGenerateCode);
        TextView generatedCodeText = root.findViewById(R.id.tvGeneratedCode);
        TextView codeCountdownText = root.findViewById(R.id.tvCodeCountdown);
        rateLimitText = root.findViewById(R.id.tvRateLimit);
        statusMessageText = root.findViewById(R.id.tvStatusMessage);
        codeContainer = root.findViewById(R.id.codeContainer);
        syncProgress = root.findViewById(R.id.progressSync);
        syncBucketText = root.findViewById(R.id.tvSyncBucket);
        bucketGroupSyncCheckBox = root.findViewById(R.id.cbBucketGroupSync);
        bucketGroupSyncDescription = root.findViewById(R.id.tvBucketGroupSyncDescription);
        applyCheckboxDrawable(bucketGroupSyncCheckBox);
        manualPullButton = root.findViewById(R.id.btnManualPull);
        toggleSyncButton = root.findViewById(R.id.btnToggleSync);
        googleSignOutButton = root.findViewById(R.id.btnGoogleSignOut);

        // Hidden and disabled at first, so a half-loaded status cannot trigger a link toggle.
        if (toggleSyncButton != null) {
            toggleSyncButton.setVisibility(View.GONE);
            toggleSyncButton.setEnabled(false);
        }

        if (manualPullButton != null) {
            manualPullButton.setVisibility(View.GONE);
            manualPullButton.setEnabled(false);
            manualPullButton.setFocusable(false);
            manualPullButton.setFocusableInTouchMode(false);
        }

        if (bucketGroupSyncCheckBox != null) {
            bucketGroupSyncCheckBox.setVisibility(View.GONE);
            bucketGroupSyncCheckBox.setEnabled(false);
            bucketGroupSyncCheckBox.setFocusable(false);
            bucketGroupSyncCheckBox.setFocusableInTouchMode(false);
        }
        if (bucketGroupSyncDescription != null) bucketGroupSyncDescription.setVisibility(View.GONE);

        if (infoButton != null) {
            infoButton.setFocusable(true);
            infoButton.setFocusableInTouchMode(true);
        }

        // The playlists option is forced on and taken out of view and focus, so the user cannot
        // untick it.
        if (playlistsCheckBox != null) {
            playlistsCheckBox.setChecked(true);
            playlistsCheckBox.setEnabled(false);
            playlistsCheckBox.setClickable(false);
            playlistsCheckBox.setFocusable(false);
            playlistsCheckBox.setFocusableInTouchMode(false);
            playlistsCheckBox.setVisibility(View.GONE);
        }

        // Applies the current shareModeActive to the mode containers as soon as the views exist.
        updateModeVisibility();
    }

    /**
     * Gives each button its own CloudSyncClickListener index. The optional buttons get null checks
     * and the required ones do not.
     */
    private void setupListeners() {
        if (shareModeButton != null) shareModeButton.setOnClickListener(new CloudSyncClickListener(this, 4));
        if (importModeButton != null) importModeButton.setOnClickListener(new CloudSyncClickListener(this, 7));
        if (infoButton != null) infoButton.setOnClickListener(new CloudSyncClickListener(this, 8));
        generateCodeButton.setOnClickListener(new CloudSyncClickListener(this, 9));
        selectPlaylistButton.setOnClickListener(new CloudSyncClickListener(this, 10));

        if (activePlaylistButton != null)
            activePlaylistButton.setOnClickListener(new CloudSyncClickListener(this, 0));

        googleSignInButton.setOnClickListener(new CloudSyncClickListener(this, 1));

        manualPullButton.setOnClickListener(new CloudSyncClickListener(this, 2));
        if (bucketGroupSyncCheckBox != null)
            bucketGroupSyncCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        toggleSyncButton.setOnClickListener(new CloudSyncClickListener(this, 3));
        if (googleSignOutButton != null) googleSignOutButton.setOnClickListener(new CloudSyncClickListener(this, 6));
    }

    /**
     * Removes the platform button drawable and tint and puts the selector at the start as a
     * compound drawable. The 10 dp gap becomes pixels with density, for example 20 px at density
     * 2.0.
     */
    public final void applyCheckboxDrawable(@Nullable CheckBox checkBox) {
        if (checkBox == null) return;
        checkBox.setButtonDrawable(null);
        checkBox.setButtonTintList(null);
        checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.custom_checkbox_selector, 0, 0, 0);
        checkBox.setCompoundDrawablePadding(Math.round(10f * getResources().getDisplayMetrics().density));
    }

    /**
     * The two modes never show together: with shareModeActive true only the export container is
     * visible, and with it false the chooser and status are visible and export is hidden. Null
     * views are skipped.
     */
    public final void updateModeVisibility() {
        if (modeChooser != null) {
            modeChooser.setVisibility(shareModeActive ? View.GONE : View.VISIBLE);
        }
        if (activeStatusContainer != null) {
            activeStatusContainer.setVisibility(shareModeActive ? View.GONE : View.VISIBLE);
        }
        if (exportContainer != null) {
            exportContainer.setVisibility(shareModeActive ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the dialog to its loading state: spinner shown, result hidden, code and countdown
     * cleared. Every view is null-checked, so the method does nothing before the dialog is first
     * built or after onDestroyView clears the fields.
     */
    public final void resetPairingCodeDialog() {
        if (pairingCodeLoadingContainer != null) pairingCodeLoadingContainer.setVisibility(View.VISIBLE);
        if (pairingCodeResultContainer != null) pairingCodeResultContainer.setVisibility(View.GONE);
        if (dialogGeneratedCodeText != null) dialogGeneratedCodeText.setText(null);
        if (dialogCodeCountdownText != null) {
            dialogCodeCountdownText.setText(null);
            dialogCodeCountdownText.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the first non-empty value from name, username and server URL. TextUtils.isEmpty treats
     * null and "" alike. If all are empty, the result is the fallback string formatted with the
     * playlist id.
     */
    public final String getPlaylistDisplayName(PlaylistEntity playlist) {
        if (!TextUtils.isEmpty(playlist.name)) return playlist.name;
        if (!TextUtils.isEmpty(playlist.username)) return playlist.username;
        if (!TextUtils.isEmpty(playlist.serverUrl)) return playlist.serverUrl;
        return getString(R.string.cloud_sync_playlist_fallback, playlist.playlistId);
    }

    /**
     * Returns the "missing" string for -1, the display name when the id is in playlists, and
     * otherwise the fallback string formatted with the id.
     */
    public final String getPlaylistLabel(long playlistId) {
        if (playlistId == -1L) {
            return getString(R.string.cloud_sync_active_playlist_missing);
        }
        PlaylistEntity playlist = findPlaylist(playlistId);
        if (playlist != null) return getPlaylistDisplayName(playlist);
        return getString(R.string.cloud_sync_playlist_fallback, playlistId);
    }

    public final void showContent() {
        if (contentContainer == null) return;

        // Visibility is read before it is changed, so the entry animation runs only on a
        // hidden-to-visible transition.
        boolean wasHidden = contentContainer.getVisibility() != View.VISIBLE;
        contentContainer.setVisibility(View.VISIBLE);
        updateModeVisibility();
        // Inside SettingsActivity both the animation and the automatic focus are skipped, and
        // tryRequestFocus applies its own settings checks.
        if (wasHidden && !(getActivity() instanceof SettingsActivity)) {
            animateIn(contentContainer);
        }
        // Focus is moved only when nothing inside the content already has it. In share mode it
        // goes to the first usable control, otherwise to the share button if it is on screen.
        if (!(getActivity() instanceof SettingsActivity) && contentContainer.findFocus() == null) {
            if (shareModeActive) {
                requestFocusDeferred(findFirstFocusableControl());
            } else if (shareModeButton != null && shareModeButton.isShown()) {
                requestFocusDeferred(shareModeButton);
            }
        }
    }

    /**
     * Reopening while the dialog is showing only resets it to loading and builds no second dialog.
     * Otherwise it inflates a new view and points the dialog fields at it, so later updates reach
     * the newest dialog.
     */
    public final void showPairingCodeDialog() {
        if (!isAdded()) return;

        if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
            resetPairingCodeDialog();
            return;
        }

        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_cloud_sync_pairing_code, null, false);
        pairingCodeLoadingContainer = dialogView.findViewById(R.id.pairingCodeLoadingContainer);
        pairingCodeResultContainer = dialogView.findViewById(R.id.pairingCodeResultContainer);
        dialogGeneratedCodeText = dialogView.findViewById(R.id.tvDialogGeneratedCode);
        dialogCodeCountdownText = dialogView.findViewById(R.id.tvDialogCodeCountdown);
        resetPairingCodeDialog();

        AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(requireContext());
        dialogBuilder.setTitle(R.string.cloud_sync_code_dialog_title);

        pairingCodeDialog = DialogUtils.buildDialog(
                dialogBuilder.setView(dialogView).setNegativeButton(R.string.cloud_sync_code_dialog_close, null),
                new TargetDialogShowListener(this, 5));
        AlertDialog dialog = pairingCodeDialog;
        // The dismiss listener, index 2, is attached before show so the dialog never appears
        // without it.
        DialogUtils.setOnDismissListener(dialog, new CloudSyncDismissListener(this, 2));
        dialog.show();
    }

    /**
     * Unlike showStatusMessage, this shows the text for a resource id and has no empty case.
     */
    public final void showStatusMessageRes(int messageRes) {
        if (statusMessageText == null) return;
        statusMessageText.setText(messageRes);
        statusMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty message hides and clears the status text instead of showing a blank line.
     */
    public final void showStatusMessage(String message) {
        if (statusMessageText == null) return;
        if (TextUtils.isEmpty(message)) {
            hideStatusMessage();
            return;
        }
        statusMessageText.setText(message);
        statusMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * Changing the playlist is allowed only when neither auth nor a switch is loading and the
     * session has an active playlist or playlists is non-empty. The dimmed alpha reflects only
     * authLoading, not a playlist switch.
     */
    public final void updateActivePlaylistButton() {
        if (activePlaylistButton == null || sessionManager == null) return;
        boolean canChangeSelectedPlaylist = !authLoading && !playlistSwitchLoading &&
                (sessionManager.getActivePlaylistId() != -1L || !playlists.isEmpty());

        activePlaylistButton.setEnabled(canChangeSelectedPlaylist);
        activePlaylistButton.setFocusable(canChangeSelectedPlaylist);
        activePlaylistButton.setFocusableInTouchMode(canChangeSelectedPlaylist);
        activePlaylistButton.setAlpha(authLoading ? 0.65f : 1f);
    }

    /**
     * Rebuilds D-pad links around the sync controls, counting only those that are on screen and
     * enabled. Example: bucket checkbox hidden and manual pull usable gives right from generate
     * code to btnManualPull, and up from manual pull to cbGroups. When none of them is usable, the
     * right link points generate code at itself, which keeps focus in place.
     */
    public final void updateFocusOrder() {
        boolean hasSelectorFocus = bucketGroupSyncCheckBox != null && bucketGroupSyncCheckBox.isShown() && bucketGroupSyncCheckBox.isEnabled();
        boolean hasManualPullFocus = manualPullButton != null && manualPullButton.isShown() && manualPullButton.isEnabled();
        boolean hasToggleFocus = toggleSyncButton != null && toggleSyncButton.isShown() && toggleSyncButton.isEnabled();

        if (generateCodeButton != null) {
            int rightTarget = hasSelectorFocus ? R.id.cbBucketGroupSync :
                    hasManualPullFocus ? R.id.btnManualPull :
                            hasToggleFocus ? R.id.btnToggleSync :
                                    R.id.btnGenerateCode;
            generateCodeButton.setNextFocusRightId(rightTarget);
        }

        if (manualPullButton != null) {
            int upTarget = hasSelectorFocus ? R.id.cbBucketGroupSync : R.id.cbGroups;
            int downTarget = hasToggleFocus ? R.id.btnToggleSync : R.id.btnManualPull;
            manualPullButton.setNextFocusUpId(upTarget);
            manualPullButton.setNextFocusDownId(downTarget);
        }

        if (bucketGroupSyncCheckBox != null) {
            int downTarget = hasManualPullFocus ? R.id.btnManualPull :
                    hasToggleFocus ? R.id.btnToggleSync :
                            R.id.cbBucketGroupSync;
            bucketGroupSyncCheckBox.setNextFocusDownId(downTarget);
        }

        // The toggle's links are set only when it is usable. Up goes to the nearest usable control
        // above it, and left always goes to generate code.
        if (hasToggleFocus) {
            int upTarget = hasManualPullFocus ? R.id.btnManualPull :
                    hasSelectorFocus ? R.id.cbBucketGroupSync :
                            R.id.btnGenerateCode;
            toggleSyncButton.setNextFocusUpId(upTarget);
            toggleSyncButton.setNextFocusLeftId(R.id.btnGenerateCode);
        }
    }

    /**
     * The notice shows only when a playlist is given, the link store exists and it reports a
     * notice for that playlist id. Passing null hides it.
     */
    public final void updateCredentialsNotice(@Nullable PlaylistEntity playlist) {
        if (credentialsNoticeText == null) return;
        boolean shouldShow = playlist != null && playlistLinkStore != null
                && playlistLinkStore.requiresCredentialsNotice(playlist.playlistId);
        credentialsNoticeText.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public final void updateGenerateCodeButton() {
        if (generateCodeButton == null) return;

        // Focus is read before disabling, because a focused view that becomes disabled loses
        // focus. This value decides whether focus must be moved elsewhere.
        boolean restoreGenerateButton = generateCodeButton.hasFocus();
        boolean hasPlaylist = !playlists.isEmpty();
        // Generating needs at least one playlist and an expired rate limit. For example,
        // rateLimitUntil one minute ahead disables the button until a later update runs after that
        // time.
        boolean canGenerate = hasPlaylist && rateLimitUntil <= System.currentTimeMillis();

        generateCodeButton.setEnabled(canGenerate);
        generateCodeButton.setFocusable(canGenerate);
        generateCodeButton.setFocusableInTouchMode(canGenerate);

        if (!canGenerate && restoreGenerateButton) {
            // Fallback targets are tried in order: select playlist, then the playlists, favorites,
            // history and groups checkboxes. Each must be enabled and visible itself, and nothing
            // is done if none qualifies.
            Button fallbackFocusButton = selectPlaylistButton != null && selectPlaylistButton.isEnabled() && selectPlaylistButton.getVisibility() == View.VISIBLE ? selectPlaylistButton :
                    playlistsCheckBox != null && playlistsCheckBox.isEnabled() && playlistsCheckBox.getVisibility() == View.VISIBLE ? playlistsCheckBox :
                            favoritesCheckBox != null && favoritesCheckBox.isEnabled() && favoritesCheckBox.getVisibility() == View.VISIBLE ? favoritesCheckBox :
                                    historyProgressCheckBox != null && historyProgressCheckBox.isEnabled() && historyProgressCheckBox.getVisibility() == View.VISIBLE ? historyProgressCheckBox :
                                            groupsCheckBox != null && groupsCheckBox.isEnabled() && groupsCheckBox.getVisibility() == View.VISIBLE ? groupsCheckBox :
                                                    null;
            if (fallbackFocusButton != null) {
                requestFocusDeferred(fallbackFocusButton);
            }
        }
    }

    /**
     * Button states are refreshed first, then the selected text. An empty list shows the "none"
     * text and hides the credentials notice.
     */
    public final void updateSelectedPlaylist() {
        boolean hasPlaylists = !playlists.isEmpty();
        selectPlaylistButton.setEnabled(hasPlaylists && !playlistSwitchLoading);
        updateGenerateCodeButton();
        updateActivePlaylistButton();

        if (!hasPlaylists) {
            selectedPlaylistText.setText(R.string.cloud_sync_playlist_none);
            updateCredentialsNotice(null);
            return;
        }

        PlaylistEntity selectedPlaylist = findPlaylist(selectedPlaylistId);
        // A stale or -1 selection is replaced by the first playlist and written back to
        // selectedPlaylistId, so getTargetPlaylistId then returns it.
        if (selectedPlaylist == null) {
            selectedPlaylist = playlists.get(0);
            selectedPlaylistId = selectedPlaylist.playlistId;
        }
        selectedPlaylistText.setText(getPlaylistDisplayName(selectedPlaylist));
        updateCredentialsNotice(selectedPlaylist);
    }

    /**
     * Shows the time until retry, or hides the text when retryAfterMs is zero or negative.
     */
    public final void updateRateLimitText(long retryAfterMs) {
        if (rateLimitText == null) return;

        if (retryAfterMs <= 0L) {
            rateLimitText.setVisibility(View.GONE);
            return;
        }

        // Round up to whole minutes, at least one.
        long retryMinutes = Math.max(1L, (retryAfterMs + 59_999L) / 60_000L);
        // Worked examples: 90,000 ms gives 2 minutes, 3,600,000 gives 60 minutes shown as "1 hour"
        // with no minute part, and 5,400,000 gives 90 minutes shown as 1 hour plus 30 minutes.
        long retryHours = retryMinutes / 60L;
        long retryMinutesOnly = retryMinutes % 60L;
        String retryText;
        if (retryHours > 0L) {
            retryText = getResources().getQuantityString(R.plurals.hours, (int) retryHours, (int) retryHours);
            if (retryMinutesOnly > 0L) {
                retryText = retryText + " " + getResources().getQuantityString(R.plurals.minutes, (int) retryMinutesOnly, (int) retryMinutesOnly);
            }
        } else {
            retryText = getResources().getQuantityString(R.plurals.minutes, (int) retryMinutes, (int) retryMinutes);
        }

        // Visibility is read before the text is shown, so the entry animation plays only when the
        // text first appears, not on each refresh.
        boolean justShown = rateLimitText.getVisibility() != View.VISIBLE;
        rateLimitText.setText(getString(R.string.cloud_sync_rate_limit_retry_in, retryText));
        rateLimitText.setVisibility(View.VISIBLE);
        if (justShown) animateIn(rateLimitText);
    }

    public final void hideStatusMessage() {
        if (statusMessageText == null) return;
        statusMessageText.setText(null);
        statusMessageText.setVisibility(View.GONE);
    }

    /**
     * Returns the first control that is enabled and on screen, checking select, generate,
     * favorites and manual pull in that order. isShown also requires every ancestor to be visible.
     * Returns null if none qualifies.
     */
    public final @Nullable Button findFirstFocusableControl() {
        if (selectPlaylistButton != null && selectPlaylistButton.isEnabled() && selectPlaylistButton.isShown()) return selectPlaylistButton;
        if (generateCodeButton != null && generateCodeButton.isEnabled() && generateCodeButton.isShown()) return generateCodeButton;
        if (favoritesCheckBox != null && favoritesCheckBox.isEnabled() && favoritesCheckBox.isShown()) return favoritesCheckBox;
        if (manualPullButton != null && manualPullButton.isEnabled() && manualPullButton.isShown()) return manualPullButton;
        return null;
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null. A -1 id matches
     * nothing unless an entry carries that id.
     */
    public final @Nullable PlaylistEntity findPlaylist(long playlistId) {
        for (PlaylistEntity playlist : playlists) {
            if (playlist.playlistId == playlistId) return playlist;
        }
        return null;
    }

    /**
     * Prefers the explicit selection, then the session's active playlist. It returns -1 when
     * neither is set or the session manager is null.
     */
    public final long getTargetPlaylistId() {
        if (selectedPlaylistId != -1L) return selectedPlaylistId;
        if (sessionManager != null) {
            long activePlaylistId = sessionManager.getActivePlaylistId();
            if (activePlaylistId != -1L) return activePlaylistId;
        }
        return -1L;
    }

    /**
     * Background tasks call this to reach the UI thread. Nothing is posted when the activity is
     * gone, finishing or destroyed, and the runnable is wrapped in a DispatchRunnable with index
     * 20.
     */
    public final void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        activity.runOnUiThread(new DispatchRunnable(this, runnable, 20));
    }

    /**
     * Maps the ordinal that ActionCodes gives for the value's b field to a message. A null error
     * or an ordinal outside 0 to 5 yields the generic message.
     */
    public final String getErrorMessage(@Nullable TaggedIntValue authError) {
        if (authError == null) return getString(R.string.cloud_sync_error_generic);
        switch (ActionCodes.ordinal(authError.b)) {
            case 0:
                return getString(R.string.cloud_sync_error_invalid_code);
            case 1:
                return getString(R.string.cloud_sync_error_expired);
            case 2:
                return getString(R.string.cloud_sync_error_rate_limited);
            case 3:
                return getString(R.string.cloud_sync_error_permission);
            case 4:
                return getString(R.string.cloud_sync_error_not_premium);
            case 5:
                return getString(R.string.cloud_sync_error_network);
            default:
                return getString(R.string.cloud_sync_error_generic);
        }
    }

    /**
     * Cancels any running animation first so presses do not stack, then scales to 97% over 70 ms.
     * The end action is a ViewActionRunnable with index 6.
     */
    public static void animatePress(@Nullable View view) {
        if (view == null) return;
        view.animate().cancel();
        view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(70L).withEndAction(new ViewActionRunnable(view, 6)).start();
    }

    /**
     * Only visible views animate. The view starts transparent and 10 dp lower, for example 30 px
     * at density 3.0, then fades and slides into place over 170 ms.
     */
    public final void animateIn(@Nullable View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        view.animate().cancel();
        view.setAlpha(0f);
        view.setTranslationY(10f * getResources().getDisplayMetrics().density);
        view.animate().alpha(1f).translationY(0f).setDuration(170L).start();
    }

    public final void requestFocusDeferred(@Nullable final View view) {
        View root = getView();
        if (view == null || root == null) return;

        // The token is incremented before the focus check, so even a call on an already focused
        // view cancels earlier pending requests. Example: request A posted with token 5, then a
        // call on a focused view raises it to 6 and returns, and A's task sees 5 ≠ 6 and drops.
        final int token = ++this.focusRequestToken;
        if (view.hasFocus()) return;

        view.post(new DispatchTask(this, root, view, token, 12));
    }

    public final void tryRequestFocus(@NonNull View root, @NonNull View view, int token, int attempt) {
        // Gives up if a newer request, pause or view destruction changed the token, if the view
        // hierarchy was recreated, or if the fragment is detached.
        if (token != this.focusRequestToken || root != getView() || !isAdded() || getView() == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof SettingsActivity) {
            SettingsActivity settings = (SettingsActivity) activity;
            // In SettingsActivity, focus is not taken while fragments are switching, an overlay is
            // showing, the menu has focus, or another fragment is current.
            if (settings.switchingFragment || settings.isOverlayShowing() || settings.isMenuFocused()
                    || settings.getCurrentFragment() != this) {
                return;
            }
        }

        if (view.isShown() && view.isEnabled() && view.isFocusable() && view.requestFocus()) {
            return;
        }

        // When the view cannot take focus yet, for example because it is not laid out or still
        // disabled, another try is scheduled after 70 ms while attempt is below 2.
        if (attempt < 2) {
            view.postDelayed(new DeferredUiRunnable(this, root, view, token, attempt, 0), 70L);
        }
    }

    /**
     * Dismisses the pairing dialog first. A visible container fades out and moves 6 dp down over
     * 120 ms, and a CloudSyncStateRunnable with index 0 runs at the end. Otherwise the container
     * is hidden at once.
     */
    public final void hideCodeContainer() {
        dismissPairingCodeDialog();
        if (codeContainer != null && codeContainer.getVisibility() == View.VISIBLE) {
            codeContainer.animate().cancel();
            codeContainer.animate().alpha(0f).translationY(6f * getResources().getDisplayMetrics().density)
                    .setDuration(120L).withEndAction(new CloudSyncStateRunnable(this, 0)).start();
            return;
        }
        if (codeContainer != null) codeContainer.setVisibility(View.GONE);
    }

    public final void dismissPairingCodeDialog() {
        // Checking isShowing avoids dismissing a dialog that is already closed.
        if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
            pairingCodeDialog.dismiss();
        }
    }

    // Records whether a cloud link/unlink action is pending and re-renders the status (and the
    // toggle) through the quiet refresh.
    public final void setBusy(boolean busy) {
        cloudActionPending = busy;
        refreshPlaylists(false);
    }

    public final void refreshPlaylists(boolean showRefreshingState) {
        // Does nothing when the fragment is detached, a helper is missing or the executor is shut
        // down. This keeps calls made after onDestroy from being rejected.
        if (!isAdded() || sessionManager == null || playlistSyncRepository == null || executor.isShutdown()) return;

        Context appContext = getContext() != null ? getContext().getApplicationContext() : null;
        WeakReference<CloudSyncFragment> weakRef = new WeakReference<>(this);
        // The application context and a weak reference go to the background task, so it holds
        // neither the activity nor the fragment strongly. The flag is passed through unchanged.
        executor.execute(new ResultRunnable(weakRef, appContext, showRefreshingState, 3));
    }

    /**
     * Off the main thread (refreshPlaylists): the target playlist's cloud link, read from its
     * mapping, goes to the views as the active status. A playlist whose mapping row is gone while
     * the identity store still holds its cloud copy (after a restore) can be relinked.
     */
    public final void loadSyncStatus(Context appContext, boolean forceSync) {
        // Fields are read into locals once, so the rest of the method uses the same references
        // throughout.
        SessionManager store = sessionManager;
        PlaylistSyncRepository repository = playlistSyncRepository;
        if (store == null || repository == null) return;
        long userId = store.getActiveUserId();
        long playlistId = getTargetPlaylistId();
        PlaylistSyncMappingEntity mapping = playlistId != -1L ? repository.playlistSyncDao.findMappingById(playlistId) : null;
        // A mapping that belongs to another user counts as unlinked.
        boolean linked = mapping != null && mapping.userId == userId;
        // The identity store is only consulted when the playlist is known but not linked. Linked
        // playlists and -1 skip that lookup.
        PlaylistSyncMappingEntity kept = linked || playlistId == -1L ? null : repository.identityStore.loadPlaylistSyncMapping(playlistId, userId);
        // The bucket name comes from the live mapping when linked, otherwise from the kept copy,
        // otherwise it is null. A non-empty name is what sets the has-bucket flag.
        String bucketName = linked ? mapping.remotePlaylistUuid : kept != null ? kept.remotePlaylistUuid : null;
        runOnUi(new CloudSyncStatusRunnable(this, userId, playlistId, linked, store.getActivePlaylistId(),
                IntegrationStore.getTransition(appContext, userId), !TextUtils.isEmpty(bucketName), bucketName,
                linked, kept != null, forceSync));
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshPlaylists(true);
    }

    @Override
    public final void onPause() {
        // Raising the token makes any pending deferred focus request drop itself while the
        // fragment is paused.
        focusRequestToken++;
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        // Invalidates pending focus requests, then cancels both countdown timers so they cannot
        // tick into views that are about to be released.
        focusRequestToken++;
        if (codeCountdownTimer != null) {
            codeCountdownTimer.cancel();
            codeCountdownTimer = null;
        }
        if (retryCountdownTimer != null) {
            retryCountdownTimer.cancel();
            retryCountdownTimer = null;
        }
        dismissPairingCodeDialog();

        // Listeners are detached before the view fields are nulled below.
        if (googleSignInButton != null) googleSignInButton.setOnClickListener(null);
        if (shareModeButton != null) shareModeButton.setOnClickListener(null);
        if (importModeButton != null) importModeButton.setOnClickListener(null);
        if (infoButton != null) infoButton.setOnClickListener(null);
        if (selectPlaylistButton != null) selectPlaylistButton.setOnClickListener(null);
        if (activePlaylistButton != null) activePlaylistButton.setOnClickListener(null);
        if (generateCodeButton != null) generateCodeButton.setOnClickListener(null);
        if (manualPullButton != null) manualPullButton.setOnClickListener(null);
        if (bucketGroupSyncCheckBox != null) bucketGroupSyncCheckBox.setOnCheckedChangeListener(null);
        if (toggleSyncButton != null) toggleSyncButton.setOnClickListener(null);
        if (googleSignOutButton != null) googleSignOutButton.setOnClickListener(null);

        // Clearing every view reference keeps the fragment, which outlives its view, from holding
        // the destroyed hierarchy. Methods that null-check these fields then do nothing.
        authContainer = null;
        contentContainer = null;
        modeChooser = null;
        activeStatusContainer = null;
        exportContainer = null;
        infoButton = null;
        authErrorText = null;
        authProgress = null;
        googleSignInButton = null;
        activeStateIcon = null;
        activeStateText = null;
        activePlaylistButton = null;
        activeMessageText = null;
        traktWarningContainer = null;
        shareModeButton = null;
        importModeButton = null;
        playlistsCheckBox = null;
        favoritesCheckBox = null;
        historyProgressCheckBox = null;
        groupsCheckBox = null;
        selectedPlaylistText = null;
        credentialsNoticeText = null;
        selectPlaylistButton = null;
        generateCodeButton = null;
        statusMessageText = null;
        rateLimitText = null;
        codeContainer = null;
        pairingCodeDialog = null;
        pairingCodeLoadingContainer = null;
        pairingCodeResultContainer = null;
        dialogGeneratedCodeText = null;
        dialogCodeCountdownText = null;
        syncProgress = null;
        syncBucketText = null;
        bucketGroupSyncCheckBox = null;
        bucketGroupSyncDescription = null;
        manualPullButton = null;
        toggleSyncButton = null;
        googleSignOutButton = null;

        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // shutdownNow drops queued tasks and interrupts the running one. Later refreshPlaylists
        // calls then see isShutdown and return.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * The sync section (bucket label, bucket group checkbox and its description, manual pull and
     * link toggle) belongs to the active status, which share mode replaces: in share mode it is
     * hidden. Out of share mode each control keeps the visibility its sync state gave it.
     */
    public final void updateSyncSectionVisibility() {
        // Out of share mode the method returns without touching any control.
        if (!shareModeActive) {
            return;
        }
        // Null entries, such as controls absent from the layout or already cleared, are skipped.
        View[] section = {syncBucketText, bucketGroupSyncCheckBox, bucketGroupSyncDescription, manualPullButton, toggleSyncButton};
        for (View control : section) {
            if (control != null) {
                control.setVisibility(View.GONE);
            }
        }
    }
}
