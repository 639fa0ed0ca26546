package com.albevo.wave_iptv;

import app.callbacks.UiFocusTask;
import app.callbacks.ViewActionRunnable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.PrefsCatalog;
import app.settings.SettingsBackup;
import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;
import app.settings.panel.StaticMenuPanel;
import app.ui2.BackupSelectionDialog;
import app.ui2.BlockingOperationDialog;
import app.ui2.DialogUtils;
import app.ui2.SelectionCallback;
import app.core.AppUtils;
import app.core.AutoWakeManager;
import app.core.CancellationToken;
import app.core.EpgTimezone;
import app.core.PlayerIntents;
import app.core.PlayerSettings;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.dialogs.AlertDialog2;
import app.tasks.ViewCallbackRunnable;
import app.theme2.ThemeUtils;
import app.timeshift.TimeshiftPrefs;
import app.adapters.ProfileLockAdapter;
import app.epg3.CallbackRunnable;
import app.epg3.CheckedRunnable;
import app.epg3.FrameRateManager;
import app.epg3.GroupActionRunnable;
import app.epg3.PreferencesAction;
import app.epg3.PreferencesEventConsumer;
import app.epg3.UiTaskRunnable;
import activity.windowtracker.BackupParserFactory;
import account.EpisodeActionDaoImpl;
import account.PremiumManager;

import com.albevo.wave_iptv.settings.backup.SettingsBackupSelectionViewModel;
import com.albevo.wavetvplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import v7.DialogBuilder;

public class PreferencesFragment extends Fragment implements ExpandablePanel {

    public RecyclerView listView;
    public final ArrayList focusableViews = new ArrayList<>();
    public ProfileLockAdapter adapter;
    public EpisodeActionDaoImpl pinManager;
    public PremiumManager appSettings;
    public StaticMenuPanel primaryLoader;
    public TextView currentTimezoneView;
    public TextView currentLanguageView;
    public TextView catchupOffsetText;
    public TextView overlayText;
    public SettingsSectionsPanel loaderState;
    public boolean loaded = false;

