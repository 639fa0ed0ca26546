package com.albevo.wave_iptv;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.c1_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.q0_2;

import com.google.android.recaptcha.internal.a_2;
import com.albevo.wavetvplayer.R;

import app.onboarding.callbacks.FlagSupplier;

import app.recording.RecordingUtils;

import app.ui2.BackupRestoreController;
import app.ui2.BlockingOperationDialog;
import app.ui2.DialogUtils;

import dialog.AlertDialog2;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import app.epg3.PreferencesResultHandler;
import app.epg3.PreferencesAction;
import app.epg3.DeferredTask;
import app.epg3.PreferencesRefreshCallback;
import app.epg3.FrameRateManager;

import playlistui.CacheState;

import app.adapters.ProfileLockAdapter;

import activity.windowtracker.BackupParserFactory;

import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;
import app.settings.panel.StaticMenuPanel;
import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.core.AppStateHolder;
import app.core.CancellationToken;
import app.core.EpgTimezone;

import account.SessionManager;
import account.PremiumManager;

import activityresult.ActivityLauncher;
import app.callbacks.ViewActionRunnable;
import codes.ActionCodes;
import format.DurationLabels;
import app.theme2.ThemeUtils;

/**
 * Settings screen. View references are dropped in onDestroyView, and its three single-thread
 * executors are shut down in onDestroy.
 */
public class PreferencesFragment extends Fragment implements ExpandablePanel {
    /**
     * Saved-state bundle keys; renaming one drops the value saved under the old name.
     */
    private static final String KEY_FOCUS_RESTORE_PENDING = "preference_focus_restore_pending";
    private static final String KEY_EXPANDED_HEADER_ID = "expanded_preference_header_id";
    private static final String KEY_SECTION_HEADER_IDS = "preference_section_header_ids";
    private static final String KEY_SECTION_FOCUS_IDS = "preference_section_focus_ids";
    private static final String KEY_SECTION_SCROLL_Y = "preference_section_scroll_y";

    public TextView summaryText;
    public TextView densitySummaryText;
    public TextView modeSummaryText;
    public TextView selectorChoiceStatusView;
    public TextView currentTimezoneView;
    public TextView currentLanguageView;
    public TextView openSubtitlesStatusView;
    public TextView catchupOffsetText;
    public TextView statusText;
    public TextView overlayText;
    public View backupDestinationLayout;
    public SwitchCompat autoWakeSwitch;
    public LinearLayout contentLayout;
    public LinearLayout headerHistoryFav;
    public LinearLayout contentLayout2;
    public LinearLayout headerSearch;
    public LinearLayout footerLayout;
    public LinearLayout headerSecurity;
    public View sectionHeader;
    public View footerView;
    public View firstDivider;
    public View secondDivider;
    public View themeStudioLayout;
    public View autoWakeLayout;
    public RecyclerView listView;
    public ProfileLockAdapter adapter;
    public BackupParserFactory licenseChecker;
    public boolean hasBackupAccess = false;
    public boolean hasSourceUri;
    public boolean backupResultPending;
    public boolean backupEnabled = true;
    public boolean autoSkipEnabled = false;
    public boolean loadFailed;
    public int loadStep;
    public int sortMode = 1;
    public TextView profilePinStatusView;
    public AlertDialog2 secondaryDialog;
    public PremiumManager appSettings;
    public FrameRateManager channelSettings;
    public CacheState cachedState;
    public AlertDialog2 alertDialog;
    public BackupRestoreController backupController;
    public SettingsSectionsPanel loaderState;
    public StaticMenuPanel primaryLoader;
    public final ArrayList focusableViews = new ArrayList<>();
    /**
     * Keyed by reference identity, never by equals(); cleared together with focusableViews in
     * onDestroyView.
     */
    public final IdentityHashMap viewActionMap = new IdentityHashMap<>();
    public boolean loaded = false;
    public final ArrayList entries = new ArrayList<>();
    /**
     * View.NO_ID means no section header is expanded.
     */
    public int expandedHeaderId = View.NO_ID;
    public boolean focusRestorePending;
    public BlockingOperationDialog pendingFolderPicker;
    public Runnable pendingAction;
    /**
     * Each executor runs one task at a time, in submission order.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService backgroundExecutor2 = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED; registering later throws.
     */
    public final ActivityLauncher exportBackupLauncher =
            registerForActivityResult(new c1_2(6), new PreferencesResultHandler(this, 4));
    public CancellationToken backupTask;
    public BlockingOperationDialog backupProgressDialog;
    public boolean backupRunning;
    public SwitchCompat backgroundSwitch;
    public DeferredTask pendingAllFilesAction;
    public final PreferencesRefreshCallback lifecycleObserver = new PreferencesRefreshCallback(this);

