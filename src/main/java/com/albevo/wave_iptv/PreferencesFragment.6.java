package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.c1_2;
import androidx.leanback.widget.j1_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ProfileLockAdapter;
import app.core.AppUtils;
import app.core.AutoWakeManager;
import app.core.ChannelBridge;
import app.core.NavigatorAppearance;
import app.core.PlayerSettings;
import app.core.PlaylistUtils;
import app.core.SettingsCache;
import app.core.StringUtils;
import app.epg3.AutoplayCheckedListener;
import app.epg3.BackupNowClickListener;
import app.epg3.BooleanConsumer;
import app.epg3.ClickHandler2;
import app.epg3.FlagSupplier;
import app.epg3.FragmentResetHelper;
import app.epg3.HiddenGroupToggleListener;
import app.epg3.PlayerChoiceClickListener;
import app.epg3.PrefSwitchListener;
import app.epg3.PreferenceClickListener;
import app.epg3.PreferenceClickListener2;
import app.epg3.PreferenceDialogClickListener2;
import app.epg3.PreferenceToggleListener;
import app.epg3.PreferenceToggleListener2;
import app.epg3.PreferenceValueClickListener;
import app.epg3.PreferencesAction;
import app.epg3.PreferencesClickListener;
import app.epg3.PreferencesClickListener2;
import app.epg3.PreferencesResultHandler;
import app.epg3.PreferencesSwitchListener;
import app.epg3.PreferencesUpdater2;
import app.epg3.SettingsDialogHelper;
import app.epg3.SwitchCheckListener;
import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;
import app.settings.panel.StaticMenuPanel;
import app.sports.PinLockCheckedListener;
import app.sports.ViewClickDispatcher;
import app.ui.CheckedChangeListener;
import app.ui.ClickDispatcher;
import app.ui.ClickHandler;
import app.ui2.BlockingOperationDialog;
import com.albevo.wave_iptv.workers.BackupWorker;
import com.albevo.wavetvplayer.R;
import account.AppSettings;
import account.EpisodeActionDao;
import account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Settings screen that builds every preference row in one pass and then hands the inflated view to
 * the section and static-menu panels. Each row is usually bound only when its container and its
 * value view are both in the layout, so a layout without a row just skips it. Shared listener
 * classes pick their behaviour from a trailing int code, and within each class every row here uses
 * a different code. Reusing a code routes two rows to the same action.
 */
public class PreferencesFragment extends Fragment implements ExpandablePanel {
    public SwitchCompat autoWakeSwitch;
    public AppSettings appSettings;
    public SettingsDialogHelper dialogHelper;
    public LinearLayout contentLayout2;
    public LinearLayout headerHistoryFav;
    public LinearLayout contentLayout;
    public LinearLayout headerSearch;
    public LinearLayout footerLayout;
    public LinearLayout headerSecurity;
    public TextView profilePinStatusView;
    public TextView summaryText;
    public RecyclerView listView;
    public View profilePinManageLayout;
    public View footerView;
    public SwitchCompat backgroundSwitch;
    public ProfileLockAdapter adapter;
    public EpisodeActionDao pinManager;
    public TextView currentLanguageView;
    public View languageSelectorLayout;
    public boolean pendingFlag;
    public TextView openSubtitlesStatusView;
    public boolean focusRestorePending;
    public TextView currentTimezoneView;
    public SettingsSectionsPanel loaderState;
    public TextView catchupOffsetText;
    public StaticMenuPanel primaryLoader;
    public BlockingOperationDialog backupProgressDialog;
    public boolean backupRunning;
    public TextView statusText;
    public SettingsCache settingsCache;
    public boolean backupResultPending;
    public TextView selectorChoiceStatusView;
    public TextView overlayText;
    public TextView densitySummaryText;
    public View backupDestinationLayout;
    public TextView modeSummaryText;
    public View firstDivider;
    public View secondDivider;
    public View themeStudioLayout;
    public View autoWakeLayout;
    public boolean autoSkipEnabled = false;
    public boolean hasBackupAccess = false;
    /**
     * Kept as a field so it outlives a single view; nothing in this method adds to it.
     */
    public final ArrayList closeFrameworkFavorites = new ArrayList<>();
    /**
     * -1 means no section header is expanded; any other value is a header view id restored from
     * saved state.
     */
    public int expandedHeaderId = -1;
    /**
     * Maps a section header id to the id of the child that last had focus in that section. Entries
     * whose saved focus id was -1 are never stored.
     */
    public final HashMap preferenceValues = new HashMap<>();
    /**
     * Maps a section header id to that section's saved scroll offset, always clamped to 0 or more.
     */
    public final HashMap cache = new HashMap<>();
    /**
     * A single-thread executor runs its tasks one at a time, in submission order. Work queued
     * here, such as the backup table summary, never overlaps other work on this executor.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * A separate single-thread executor, so slow I/O queued here does not hold up tasks on the
     * background executor.
     */
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    /**
     * registerForActivityResult must run while the fragment is being created, so these launchers
     * live in field initializers. They all share PreferencesResultHandler and differ only by the
     * codes 3 to 8. Code 0 is taken by the profile lock list, so a new launcher needs an unused
     * code.
     */
    public final ActivityResultLauncher backupFolderLauncher =
            registerForActivityResult(new c1_2(6), new PreferencesResultHandler(this, 3));
    public final ActivityResultLauncher exportBackupLauncher =
            registerForActivityResult(new c1_2(6), new PreferencesResultHandler(this, 4));
    public final ActivityResultLauncher pickImageLauncher =
            registerForActivityResult(new c1_2(5), new PreferencesResultHandler(this, 5));
    public final ActivityResultLauncher notificationPermissionLauncher =
            registerForActivityResult(new c1_2(6), new PreferencesResultHandler(this, 6));
    public final ActivityResultLauncher pickIconLauncher2 =
            registerForActivityResult(new c1_2(6), new PreferencesResultHandler(this, 7));
    public final ActivityResultLauncher cloudSyncLauncher =
            registerForActivityResult(new c1_2(6), new PreferencesResultHandler(this, 8));
    /**
     * Created with the fragment itself and held for its whole lifetime.
     */
    public final FragmentResetHelper defaultSpeed = new FragmentResetHelper(this);