    public final ArrayList entries = new ArrayList<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public int expandedHeaderId = -1;
    public int sortMode = 1;
    public final HashMap preferenceValues = new HashMap<>();
    public final HashMap cache = new HashMap<>();
    /**
     * Bound to the main looper, so posted work may touch views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public FrameRateManager channelSettings;

    public boolean backupRunning;
    public BlockingOperationDialog pendingFolderPicker;
    public CancellationToken backupTask;
    /**
     * Single thread: background jobs never overlap.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    public TextView summaryText;
    public LinearLayout headerSearch;
    public BackupParserFactory licenseChecker;
    public boolean hasBackupAccess = false;

    public boolean backupResultPending;

    public SwitchCompat backgroundSwitch;
    public View backupDestinationLayout;
    public View autoWakeLayout;

    public AlertDialog2 alertDialog;
    public boolean autoSkipEnabled = false;
    public boolean focusRestorePending;
    public boolean viewsBound;
    public int selectedSectionIndex;

    public LinearLayout contentLayout2;
    @Override
    public final void collapse() {
        if (primaryLoader != null) {
            primaryLoader.showStaticMenu(false);
        }
        if (loaderState != null) {
            loaderState.collapse();
        }
    }

    @Override
    public final boolean isExpanded() {
        // While the static menu is open, the back press is handed to it and its result is
        // returned. Otherwise the result reflects only the sections panel.
        if (primaryLoader != null && primaryLoader.isStaticMenuOpen) {
            return primaryLoader.onBackPressed();
        }
        return loaderState != null && loaderState.isExpanded();
    }

    public final void showBackupSelectionDialog(
            SettingsBackup backup,
            SelectionCallback callback
    ) {
        if (!isAdded() || getView() == null) {
            return;
        }

        // A backup with no sections gets a toast and returns here, before any existing dialog is
        // touched.
        if (backup != null && Collections.unmodifiableSet(backup.sections.keySet()).isEmpty()) {
            PlaylistUtils.makeToast(
                    requireContext(),
                    R.string.settings_backup_no_compatible,
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // The old dialog's dismiss callback is detached first, so dismissing the dialog being
        // replaced does not run it.
        if (alertDialog != null) {
            DialogUtils.setDismissCallback(alertDialog, null);
            alertDialog.dismiss();
            alertDialog = null;
        }

        SettingsBackupSelectionViewModel viewModel =
                new ViewModelProvider(this).get(SettingsBackupSelectionViewModel.class);
        Set<String> availableKeys = viewModel.availableKeys;
        // A null backup means every catalog section is offered. Otherwise only the sections the
        // backup actually contains are offered.
        Set<String> allowedKeys = backup == null
                ? PrefsCatalog.getAllSectionKeys()
                : Collections.unmodifiableSet(backup.sections.keySet());
        // The view model's sets outlive this call, so they are cleared before refilling. Available
        // sections become catalog keys ∩ allowed keys, so sections the catalog does not know are
        // dropped.
        availableKeys.clear();
        availableKeys.addAll(PrefsCatalog.getAllSectionKeys());
        availableKeys.retainAll(allowedKeys);
        Set<String> selectedKeys = viewModel.selectedKeys;
        // Every available section starts selected.
        selectedKeys.clear();
        selectedKeys.addAll(availableKeys);
        viewModel.backup = null;

        View root = getView();
        Context context = requireContext();
        AlertDialog2 dialog = new BackupSelectionDialog(
                context,
                viewModel,
                backup != null,
                backup != null ? backup.skipped : 0,
                new ViewCallbackRunnable(this, root, callback, 17)
        ).dialog;
        dialog.show();
        // Kept so a later call can dismiss this dialog before showing a new one.
        alertDialog = dialog;
    }

    public final void onFolderPicked(@Nullable Uri uri) {
        // A null uri means the picker was cancelled, and only the pending picker dialog is
        // dismissed.
        if (uri != null) {
            try {
                requireContext().getContentResolver().takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );
            } catch (Exception ignored) {
            }

            runWhenReady(new UiTaskRunnable(this, uri, 19));
            return;
        }

        if (pendingFolderPicker != null) {
            pendingFolderPicker.dismissDialog();
            pendingFolderPicker = null;
        }
    }

    public final Dialog showChoiceDialog(int titleRes, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        final Context context = requireContext();
        return ThemeUtils.showChoiceDialog(context, context.getText(titleRes), null, items, checkedItem, listener, true);
    }

    /**
     * The premium manager is created lazily and only while attached. A detached fragment, a null
     * instance or any exception counts as not active.
     */
    public final boolean isPremiumActive() {
        try {
            if (appSettings == null) {
                if (!isAdded()) {
                    return false;
                }
                appSettings = PremiumManager.getInstance(requireContext());
            }
            return appSettings != null && appSettings.isSupported();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns true when the action is blocked because premium is inactive, and false when the
     * caller may proceed.
     */
    public final boolean requirePremium(View row) {
        if (isPremiumActive()) {
            return false;
        }

        // The row is focused only when it is attached to a window.
        if (row.isAttachedToWindow()) {
            row.requestFocus();
        }

        final TextView title = findFirstText(row);
        // The row's first text is used as the feature name, falling back to a generic label when
        // that text is missing or empty.
        String featureName = title != null && !TextUtils.isEmpty(title.getText())
                ? title.getText().toString()
                : getString(R.string.ui_premium_feature);

        showErrorMessage(featureName);
        return true;
    }

    public final void refreshAutoStartOnWake(boolean notify) {
        if (!isAdded()) {
            return;
        }

        boolean checked;
        // Read before either branch runs, so it reflects the pending flag as it was before
        // setAutoStart below.
        boolean permissionChanged = AutoWakeManager.getPrefs(requireContext())
                .getBoolean("auto_start_on_device_wake_permission_pending", false);

        Context appContext = requireContext().getApplicationContext();
        boolean permissionPending = AutoWakeManager.getPrefs(appContext)
                .getBoolean("auto_start_on_device_wake_permission_pending", false);

        // With no permission request pending, the stored preference is trusted after a refresh.
        // While a request is pending, the overlay permission decides the toggle and is written
        // back through setAutoStart.
        if (!permissionPending) {
            AutoWakeManager.refresh(appContext);
            checked = appContext.getApplicationContext().getSharedPreferences("IPTVPrefs", 0)
                    .getBoolean("auto_start_on_device_wake", false);
        } else {
            checked = AutoWakeManager.canDrawOverlays(appContext);
            AutoWakeManager.setAutoStart(appContext, checked);
        }

        setToggleChecked(checked);

        // The toggle row is poked when the caller asks, or when a permission request was pending
        // on entry.
        if (notify || permissionChanged) {
            View autoWakeToggle = autoWakeLayout;
            if (autoWakeToggle != null && autoWakeToggle.isAttachedToWindow()) {
                autoWakeToggle.post(new ViewActionRunnable(autoWakeToggle, 12));
            }
        }
    }

    /**
     * Returns false below Android 11, when detached, or if the check throws. The manager is
     * created once and reused.
     */
    public final boolean hasManageStoragePermission() {
        if (!isAdded() || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }

        try {
            if (channelSettings == null) {
                channelSettings = new FrameRateManager(requireContext());
            }
            return channelSettings.canSwitchRefreshRate();
        } catch (Exception ignored) {
            return false;
        }
    }

    public final void updateBackgroundSwitch(@NonNull SwitchCompat view) {
        if (!isAdded()) {
            return;
        }

        boolean supported = TimeshiftPrefs.isEnabled(requireContext());
        runGuarded(new CheckedRunnable(view, supported, 5));
    }

    public final void runDeferredLoad() {
        // Nothing starts while a backup is running or its result is still pending.
        if (!isAdded() || backupRunning || backupResultPending) {
            return;
        }

        PreferencesAction action = new PreferencesAction(this, 15);
        AppUtils.showStorageChooser(
                requireContext(),
                true,
                new PreferencesEventConsumer(this, 1),
                action
        );
    }

    public final void refreshSelectionAdapter() {
        if (adapter == null || pinManager == null) {
            return;
        }

        // The focused item's adapter position and view id are captured before
        // notifyDataSetChanged. A full rebind can drop focus from the list.
        View list = listView;
        View focused = list != null ? list.findFocus() : null;
        int adapterPosition = -1;
        int focusedViewId = -1;
        if (focused != null) {
            View child = listView.findContainingItemView(focused);
            RecyclerView.ViewHolder holder = child == null ? null : listView.getChildViewHolder(child);
            if (holder != null) {
                adapterPosition = holder.getAdapterPosition();
            }
            focusedViewId = focused.getId();
        }

        // The locked ids are copied into a new set for the adapter.
        adapter.lockedIds = new HashSet<>(pinManager.getPinLockedIds());
        adapter.notifyDataSetChanged();
        View target = listView;
        // Focus is restored in a posted task so it runs after the list has laid out the rebound
        // items. Nothing is restored when no list item had focus.
        if (target != null && adapterPosition != -1) {
            target.post(new UiFocusTask(adapterPosition, focusedViewId, 5, this));
        }
        iterateSelectedItems(listView);
    }

    /**
     * null and unknown filters both show the "all" label.
     */
    @Nullable
    public final String getSearchFilterLabel(@Nullable String filter) {
        if ("movies".equalsIgnoreCase(filter)) {
            return getString(R.string.pref_search_filter_movies);
        }
        if ("series".equalsIgnoreCase(filter)) {
            return getString(R.string.pref_search_filter_series);
        }
        if ("channels".equalsIgnoreCase(filter)) {
            return getString(R.string.pref_search_filter_channels);
        }
        if ("programs".equalsIgnoreCase(filter)) {
            return getString(R.string.pref_search_filter_programs);
        }
        return getString(R.string.pref_search_filter_all);
    }

    public final void showDownloadPath(TextView target) {
        Context ctx = getContext();
        if (ctx == null) return;

        String savedPath = StringUtils.getDownloadPath(ctx);
        String displayPath;

        // With no saved path, the public Downloads directory is shown.
        if (savedPath == null) {
            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
            );
            displayPath = dir.getAbsolutePath();
        } else {
            Uri uri = StringUtils.parseUri(savedPath);

            if (uri != null && uri.getScheme() != null) {
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    displayPath = uri.getPath() != null ? uri.getPath() : savedPath;
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    try {
                        // Tree document ids have the form "volume:relative/path"
                        String docId = DocumentsContract.getTreeDocumentId(uri);

                        // For a tree id such as "primary:Download/Wave" the volume is "primary"
                        // and the path is "Download/Wave". An id with no colon is all volume and
                        // has an empty path.
                        String volume = docId.contains(":")
                                ? docId.substring(0, docId.indexOf(':'))
                                : docId;

                        String path = docId.contains(":")
                                ? docId.substring(docId.indexOf(':') + 1)
                                : "";

                        // Display rules: an empty path shows only the volume, the primary volume
                        // shows only the relative path ("Download/Wave"), and any other volume
                        // shows "volume/path" (e.g. "1234-ABCD:Movies" becomes
                        // "1234-ABCD/Movies").
                        if (path.isEmpty()) {
                            displayPath = volume;
                        } else if ("primary".equalsIgnoreCase(volume)) {
                            displayPath = path;
                        } else {
                            displayPath = volume + "/" + path;
                        }
                    } catch (RuntimeException ignored) {
                        displayPath = savedPath;
                    }
                } else {
                    displayPath = savedPath;
                }
            } else {
                File file = new File(savedPath);
                displayPath = file.getAbsolutePath();
            }
        }

        target.setText(displayPath);
    }