    @Override
    public final void onDestroy() {
        CancellationToken task = this.backupTask;
        if (task != null) {
            // Locks on the task itself so the check and the flag change happen together. A task
            // already completed or cancelled is left untouched.
            synchronized(task) {
                if (!task.completed && !task.cancelled) {
                    task.cancelled = true;
                }
            }
        }

        BackupParserFactory checker = this.licenseChecker;
        if (checker != null) {
            AtomicInteger state = (AtomicInteger)checker.target;
            // Moves the shared state from 0 to 1 only if it is still 0; any other value is left as
            // it is.
            if (!state.compareAndSet(0, 1)) {
                state.get();
            }
        }

        // Resets these fields to the same values their initializers give.
        this.backupResultPending = false;
        this.hasSourceUri = false;
        this.licenseChecker = null;
        this.loadFailed = false;
        this.backupEnabled = true;
        this.loadStep = 0;
        this.sortMode = 1;
        if (this.pendingFolderPicker != null) {
            this.pendingFolderPicker.dismissDialog();
            this.pendingFolderPicker = null;
        }

        this.pendingAction = null;
        this.pendingAllFilesAction = null;
        super.onDestroy();
        this.cancelPendingWork();
        this.dismissBackupDialog();
        // A running backup keeps its thread: shutdown() lets queued and running tasks finish.
        // Otherwise shutdownNow() interrupts the current task and drops the queue.
        if (this.backupRunning) {
            this.backgroundExecutor.shutdown();
        } else {
            this.backgroundExecutor.shutdownNow();
        }

        // The other two executors differ: work on backgroundExecutor2 is always dropped, while
        // ioExecutor drains what is already queued. None of the three accepts new tasks after
        // this.
        this.backgroundExecutor2.shutdownNow();
        this.ioExecutor.shutdown();
    }