    /**
     * Builds and binds the whole settings view. Saved section state is read only on the first call
     * for this instance. Most rows get their current value before their listener, and the method
     * returns the static menu container rather than the inflated layout.
     */
    @Override
    public final View onCreateView(
            LayoutInflater layouInflater,
            ViewGroup viewGroup,
            Bundle bundle) {
        View view =
                layouInflater.inflate(
                        R.layout.fragment_preferences, viewGroup, false);
        // Restore expanded header and per-section focus/scroll state only once
        if (!this.pendingFlag) {
            // Set even when there is no bundle. A later onCreateView on the same instance, such as
            // a return from the back stack, keeps the in-memory maps instead of overwriting them
            // from an older bundle.
            this.pendingFlag = true;
            if (bundle != null) {
                this.expandedHeaderId =
                        bundle.getInt("expanded_preference_header_id", -1);
                this.focusRestorePending =
                        bundle.getBoolean(
                                "preference_focus_restore_pending", false);
                // The three arrays are parallel and indexed by position, and the header ids drive
                // the loop. A missing or shorter focus or scroll array only skips entries.
                // Example: headers [10, 20], focus [5, -1], scroll [-4] give preferenceValues
                // {10=5} and cache {10=0}, and header 20 gets neither.
                int[] intArray = bundle.getIntArray("preference_section_header_ids");
                int[] intArray2 =
                        bundle.getIntArray("preference_section_focus_ids");
                int[] intArray3 =
                        bundle.getIntArray("preference_section_scroll_y");
                if (intArray != null) {
                    for (int i5 = 0; i5 < intArray.length; i5++) {
                        // -1 in the focus array marks a section with no remembered focus, so
                        // nothing is stored for it.
                        if (intArray2 != null
                                && i5 < intArray2.length
                                && intArray2[i5] != -1) {
                            this.preferenceValues.put(
                                            Integer.valueOf(intArray[i5]),
                                            Integer.valueOf(intArray2[i5]));
                        }
                        if (intArray3 != null && i5 < intArray3.length) {
                            // Negative saved offsets are stored as 0, so a restore never scrolls
                            // above the top.
                            this.cache.put(
                                            Integer.valueOf(intArray[i5]),
                                            Integer.valueOf(
                                                    Math.max(0, intArray3[i5])));
                        }
                    }
                }
            }
        }
        // Fetched before the profile lock rows below, which read its prefs to set the lock switch.
        this.pinManager = EpisodeActionDao.getInstance(requireContext());
        View findViewById =
                view.findViewById(R.id.layoutUserAgentSettings);
        TextView textView =
                (TextView)
                        view.findViewById(R.id.tvUserAgentSettingsValue);
        ChannelBridge channelBridge =
                ChannelBridge.getInstance(requireContext());
        showUserAgentValue(textView, channelBridge);
        if (findViewById != null && textView != null) {
            findViewById.setOnClickListener(
                    new ClickDispatcher(this, channelBridge, textView, 17));
        }
        View findViewById2 =
                view.findViewById(R.id.layoutDnsProvider);
        TextView textView2 =
                (TextView)
                        view.findViewById(R.id.tvDnsProviderValue);
        if (findViewById2 != null && textView2 != null) {
            // Ordinal 1 shows Cloudflare, 2 Google and 3 Quad9. Any other ordinal, including 0,
            // falls back to the system label.
            int i6 = j1_2.M(requireContext()).ordinal();
            textView2.setText(
                    i6 != 1 ? i6 != 2 ? i6 != 3 ? R.string.dns_provider_system : R.string.dns_provider_quad9 : R.string.dns_provider_google : R.string.dns_provider_cloudflare);
            findViewById2.setOnClickListener(
                    new PreferenceClickListener2(this, textView2, 0));
        }
        // The field names do not follow the ids. contentLayout holds headerInterface,
        // contentLayout2 holds headerPlayer, and footerLayout holds headerBackup.
        this.contentLayout =
                (LinearLayout) view.findViewById(R.id.headerInterface);
        this.headerSecurity =
                (LinearLayout) view.findViewById(R.id.headerSecurity);
        this.headerHistoryFav =
                (LinearLayout) view.findViewById(R.id.headerHistoryFav);
        this.headerSearch =
                (LinearLayout) view.findViewById(R.id.headerSearch);
        this.contentLayout2 =
                (LinearLayout) view.findViewById(R.id.headerPlayer);
        this.footerLayout =
                (LinearLayout) view.findViewById(R.id.headerBackup);
        View findViewById3 =
                view.findViewById(R.id.layoutEpgAutoPlayLastChannelOnGuideEntry);
        if (findViewById3 != null) {
            // The row's current state is bound before its click listener is attached, so the first
            // click acts on a value that is already shown.
            bindEpgAutoPlayRow(view);
            findViewById3.setOnClickListener(
                    new PreferenceClickListener(this, view, 5));
        }
        View findViewById4 =
                view.findViewById(
                        R.id.layoutTvMyWaveChannelClickMode);
        if (findViewById4 != null) {
            bindChannelClickMode(view);
            findViewById4.setOnClickListener(
                    new PreferenceClickListener(this, view, 6));
        }
        View findViewById5 =
                view.findViewById(
                        R.id.layoutLiveFocusPreviewScope);
        View findViewById6 =
                view.findViewById(
                        R.id.layoutLiveFocusPreviewDelay);
        View findViewById7 =
                view.findViewById(
                        R.id.layoutLiveFocusAutoFullscreen);
        View findViewById8 =
                view.findViewById(
                        R.id.layoutLiveFocusAutoFullscreenDelay);
        // Each live-focus row is wired on its own. A layout missing one of them still gets the
        // others, and bindLiveFocusRows runs in either case.
        if (findViewById5 != null) {
            findViewById5.setOnClickListener(
                    new PreferenceClickListener(this, view, 7));
        }
        if (findViewById6 != null) {
            findViewById6.setOnClickListener(
                    new PreferenceClickListener(this, view, 8));
        }
        if (findViewById7 != null) {
            findViewById7.setOnClickListener(
                    new PreferenceClickListener(this, view, 9));
        }
        if (findViewById8 != null) {
            findViewById8.setOnClickListener(
                    new PreferenceClickListener(this, view, 10));
        }
        bindLiveFocusRows(view);
        this.autoWakeLayout =
                view.findViewById(R.id.layoutAutoWake);
        SwitchCompat switchCompat =
                (SwitchCompat) view.findViewById(R.id.switchAutoWake);
        this.autoWakeSwitch = switchCompat;
        if (this.autoWakeLayout != null && switchCompat != null) {
            // Refreshed before the stored flag is read. The flag defaults to off when it was never
            // saved.
            AutoWakeManager.refresh(requireContext());
            // The stored state is applied before the change listener is attached. A checked-change
            // listener fires on programmatic setChecked calls too, so this order keeps the initial
            // value from being written back.
            setToggleChecked(
                    AutoWakeManager.getPrefs(requireContext())
                            .getBoolean("auto_start_on_device_wake", false));
            this.autoWakeSwitch.setOnCheckedChangeListener(
                    new CheckedChangeListener(this, 6));
            this.autoWakeLayout.setOnClickListener(
                    new PreferencesClickListener2(this, 0));
        }
        View findViewById9 =
                view.findViewById(R.id.layoutMaxFavorites);
        TextView textView3 =
                (TextView) view.findViewById(R.id.tvMaxFavoritesValue);
        View findViewById10 =
                view.findViewById(R.id.layoutHistoryThreshold);
        TextView textView4 =
                (TextView) view.findViewById(R.id.tvHistoryThresholdValue);
        View findViewById11 =
                view.findViewById(R.id.layoutMaxHistory);
        TextView textView5 =
                (TextView) view.findViewById(R.id.tvMaxHistoryValue);
        View findViewById12 =
                view.findViewById(R.id.layoutWatchedBadge);
        ImageView imageView =
                (ImageView) view.findViewById(R.id.ivWatchedBadge);
        View findViewById13 =
                view.findViewById(R.id.layoutWatchedThreshold);
        TextView textView6 =
                (TextView) view.findViewById(R.id.tvWatchedThresholdValue);
        // Mode 0 is Context.MODE_PRIVATE. Most rows below read from and write to this one
        // "IPTVPrefs" file.
        SharedPreferences sharedPreferences =
                requireContext().getSharedPreferences("IPTVPrefs", 0);
        this.profilePinManageLayout =
                view.findViewById(R.id.layoutProfilePinManage);
        this.profilePinStatusView =
                (TextView) view.findViewById(R.id.tvProfilePinStatus);
        this.listView =
                (RecyclerView) view.findViewById(R.id.rvProfileLocks);
        this.footerView =
                view.findViewById(R.id.layoutSettingsPinLock);
        this.backgroundSwitch =
                (SwitchCompat) view.findViewById(R.id.switchSettingsPinLock);
        this.summaryText =
                (TextView) view.findViewById(R.id.tvProfileLocksEmpty);
        RecyclerView recyclerView = this.listView;
        if (recyclerView != null) {
            getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(1));
            // Code 0 of PreferencesResultHandler belongs to the profile lock list. The
            // activity-result launchers use codes 3 to 8.
            PreferencesResultHandler profileLockClickHandler =
                    new PreferencesResultHandler(this, 0);
            ProfileLockAdapter adapter = new ProfileLockAdapter(profileLockClickHandler);
            this.adapter = adapter;
            this.listView.setAdapter(adapter);
        }
        View view2 = this.profilePinManageLayout;
        if (view2 != null) {
            view2.setOnClickListener(
                    new PreferencesClickListener2(this, 2));
        }
        if (this.footerView != null && this.backgroundSwitch != null) {
            EpisodeActionDao episodeActionDao = this.pinManager;
            // With no pin manager, the settings lock switch shows off. A saved value that is
            // absent also reads as off.
            boolean z2 =
                    episodeActionDao != null
                            && ((SharedPreferences) episodeActionDao.prefs)
                            .getBoolean(
                                    "profile_pin_lock_settings",
                                    false);
            // Checked before the listener is attached, so the initial state does not trigger the
            // lock listener.
            this.backgroundSwitch.setChecked(z2);
            this.backgroundSwitch.setOnCheckedChangeListener(
                    new PinLockCheckedListener(this, sharedPreferences, 6));
            this.footerView.setOnClickListener(
                    new PreferencesClickListener2(this, 8));
        }
        View findViewById14 =
                view.findViewById(R.id.layoutStreamFormat);
        TextView textView7 =
                (TextView) view.findViewById(R.id.tvStreamFormatValue);
        if (findViewById14 != null && textView7 != null) {
            setStreamFormatLabel(
                    textView7,
                    sharedPreferences.getString("stream_delivery_format", "ts"));
            findViewById14.setOnClickListener(
                    new PreferenceValueClickListener(
                            6,
                            sharedPreferences,
                            textView7,
                            this));
        }
        View findViewById15 =
                view.findViewById(R.id.layoutBufferSettings);
        TextView textView8 =
                (TextView)
                        view.findViewById(R.id.tvBufferSettingsValue);
        if (findViewById15 != null && textView8 != null) {
            showBufferProfileLabel(
                    textView8,
                    sharedPreferences.getString("buffer_preset", "auto"));
            findViewById15.setOnClickListener(
                    new PreferenceValueClickListener(
                            7,
                            sharedPreferences,
                            textView8,
                            this));
        }
        View findViewById16 =
                view.findViewById(R.id.layoutLocalTimeshiftEnabled);
        SwitchCompat switchCompat2 =
                (SwitchCompat)
                        view.findViewById(R.id.switchLocalTimeshiftEnabled);
        if (findViewById16 != null && switchCompat2 != null) {
            updateBackgroundSwitch(switchCompat2);
            switchCompat2.setOnCheckedChangeListener(
                    new SwitchCheckListener(this, findViewById16, switchCompat2, 1));
            findViewById16.setOnClickListener(
                    new ClickDispatcher(this, findViewById16, switchCompat2, 16));
        }
        PlayerSettings playerSettings =
                PlayerSettings.getInstance(requireContext());
        // Fails right away with NullPointerException if no instance is returned, rather than later
        // inside the supplier or consumer that capture it.
        Objects.requireNonNull(playerSettings);
        // The supplier and consumer with code 0 belong to the TV framerate row. The VOD row below
        // uses code 1 for both.
        FlagSupplier playerSettingsPrefsSupplier =
                new FlagSupplier(playerSettings, 0);
        BooleanConsumer playerSettingsPrefsConsumer =
                new BooleanConsumer(playerSettings, 0);
        View findViewById17 =
                view.findViewById(R.id.layoutAutoFramerateTv);
        if (findViewById17 != null) {
            findViewById17.setOnClickListener(
                    new ClickHandler(this, R.string.prefs_auto_framerate_tv_title, playerSettingsPrefsConsumer, playerSettingsPrefsSupplier, view));
        }
        FlagSupplier playerSettingsPrefsSupplier2 =
                new FlagSupplier(playerSettings, 1);
        BooleanConsumer playerSettingsPrefsConsumer2 =
                new BooleanConsumer(playerSettings, 1);
        View findViewById18 =
                view.findViewById(R.id.layoutAutoFramerateVod);
        if (findViewById18 != null) {
            findViewById18.setOnClickListener(
                    new ClickHandler(this, R.string.prefs_auto_framerate_vod_title, playerSettingsPrefsConsumer2, playerSettingsPrefsSupplier2, view));
        }
        View findViewById19 =
                view.findViewById(R.id.layoutAudioPassthrough);
        if (findViewById19 != null) {
            findViewById19.setOnClickListener(
                    new PreferenceClickListener(this, view, 4));
        }
        bindAudioSettings(view);
        View findViewById20 =
                view.findViewById(R.id.layoutRecordingPadding);
        TextView textView9 =
                (TextView) view.findViewById(R.id.tvRecordingPaddingValue);
        if (findViewById20 != null && textView9 != null) {
            updateRecordingPaddingSummary(textView9);
            findViewById20.setOnClickListener(
                    new PreferenceClickListener2(this, textView9, 1));
        }
        View findViewById21 =
                view.findViewById(R.id.layoutBufferSettingsVod);
        TextView textView10 =
                (TextView)
                        view.findViewById(R.id.tvBufferSettingsVodValue);
        if (findViewById21 != null && textView10 != null) {
            // The VOD buffer row reads the "vod" entry from the app prefs and shows it as a preset
            // label.
            showVodBufferLabel(
                    textView10,
                    StringUtils.toPresetLabel(
                            StringUtils.getPresetValue(
                                    StringUtils.getAppPrefs(requireContext()),
                                    "vod")));
            findViewById21.setOnClickListener(
                    new PreferenceClickListener2(this, textView10, 7));
        }
        // Despite its name this is another PlayerSettings lookup. The auto-skip, intro-skip and
        // picture-in-picture rows below all use it.
        PlayerSettings sessionManager =
                PlayerSettings.getInstance(requireContext());
        View findViewById22 =
                view.findViewById(R.id.layoutAutoSkipEnabled);
        SwitchCompat switchCompat3 =
                (SwitchCompat)
                        view.findViewById(R.id.switchAutoSkipEnabled);
        if (findViewById22 != null && switchCompat3 != null) {
            switchCompat3.setChecked(sessionManager.canUseFeatureOne());
            switchCompat3.setOnCheckedChangeListener(
                    new AutoplayCheckedListener(this, sessionManager, switchCompat3, view));
            findViewById22.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat3, 13));
        }
        View findViewById23 =
                view.findViewById(R.id.layoutEpisodeAutoSkipThreshold);
        TextView textView11 =
                (TextView)
                        view.findViewById(R.id.tvEpisodeAutoSkipThresholdValue);
        if (findViewById23 != null && textView11 != null) {
            bindAutoSkipViews(view, sessionManager);
            findViewById23.setOnClickListener(new PreferenceDialogClickListener2(3, textView11, this, sessionManager));
        }
        View findViewById24 =
                view.findViewById(R.id.layoutPriteToSkipEnabled);
        SwitchCompat switchCompat4 =
                (SwitchCompat)
                        view.findViewById(R.id.switchPriteToSkipEnabled);
        if (findViewById24 != null && switchCompat4 != null) {
            // Shows as checked only when autoSkipEnabled and canUseFeatureTwo() are both true.
            // autoSkipEnabled starts false and is not set anywhere in this method.
            switchCompat4.setChecked(
                    this.autoSkipEnabled && sessionManager.canUseFeatureTwo());
            switchCompat4.setOnCheckedChangeListener(
                    new SwitchCheckListener(this, switchCompat4, sessionManager, 2));
            findViewById24.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat4, 1));
        }
        bindPauseOverlaySwitch(view);
        View findViewById25 =
                view.findViewById(R.id.layoutExternalPlayerDefault);
        TextView textView12 =
                (TextView)
                        view.findViewById(R.id.tvExternalPlayerDefaultValue);
        ImageView imageView2 =
                (ImageView)
                        view.findViewById(
                                R.id.ivExternalPlayerDefaultIcon);
        if (findViewById25 != null
                && textView12 != null
                && imageView2 != null) {
            // false binds the general external player row. The trailer row below passes true.
            bindPlayerDefaultRow(imageView2, textView12, false);
            findViewById25.setOnClickListener(
                    new PlayerChoiceClickListener(this, textView12, imageView2, 0));
        }
        View findViewById26 =
                view.findViewById(R.id.layoutAlwaysExternalVod);
        if (findViewById26 != null) {
            refreshAlwaysExternalVod(view);
            findViewById26.setOnClickListener(
                    new PreferenceClickListener(this, view, 12));
        }
        View findViewById27 =
                view.findViewById(R.id.layoutTrailerPlayerDefault);
        TextView textView13 =
                (TextView)
                        view.findViewById(R.id.tvTrailerPlayerDefaultValue);
        ImageView imageView3 =
                (ImageView)
                        view.findViewById(
                                R.id.ivTrailerPlayerDefaultIcon);
        if (findViewById27 != null
                && textView13 != null
                && imageView3 != null) {
            bindPlayerDefaultRow(imageView3, textView13, true);
            findViewById27.setOnClickListener(
                    new PlayerChoiceClickListener(this, textView13, imageView3, 1));
        }
        View findViewById28 =
                view.findViewById(R.id.layoutEpgPanelResizeOnOpen);
        View findViewById29 =
                view.findViewById(R.id.layoutNavigatorCurrentProgram);
        SwitchCompat switchCompat5 =
                (SwitchCompat) view.findViewById(R.id.switchNavigatorCurrentProgram);
        if (findViewById29 != null && switchCompat5 != null) {
            switchCompat5.setChecked(AppUtils.isShowCurrentProgramEnabled(requireContext()));
            findViewById29.setOnClickListener(new PreferenceToggleListener(this, switchCompat5, 0));
        }
        SwitchCompat switchCompat6 =
                (SwitchCompat)
                        view.findViewById(R.id.switchEpgPanelResizeOnOpen);
        if (findViewById28 != null && switchCompat6 != null) {
            switchCompat6.setChecked(NavigatorAppearance.isResizePlayerOnEpgOpen(requireContext()));
            switchCompat6.setOnCheckedChangeListener(
                    new PreferencesSwitchListener(this, switchCompat6, 0));
            findViewById28.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat6, 2));
        }
        View findViewById30 =
                view.findViewById(R.id.layoutIntegratedPlayerHomePip);
        ImageView imageView4 =
                (ImageView)
                        view.findViewById(
                                R.id.ivIntegratedPlayerHomePipEnabled);
        // The picture-in-picture row is kept only when the device reports
        // FEATURE_PICTURE_IN_PICTURE.
        if (findViewById30 != null && imageView4 != null) {
            Context context =
                    getContext();
            if (context != null
                    && context.getPackageManager()
                    .hasSystemFeature(
                            android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                // 0 is View.VISIBLE. The row is also made clickable and focusable so D-pad
                // navigation can reach it.
                findViewById30.setVisibility(0);
                findViewById30.setClickable(true);
                findViewById30.setFocusable(true);
                findViewById30.setFocusableInTouchMode(true);
                setImageVisible(
                        imageView4, sessionManager.isIntegratedPipEnabled());
                findViewById30.setOnClickListener(
                        new ClickDispatcher(this, sessionManager, imageView4, 18));
            } else {
                // 8 is View.GONE. Clearing focusability and the listener keeps D-pad focus and
                // clicks from ever landing on the hidden row, and its status icon is hidden with
                // it.
                findViewById30.setVisibility(8);
                findViewById30.setClickable(false);
                findViewById30.setFocusable(false);
                findViewById30.setFocusableInTouchMode(false);
                findViewById30.setOnClickListener(null);
                imageView4.setVisibility(8);
            }
        }
        View findViewById31 =
                view.findViewById(
                        R.id.layoutSurfaceTransitionWorkaround);
        ImageView imageView5 =
                (ImageView)
                        view.findViewById(
                                R.id.ivSurfaceTransitionWorkaroundEnabled);
        View findViewById32 =
                view.findViewById(
                        R.id.tvSurfaceTransitionWorkaroundDescription);
        // This row, its icon and its description are always hidden and made inert on this screen,
        // whatever the layout declares.
        if (findViewById31 != null) {
            findViewById31.setVisibility(8);
            findViewById31.setClickable(false);
            findViewById31.setFocusable(false);
            findViewById31.setFocusableInTouchMode(false);
            findViewById31.setOnClickListener(null);
        }
        if (imageView5 != null) {
            imageView5.setVisibility(8);
        }
        if (findViewById32 != null) {
            findViewById32.setVisibility(8);
        }
        View findViewById33 =
                view.findViewById(R.id.layoutSubtitlesEnabled);
        ImageView imageView6 =
                (ImageView)
                        view.findViewById(R.id.ivSubtitlesEnabled);
        if (findViewById33 != null && imageView6 != null) {
            // Here the icon's visibility is the on/off indicator: VISIBLE means enabled and GONE
            // means disabled. The default is off.
            imageView6.setVisibility(
                    sharedPreferences.getBoolean("subtitles_enabled_default", false)
                            ? 0
                            : 8);
            findViewById33.setOnClickListener(
                    new PreferenceToggleListener2(this, sharedPreferences, imageView6, 0));
        }
        TextView textView14 =
                (TextView)
                        view.findViewById(
                                R.id.tvSubtitlePositionValue);
        View findViewById34 =
                view.findViewById(
                        R.id.layoutSubtitleAppearance);
        if (findViewById34 != null) {
            // The appearance row receives the position value view even though the position row
            // itself is always hidden below.
            findViewById34.setOnClickListener(
                    new ClickDispatcher(this, textView14, findViewById34, 19));
        }
        View findViewById35 =
                view.findViewById(
                        R.id.layoutSubtitlePosition);
        // Always hidden and taken out of focus and click handling.
        if (findViewById35 != null) {
            findViewById35.setVisibility(8);
            findViewById35.setFocusable(false);
            findViewById35.setClickable(false);
        }
        View findViewById36 =
                view.findViewById(R.id.layoutOpenSubtitlesSettings);
        this.openSubtitlesStatusView =
                (TextView) view.findViewById(R.id.tvOpenSubtitlesStatus);
        if (findViewById36 != null) {
            findViewById36.setOnClickListener(
                    new PreferencesClickListener2(this, 1));
        }
        // Runs whether or not the OpenSubtitles row exists. The status view it updates may be
        // null.
        refreshOpenSubtitlesStatus();
        bindPlayerControlsAutoHide(view);
        bindPlayerFocusLabels(view);
        View findViewById37 =
                view.findViewById(R.id.layoutClockOverlayEnabled);
        ImageView imageView7 =
                (ImageView)
                        view.findViewById(
                                R.id.ivClockOverlayEnabled);
        View findViewById38 =
                view.findViewById(
                        R.id.layoutClockOverlayPosition);
        TextView textView15 =
                (TextView)
                        view.findViewById(
                                R.id.tvClockOverlayPositionValue);
        View findViewById39 =
                view.findViewById(R.id.layoutClockOverlayOpacity);
        TextView textView16 =
                (TextView)
                        view.findViewById(
                                R.id.tvClockOverlayOpacityValue);
        View findViewById40 =
                view.findViewById(R.id.layoutClockOverlaySize);
        TextView textView17 =
                (TextView)
                        view.findViewById(R.id.tvClockOverlaySizeValue);
        PlayerSettings playSettings =
                PlayerSettings.getInstance(requireContext());
        if (findViewById37 != null && imageView7 != null) {
            boolean clockOverlayEnabled = playSettings.isClockOverlayEnabled();
            setImageVisible(imageView7, clockOverlayEnabled);
            // The position, opacity and size rows are enabled when the clock overlay is on. They
            // are also enabled when hasBackupAccess is true and autoSkipEnabled is false, even
            // with the overlay off.
            setViewsState(
                    clockOverlayEnabled
                            || (this.hasBackupAccess
                            && !this.autoSkipEnabled),
                    false,
                    findViewById38,
                    findViewById39,
                    findViewById40);
            findViewById37.setOnClickListener(
                    new ClickHandler2(this, playSettings, imageView7, findViewById38, findViewById39, findViewById40, 1));
        }
        if (findViewById38 != null && textView15 != null) {
            showClockOverlayPosition(
                    textView15, playSettings.getClockOverlayPosition());
            findViewById38.setOnClickListener(
                    new PreferenceDialogClickListener2(0, textView15, this, playSettings));
        }
        if (findViewById39 != null && textView16 != null) {
            textView16.setText(
                    formatOpacityValue(playSettings.getClockOverlayAlpha()));
            findViewById39.setOnClickListener(
                    new PreferenceDialogClickListener2(1, textView16, this, playSettings));
        }
        if (findViewById40 != null && textView17 != null) {
            showClockOverlaySize(
                    textView17, playSettings.getClockOverlaySize());
            findViewById40.setOnClickListener(
                    new PreferenceDialogClickListener2(2, textView17, this, playSettings));
        }
        // Defaults when nothing is saved: 50 favorites, 10 history entries, a 60000 ms (60 s)
        // history threshold, history on, startup screen "last" and search filter "all".
        int i7 =
                sharedPreferences.getInt("favorites_max_count", 50);
        int i8 = sharedPreferences.getInt("history_max_count", 10);
        long j =
                sharedPreferences.getLong(
                        "history_watch_threshold_ms", 60000L);
        boolean z3 =
                sharedPreferences.getBoolean("history_disabled", false);
        String string =
                sharedPreferences.getString("startup_screen", "last");
        String string2 =
                sharedPreferences.getString("default_search_filter", "all");
        // Unlike most rows, these three value views are used without null checks. The layout must
        // contain them, or this throws NullPointerException.
        textView3.setText(String.valueOf(i7));
        textView5.setText(String.valueOf(i8));
        textView4.setText(formatHistoryDelay(j, z3));
        if (imageView != null) {
            setImageVisible(
                    imageView,
                    StringUtils.getBadgePrefs(requireContext())
                            .getBoolean("watched_movies_badge_enabled", true));
        }
        if (textView6 != null) {
            textView6.setText(
                    formatPercent(StringUtils.getWatchedThreshold(requireContext())));
        }
        TextView textView18 =
                (TextView) view.findViewById(R.id.tvStartupScreenValue);
        // The startup screen and search filter value views are also used without null checks, so
        // they must exist in the layout.
        textView18.setText(getStartupScreenLabel(string));
        TextView textView19 =
                (TextView) view.findViewById(R.id.tvDefaultSearchFilterValue);
        textView19.setText(getSearchFilterLabel(string2));
        View findViewById41 = view.findViewById(R.id.layoutSearchPlaybackBackDestination);
        TextView searchBackValue = (TextView) view.findViewById(R.id.tvSearchPlaybackBackDestinationValue);
        if (findViewById41 != null && searchBackValue != null) {
            // Reads the same "IPTVPrefs" file through the application context. Any saved value
            // other than "search_results", including unknown strings, is treated and shown as
            // "tv_guide".
            SharedPreferences prefs = requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            String current = prefs.getString("search_playback_back_destination", "tv_guide");
            if (!"search_results".equals(current)) {
                current = "tv_guide";
            }
            searchBackValue.setText("search_results".equals(current)
                    ? getString(R.string.pref_search_playback_back_results)
                    : getString(R.string.pref_search_playback_back_tv_guide));
            findViewById41.setOnClickListener(new PreferenceClickListener2(this, searchBackValue, 2));
        }

        View findViewById42 = view.findViewById(R.id.layoutIntegratedGroupMenuLayout);
        TextView groupMenuLayoutValue = (TextView) view.findViewById(R.id.tvIntegratedGroupMenuLayoutValue);
        if (findViewById42 != null && groupMenuLayoutValue != null) {
            String v = AppUtils.getGroupMenuLayout(requireContext());
            // Only the exact value "classic" shows the classic label. Anything else, including
            // null, shows grouped.
            int res = "classic".equals(v)
                    ? R.string.prefs_integrated_group_menu_layout_classic
                    : R.string.prefs_integrated_group_menu_layout_grouped;
            groupMenuLayoutValue.setText(res);
            findViewById42.setOnClickListener(new PreferenceClickListener2(this, groupMenuLayoutValue, 3));
        }

        // PreferenceValueClickListener codes on this screen are 0 max favorites, 1 max history, 2
        // history threshold, 3 startup screen, 4 time format, 5 date format, 6 stream format, 7
        // buffer, 8 EPG action buttons and 9 reminder lead time. These row containers must exist
        // because they are used without null checks.
        findViewById9.setOnClickListener(
                new PreferenceValueClickListener(0, sharedPreferences, textView3, this));
        findViewById11.setOnClickListener(
                new PreferenceValueClickListener(1, sharedPreferences, textView5, this));
        if (findViewById12 != null && imageView != null) {
            findViewById12.setOnClickListener(
                    new PreferencesClickListener(this, imageView, 1));
        }
        if (findViewById13 != null && textView6 != null) {
            findViewById13.setOnClickListener(
                    new PreferenceClickListener2(this, textView6, 4));
        }
        findViewById10.setOnClickListener(
                new PreferenceValueClickListener(2, sharedPreferences, textView4, this));
        view.findViewById(R.id.layoutStartupScreen)
                .setOnClickListener(
                        new PreferenceValueClickListener(3, sharedPreferences, textView18, this));
        View findViewById43 =
                view.findViewById(R.id.layoutTimeFormat);
        TextView textView20 =
                (TextView) view.findViewById(R.id.tvTimeFormatValue);
        if (findViewById43 != null && textView20 != null) {
            textView20.setText(AppUtils.getTimeFormatLabel(requireContext()));
            findViewById43.setOnClickListener(
                    new PreferenceValueClickListener(
                            4,
                            sharedPreferences,
                            textView20,
                            this));
        }
        View findViewById44 =
                view.findViewById(R.id.layoutDateFormat);
        TextView textView21 =
                (TextView) view.findViewById(R.id.tvDateFormatValue);
        if (findViewById44 != null && textView21 != null) {
            textView21.setText(AppUtils.getDateFormatLabel(requireContext()));
            findViewById44.setOnClickListener(
                    new PreferenceValueClickListener(
                            5,
                            sharedPreferences,
                            textView21,
                            this));
        }
        View findViewById45 =
                view.findViewById(R.id.layoutTextSize);
        TextView textView22 =
                (TextView) view.findViewById(R.id.tvTextSizeValue);
        // The field is assigned before the null check, so it holds null when the layout has no
        // text size value view.
        TextView textView23 = this.densitySummaryText =
                textView22;
        if (findViewById45 != null && textView23 != null) {
            refreshDensitySummary();
            findViewById45.setOnClickListener(
                    new PreferencesClickListener2(this, 3));
        }
        View findViewById46 =
                view.findViewById(R.id.layoutTextFont);
        TextView textView24 =
                (TextView) view.findViewById(R.id.tvTextFontValue);
        // Same pattern as the density summary: the field may hold null when the view is absent.
        TextView textView25 = this.modeSummaryText =
                textView24;
        if (findViewById46 != null && textView25 != null) {
            refreshModeSummary();
            findViewById46.setOnClickListener(
                    new PreferencesClickListener2(this, 4));
        }
        // The field names do not follow the ids. firstDivider holds the theme choice row and
        // secondDivider holds the selector choice row.
        this.firstDivider = view.findViewById(R.id.layoutThemeChoice);
        TextView textView26 = this.statusText =
                (TextView) view.findViewById(R.id.tvThemeChoiceStatus);
        View view3 = this.firstDivider;
        if (view3 != null && textView26 != null) {
            refreshThemeSummary();
            view3.setOnClickListener(
                    new PreferencesClickListener2(this, 5));
        }
        this.secondDivider = view.findViewById(R.id.layoutSelectorChoice);
        TextView textView27 = this.selectorChoiceStatusView =
                (TextView) view.findViewById(R.id.tvSelectorChoiceStatus);
        View view4 = this.secondDivider;
        if (view4 != null && textView27 != null) {
            updateSelectorChoiceSummary();
            view4.setOnClickListener(
                    new PreferencesClickListener2(this, 6));
        }
        this.themeStudioLayout =
                view.findViewById(R.id.layoutThemeStudio);
        TextView textView28 = this.overlayText =
                (TextView) view.findViewById(R.id.tvThemeStudioStatus);
        View view5 = this.themeStudioLayout;
        if (view5 != null && textView28 != null) {
            refreshStudioSummary();
            view5.setOnClickListener(
                    new PreferencesClickListener2(this, 7));
        }
        // The listener captures the filter value read when the view was created. The container
        // must exist because it is used without a null check.
        view.findViewById(R.id.layoutDefaultSearchFilter)
                .setOnClickListener(
                        new ViewClickDispatcher(12, this, sharedPreferences, textView19, string2));
        View findViewById47 =
                view.findViewById(R.id.layoutIncludeHiddenGroupsInDiscovery);
        SwitchCompat switchCompat7 =
                (SwitchCompat)
                        view.findViewById(R.id.switchIncludeHiddenGroupsInDiscovery);
        if (findViewById47 != null && switchCompat7 != null) {
            // The active user id is read once. The switch shows, and its listener writes, the
            // hidden-groups setting for that id.
            long j2 =
                    SessionManager.getInstance(requireContext()).getActiveUserId();
            switchCompat7.setChecked(AppUtils.includeHiddenGroups(requireContext(), j2));
            switchCompat7.setOnCheckedChangeListener(
                    new HiddenGroupToggleListener(this, j2, switchCompat7));
            findViewById47.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat7, 3));
        }
        View findViewById48 =
                view.findViewById(R.id.layoutBackupTables);
        View findViewById49 =
                view.findViewById(R.id.layoutBackupAuto);
        this.backupDestinationLayout =
                view.findViewById(R.id.layoutBackupDestination);
        View findViewById50 =
                view.findViewById(R.id.layoutBackupNow);
        View findViewById51 =
                view.findViewById(R.id.layoutBackupRestore);
        TextView textView29 =
                (TextView) view.findViewById(R.id.tvBackupTables);
        TextView textView30 =
                (TextView) view.findViewById(R.id.tvBackupAuto);
        TextView textView31 =
                (TextView)
                        view.findViewById(R.id.tvBackupDestination);
        TextView textView32 =
                (TextView) view.findViewById(R.id.tvBackupStatus);
        View textView33 =
                view.findViewById(R.id.tvBackupHint);
        if (textView29 != null) {
            // The table summary is built on the single background executor instead of during view
            // creation.
            PreferencesUpdater2 preferencesUpdater2 =
                    new PreferencesUpdater2(this, textView29, 0);
            this.backgroundExecutor.execute(preferencesUpdater2);
        }
        if (textView30 != null) {
            textView30.setVisibility(8);
        }
        if (textView33 != null) {
            textView33.setVisibility(8);
        }
        if (textView31 != null) {
            showBackupDestination(textView31);
        }
        if (textView32 != null) {
            showBackupStatus(textView32, sharedPreferences);
            // While a backup is running, the running message replaces whatever showBackupStatus
            // put in the status view.
            if (this.backupRunning) {
                textView32.setText(
                        R.string.prefs_backup_running);
            }
        }
        // View.post runs the action on the main thread after the current message, and queues it
        // until the view is attached. Actions 25, 26 and 27 therefore see a finished, attached
        // layout.
        if (this.backupRunning) {
            view.post(
                    new PreferencesAction(this, 25));
        }
        if (this.backupResultPending) {
            view.post(
                    new PreferencesAction(this, 26));
        }
        // The backup tables and auto-backup rows are always hidden here. Their summaries are still
        // computed or hidden above.
        if (findViewById48 != null) {
            findViewById48.setVisibility(8);
        }
        if (findViewById49 != null) {
            findViewById49.setVisibility(8);
        }
        // Scheduling failures must not break the settings screen
        try {
            // Both calls share one try block. If the first throws, the second is skipped and the
            // screen still finishes building.
            StringUtils.ensureBackupSchedule(requireContext());
            BackupWorker.enqueue(0L, requireContext(), false);
        } catch (Exception ignored) {
        }
        View view6 = this.backupDestinationLayout;
        if (view6 != null) {
            view6.setOnClickListener(
                    new PreferencesClickListener2(this, 9));
        }
        if (findViewById50 != null) {
            findViewById50.setOnClickListener(
                    new BackupNowClickListener(this, sharedPreferences, 1));
        }
        if (findViewById51 != null) {
            findViewById51.setOnClickListener(
                    new PreferencesClickListener2(this, 10));
        }
        this.languageSelectorLayout =
                view.findViewById(R.id.layoutLanguageSelector);
        this.currentLanguageView =
                (TextView) view.findViewById(R.id.tvCurrentLanguage);
        View view7 = this.languageSelectorLayout;
        if (view7 != null) {
            view7.setOnClickListener(
                    new PreferencesClickListener2(this, 11));
        }
        refreshLanguageSummary();
        View findViewById52 =
                view.findViewById(R.id.layoutTimezoneSelector);
        this.currentTimezoneView =
                (TextView) view.findViewById(R.id.tvCurrentTimezone);
        if (findViewById52 != null) {
            findViewById52.setOnClickListener(
                    new PreferencesClickListener2(this, 12));
        }
        refreshTimezoneSummary();
        View findViewById53 =
                view.findViewById(R.id.layoutCatchupOffset);
        this.catchupOffsetText =
                (TextView) view.findViewById(R.id.tvCurrentCatchupOffset);
        if (findViewById53 != null) {
            findViewById53.setOnClickListener(
                    new PreferencesClickListener2(this, 13));
        }
        updateCatchupOffsetLabel();
        View findViewById54 =
                view.findViewById(R.id.layoutUpdateStatusIndicator);
        SwitchCompat switchCompat8 =
                (SwitchCompat)
                        view.findViewById(R.id.switchUpdateStatusIndicator);
        if (findViewById54 != null && switchCompat8 != null) {
            switchCompat8.setChecked(
                    PlaylistUtils.shouldShowUpdateIndicator(requireContext()));
            switchCompat8.setOnCheckedChangeListener(
                    new PreferencesSwitchListener(this, switchCompat8, 1));
            findViewById54.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat8, 4));
        }
        View findViewById55 =
                view.findViewById(R.id.layoutVodGroupAll);
        View findViewById56 =
                view.findViewById(R.id.layoutTvGroupAll);
        ImageView imageView8 =
                (ImageView) view.findViewById(R.id.ivTvGroupAllEnabled);
        if (findViewById56 != null && imageView8 != null) {
            setImageVisible(
                    imageView8, AppUtils.isTvAllGroupEnabled(requireContext()));
            findViewById56.setOnClickListener(
                    new PreferencesClickListener(this, imageView8, 2));
        }
        ImageView imageView9 =
                (ImageView) view.findViewById(R.id.ivVodGroupAllEnabled);
        if (findViewById55 != null && imageView9 != null) {
            imageView9.setVisibility(
                    isVodGroupAllEnabled(sharedPreferences) ? 0 : 8);
            findViewById55.setOnClickListener(
                    new PreferenceToggleListener2(this, sharedPreferences, imageView9, 1));
        }
        View findViewById57 =
                view.findViewById(
                        R.id.layoutVodHideMetadataPanel);
        ImageView imageView10 =
                (ImageView)
                        view.findViewById(
                                R.id.ivVodHideMetadataPanelEnabled);
        if (findViewById57 != null && imageView10 != null) {
            setImageVisible(
                    imageView10,
                    sharedPreferences.getBoolean("vod_hide_metadata_panel", false));
            findViewById57.setOnClickListener(
                    new PreferenceToggleListener2(this, sharedPreferences, imageView10, 2));
        }
        bindVodFocusZoom(view);
        bindVodNewContentBadge(view);
        bindReleaseDatesRow(view);
        View findViewById58 =
                view.findViewById(R.id.layoutEpgListCardSize);
        TextView textView34 =
                (TextView)
                        view.findViewById(R.id.tvEpgListCardSizeValue);
        if (findViewById58 != null && textView34 != null) {
            setFormattedValueText(
                    textView34, StringUtils.getEpgCardSize(requireContext()));
            findViewById58.setOnClickListener(
                    new PreferenceClickListener2(this, textView34, 5));
        }
        View findViewById59 =
                view.findViewById(
                        R.id.layoutEpgChannelNameTwoLines);
        SwitchCompat switchCompat9 =
                (SwitchCompat)
                        view.findViewById(
                                R.id.switchEpgChannelNameTwoLines);
        if (findViewById59 != null && switchCompat9 != null) {
            switchCompat9.setChecked(
                    sharedPreferences.getBoolean("epg_channel_name_two_lines", false));
            switchCompat9.setOnCheckedChangeListener(
                    new PrefSwitchListener(this, sharedPreferences, switchCompat9, 0));
            findViewById59.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat9, 5));
        }
        View findViewById60 =
                view.findViewById(
                        R.id.layoutEpgChannelNumbers);
        SwitchCompat switchCompat10 =
                (SwitchCompat)
                        view.findViewById(
                                R.id.switchEpgChannelNumbers);
        if (findViewById60 != null && switchCompat10 != null) {
            switchCompat10.setChecked(
                    sharedPreferences.getBoolean("epg_show_channel_numbers", true));
            switchCompat10.setOnCheckedChangeListener(
                    new PrefSwitchListener(this, sharedPreferences, switchCompat10, 1));
            findViewById60.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat10, 6));
        }
        View findViewById61 =
                view.findViewById(
                        R.id.layoutEpgListChannelLogoOnly);
        SwitchCompat switchCompat11 =
                (SwitchCompat)
                        view.findViewById(
                                R.id.switchEpgListChannelLogoOnly);
        if (findViewById61 != null && switchCompat11 != null) {
            switchCompat11.setChecked(
                    this.autoSkipEnabled
                            && StringUtils.isEpgLogoOnly(requireContext()));
            switchCompat11.setOnCheckedChangeListener(
                    new PrefSwitchListener(this, sharedPreferences, switchCompat11, 2));
            findViewById61.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat11, 7));
        }
        View findViewById62 =
                view.findViewById(R.id.layoutEpgActionButtons);
        TextView textView35 =
                (TextView)
                        view.findViewById(
                                R.id.tvEpgActionButtonsValue);
        if (findViewById62 != null && textView35 != null) {
            setEpgActionButtonsModeText(
                    textView35,
                    sharedPreferences.getString("epg_action_buttons_visibility", "always"));
            findViewById62.setOnClickListener(
                    new PreferenceValueClickListener(8, sharedPreferences, textView35, this));
        }
        View findViewById63 =
                view.findViewById(R.id.layoutChannelLogoMode);
        TextView textView36 =
                (TextView)
                        view.findViewById(R.id.tvChannelLogoModeValue);
        if (findViewById63 != null && textView36 != null) {
            setChannelLogoModeText(
                    textView36, StringUtils.getChannelLogoMode(requireContext()));
            findViewById63.setOnClickListener(
                    new PreferenceClickListener2(this, textView36, 6));
        }
        View findViewById64 =
                view.findViewById(
                        R.id.layoutEpgLeftLiveOpensGroups);
        SwitchCompat switchCompat12 =
                (SwitchCompat)
                        view.findViewById(
                                R.id.switchEpgLeftLiveOpensGroups);
        if (findViewById64 != null && switchCompat12 != null) {
            switchCompat12.setChecked(
                    sharedPreferences.getBoolean("epg_left_live_opens_groups", false));
            switchCompat12.setOnCheckedChangeListener(
                    new PrefSwitchListener(this, sharedPreferences, switchCompat12, 3));
            findViewById64.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat12, 8));
        }
        View findViewById65 =
                view.findViewById(
                        R.id.layoutEpgBackReturnsToLive);
        SwitchCompat switchCompat13 =
                (SwitchCompat)
                        view.findViewById(
                                R.id.switchEpgBackReturnsToLive);
        if (findViewById65 != null && switchCompat13 != null) {
            switchCompat13.setChecked(
                    sharedPreferences.getBoolean("epg_back_returns_to_live", false));
            switchCompat13.setOnCheckedChangeListener(
                    new PrefSwitchListener(this, sharedPreferences, switchCompat13, 4));
            findViewById65.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat13, 9));
        }
        View findViewById66 =
                view.findViewById(
                        R.id.layoutEpgReminderLeadTime);
        TextView textView37 =
                (TextView)
                        view.findViewById(
                                R.id.tvReminderLeadTimeValue);
        if (findViewById66 != null && textView37 != null) {
            Context context2 =
                    requireContext();
            // Shows 5 minutes when no lead time was saved.
            int i9 = 5;
            if (context2 != null) {
                i9 =
                        context2.getSharedPreferences("IPTVPrefs", 0)
                                .getInt("reminder_lead_time_minutes", 5);
            }
            // The count is passed both to pick the plural form and as the format argument. For
            // example, 5 selects the form for 5 and inserts 5 into it.
            textView37.setText(
                    getResources()
                            .getQuantityString(R.plurals.minutes, i9, i9));
            findViewById66.setOnClickListener(
                    new PreferenceValueClickListener(
                            9,
                            sharedPreferences,
                            textView37,
                            this));
        }
        View findViewById67 =
                view.findViewById(R.id.layoutStaticMenuSettings);
        TextView staticMenuStatus =
                (TextView)
                        view.findViewById(R.id.tvStaticMenuStatus);
        if (findViewById67 != null) {
            findViewById67.setOnClickListener(
                    new PreferencesClickListener2(this, 14));
        }
        View findViewById68 =
                view.findViewById(
                        R.id.layoutHideCollapsedStaticMenu);
        SwitchCompat switchCompat14 =
                (SwitchCompat)
                        view.findViewById(
                                R.id.switchHideCollapsedStaticMenu);
        if (findViewById68 != null && switchCompat14 != null) {
            // Shows as checked only when autoSkipEnabled is true and "static_menu_hide_collapsed"
            // is saved as true.
            switchCompat14.setChecked(
                    this.autoSkipEnabled
                            && sharedPreferences.getBoolean("static_menu_hide_collapsed", false));
            switchCompat14.setOnCheckedChangeListener(
                    new PrefSwitchListener(this, sharedPreferences, switchCompat14, 5));
            findViewById68.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat14, 10));
        }
        View findViewById69 =
                view.findViewById(
                        R.id.layoutShowDrawerButtons);
        SwitchCompat switchCompat15 =
                (SwitchCompat)
                        view.findViewById(
                                R.id.switchShowDrawerButtons);
        if (findViewById69 != null && switchCompat15 != null) {
            switchCompat15.setChecked(
                    sharedPreferences.getBoolean("show_drawer_buttons", true));
            switchCompat15.setOnCheckedChangeListener(
                    new PrefSwitchListener(this, sharedPreferences, switchCompat15, 6));
            findViewById69.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat15, 11));
        }
        View findViewById70 =
                view.findViewById(
                        R.id.layoutExitWithoutConfirmation);
        SwitchCompat switchCompat16 =
                (SwitchCompat)
                        view.findViewById(
                                R.id.switchExitWithoutConfirmation);
        if (findViewById70 != null && switchCompat16 != null) {
            switchCompat16.setChecked(
                    sharedPreferences.getBoolean("exit_without_confirmation", true));
            switchCompat16.setOnCheckedChangeListener(
                    new PrefSwitchListener(this, sharedPreferences, switchCompat16, 7));
            findViewById70.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat16, 12));
        }
        // Posted for the same reason as the backup actions: the action runs once the view is
        // attached.
        if (this.hasBackupAccess) {
            view.post(
                    new PreferencesAction(this, 27));
        }
        CharSequence menuTitle =
                getText(R.string.menu_preferences);
        // Built only after every row is bound, so the panel sees final listeners, visibility and
        // values.
        this.loaderState =
                new SettingsSectionsPanel(this, view, menuTitle);
        addSections(this.loaderState);
        // Focus navigation is set up after addSections, so the sections it links are already
        // registered on the panel.
        setupFocusNavigation(view, this.loaderState);
        this.loaderState.getPanelView();
        // StaticMenuPanel takes the sections panel, so it must be created after it. Its container,
        // not the inflated layout, becomes this fragment's root view.
        this.primaryLoader =
                new StaticMenuPanel(this, this.loaderState);
        return this.primaryLoader.getStaticMenuContainer();
    }

}