    /**
     * Matching ignores case. null and unknown values fall through to the films label.
     */
    public final String getStartupScreenLabel(String screen) {
        if ("last".equalsIgnoreCase(screen)) {
            return getString(R.string.prefs_startup_screen_last);
        }
        if ("epg".equalsIgnoreCase(screen)) {
            return getString(R.string.prefs_startup_screen_epg);
        }
        if ("live_player_epg".equalsIgnoreCase(screen)) {
            return getString(R.string.prefs_startup_screen_live_player_epg);
        }
        if ("series".equalsIgnoreCase(screen)) {
            return getString(R.string.prefs_startup_screen_series);
        }
        if ("mywave".equalsIgnoreCase(screen)) {
            return getString(R.string.ui_my_wave_vod);
        }
        if ("mywave_tv".equalsIgnoreCase(screen)) {
            return getString(R.string.ui_my_wave_tv);
        }
        if ("profiles".equalsIgnoreCase(screen)) {
            return getString(R.string.prefs_startup_screen_profiles);
        }
        return getString(R.string.prefs_startup_screen_films);
    }

    public final void showLastBackupTime(@NonNull TextView target, @NonNull SharedPreferences prefs) {
        // A timestamp of 0 (never stored) or below shows the "never" status.
        long timestamp = prefs.getLong("backup_last_at", 0L);
        if (timestamp > 0L) {
            String formatted = AppUtils.formatDateTimeFromMillis(requireContext(), timestamp, 3);
            target.setText(getString(R.string.prefs_backup_status_value, formatted));
            return;
        }
        target.setText(R.string.prefs_backup_status_never);
    }