    @Override
    public final void onDestroyView() {
        if (this.cachedState != null) {
            // Marks the state destroyed, then unregisters its listener from every
            // SharedPreferences in its list. Clearing the list means a later pass has nothing left
            // to unregister.
            CacheState state = this.cachedState;
            state.destroyed = true;
            ArrayList list = state.prefsList;
            int size = list.size();

            for(int i = 0; i < size; ++i) {
                ((SharedPreferences)list.get(i)).unregisterOnSharedPreferenceChangeListener(state.prefsListener);
            }

            list.clear();
            this.cachedState = null;
        }

        this.cancelPendingWork();
        // Clears the dismiss callback before dismissing, so dismissing here runs no callback
        // against a view being torn down.
        if (this.alertDialog != null) {
            DialogUtils.setDismissCallback(this.alertDialog, null);
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }

        this.backupController = null;
        if (this.secondaryDialog != null) {
            DialogUtils.setDismissCallback(this.secondaryDialog, null);
            this.secondaryDialog.dismiss();
            this.secondaryDialog = null;
        }

        this.channelSettings = null;
        this.dismissBackupDialog();
        if (this.pendingFolderPicker != null) {
            this.pendingFolderPicker.dismissDialog();
            this.pendingFolderPicker = null;
        }

        if (this.primaryLoader != null) {
            StaticMenuPanel panel = this.primaryLoader;
            panel.isReleased = true;
            // Increments both counters, so anything holding an earlier value sees that it no
            // longer matches.
            ++panel.transitionId;
            panel.cancelPendingAnimations();
            StaticMenuPreferencesFragment staticMenuFragment = panel.staticMenuFragment;
            if (staticMenuFragment != null) {
                ++staticMenuFragment.focusGeneration;
            }

            if (panel.isStaticMenuOpen) {
                panel.restoreSettingsLayout(false);
            }

            panel.staticMenuFragment = null;
            this.primaryLoader = null;
        }

        if (this.loaderState != null) {
            this.loaderState.release();
            this.loaderState = null;
        }

        this.checkEntries();
        this.iterateSelectedItems(this.isAdded() ? this.requireActivity().getCurrentFocus() : null);
        Iterator iterator = this.entries.iterator();
        // The entry list must be empty by now; any entry left makes this throw before a listener
        // is cleared or super.onDestroyView() runs.
        if (iterator.hasNext()) {
            throw a_2.g(iterator);
        } else {
            this.entries.clear();
            // Detaches listeners so views that outlive this call no longer refer back to the
            // fragment.
            if (this.contentLayout != null) {
                this.contentLayout.setOnClickListener(null);
                this.contentLayout.setOnKeyListener(null);
            }

            if (this.headerHistoryFav != null) {
                this.headerHistoryFav.setOnClickListener(null);
                this.headerHistoryFav.setOnKeyListener(null);
            }

            if (this.contentLayout2 != null) {
                this.contentLayout2.setOnClickListener(null);
                this.contentLayout2.setOnKeyListener(null);
            }

            if (this.headerSearch != null) {
                this.headerSearch.setOnClickListener(null);
                this.headerSearch.setOnKeyListener(null);
            }

            if (this.footerLayout != null) {
                this.footerLayout.setOnClickListener(null);
                this.footerLayout.setOnKeyListener(null);
            }

            if (this.headerSecurity != null) {
                this.headerSecurity.setOnClickListener(null);
                this.headerSecurity.setOnKeyListener(null);
            }

            if (this.sectionHeader != null) {
                this.sectionHeader.setOnClickListener(null);
            }

            if (this.footerView != null) {
                this.footerView.setOnClickListener(null);
            }

            if (this.firstDivider != null) {
                this.firstDivider.setOnClickListener(null);
            }

            if (this.secondDivider != null) {
                this.secondDivider.setOnClickListener(null);
            }

            if (this.themeStudioLayout != null) {
                this.themeStudioLayout.setOnClickListener(null);
            }

            if (this.autoWakeLayout != null) {
                this.autoWakeLayout.setOnClickListener(null);
            }

            if (this.backgroundSwitch != null) {
                this.backgroundSwitch.setOnCheckedChangeListener(null);
            }

            if (this.autoWakeSwitch != null) {
                this.autoWakeSwitch.setOnCheckedChangeListener(null);
            }

            if (this.currentLanguageView != null) {
                this.currentLanguageView.setOnClickListener(null);
            }

            if (this.listView != null) {
                this.listView.setAdapter(null);
            }

            this.contentLayout = null;
            this.headerHistoryFav = null;
            this.contentLayout2 = null;
            this.headerSearch = null;
            this.footerLayout = null;
            this.headerSecurity = null;
            this.currentLanguageView = null;
            this.currentTimezoneView = null;
            this.openSubtitlesStatusView = null;
            this.catchupOffsetText = null;
            this.statusText = null;
            this.selectorChoiceStatusView = null;
            this.overlayText = null;
            this.densitySummaryText = null;
            this.modeSummaryText = null;
            this.profilePinStatusView = null;
            this.summaryText = null;
            this.listView = null;
            this.sectionHeader = null;
            this.footerView = null;
            this.firstDivider = null;
            this.secondDivider = null;
            this.themeStudioLayout = null;
            this.autoWakeLayout = null;
            this.backupDestinationLayout = null;
            this.backgroundSwitch = null;
            this.autoWakeSwitch = null;
            this.adapter = null;
            this.focusableViews.clear();
            this.viewActionMap.clear();
            // Called last, once every view reference and listener has been dropped.
            super.onDestroyView();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A static menu editor fragment can still be attached under this tag while the panel is
        // closed; in that case the panel is reopened to match.
        if (this.primaryLoader != null && !this.primaryLoader.isStaticMenuOpen && !this.primaryLoader.isReleased && this.primaryLoader.host.getChildFragmentManager().findFragmentByTag("wave.settings.static.menu.editor") != null) {
            StaticMenuPanel panel = this.primaryLoader;
            panel.openStaticMenu();
        }

        if (this.isAdded()) {
            // Queued only while attached; the executor is shut down only in onDestroy, after which
            // no resume can follow.
            this.backgroundExecutor2.execute(new PreferencesAction(this, 8));
        }

        this.refreshAutoStartOnWake(false);
        this.refreshCoreSummaries();
        this.refreshDensitySummary();
        this.refreshModeSummary();
        this.refreshThemeSummary();
        this.updateSelectorChoiceSummary();
        this.refreshStudioSummary();
        if (this.isAdded()) {
            View root = this.getView();
            if (root != null) {
                this.bindAutoSkipViews(root, AppStateHolder.getInstance(this.requireContext()));
            }
        }

        // getView() is null when no view was created, and then every row refresh below is skipped.
        View root = this.getView();
        if (root != null) {
            this.refreshTimezoneRows(root);
            setImageVisible((ImageView) root.findViewById(R.id.ivTvGroupAllEnabled),
                    AppUtils.isTvAllGroupEnabled(this.requireContext()));
            this.refreshVodNewContentRow(root);
            this.refreshBackupRows(root);
            this.refreshSecurityRows(root);
            this.bindPauseOverlaySwitch(root);
            setImageVisible((ImageView) root.findViewById(R.id.ivPlayerFocusLabelsEnabled),
                    AppUtils.isPlayerFocusLabelsEnabled(this.requireContext()));
            this.refreshPlayerRows(root);
            TextView extValueView = root.findViewById(R.id.tvExternalPlayerDefaultValue);
            ImageView extIconView = root.findViewById(R.id.ivExternalPlayerDefaultIcon);
            if (extValueView != null && extIconView != null) {
                this.setExternalPlayerValue(extIconView, extValueView, false);
            }

            TextView recPaddingValue = root.findViewById(R.id.tvRecordingPaddingValue);
            this.updateRecordingPaddingSummary(recPaddingValue);
            SwitchCompat navigatorProgramSwitch = root.findViewById(R.id.switchNavigatorCurrentProgram);
            if (navigatorProgramSwitch != null) {
                navigatorProgramSwitch.setChecked(AppUtils.isShowCurrentProgramEnabled(this.requireContext()));
            }

            // Applied after the rows above are refreshed, so the text size covers their new
            // content.
            AppUtils.applyTextSize(AppUtils.getTextSizeId(this.requireContext()), root);
        }

        this.refreshLanguageSummary();
        if (this.appSettings != null) {
            this.appSettings.publishState();
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        this.checkEntries();
        this.iterateSelectedItems(this.isAdded() ? this.requireActivity().getCurrentFocus() : null);
        ArrayList localEntries = this.entries;
        int count = localEntries.size();
        int[] headerIds = new int[count];
        int[] focusIds = new int[count];
        int[] scrollPositions = new int[count];
        if (count > 0) {
            localEntries.get(0).getClass();
            q0_2.b();
            return;
        }

        // With no entries, all three arrays have length 0 and are saved empty.
        outState.putInt(KEY_EXPANDED_HEADER_ID, this.expandedHeaderId);
        outState.putIntArray(KEY_SECTION_HEADER_IDS, headerIds);
        outState.putIntArray(KEY_SECTION_FOCUS_IDS, focusIds);
        outState.putIntArray(KEY_SECTION_SCROLL_Y, scrollPositions);
        outState.putBoolean(KEY_FOCUS_RESTORE_PENDING, this.focusRestorePending);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.isAdded()) {
            Context ctx = this.requireContext();
            PreferencesRefreshCallback observer = this.lifecycleObserver;
            EpgTimezone.getPrefs(ctx);
            // The listener set is shared through EpgTimezone. onStop removes this observer, so
            // each start and stop pair adds it once and does not keep it registered while stopped.
            EpgTimezone.listeners.add(observer);
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        PreferencesRefreshCallback observer = this.lifecycleObserver;
        EpgTimezone.listeners.remove(observer);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager settings = SessionManager.getInstance(this.requireContext());
        // The cache is built for the user and playlist active at view creation.
        this.cachedState = new CacheState(this.requireContext(), new FlagSupplier(this, 5), settings.getActiveUserId(), settings.getActivePlaylistId());

        try {
            this.appSettings = PremiumManager.getInstance(this.requireContext());
            if (this.appSettings != null) {
                this.appSettings.premiumStatusAlias.observe(this.getViewLifecycleOwner(), new app.focus.SwitchObserver(this, 8));
            }
        } catch (Exception e) {
            this.hasBackupAccess = false;
            this.autoSkipEnabled = true;
            if (this.getView() != null) {
                this.getView().post(new PreferencesAction(this, 27));
            }
        }

        // Publishes only after the observer above is attached, so the current state reaches it.
        if (this.appSettings != null) {
            this.appSettings.publishState();
        }

    }

    public final void refreshVodNewContentRow(View root) {
        boolean badgeEnabled = PlaylistUtils.isVodNewContentBadgeEnabled(this.requireContext());
        setImageVisible((ImageView) root.findViewById(R.id.ivVodNewContentBadgeEnabled), badgeEnabled);
        TextView windowValueView = root.findViewById(R.id.tvVodNewContentWindowValue);
        if (windowValueView != null) {
            windowValueView.setText(DurationLabels.label(PlaylistUtils.getVodNewContentWindow(this.requireContext())));
        }

        View windowRow = root.findViewById(R.id.layoutVodNewContentWindow);
        // Move focus off the window row before it gets hidden.
        if (!badgeEnabled && windowRow != null && windowRow.hasFocus()) {
            View badgeRow = root.findViewById(R.id.layoutVodNewContentBadge);
            if (badgeRow != null) {
                badgeRow.requestFocus();
            }
        }

        // Shown or hidden without animation on every refresh.
        this.setViewVisibilityAnimated(badgeEnabled, false, windowRow);
    }

    public final void refreshSectionTitles() {
        if (this.isAdded()) {
            try {
                setSectionTitle(this.contentLayout, R.string.prefs_section_player);
                setSectionTitle(this.headerHistoryFav, R.string.prefs_history_favorites);
                setSectionTitle(this.contentLayout2, R.string.prefs_interface);
                setSectionTitle(this.headerSecurity, R.string.prefs_security);
                setSectionTitle(this.headerSearch, R.string.pref_search_section);
                setSectionTitle(this.footerLayout, R.string.prefs_backup_title);
                this.bindPreferenceViews();
                this.refreshLanguageSummary();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns true when a playlist update is active, after telling the user; callers should then
     * not start a backup.
     */
    public final boolean showBackupBlockedMessageIfRunning() {
        Context ctx = this.getContext();
        if (ctx != null && PlaylistUtils.isUpdateActive(ctx)) {
            PlaylistUtils.makeToast(ctx, R.string.prefs_backup_blocked_update_running, 1).show();
            return true;
        } else {
            return false;
        }
    }


    public final void updatePinStatusText() {
        if (this.profilePinStatusView != null) {
            // The label follows the loaded flag: "set" when true, "not set" otherwise.
            String pinLabel = this.loaded ? this.getString(R.string.prefs_security_pin_status_set) : this.getString(R.string.prefs_security_pin_status_not_set);
            this.profilePinStatusView.setText(pinLabel);
        }

    }

    public final void showBackupCancelling() {
        BlockingOperationDialog dialog = this.backupProgressDialog;
        if (dialog != null) {
            // Turns off cancel so it cannot be requested twice. Focus moves to focusView because a
            // disabled button cannot keep it.
            dialog.cancelEnabled = false;
            View cancelButton = dialog.cancelButton;
            if (cancelButton != null) {
                cancelButton.setEnabled(false);
            }

            View focusView = dialog.focusView;
            if (focusView != null) {
                focusView.requestFocus();
            }

            this.backupProgressDialog.setMessage(this.backupProgressDialog.context.getText(R.string.settings_backup_cancelling));
        }

    }

    public final void updateRecordingPaddingSummary(TextView textView) {
        if (textView != null && this.isAdded()) {
            Context ctx = this.requireContext();
            String summary = this.getString(R.string.prefs_recording_padding_summary,
                    RecordingUtils.formatMinutes(RecordingUtils.readMinutesPref(ctx, "recording_default_start_padding_minutes"), ctx),
                    RecordingUtils.formatMinutes(RecordingUtils.readMinutesPref(ctx, "recording_default_end_padding_minutes"), ctx));
            textView.setText(summary);
        }
    }

    public final void updateRestoreProgress() {
        if (this.isAdded() && this.pendingFolderPicker != null) {
            // The ordinal is zero-based, so ordinal 2 shows as step 3 of 5.
            this.pendingFolderPicker.setProgress(this.getText(R.string.restore_stage_cancelling), this.getString(R.string.restore_step_format, ActionCodes.ordinal(this.sortMode) + 1, 5), this.loadStep, false);
        }

    }

    public final void updateSelectorChoiceSummary() {
        if (this.isAdded() && this.selectorChoiceStatusView != null) {
            String label = ThemeUtils.getSelectorLabel(this.requireContext());
            String summary = this.getString(R.string.prefs_selector_choice_summary_format, label);
            this.selectorChoiceStatusView.setText(summary);
        }
    }

    /**
     * Cancelling first matters: a cancelled ViewPropertyAnimator skips its end action, so an
     * earlier fade-out cannot finish after the view has been shown again.
     */
    public final void setViewVisibilityAnimated(boolean visible, boolean animate, View target) {
        if (target != null) {
            target.animate().cancel();
            if (visible) {
                if (target.getVisibility() == View.VISIBLE) {
                    return;
                }

                target.setVisibility(View.VISIBLE);
                if (animate) {
                    // Slides in from 8 dp below over 160 ms; at density 2.0 that starts 16 px
                    // down.
                    float translate = this.getResources().getDisplayMetrics().density * 8.0F;
                    target.setAlpha(0.0F);
                    target.setTranslationY(translate);
                    target.animate().alpha(1.0F).translationY(0.0F).setDuration(160L).start();
                } else {
                    target.setAlpha(1.0F);
                    target.setTranslationY(0.0F);
                }
            } else if (target.getVisibility() == View.VISIBLE) {
                if (animate) {
                    // Fades out while moving 6 dp down (12 px at density 2.0) over 140 ms;
                    // visibility is left to the end action.
                    float translate = this.getResources().getDisplayMetrics().density * 6.0F;
                    target.animate().alpha(0.0F).translationY(translate).setDuration(140L).withEndAction(new ViewActionRunnable(target, 15)).start();
                } else {
                    // Resets alpha and offset so a later show without animation starts from the
                    // neutral state.
                    target.setVisibility(View.GONE);
                    target.setAlpha(1.0F);
                    target.setTranslationY(0.0F);
                }
            }

        }
    }

    public final void updateRestoreStageText(boolean animate) {
        if (this.isAdded() && this.pendingFolderPicker != null) {
            String stepText = this.getString(R.string.restore_step_format, ActionCodes.ordinal(this.sortMode) + 1, 5);
            int stageRes;
            // Ordinals 1–4 name their stage; 0 or any other value shows "preparing". Stage 3
            // depends on whether a source URI is set.
            switch (ActionCodes.ordinal(this.sortMode)) {
                case 1 -> stageRes = R.string.restore_stage_reading;
                case 2 -> stageRes = R.string.restore_stage_checking;
                case 3 -> stageRes = this.hasSourceUri ? R.string.settings_backup_restore_title : R.string.restore_stage_content;
                case 4 -> stageRes = R.string.restore_stage_finishing;
                default -> stageRes = R.string.restore_stage_preparing;
            }

            // Animation runs only when requested and the load has not failed.
            this.pendingFolderPicker.setProgress(this.getText(stageRes), stepText, this.loadStep, animate && !this.loadFailed);
        }

    }

    public final void setStreamFormatLabel(TextView textView, String format) {
        // Only "hls", in any letter case, gets the HLS label; every other value, including null,
        // shows TS.
        if ("hls".equalsIgnoreCase(format)) {
            textView.setText(this.getString(R.string.prefs_stream_format_hls_label));
        } else {
            textView.setText(this.getString(R.string.prefs_stream_format_ts_label));
        }

    }
}