    public final DialogBuilder getBackupPreferences() {
        return DialogUtils.createBuilder(requireContext());
    }

    public final void showBufferProfileLabel(TextView target, String profile) {
        String label;
        if (target == null) return;

        // The profile is normalized before matching. Any unrecognised value, including a null one,
        // shows the "auto" label.
        switch (normalizePreset(profile)) {
            case "balanced":
                label = getString(R.string.prefs_buffer_balanced);
                break;
            case "conservative":
                label = getString(R.string.prefs_buffer_conservative);
                break;
            case "custom_3":
                label = getString(R.string.prefs_buffer_stable);
                break;
            case "custom_1":
                label = getString(R.string.prefs_buffer_gaming);
                break;
            case "fast":
                label = getString(R.string.prefs_buffer_fast);
                break;
            case "custom_0":
                label = getString(R.string.prefs_buffer_ultra_fast);
                break;
            case "custom_2":
                label = getString(R.string.prefs_buffer_standard);
                break;
            case "custom_4":
                label = getString(R.string.prefs_buffer_maximum);
                break;
            default:
                label = getString(R.string.prefs_buffer_auto);
                break;
        }
        target.setText(label);
    }

    public final void updateCatchupOffsetLabel() {
        if (catchupOffsetText != null && isAdded()) {
            Context ctx = requireContext();
            int hours = StringUtils.getCatchupOffsetMinutes(ctx);
            String label = EpgTimezone.formatOffsetLabel(hours, ctx);
            if (StringUtils.isFollowEpgOffset(ctx)) {
                label = ctx.getString(R.string.prefs_catchup_offset_follow_epg, label);
            }
            catchupOffsetText.setText(label);
        }
    }

    public final void startBackup(
            @NonNull SharedPreferences prefs,
            @Nullable TextView status,
            boolean manual,
            @NonNull Set<String> sections
    ) {
        if (backupRunning) return;

        if (!isAdded()) {
            return;
        }

        if (showBackupBlockedMessageIfRunning()) {
            return;
        }

        // Set before anything is submitted, so a second call returns at the first guard while this
        // backup is in flight.
        backupRunning = true;
        backupTask = new CancellationToken();

        if (status != null) {
            status.setText(R.string.prefs_backup_running);
        }

        showBackupProgressDialog();

        Context appContext = requireContext().getApplicationContext();

        try {
            // The executor is single-threaded, so backup jobs run one at a time in submission
            // order.
            backgroundExecutor.execute(
                    new GroupActionRunnable(
                            this,
                            sections,
                            appContext,
                            backupTask,
                            manual,
                            prefs
                    )
            );
        } catch (RejectedExecutionException e) {
            backupRunning = false;
            backupTask = null;
            dismissBackupDialog();

            if (status != null) {
                status.setText(R.string.prefs_backup_failure);
            }

            PlaylistUtils.makeToast(
                    requireContext(),
                    R.string.prefs_backup_failure,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Both post variants go through mainHandler, so the task always runs on a later main-looper
     * pass, even when called on the main thread. They differ only in the mode passed to
     * CallbackRunnable (1 here, 0 below).
     */
    public final void postToMainHandler(Runnable task) {
        CallbackRunnable runnable =
                new CallbackRunnable(this, task, 1);

        mainHandler.post(runnable);
    }

    public final void showClockOverlayPosition(TextView target, int position) {
        if (target == null) {
            return;
        }

        String label;
        // 0, 2 and 3 map to top-left, bottom-left and bottom-right. Every other value, including
        // 1, shows top-right.
        switch (position) {
            case 0:
                label = getString(R.string.player_clock_overlay_position_top_left);
                break;
            case 2:
                label = getString(R.string.player_clock_overlay_position_bottom_left);
                break;
            case 3:
                label = getString(R.string.player_clock_overlay_position_bottom_right);
                break;
            default:
                label = getString(R.string.player_clock_overlay_position_top_right);
                break;
        }
        target.setText(label);
    }

    public final void postToMainHandlerNow(Runnable task) {
        CallbackRunnable runnable =
                new CallbackRunnable(this, task, 0);

        mainHandler.post(runnable);
    }

    public final void showClockOverlaySize(TextView target, int size) {
        if (target == null) {
            return;
        }

        String label;
        // 0 is small and 2 is large. Every other value shows medium.
        switch (size) {
            case 0:
                label = getString(R.string.player_clock_overlay_size_small);
                break;
            case 2:
                label = getString(R.string.player_clock_overlay_size_large);
                break;
            default:
                label = getString(R.string.player_clock_overlay_size_medium);
                break;
        }
        target.setText(label);
    }

    public final void refreshAlwaysExternalVod(View view) {
        View externalVodOption = view.findViewById(R.id.layoutAlwaysExternalVod);
        TextView externalVodValue = view.findViewById(R.id.tvAlwaysExternalVodValue);

        // A player counts as configured only when a saved player loads from both the package key
        // and the activity key.
        boolean configured = PlayerIntents.loadSavedPlayer(
                requireContext(),
                "pref_external_player_package",
                "pref_external_player_activity"
        ) != null;

        // When the row is about to hide while it holds focus, focus moves to the default player
        // row first, so it does not stay on a hidden view.
        if (!configured && externalVodOption != null && externalVodOption.hasFocus()) {
            View defaultRow = view.findViewById(R.id.layoutExternalPlayerDefault);
            if (defaultRow != null) {
                defaultRow.requestFocus();
            }
        }

        setViewVisibilityAnimated(configured, false, externalVodOption);

        if (externalVodValue != null) {
            externalVodValue.setText(PlayerIntents.shouldOpenVodExternally(requireContext())
                    ? R.string.ui_yes : R.string.ui_no);
        }

        refreshPlayerSummary();
    }

    public final void setViewsState(boolean enabled, boolean animated, View... skipAudioToggle) {
        // An empty view list is a no-op.
        if (skipAudioToggle.length == 0) {
            return;
        }

        View[] row = skipAudioToggle;
        for (View view : row) {
            setViewVisibilityAnimated(enabled, animated, view);
        }
    }

    public final void bindAutoSkipViews(View view, PlayerSettings settings) {
        boolean autoSkipSupported = settings.canUseFeatureOne();

        SwitchCompat autoSkip = view.findViewById(R.id.switchAutoSkipEnabled);
        // setChecked is called only when the state differs from the supported flag.
        if (autoSkip != null && autoSkip.isChecked() != autoSkipSupported) {
            autoSkip.setChecked(autoSkipSupported);
        }

        TextView thresholdValue = view.findViewById(R.id.tvEpisodeAutoSkipThresholdValue);
        if (thresholdValue != null) {
            thresholdValue.setText(formatPercent(settings.getAutoplayThresholdPercent()));
        }

        View thresholdRow = view.findViewById(R.id.layoutEpisodeAutoSkipThreshold);
        if (thresholdRow != null) {
            // The threshold row also stays visible when auto-skip is enabled but backup access is
            // missing.
            boolean premiumLocked = autoSkipEnabled && !hasBackupAccess;
            thresholdRow.setVisibility(autoSkipSupported || premiumLocked ? View.VISIBLE : View.GONE);
        }
    }
}
