/*
 * Builds the app's settings screen and keeps it in step with stored values. onCreateView inflates
 * one layout and fills each row it finds from SharedPreferences or the settings helpers. It then
 * attaches that row's click or checked listener and wraps the layout in a sections panel and a
 * static menu panel, whose container becomes the fragment's view. onResume and bindPreferenceViews
 * read the same values again, and the ExpandablePanel methods send back, center and D-pad keys to
 * the static menu while it is open, else to the sections panel. Backup and restore run on a
 * single-thread executor with a cancellation or run token and a blocking progress dialog, and
 * their flags keep other actions out until they end. Premium checks go through isPremiumActive,
 * and a refused action opens a paywall or gate instead of running.
 */
package com.albevo.wave_iptv;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.recaptcha.internal.MiscUtils;
import com.albevo.wavetvplayer.R;

import app.ui2.BackupRestoreController;
import backup.BackupSession;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.epg3.PreferencesResultHandler;
import app.epg3.IntArgUiActionTask;
import app.epg3.DeferredTask;
import app.epg3.PreferencesRefreshCallback;
import app.epg3.FrameRateManager;

import cache.CacheState;

import app.adapters.ProfileLockAdapter;

import activity.windowtracker.BackupParserFactory;

import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;
import app.settings.panel.StaticMenuPanel;
import app.core.ChannelBridge;
import core.SettingsStore;
import app.core.StringUtils;

import account.EpisodeActionDaoImpl;
import account.PremiumManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.RowFocusRetry;
import androidx.leanback.app.OneShotPreDrawTask;
import ui.DialogUtils;
import java.util.Iterator;
import java.util.Locale;
import app.epg3.BufferPresetValues;
import app.epg3.BooleanCallback;
import app.epg3.FadeInRunnable;
import app.epg3.FocusOnAttachListener;
import app.theme2.ThemeHelper;
import app.subtitle.SubtitleAppearanceHelper;
import android.content.ComponentName;
import android.os.Build;
import android.os.Environment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import app.core.AppUtils;
import app.core.MenuCallback;
import app.core.CancellationToken;
import app.core.PlayerIntents;
import app.ui2.BlockingOperationDialog;
import app.ui.CheckedChangeListener;
import app.epg3.DispatchTask;
import app.epg3.PinDialogCallbacks;
import app.epg3.PreferenceRefreshTask;
import app.epg3.PreferencesAction;
import app.epg3.PreferencesClickListener;
import app.epg3.PreferencesDialogListener;
import app.epg3.SwitchClickListener;
import app.epg3.SwitchUncheckRunnable;
import app.timeshift.TimeshiftPrefs;
import app.ui.ChannelSync;
import app.callbacks.UiFocusTask;
import app.callbacks.ViewActionRunnable;
import android.app.Dialog;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;
import androidx.lifecycle.ViewModelProvider;
import app.settings.PrefsCatalog;
import app.settings.SettingsBackup;
import app.ui2.BackupSelectionDialog;
import app.ui2.SelectionCallback;
import app.core.AutoWakeManager;
import app.core.EpgTimezone;
import app.core.PlayerSettings;
import app.core.PlaylistUtils;
import app.database.dao.MultiCallback;
import app.theme2.ThemeUtils;
import app.epg3.CallbackRunnable;
import app.epg3.CheckedRunnable;
import app.epg3.GroupActionRunnable;
import app.epg3.PreferencesEventConsumer;
import app.epg3.UiTaskRunnable;
import com.albevo.wave_iptv.settings.backup.SettingsBackupSelectionViewModel;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.ViewParent;
import lastSession.ActionCodes;
import app.core.FocusAnimationPrefs;
import app.mywave.MyWaveUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.KeyEvent;
import androidx.leanback.widget.GeneralHelpers;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.core.NavigatorAppearance;
import app.core.SettingsCache;
import app.epg3.AutoplayCheckedListener;
import app.epg3.FramerateModeConsumer;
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
import app.epg3.PreferencesClickListener2;
import app.epg3.PreferencesClickListener3;
import app.epg3.PreferencesSwitchListener;
import app.epg3.PreferencesUpdater2;
import app.epg3.SettingsDialogHelper;
import app.epg3.SwitchCheckListener;
import app.sports.ViewClickDispatcher;
import app.ui.ClickDispatcher;
import app.ui.ClickHandler;
import com.albevo.wave_iptv.workers.BackupWorker;
import account.SessionManager;
import java.util.Objects;
import androidx.recyclerview.widget.ThrowHelpers;
import app.recording.RecordingUtils;
import java.util.concurrent.atomic.AtomicInteger;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import app.epg3.DeferredTask2;
import app.epg3.PreferencesUpdater;
import app.theme2.ThemeModeOption;
import app.theme2.ThemeOption;
import app.theme2.ThemePreset;
import trakt.sync.TraktAuthStore;
import app.core.FontApplier;
import util.SettingsUtils;
import util.TreeDocument;
import v4.DocumentQueries;

/**
 * Fragment für App-Einstellungen
 *
 * Settings fragment. Its static helpers turn stored preference values into label text and write
 * buffer presets to SharedPreferences. Null views are ignored throughout.
 *
 * Settings screen that builds every preference row in one pass and then hands the inflated view to
 * the section and static-menu panels. Each row is usually bound only when its container and its
 * value view are both in the layout, so a layout without a row just skips it. Shared listener
 * classes pick their behaviour from a trailing int code, and within each class every row here uses
 * a different code. Reusing a code routes two rows to the same action.
 *
 * Settings screen. View references are dropped in onDestroyView, and its three single-thread
 * executors are shut down in onDestroy.
 */
public class PreferencesFragment extends Fragment implements ExpandablePanel {

    /**
     * Container ids of the settings rows, section by section, in nearly the order addSections
     * registers them. Some rows that addSections does register are absent here: language, time and
     * date format, episode release dates, stream format, local timeshift, pause overlay, controls
     * auto-hide and focus labels. The list also holds no description texts or profile lock views.
     */
    public static final int[] SETTINGS_ROW_IDS = {
            R.id.layoutTextSize,

            R.id.layoutTextFont,

            R.id.layoutThemeChoice,

            R.id.layoutSelectorChoice,

            R.id.layoutThemeStudio,

            R.id.layoutUpdateStatusIndicator,

            R.id.layoutStartupScreen,

            R.id.layoutAutoWake,

            R.id.layoutExitWithoutConfirmation,

            R.id.layoutIntegratedGroupMenuLayout,

            R.id.layoutStaticMenuSettings,

            R.id.layoutHideCollapsedStaticMenu,

            R.id.layoutShowDrawerButtons,

            R.id.layoutVodGroupAll,

            R.id.layoutVodHideMetadataPanel,

            R.id.layoutVodFocusZoom,

            R.id.layoutVodNewContentBadge,

            R.id.layoutVodNewContentWindow,

            R.id.layoutEpgListCardSize,

            R.id.layoutTvGroupAll,

            R.id.layoutEpgAutoPlayLastChannelOnGuideEntry,

            R.id.layoutEpgChannelNameTwoLines,

            R.id.layoutEpgChannelNumbers,

            R.id.layoutEpgListChannelLogoOnly,

            R.id.layoutEpgActionButtons,

            R.id.layoutChannelLogoMode,

            R.id.layoutEpgLeftLiveOpensGroups,

            R.id.layoutEpgBackReturnsToLive,

            R.id.layoutEpgReminderLeadTime,

            // MyWave-Einstellungen
            R.id.layoutTvMyWaveChannelClickMode,

            // Live TV Focus Preview
            R.id.layoutLiveFocusPreviewScope,

            R.id.layoutLiveFocusPreviewDelay,

            R.id.layoutLiveFocusAutoFullscreen,

            R.id.layoutLiveFocusAutoFullscreenDelay,

            // Timezone
            R.id.layoutTimezoneSelector,

            R.id.layoutCatchupOffset,

            R.id.layoutProfilePinManage,

            R.id.layoutSettingsPinLock,

            // Maximale Favoriten/Historie
            R.id.layoutMaxFavorites,

            R.id.layoutHistoryThreshold,

            R.id.layoutMaxHistory,

            R.id.layoutWatchedBadge,

            R.id.layoutWatchedThreshold,

            R.id.layoutDefaultSearchFilter,

            R.id.layoutSearchPlaybackBackDestination,

            R.id.layoutIncludeHiddenGroupsInDiscovery,

            R.id.layoutBufferSettings,

            // Frame-Rate Matching
            R.id.layoutAutoFramerateTv,

            R.id.layoutAutoFramerateVod,

            // Audio-Passthrough
            R.id.layoutAudioPassthrough,

            // Aufnahme-Ränder
            R.id.layoutRecordingPadding,

            R.id.layoutBufferSettingsVod,

            // Auto-Skip
            R.id.layoutAutoSkipEnabled,

            R.id.layoutEpisodeAutoSkipThreshold,

            R.id.layoutPriteToSkipEnabled,

            // Externe Wiedergabe
            R.id.layoutExternalPlayerDefault,

            R.id.layoutAlwaysExternalVod,

            R.id.layoutTrailerPlayerDefault,

            R.id.layoutEpgPanelResizeOnOpen,

            R.id.layoutNavigatorCurrentProgram,

            R.id.layoutIntegratedPlayerHomePip,

            // Uhr overlay
            R.id.layoutClockOverlayEnabled,

            R.id.layoutClockOverlayPosition,

            R.id.layoutClockOverlayOpacity,

            R.id.layoutClockOverlaySize,

            R.id.layoutSubtitlesEnabled,

            R.id.layoutSubtitleAppearance,

            // Subtitles
            R.id.layoutOpenSubtitlesSettings,

            // Netzwerk / Sonstiges
            R.id.layoutUserAgentSettings,

            R.id.layoutDnsProvider,

            R.id.layoutBackupDestination,

            R.id.layoutBackupNow,

            // Backup
            R.id.layoutBackupRestore,

    };
    /**
     * The auto-wake switch, bound in onCreateView only together with its row. setToggleChecked
     * writes through it and does nothing while it is null, which is the case before binding and
     * after onDestroyView.
     */
    public SwitchCompat autoWakeSwitch;
    /**
     * Progress value handed to the restore dialog's setProgress by updateRestoreProgress and
     * updateRestoreStageText. startBackgroundLoad starts it at 2 and onDestroy resets it to 0.
     */
    public int loadStep;
    // The animate flag of the last restore progress step shown.
    public boolean lastProgressFlag;
    // Cleared by FocusRestoreTask kind 0; nothing sets it in this tree.
    public Runnable pendingFocusTask;
    public boolean isResumed;
    /**
     * A dialog that cancelPendingWork dismisses if it is still showing and then forgets.
     */
    public AlertDialog progressDialog;
    /**
     * Premium manager, fetched eagerly in onViewCreated and lazily by isPremiumActive. onResume
     * and onViewCreated call publishState on it when it is present.
     */
    public PremiumManager appSettings;
    /**
     * Created on first use by hasManageStoragePermission and dropped in onDestroyView, so the next
     * view builds a fresh one.
     */
    public FrameRateManager channelSettings;
    public IntArgUiActionTask uiActionTask;
    /**
     * Section header layouts. refreshSectionTitles resets the first TextView of each to its title
     * string, and onDestroyView clears their click and key listeners before nulling them.
     */
    public LinearLayout headerSecurity;
    /**
     * Holds the interface header (headerInterface); contentLayout2 below holds the player header
     * (headerPlayer).
     */
    public LinearLayout contentLayout;
    public LinearLayout headerHistoryFav;
    public LinearLayout contentLayout2;
    public BackupSession restoreSession;
    public LinearLayout headerSearch;
    public LinearLayout headerEpg;
    /**
     * Timezone row value. bindTimezoneLabel writes it and returns early while it is null.
     */
    public TextView currentTimezoneView;
    /**
     * Status text of the subtitle service row, filled by bindOpenSubtitles and nulled in
     * onDestroyView.
     */
    public TextView openSubtitlesStatusView;
    /**
     * Profile lock list. onCreateView gives it a vertical LinearLayoutManager and the
     * ProfileLockAdapter, and refreshSelectionAdapter keeps its focused row across data changes.
     */
    public RecyclerView listView;
    /**
     * Auto-wake row. refreshAutoStartOnWake posts ViewActionRunnable kind 12 on it when asked to
     * notify, and only while the row is attached to a window.
     */
    public View autoWakeLayout;
    public View startupScreenLayout;
    /**
     * Holds the settings PIN lock switch (switchSettingsPinLock). setPinLockSetting sets it under
     * runGuarded, and onDestroyView clears its checked listener.
     */
    public SwitchCompat backgroundSwitch;
    /**
     * Profile lock adapter. showProfileLocks replaces its profiles and refreshSelectionAdapter
     * replaces its locked user ids.
     */
    public ProfileLockAdapter adapter;
    public EpisodeActionDaoImpl epgService;
    /**
     * Records the user and playlist the screen was built for, and the SharedPreferences files it
     * listens to. isDataCurrent compares its ids with the active session, and onDestroyView
     * unregisters its listener from every file in prefsList.
     */
    public CacheState cachedState;
    /**
     * Empty-state text of the profile lock list. It is visible only when showProfileLocks received
     * no profiles.
     */
    public TextView summaryText;
    public View footerView;
    public boolean isRunning;
    public TextView currentLanguageView;
    /**
     * True from startBackup until the backup ends or is refused. While it is set, startBackup,
     * runDeferredLoad and runWhenReady do nothing, and onDestroy stops the backup executor with
     * shutdown rather than shutdownNow.
     */
    public boolean backupRunning;
    /**
     * Text size row value, written by refreshDensitySummary.
     */
    public TextView densitySummaryText;
    /**
     * Sections panel, which onCreateView builds after every row is bound. Its rootView is the
     * inflated settings layout, while the fragment's own view is the static menu container.
     */
    public SettingsSectionsPanel loaderState;
    /**
     * Font row value. refreshModeSummary writes the font's name into it and draws it in that font.
     */
    public TextView modeSummaryText;
    /**
     * Static menu panel wrapping loaderState. The ExpandablePanel methods ask it first and fall
     * through to loaderState only while its menu is closed.
     */
    public StaticMenuPanel primaryLoader;
    public BackupSession backupSession;
    /**
     * Backup section selection dialog. showBackupSelectionDialog and onDestroyView clear its
     * dismiss callback before dismissing it, so a replaced or torn-down dialog runs no dismiss
     * handling.
     */
    public AlertDialog alertDialog;
    public BackupRestoreController backupController;
    public boolean pinUnlocked;
    public TextView autoWakeStatusView;
    public SettingsStore settingsStore;
    public boolean uiModeChanged;
    public boolean themeChanged;
    /**
     * Run token of the current restore, created in startBackgroundLoad and handed to its task.
     * onDestroy moves the token's AtomicInteger from 0 to 1, only if it is still 0, and then drops
     * the reference.
     */
    public BackupParserFactory licenseChecker;
    public boolean listBuilt;
    public TextView overlayText;
    public TextView statusText;
    /**
     * Bumped by every cancelPendingWork call.
     */
    public int pendingRequestCode;
    /**
     * PIN status text. updatePinStatusText picks the set or not-set wording from loaded.
     */
    public TextView profilePinStatusView;
    public View separatorView;
    /**
     * Selector choice summary, filled by updateSelectorChoiceSummary.
     */
    public TextView selectorChoiceStatusView;
    /**
     * Action waiting on the storage permission dialog, set by requestStoragePermission below API
     * 30. applyPendingAction clears it and runs it only once confirmed, and onDestroy drops it.
     */
    public Runnable pendingAction;
    /**
     * The audio passthrough dialog last opened (PreferencesClickListener kind 4), so a second click
     * while it shows opens no other.
     */
    public Dialog audioPassthroughDialog;
    /**
     * Language row. Its click goes to PreferencesClickListener2 kind 11, and onCreateView binds it
     * only when it is in the layout.
     */
    public View languageSelectorLayout;
    public DeferredTask deferredTask;
    public View selectorChoiceSummaryView;
    public boolean focusRestored;
    public View themeStudioSummaryView;
    public View autoWakeSwitchContainer;
    public AlertDialog confirmDialog;
    /**
     * Decides the PIN status text: true shows the PIN as set, false as not set.
     */
    public boolean loaded = false;
    public boolean cacheSizeLoaded = false;
    public boolean categorySummariesLoaded = false;
    public final ArrayList groupedPreferenceViews = new ArrayList<>();
    public final IdentityHashMap preferenceTapActions = new IdentityHashMap<>();
    /**
     * Profiles last delivered to showProfileLocks. postUpdate and verifyPinThenRun copy this list
     * before handing it to background or dialog code, so a later update doesn't change the list
     * they work on.
     */
    public final ArrayList pendingItems = new ArrayList<>();
    public boolean summariesDirty = false;
    public final ArrayList pendingTaskQueue = new ArrayList<>();
    /**
     * Id of the expanded section header, restored once per fragment from the saved state.
     * View.NO_ID means none, and restoreFocus then returns early.
     */
    public int expandedHeaderId = View.NO_ID;
    public final HashMap textSizeRunnables = new HashMap<>();
    public final HashMap preferenceCacheDirs = new HashMap<>();
    /**
     * Single thread for the backup task, the restore task and the backup tables summary, so these
     * run one after another. A tables summary queued during a backup waits until the backup ends.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Single thread for profile reads and PIN work: DeferredTask kind 22, PreferencesAction kind 8
     * and DispatchTask kind 3. onDestroy stops it with shutdownNow.
     */
    public final ExecutorService backgroundExecutor2 = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public boolean firstResume = true;
    public int loadGeneration = 1;
    /**
     * Main-looper handler. Both postToMainHandler variants post through it, and cancelPendingWork
     * removes pendingUpdate from it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Activity result launchers have to be registered before the fragment is created, which field
     * initializers satisfy. Each one routes its result to PreferencesResultHandler under its own
     * kind: 3 here, then 4 through 8.
     */
    public final ActivityResultLauncher backupFolderLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new PreferencesResultHandler(this, 3));

    public final ActivityResultLauncher exportBackupLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new PreferencesResultHandler(this, 4));

    /**
     * Uses the RequestPermission contract, so its handler (kind 5) receives whether the permission
     * was granted rather than an activity result.
     */
    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
            new PreferencesResultHandler(this, 5));

    public final ActivityResultLauncher notificationPermissionLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new PreferencesResultHandler(this, 6));

    /**
     * Routed to kind 7, the same kind as pickIconLauncher2, so both launchers deliver to one
     * branch of the handler.
     */
    public final ActivityResultLauncher pickIconLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new PreferencesResultHandler(this, 7));

    public final ActivityResultLauncher cloudSyncLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new PreferencesResultHandler(this, 8));

    public final PreferencesRefreshCallback refreshCallback = new PreferencesRefreshCallback(this);

    // Zeigt an, ob der Standard-, ein vordefinierter oder ein eigener User-Agent aktiv ist.
    public static void setUserAgentSummary(TextView summary, ChannelBridge cs) {
        // With a null summary there is nothing to label, so the stored user agent is not read at
        // all.
        if (summary == null) return;
        // The agent in effect, which is matched below against the built-in default and the preset
        // strings.
        String ua = cs.getUserAgent();
        boolean valid;
        try {
            // The custom entry is read straight from the bridge's backing prefs. Any failure,
            // including a delegate that is not a SharedPreferences, counts as having no valid
            // custom agent.
            String custom = ((SharedPreferences) cs.delegate).getString("custom_user_agent", null);
            valid = !TextUtils.isEmpty(custom) && ChannelBridge.isValidUserAgent(custom);
        } catch (Exception e) {
            valid = false;
        }

        // A missing or invalid custom entry wins over every match, so the default label shows even
        // when ua equals a preset string. Otherwise ua is compared with the built-in default and
        // three preset strings, and any other value shows as custom. Example: a valid custom entry
        // equal to the third preset string shows that preset's label.
        if (!valid || TextUtils.equals(ua, "Wave-IPTV/1.0 ExoPlayer/Media3")) {
            summary.setText(R.string.prefs_user_agent_default_summary);
        } else if (TextUtils.equals(ua, "ExoPlayer/Media3 (Android)")) {
            summary.setText(R.string.prefs_preset_exo);
        } else if (TextUtils.equals(ua, "Mozilla/5.0 (Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36")) {
            summary.setText(R.string.prefs_preset_chrome);
        } else if (TextUtils.equals(ua, "VLC/3.0.20 LibVLC/3.0.20")) {
            summary.setText(R.string.prefs_preset_vlc);
        } else {
            summary.setText(R.string.prefs_user_agent_custom_summary);
        }
    }

    /**
     * Announces an EPG update twice: through LocalBroadcastManager for receivers in this process,
     * and as a context broadcast for receivers registered with the system. Any exception is
     * swallowed, so callers never fail on it.
     */
    public static void sendEpgUpdatedBroadcast(Context context, long playlistId) {
        try {
            Intent intent = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
            // Only a positive id is attached. With 0 or a negative id the intent goes out without
            // the playlist extra.
            if (playlistId > 0) {
                intent.putExtra("extra_epg_playlist_id", playlistId);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Only the normalized values large and very_large have their own labels; anything else, null
     * included, shows the auto label. summary must not be null.
     */
    public static void setBufferSummary(TextView summary, String bufferAll) {
        String val = StringUtils.normalizeValue(bufferAll);
        if ("large".equals(val)) {
            summary.setText(R.string.prefs_buffer_large);
        } else if ("very_large".equals(val)) {
            summary.setText(R.string.prefs_buffer_very_large);
        } else {
            summary.setText(R.string.prefs_buffer_auto);
        }
    }

    /**
     * Focusability and clickability follow visibility, so a hidden view is also skipped by D-pad
     * focus and clicks, and a view shown again can take focus. A null view is ignored.
     */
    public static void setVisibleAndFocusable(View view, boolean visible) {
        if (view == null) return;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setFocusable(visible);
        view.setFocusableInTouchMode(visible);
        view.setClickable(visible);
    }

    /**
     * Returns the index of the first option that equals value ignoring case, else -1; a null value
     * matches nothing. Example: "HLS" in {"ts", "hls"} gives 1.
     */
    public static int indexOfIgnoreCase(String value, String[] options) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    // Fehlt der Eintrag, wird der Standardwert (true) gespeichert.
    public static boolean isVodAllGroupEnabled(SharedPreferences prefs) {
        // With no prefs the default is returned and nothing is stored.
        if (prefs == null) return true;
        if (!prefs.contains("vod_all_group_enabled")) {
            MiscUtils.putBooleanAndApply(prefs, "vod_all_group_enabled", true);
            return true;
        }
        return prefs.getBoolean("vod_all_group_enabled", true);
    }

    public SwitchCompat switchView;
    public boolean optionEnabled;
    public LinearLayout footerLayout;
    /**
     * True only while runGuarded is running its action.
     */
    public boolean running = false;
    /**
     * Section entries read by onSaveInstanceState and onDestroyView. checkEntries and
     * iterateSelectedItems throw on any element, so those paths go through only while the list is
     * empty.
     */
    public final ArrayList entries = new ArrayList<>();
    public final HashMap valueMap = new HashMap<>();

    /**
     * Key of the stored buffer preset name, written by saveBufferPreset and read back by
     * onCreateView's buffer row.
     */
    private static final String PREF_BUFFER_PRESET = "buffer_preset";

    /** Registers each settings group: title string, icon, then the views that belong to it. */
    public static void addSections(SettingsSectionsPanel panel) {
        // Each group also lists description texts and, for security, the profile lock title, list
        // and empty text, so the panel receives every view of a group and not only the clickable
        // rows. The interface group holds language, time and date format, which SETTINGS_ROW_IDS
        // lacks.
        panel.addSectionGroup(R.string.prefs_interface, R.drawable.ic_palette,
                R.id.layoutLanguageSelector,
                R.id.layoutTimeFormat, R.id.layoutDateFormat,
                R.id.layoutTextSize, R.id.layoutTextFont,
                R.id.layoutThemeChoice, R.id.layoutSelectorChoice,
                R.id.layoutThemeStudio,
                R.id.layoutUpdateStatusIndicator);
        panel.addSectionGroup(R.string.menu_section_general, R.drawable.ic_settings,
                R.id.layoutStartupScreen, R.id.layoutAutoWake,
                R.id.layoutExitWithoutConfirmation,
                R.id.tvExitWithoutConfirmationDescription);
        panel.addSectionGroup(R.string.prefs_section_menus, R.drawable.ic_list_view,
                R.id.layoutIntegratedGroupMenuLayout, R.id.layoutStaticMenuSettings,
                R.id.layoutHideCollapsedStaticMenu, R.id.layoutShowDrawerButtons);
        panel.addSectionGroup(R.string.prefs_interface_subsection_vod, R.drawable.ic_movies,
                R.id.layoutVodGroupAll, R.id.tvVodGroupAllDescription,
                R.id.layoutVodHideMetadataPanel, R.id.tvVodHideMetadataPanelDescription,
                R.id.layoutVodFocusZoom, R.id.tvVodFocusZoomDescription,
                R.id.layoutVodNewContentBadge,
                R.id.tvVodNewContentBadgeDescription,
                R.id.layoutVodNewContentWindow,
                R.id.layoutVodEpisodeReleaseDates, R.id.tvVodEpisodeReleaseDatesDescription);
        panel.addSectionGroup(R.string.ui_guide_tv, R.drawable.ic_epg,
                R.id.layoutTvGroupAll, R.id.tvTvGroupAllDescription,
                R.id.layoutEpgListCardSize,
                R.id.layoutEpgAutoPlayLastChannelOnGuideEntry,
                R.id.layoutEpgChannelNameTwoLines, R.id.layoutEpgChannelNumbers,
                R.id.layoutEpgListChannelLogoOnly,
                R.id.layoutEpgActionButtons,
                R.id.layoutChannelLogoMode, R.id.layoutEpgLeftLiveOpensGroups,
                R.id.layoutEpgBackReturnsToLive,
                R.id.layoutEpgReminderLeadTime, R.id.layoutTvMyWaveChannelClickMode,
                R.id.layoutLiveFocusPreviewScope, R.id.layoutLiveFocusPreviewDelay,
                R.id.layoutLiveFocusAutoFullscreen, R.id.layoutLiveFocusAutoFullscreenDelay,
                R.id.layoutTimezoneSelector, R.id.layoutCatchupOffset);
        panel.addSectionGroup(R.string.prefs_security, R.drawable.ic_lock_outline,
                R.id.layoutProfilePinManage,
                R.id.layoutSettingsPinLock, R.id.tvSettingsPinLockDesc,
                R.id.tvLockedProfilesTitle, R.id.rvProfileLocks, R.id.tvProfileLocksEmpty);
        panel.addSectionGroup(R.string.prefs_history_favorites, R.drawable.ic_history,
                R.id.layoutMaxFavorites,
                R.id.layoutHistoryThreshold, R.id.layoutMaxHistory,
                R.id.layoutWatchedBadge, R.id.layoutWatchedThreshold);
        panel.addSectionGroup(R.string.pref_search_section, R.drawable.ic_search,
                R.id.layoutDefaultSearchFilter,
                R.id.layoutSearchPlaybackBackDestination,
                R.id.layoutIncludeHiddenGroupsInDiscovery);
        // The player group also lists stream format, local timeshift, pause overlay, controls
        // auto-hide and focus labels.
        panel.addSectionGroup(R.string.prefs_section_player, R.drawable.ic_play_settings,
                R.id.layoutStreamFormat, R.id.layoutBufferSettings,
                R.id.layoutLocalTimeshiftEnabled, R.id.layoutAutoFramerateTv,
                R.id.layoutAutoFramerateVod, R.id.layoutAudioPassthrough, R.id.layoutRecordingPadding,
                R.id.layoutBufferSettingsVod,
                R.id.layoutAutoSkipEnabled, R.id.layoutEpisodeAutoSkipThreshold,
                R.id.layoutPriteToSkipEnabled,
                R.id.layoutPauseOverlayEnabled, R.id.layoutExternalPlayerDefault,
                R.id.layoutAlwaysExternalVod, R.id.layoutTrailerPlayerDefault,
                R.id.layoutEpgPanelResizeOnOpen,
                R.id.layoutNavigatorCurrentProgram, R.id.layoutIntegratedPlayerHomePip,
                R.id.layoutPlayerControlsAutoHide,
                R.id.layoutPlayerFocusLabels,
                R.id.layoutClockOverlayEnabled, R.id.layoutClockOverlayPosition,
                R.id.layoutClockOverlayOpacity, R.id.layoutClockOverlaySize);
        panel.addSectionGroup(R.string.ui_subtitles, R.drawable.ic_subtitles,
                R.id.layoutSubtitlesEnabled, R.id.layoutSubtitleAppearance,
                R.id.layoutOpenSubtitlesSettings);
        panel.addSectionGroup(R.string.ui_reseau, R.drawable.ic_network,
                R.id.layoutUserAgentSettings,
                R.id.layoutDnsProvider);
        panel.addSectionGroup(R.string.prefs_backup_title, R.drawable.ic_sync,
                R.id.layoutBackupDestination, R.id.layoutBackupNow, R.id.layoutBackupRestore);
    }

    /** First TextView (depth-first) with non-empty text under the given view. */
    public static TextView findTitleTextView(View view) {
        // A TextView with empty text is passed over, and the search continues with its following
        // siblings. A null view, or one that is neither a TextView nor a ViewGroup, yields null.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (!TextUtils.isEmpty(tv.getText())) {
                return tv;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are tried in order, and the first hit anywhere below a child ends the
                // whole search.
                TextView child = findTitleTextView(group.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Hides {@code recyclerView} and brings {@code position} (clamped to the adapter range)
     * into place before the list is shown again.
     */
    public static void scrollAndReveal(@NonNull RecyclerView recyclerView, int position) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // With no adapter or no items the list keeps its alpha and nothing is scheduled.
        if (adapter != null && adapter.getItemCount() != 0) {
            // Clamps into [0, count - 1]: with 5 items, 12 becomes 4 and -3 becomes 0.
            int target = Math.max(0, Math.min(position, adapter.getItemCount() - 1));
            // The list stays hidden until the reveal runnable fades it in, so the jump to the
            // target row is not seen.
            recyclerView.setAlpha(0f);
            // One-element arrays let the reveal, the attach listener and the retry task share one
            // flag, one listener reference and one attempt counter, each by reference.
            boolean[] done = {false};
            FadeInRunnable reveal = new FadeInRunnable(done, recyclerView, 0);
            RecyclerView.OnChildAttachStateChangeListener[] listener =
                    new RecyclerView.OnChildAttachStateChangeListener[1];
            // The listener is stored in the holder at the moment it is added, so each task given
            // the holder reaches the same instance.
            recyclerView.addOnChildAttachStateChangeListener(
                    listener[0] = new FocusOnAttachListener(recyclerView, target, listener, reveal, 0));
            int[] attempts = {0};
            RowFocusRetry scrollTask = new RowFocusRetry(recyclerView, target, listener, reveal, attempts, 2);
            ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
            // Runs the scroll once just before the next draw when the observer is usable; a dead
            // observer falls back to the next animation frame.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnPreDrawListener(new OneShotPreDrawTask(recyclerView, scrollTask, 1));
                return;
            }
            recyclerView.postOnAnimation(scrollTask);
        }
    }

    @NonNull
    public static String formatPercent(int value) {
        return String.format(Locale.getDefault(), "%d%%", value);
    }

    @NonNull
    public static AlertDialog showDialog(@NonNull AlertDialog.Builder builder,
                                          @Nullable DialogInterface.OnShowListener listener) {
        // DialogUtils attaches the show listener before show, and the shown dialog is returned so
        // the caller can keep it and dismiss it later.
        AlertDialog dialog = DialogUtils.buildDialog(builder, listener);
        dialog.show();
        return dialog;
    }

    @NonNull
    public static String normalizePreset(@Nullable String preset) {
        // Null or empty is treated as auto.
        if (preset == null || preset.isEmpty()) {
            return "auto";
        }
        switch (preset) {
            case "balanced":
            case "auto":
            case "fast":
            case "custom_0":
            case "custom_1":
            case "custom_2":
            case "custom_3":
            case "custom_4":
            case "conservative":
                return preset;
            // The older single custom name maps onto custom_2, so it keeps a buffer row and a
            // label.
            case "custom":
                return "custom_2";
            // Any unknown name falls back to auto, and so does a known name in other case, such as
            // "Fast", since the switch compares exactly.
            default:
                return "auto";
        }
    }

    public static void setChannelLogoModeText(@Nullable TextView view, @Nullable String mode) {
        if (view == null) return;
        // The stored mode is normalized first; anything but the three named modes shows provider
        // first.
        final String normalizedMode = StringUtils.normalizeLogoMode(mode);
        if ("epg_first".equals(normalizedMode)) {
            view.setText(R.string.channel_logo_mode_epg_first);
        } else if ("provider_only".equals(normalizedMode)) {
            view.setText(R.string.channel_logo_mode_provider_only);
        } else if ("epg_only".equals(normalizedMode)) {
            view.setText(R.string.channel_logo_mode_epg_only);
        } else {
            view.setText(R.string.channel_logo_mode_provider_first);
        }
    }

    public static void setEpgActionButtonsModeText(@Nullable TextView view, @Nullable String mode) {
        if (view == null) {
            return;
        }
        // Matched exactly and case-sensitively: "hidden" and "focus" have their own labels, and
        // every other value, null included, shows always.
        if ("hidden".equals(mode)) {
            view.setText(R.string.prefs_epg_action_buttons_mode_hidden);
        } else if ("focus".equals(mode)) {
            view.setText(R.string.prefs_epg_action_buttons_mode_focus);
        } else {
            view.setText(R.string.prefs_epg_action_buttons_mode_always);
        }
    }

    public static void setFormattedValueText(@Nullable TextView view, int value) {
        if (view == null) {
            return;
        }
        // A stored 0 is shown as 2 before formatting; every other value is formatted as is.
        view.setText(StringUtils.formatValue(value == 0 ? 2 : value));
    }

    public static void setFirstTextResource(@Nullable LinearLayout layout, int resourceId) {
        if (layout == null) {
            return;
        }
        try {
            TextView titleView = null;
            // Only direct children are searched, and only the first TextView among them is
            // changed.
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof TextView) {
                    titleView = (TextView) child;
                    break;
                }
            }
            if (titleView != null) {
                titleView.setText(resourceId);
                // The title is made fully opaque again along with its new text.
                titleView.setAlpha(1.0f);
            }
        } catch (Exception ignored) {
        }
    }

    public static void setSubtitlePositionText(@Nullable TextView textView, int position) {
        if (textView == null) {
            return;
        }
        // The stored index is validated first. Results 1, 2 and 3 have their own labels, and every
        // other result shows bottom center.
        int normalizedPosition = SubtitleAppearanceHelper.validateOptionIndex(position);
        int resId;
        switch (normalizedPosition) {
            case 1:
                resId = R.string.subtitle_position_center;
                break;
            case 2:
                resId = R.string.subtitle_position_top_center;
                break;
            case 3:
                resId = R.string.subtitle_position_custom;
                break;
            default:
                resId = R.string.subtitle_position_bottom_center;
                break;
        }
        textView.setText(resId);
    }

    public static void saveBufferPreset(@NonNull SharedPreferences prefs,
                                        @Nullable String preset) {
        // The preset is normalized first, so the stored name is always one of the nine known
        // names: "custom" is stored as custom_2 and any unknown name as auto.
        String normalizedPreset = normalizePreset(preset);
        BufferPresetValues values;
        switch (normalizedPreset) {
            case "balanced":
                values = new BufferPresetValues(320, 15000, 26000, 650, 0);
                break;
            case "fast":
                values = new BufferPresetValues(180, 9000, 17000, 350, 0);
                break;
            case "custom_0":
                values = new BufferPresetValues(150, 8000, 16000, 350, 0);
                break;
            case "custom_1":
                values = new BufferPresetValues(230, 12000, 21000, 550, 0);
                break;
            case "custom_2":
                values = new BufferPresetValues(320, 17000, 30000, 850, 0);
                break;
            case "custom_3":
                values = new BufferPresetValues(450, 24000, 42000, 1200, 0);
                break;
            case "custom_4":
                values = new BufferPresetValues(600, 34000, 60000, 1800, 0);
                break;
            case "conservative":
                values = new BufferPresetValues(480, 23000, 38000, 1100, 0);
                break;
            default:
                // auto and every unmatched name share these values.
                values = new BufferPresetValues(280, 14000, 26000, 600, 0);
                break;
        }
        // The name and its four durations go through one editor and one apply, so they are stored
        // together and a reader never sees the name of one preset with the durations of another.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_BUFFER_PRESET, normalizedPreset);
        editor.putInt("buffer_playback_ms", values.playbackBufferMs);
        editor.putInt("buffer_min_ms", values.minBufferMs);
        editor.putInt("buffer_max_ms", values.maxBufferMs);
        editor.putInt("buffer_rebuffer_ms", values.rebufferMs);
        editor.apply();
    }

    public static int resolveThemeColor(@NonNull ContextThemeWrapper themedContext,
                                        int themeAttr,
                                        int fallbackAttr) {
        TypedValue value = new TypedValue();
        Resources.Theme theme = themedContext.getTheme();
        // resolveAttribute follows references (true), so value describes the final value. When the
        // theme lacks themeAttr, the fallback attribute is resolved instead.
        if (theme.resolveAttribute(themeAttr, value, true)) {
            // A non-zero resourceId means the attribute points at a color resource, which is
            // loaded through ContextCompat. Otherwise data holds the color itself.
            return value.resourceId != 0
                    ? ContextCompat.getColor(themedContext, value.resourceId)
                    : value.data;
        }
        // Reached only when the theme does not define themeAttr.
        return ThemeHelper.resolveColorAttr(fallbackAttr, themedContext);
    }

    public static void setImageVisible(@Nullable ImageView imageView, boolean visible) {
        // A null image view is ignored.
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs first in onDestroyView and onSaveInstanceState; an empty list passes.
     */
    public final void checkEntries() {
        Iterator iterator = entries.iterator();
        // Any element in the list fails.
        if (iterator.hasNext()) {
            throw MiscUtils.voidCastFailure(iterator);
        }
    }

    public final void runGuarded(@NonNull Runnable action) {
        // Not reentrant: a nested call sets running back to false when its inner action ends,
        // while the outer action is still running.
        running = true;
        try {
            action.run();
        } finally {
            // Reset in finally, so a throwing action doesn't leave the flag set.
            running = false;
        }
    }

    public final void postUpdate(@NonNull BooleanCallback callback) {
        // A copy, so the background task sees the profiles as they are now even if
        // showProfileLocks replaces pendingItems in the meantime.
        ArrayList snapshot = new ArrayList<>(pendingItems);
        DeferredTask task = new DeferredTask(this, snapshot, callback, 22);
        // Runs on the second single-thread executor, after any earlier profile or PIN work queued
        // there. It throws RejectedExecutionException once onDestroy has shut that executor down.
        backgroundExecutor2.execute(task);
    }

    public boolean suppressToggleListener;
    /**
     * The blocking restore dialog, created by startRestore. A null folder pick, onDestroy and
     * onDestroyView dismiss it and clear the field.
     */
    public BlockingOperationDialog pendingFolderPicker;
    public TextView backupFolderStatusView;
    public View thirdDivider;
    /**
     * Profile PIN store, fetched in onCreateView. Its prefs hold the settings lock flag, and its
     * getPinLockedIds feed the lock list.
     */
    public EpisodeActionDaoImpl pinManager;
    /**
     * Blocking backup dialog, shown at most once at a time by showBackupProgressDialog and cleared
     * by dismissBackupDialog.
     */
    public BlockingOperationDialog backupProgressDialog;
    /**
     * Set by startBackgroundLoad when a parsed backup was given. Stage 3 of the restore dialog
     * then shows the restore title instead of the content stage.
     */
    public boolean hasSourceUri;
    /**
     * Cancellation token of the running backup. The dialog's cancel button and onDestroy set its
     * cancelled flag.
     */
    public CancellationToken backupTask;
    /**
     * True while a restore runs, from startBackgroundLoad on. It blocks new restores,
     * runDeferredLoad and every runWhenReady action.
     */
    public boolean backupResultPending;
    /**
     * Set when a restore load failed. The restore dialog then hides its cancel button, shows the
     * cancelling text and never animates.
     */
    public boolean loadFailed;
    public int selectionIndex;
    /**
     * Action waiting on all-files access (API 30 and up), set by requestStoragePermission and
     * dropped in onDestroy.
     */
    public Runnable pendingAllFilesAction;
    /**
     * Together with hasBackupAccess it sets the restricted look: while this is true and
     * hasBackupAccess is false, rows dim and the live-focus, auto-skip threshold and clock rows
     * stay enabled or visible. onViewCreated sets exactly that pair when the premium manager
     * fails. Some switches (logo only, hide collapsed menu, the second skip option) show checked
     * only while this is true.
     */
    public boolean autoSkipEnabled = false;
    /**
     * Required for the theme studio summary and the watched badge. It also decides whether
     * bindPreferenceViews resets the premium preferences or starts the account sync.
     */
    public boolean hasBackupAccess = false;
    /**
     * Rows dimmed by applyDisabledState and registered with the panel by setupFocusNavigation;
     * onDestroyView clears the list.
     */
    public final ArrayList<View> focusableViews = new ArrayList<>();
    /**
     * Keys are compared by reference rather than equals(), so two distinct views that compare
     * equal still get separate entries.
     */
    // Original text colors of views that were dimmed
    public final IdentityHashMap viewActionMap = new IdentityHashMap<>();
    /**
     * Saved focus per section: a header id mapped to the id of the child that had focus.
     * onCreateView fills it from the saved state and restoreFocus reads it.
     */
    public final HashMap preferenceValues = new HashMap<>();
    /**
     * Whether the restore dialog may show its cancel button; onDestroy sets it back to true.
     */
    public boolean backupEnabled = true;
    /**
     * Restore stage code. The progress texts show ActionCodes.ordinal of it, plus one, as the step
     * out of 5, and startBackgroundLoad and onDestroy reset it to 1.
     */
    public int sortMode = 1;
    public final ActivityLauncherHolder unusedHolderPlaceholder = null;

    public TextView catchupOffsetText;
    /**
     * Saved scroll offset per section header id, never below 0, filled from the saved state in
     * onCreateView.
     */
    public final HashMap cache = new HashMap<>();
    public View backupDestinationLayout;
    /**
     * Read from the saved state. restoreFocus clears it on its first call whether or not focus
     * moves.
     */
    public boolean focusRestorePending;
    public boolean viewsBound;
    public int selectedSectionIndex;
    /**
     * Closes the static menu before collapsing the sections panel. Either panel may be absent,
     * before onCreateView or after onDestroyView.
     */
    @Override
    public final void collapse() {
        if (primaryLoader != null) {
            primaryLoader.showStaticMenu(false);
        }
        if (loaderState != null) {
            loaderState.collapsePanel();
        }
    }

    /**
     * While the static menu is open this hands the call to its onBackPressed and returns that
     * answer. Otherwise it reports whether the sections panel is expanded, and false when there is
     * no panel.
     */
    @Override
    public final boolean isExpanded() {
        if (primaryLoader != null && primaryLoader.isStaticMenuOpen) {
            return primaryLoader.onBackPressed();
        }
        return loaderState != null && loaderState.isExpanded();
    }

    public final void showBackupSelectionDialog(
            SettingsBackup backup,
            SelectionCallback callback
    ) {
        // Needs an attached fragment with a view, because the dialog's callback is handed the root
        // view.
        if (!isAdded() || getView() == null) {
            return;
        }

        // A backup with an empty section map has nothing to restore and only gets a toast. A null
        // backup means every catalog section is offered.
        if (backup != null && Collections.unmodifiableSet(backup.sections.keySet()).isEmpty()) {
            PlaylistUtils.makeToast(
                    requireContext(),
                    R.string.settings_backup_no_compatible,
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // An earlier selection dialog is closed first, with its dismiss callback cleared so
        // closing it triggers nothing.
        if (alertDialog != null) {
            DialogUtils.setDismissCallback(alertDialog, null);
            alertDialog.dismiss();
            alertDialog = null;
        }

        // The ViewModel is scoped to this fragment, so the selection state outlives any one
        // dialog.
        SettingsBackupSelectionViewModel viewModel =
                new ViewModelProvider(this).get(SettingsBackupSelectionViewModel.class);
        Set<String> availableKeys = viewModel.availableSectionNames;
        Set<String> allowedKeys = backup == null
                ? PrefsCatalog.sectionNames()
                : Collections.unmodifiableSet(backup.sections.keySet());
        // Offered sections are the catalog sections that the backup also holds. Example: catalog
        // {a, b, c} and backup {b, c, x} leave {b, c}, and x is not offered.
        availableKeys.clear();
        availableKeys.addAll(PrefsCatalog.sectionNames());
        availableKeys.retainAll(allowedKeys);
        Set<String> selectedKeys = viewModel.selectedSectionNames;
        selectedKeys.clear();
        // Every offered section starts selected.
        selectedKeys.addAll(availableKeys);
        // Reset so the dialog builds its entries anew from the sets above.
        viewModel.availableEntries = null;

        View root = getView();
        Context context = requireContext();
        // The flag tells the dialog whether it restores a backup, and the backup's skipped count
        // is passed through. MultiCallback kind 17 receives the root view and the caller's
        // callback.
        AlertDialog dialog = new BackupSelectionDialog(
                context,
                viewModel,
                backup != null,
                backup != null ? backup.skipped : 0,
                new MultiCallback(this, root, callback, 17)
        ).dialog;
        dialog.show();
        // Kept so the next call and onDestroyView can dismiss it.
        alertDialog = dialog;
    }

    public final void onFolderPicked(@Nullable Uri uri) {
        if (uri != null) {
            try {
                // Read access is made persistable so the folder stays readable later. A provider
                // that offers no persistable grant throws, and that is ignored.
                requireContext().getContentResolver().takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );
            } catch (Exception ignored) {
            }

            // Handed on through runWhenReady, so it is dropped while a backup, a restore or a
            // pendingUpdate is running.
            runWhenReady(new UiTaskRunnable(this, uri, 19));
            return;
        }

        // A cancelled pick (null uri) closes the restore dialog if one is open.
        if (pendingFolderPicker != null) {
            pendingFolderPicker.dismissDialog();
            pendingFolderPicker = null;
        }
    }

    public final Dialog showChoiceDialog(int titleRes, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        final Context context = requireContext();
        // The title resource is resolved against the fragment's context, and the final true is
        // passed through to ThemeUtils.
        return ThemeUtils.showChoiceDialog(context, context.getText(titleRes), null, items, checkedItem, listener, true);
    }

    public final boolean isPremiumActive() {
        try {
            // The manager is fetched once and cached; while detached with nothing cached the
            // answer is false.
            if (appSettings == null) {
                if (!isAdded()) {
                    return false;
                }
                appSettings = PremiumManager.getInstance(requireContext());
            }
            // Any exception, from the lookup or from isSupported, reads as not premium.
            return appSettings != null && appSettings.isSupported();
        } catch (Exception ignored) {
            return false;
        }
    }

    public final boolean requirePremium(View row) {
        // Returns true when the row is blocked, the opposite sense of isPremiumActive.
        if (isPremiumActive()) {
            return false;
        }

        // Only an attached row can take focus, so a detached one is left alone.
        if (row.isAttachedToWindow()) {
            row.requestFocus();
        }

        // The feature is named after the row's first non-empty text, else the generic premium
        // feature string.
        final TextView title = findTitleTextView(row);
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
        // Read through the activity context; permissionPending below is read through the
        // application context.
        boolean permissionChanged = AutoWakeManager.getPrefs(requireContext())
                .getBoolean("auto_start_on_device_wake_permission_pending", false);

        Context appContext = requireContext().getApplicationContext();
        boolean permissionPending = AutoWakeManager.getPrefs(appContext)
                .getBoolean("auto_start_on_device_wake_permission_pending", false);

        // With no permission request pending, the manager refreshes and the stored flag is shown.
        // With one pending, the overlay permission decides: its current state is shown and also
        // stored through setAutoStart, so a granted permission turns auto start on and a refused
        // one turns it off.
        if (!permissionPending) {
            AutoWakeManager.refresh(appContext);
            checked = appContext.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("auto_start_on_device_wake", false);
        } else {
            checked = AutoWakeManager.canDrawOverlays(appContext);
            AutoWakeManager.setAutoStart(appContext, checked);
        }

        // setToggleChecked writes only when the switch differs.
        setToggleChecked(checked);

        // The row gets ViewActionRunnable kind 12 posted when the caller asks, or when a
        // permission request was pending in the activity prefs, and only while the row is
        // attached.
        if (notify || permissionChanged) {
            View autoWakeToggle = autoWakeLayout;
            if (autoWakeToggle != null && autoWakeToggle.isAttachedToWindow()) {
                autoWakeToggle.post(new ViewActionRunnable(autoWakeToggle, 12));
            }
        }
    }

    public final boolean hasManageStoragePermission() {
        // Below API 30 (Build.VERSION_CODES.R), or while detached, the answer is false without
        // consulting anything.
        if (!isAdded() || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }

        try {
            if (channelSettings == null) {
                channelSettings = new FrameRateManager(requireContext());
            }
            // The answer is FrameRateManager.canSwitchRefreshRate, and bindFramerate treats false
            // as not supported. Any exception also counts as false.
            return channelSettings.canSwitchRefreshRate();
        } catch (Exception ignored) {
            return false;
        }
    }

    public final void updateBackgroundSwitch(@NonNull SwitchCompat view) {
        if (!isAdded()) {
            return;
        }

        // The stored timeshift flag is applied to the switch under runGuarded.
        boolean supported = TimeshiftPrefs.isEnabled(requireContext());
        runGuarded(new CheckedRunnable(view, supported, 5));
    }

    public final void runDeferredLoad() {
        // Refused while a backup or a restore runs.
        if (!isAdded() || backupRunning || backupResultPending) {
            return;
        }

        PreferencesAction action = new PreferencesAction(this, 15);
        // Opens the storage picker. PreferencesEventConsumer kind 1 and PreferencesAction kind 15
        // take its results.
        AppUtils.showStoragePicker(
                requireContext(),
                true,
                new PreferencesEventConsumer(this, 1),
                action
        );
    }

    public final void refreshSelectionAdapter() {
        // Needs both the adapter and the PIN store.
        if (adapter == null || pinManager == null) {
            return;
        }

        View list = listView;
        // The focused row is remembered by adapter position and focused view id, because
        // notifyDataSetChanged rebinds every row and may drop focus.
        View focused = list != null ? list.findFocus() : null;
        int adapterPosition = -1;
        int focusedViewId = -1;
        if (focused != null) {
            View child = listView.findContainingItemView(focused);
            RecyclerView.ViewHolder holder = child == null ? null : listView.getChildViewHolder(child);
            if (holder != null) {
                // getAdapterPosition can itself be -1 (NO_POSITION) for a row being changed, and
                // then no focus task is posted.
                adapterPosition = holder.getAdapterPosition();
            }
            focusedViewId = focused.getId();
        }

        // A copy of the locked ids, so the adapter's set is not the PIN store's own set.
        adapter.lockedUserIds = new HashSet<>(pinManager.getPinLockedIds());
        adapter.notifyDataSetChanged();
        View target = listView;
        if (target != null && adapterPosition != -1) {
            // Posted so that UiFocusTask kind 5 runs after the list has laid out the rebound rows.
            target.post(new UiFocusTask(adapterPosition, focusedViewId, 5, this));
        }
        // The list then goes to iterateSelectedItems, which throws on any section entry.
        iterateSelectedItems(listView);
    }

    @Nullable
    public final String getSearchFilterLabel(@Nullable String filter) {
        // Compared ignoring case; null and any other value show the all label.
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

        // A null saved path means no destination was chosen, and it is shown as the public
        // Downloads folder.
        String savedPath = StringUtils.getDownloadPath(ctx);
        String displayPath;

        if (savedPath == null) {
            File dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
            );
            displayPath = dir.getAbsolutePath();
        } else {
            // A string that doesn't parse, or parses without a scheme, is shown as an absolute
            // file path. A relative string resolves against the process's working directory.
            Uri uri = StringUtils.parseUri(savedPath);

            if (uri != null && uri.getScheme() != null) {
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    // A file URI shows its path, or the raw string when the URI has no path.
                    displayPath = uri.getPath() != null ? uri.getPath() : savedPath;
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    try {
                        // Tree document ids have the form "volume:relative/path"
                        String docId = DocumentsContract.getTreeDocumentId(uri);

                        // The id is split at the first colon. "primary:Backups/Wave" shows
                        // "Backups/Wave", "1234-ABCD:Docs" shows "1234-ABCD/Docs", and "primary:"
                        // or an id with no colon shows just the volume.
                        String volume = docId.contains(":")
                                ? docId.substring(0, docId.indexOf(':'))
                                : docId;

                        String path = docId.contains(":")
                                ? docId.substring(docId.indexOf(':') + 1)
                                : "";

                        if (path.isEmpty()) {
                            displayPath = volume;
                        } else if ("primary".equalsIgnoreCase(volume)) {
                            displayPath = path;
                        } else {
                            displayPath = volume + "/" + path;
                        }
                    } catch (RuntimeException ignored) {
                        // A content URI that is not a tree URI makes getTreeDocumentId throw, and
                        // the raw string is shown instead.
                        displayPath = savedPath;
                    }
                } else {
                    // Any other scheme is shown exactly as stored.
                    displayPath = savedPath;
                }
            } else {
                File file = new File(savedPath);
                displayPath = file.getAbsolutePath();
            }
        }

        target.setText(displayPath);
    }

    public final String getStartupScreenLabel(String screen) {
        // Compared ignoring case; null and unknown values show the films label.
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
        // A stored time of 0 or less, or no entry, shows never. Otherwise AppUtils formats the
        // millis into the status string.
        long timestamp = prefs.getLong("backup_last_at", 0L);
        if (timestamp > 0L) {
            String formatted = AppUtils.formatDateTimeFromMillis(requireContext(), timestamp, 3);
            target.setText(getString(R.string.prefs_backup_status_value, formatted));
            return;
        }
        target.setText(R.string.prefs_backup_status_never);
    }

    public final AlertDialog.Builder getBackupPreferences() {
        // Only creates a themed builder; nothing is read or shown.
        return DialogUtils.createBuilder(requireContext());
    }

    public final void showBufferProfileLabel(TextView target, String profile) {
        String label;
        if (target == null) return;

        // Normalized first, so "custom" shows the custom_2 label and an unknown name shows auto.
        // Each custom_N level has its own named label.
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
            // The value from getCatchupOffsetMinutes goes to formatOffsetLabel, the formatter
            // bindTimezoneLabel feeds its minute offsets. With follow-EPG on, the label is wrapped
            // in the follow-EPG string.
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
        // Each guard refuses before any state changes: a second start while one runs, a detached
        // fragment, and then a running playlist update.
        if (backupRunning) return;

        if (!isAdded()) {
            return;
        }

        if (showBackupBlockedMessageIfRunning()) {
            return;
        }

        // The flag and the token are set before the dialog appears, so its cancel button always
        // finds the token.
        backupRunning = true;
        backupTask = new CancellationToken();

        if (status != null) {
            status.setText(R.string.prefs_backup_running);
        }

        showBackupProgressDialog();

        // The task gets the application context, which stays valid after the fragment is gone.
        Context appContext = requireContext().getApplicationContext();

        try {
            // The task runs on backgroundExecutor, behind any tables summary already queued there.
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
            // After onDestroy's shutdown the executor rejects new work. The state set above is
            // undone and the failure is shown in the status row and a toast.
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

    public final void postToMainHandler(Runnable task) {
        // Wrapped in CallbackRunnable kind 1; postToMainHandlerNow uses kind 0 with the same
        // handler.
        CallbackRunnable runnable =
                new CallbackRunnable(this, task, 1);

        mainHandler.post(runnable);
    }

    public final void showClockOverlayPosition(TextView target, int position) {
        if (target == null) {
            return;
        }

        String label;
        // 0, 2 and 3 have their own labels; 1 and any other value show top right.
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
        // 0 is small and 2 is large; 1 and any other value show medium.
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

        // The always-external row applies only while an external player is saved.
        boolean configured = PlayerIntents.loadSavedPlayer(
                requireContext(),
                "pref_external_player_package",
                "pref_external_player_activity"
        ) != null;

        // Focus moves to the default player row before the focused row is hidden, so focus doesn't
        // vanish with it.
        if (!configured && externalVodOption != null && externalVodOption.hasFocus()) {
            View defaultRow = view.findViewById(R.id.layoutExternalPlayerDefault);
            if (defaultRow != null) {
                defaultRow.requestFocus();
            }
        }

        // Shown or hidden without animation.
        setViewVisibilityAnimated(configured, false, externalVodOption);

        if (externalVodValue != null) {
            externalVodValue.setText(PlayerIntents.shouldOpenVodExternally(requireContext())
                    ? R.string.ui_yes : R.string.ui_no);
        }

        // During onCreateView getView() is still null, so refreshSummary returns at that point
        // without doing anything.
        refreshSummary();
    }

    public final void setViewsState(boolean enabled, boolean animated, View... skipAudioToggle) {
        // Null entries are fine, because setViewVisibilityAnimated skips them.
        if (skipAudioToggle.length == 0) {
            return;
        }

        View[] row = skipAudioToggle;
        for (View view : row) {
            setViewVisibilityAnimated(enabled, animated, view);
        }
    }

    public final void bindAutoSkipViews(View view, PlayerSettings settings) {
        // The stored feature state both checks the switch and decides whether the threshold row
        // shows.
        boolean autoSkipSupported = settings.canUseFeatureOne();

        SwitchCompat autoSkip = view.findViewById(R.id.switchAutoSkipEnabled);
        // Written only when it differs.
        if (autoSkip != null && autoSkip.isChecked() != autoSkipSupported) {
            autoSkip.setChecked(autoSkipSupported);
        }

        TextView thresholdValue = view.findViewById(R.id.tvEpisodeAutoSkipThresholdValue);
        if (thresholdValue != null) {
            thresholdValue.setText(formatPercent(settings.getAutoplayThresholdPercent()));
        }

        View thresholdRow = view.findViewById(R.id.layoutEpisodeAutoSkipThreshold);
        if (thresholdRow != null) {
            // The restricted state keeps the threshold row visible even while the feature is off.
            boolean premiumLocked = autoSkipEnabled && !hasBackupAccess;
            thresholdRow.setVisibility(autoSkipSupported || premiumLocked ? View.VISIBLE : View.GONE);
        }
    }

    public View anchorView;
    /**
     * A pending main-thread task. While it is non-null runWhenReady runs nothing, and
     * cancelPendingWork removes it from mainHandler.
     */
    public IntArgUiActionTask pendingUpdate;

    public final void updateLanguageLabel() {
        if (currentLanguageView != null) {
            // The code comes from getLanguageCode; a null code would fail the string switch.
            final String code = getLanguageCode();
            int resId;
            switch (code) {
                case "ar":
                    resId = com.albevo.wavetvplayer.R.string.ui_arabe;
                    break;
                case "de":
                    resId = com.albevo.wavetvplayer.R.string.ui_allemand;
                    break;
                case "el":
                    resId = com.albevo.wavetvplayer.R.string.ui_grec;
                    break;
                case "en":
                    resId = com.albevo.wavetvplayer.R.string.ui_anglais;
                    break;
                case "es":
                    resId = com.albevo.wavetvplayer.R.string.ui_espagnol;
                    break;
                case "fi":
                    resId = com.albevo.wavetvplayer.R.string.ui_finnish;
                    break;
                case "hr":
                    resId = com.albevo.wavetvplayer.R.string.ui_croate;
                    break;
                case "it":
                    resId = com.albevo.wavetvplayer.R.string.ui_italien;
                    break;
                case "nl":
                    resId = com.albevo.wavetvplayer.R.string.ui_neerlandais;
                    break;
                case "pl":
                    resId = com.albevo.wavetvplayer.R.string.ui_polonais;
                    break;
                case "pt":
                    resId = com.albevo.wavetvplayer.R.string.ui_portugais;
                    break;
                case "tr":
                    resId = com.albevo.wavetvplayer.R.string.ui_turc;
                    break;
                // French and every unlisted code, for example "ja", show the French label.
                case "fr":
                default:
                    resId = com.albevo.wavetvplayer.R.string.ui_francais;
                    break;
            }
            currentLanguageView.setText(getString(resId));
        }
    }

    public final void bindEpisodeReleaseDates(View root) {
        ImageView episodeReleaseDatesEnabled = root.findViewById(com.albevo.wavetvplayer.R.id.ivVodEpisodeReleaseDatesEnabled);

        boolean enabled;
        android.content.Context app = requireContext().getApplicationContext();
        android.content.SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE);
        // A value stored under another type throws ClassCastException and reads as off.
        try {
            enabled = prefs.getBoolean("vod_episode_release_dates_on_cards", false);
        } catch (ClassCastException e) {
            enabled = false;
        }

        setImageVisible(episodeReleaseDatesEnabled, enabled);

    }

    public final void bindTimezoneLabel() {
        if (currentTimezoneView == null || !isAdded()) return;
        TextView timezoneView = currentTimezoneView;
        Context context = requireContext();
        // The static timezone fields are read only after getPrefs has filled them for this
        // context.
        EpgTimezone.getPrefs(context);
        String label;
        // When following the system, the device's current offset is shown inside the
        // system-default label; otherwise only the stored offset is shown.
        if (EpgTimezone.followSystem) {
            label = context.getString(com.albevo.wavetvplayer.R.string.prefs_timezone_system_default_label,
                    EpgTimezone.formatOffsetLabel(EpgTimezone.INSTANCE.systemOffsetMinutes(), context));
        } else {
            label = EpgTimezone.formatOffsetLabel(EpgTimezone.offsetMinutes, context);
        }
        timezoneView.setText(label);
    }

    /**
     * Returns the view to focus: taken from the open static menu panel, else from the sections panel.
     */
    @Override
    public final View getView2() {
        StaticMenuPanel staticPanels = primaryLoader;
        if (staticPanels != null && staticPanels.isStaticMenuOpen) {
            // A released static panel hands back its settings row from the options panel instead
            // of asking the editor fragment.
            if (staticPanels.isReleased) {
                return staticPanels.optionsPanel.findViewById(com.albevo.wavetvplayer.R.id.layoutStaticMenuSettings);
            }
            StaticMenuPreferencesFragment fragment = staticPanels.staticMenuFragment;
            return fragment != null ? fragment.getView2() : null;
        }
        SettingsSectionsPanel schemaPanels = loaderState;
        if (schemaPanels != null) {
            return schemaPanels.getView2();
        }
        return null;
    }

    public final void bindEpgAutoPlayValue(View root) {
        TextView pref = root.findViewById(com.albevo.wavetvplayer.R.id.tvEpgAutoPlayLastChannelOnGuideEntryValue);
        if (pref != null) {
            // The stored guide autoplay mode, turned into its label by StringUtils.
            pref.setText(StringUtils.epgAutoPlayLabel(AppUtils.getGuideAutoplayMode(requireContext())));
        }
    }

    /**
     * Closes an open static menu panel, else passes the call to the sections panel.
     */
    @Override
    public final boolean isAnimating() {
        StaticMenuPanel staticPanels = primaryLoader;
        if (staticPanels != null && staticPanels.isStaticMenuOpen) {
            staticPanels.showStaticMenu(true);
            return true;
        }
        SettingsSectionsPanel schemaPanels = loaderState;
        return schemaPanels != null && schemaPanels.isAnimating();
    }

    public final void bindLiveFocusPreview(View root) {
        int scope = StringUtils.getFocusPreviewScope(requireContext());
        // A stored scope of 1 turns the dependent rows off; any other value keeps them on.
        boolean playerActive = scope != 1;
        // Auto fullscreen counts as active only when it is stored on and the scope allows preview.
        boolean autoActive = StringUtils.isFocusPreviewAutoFullscreen(requireContext()) && playerActive;

        TextView scopeView = root.findViewById(com.albevo.wavetvplayer.R.id.tvLiveFocusPreviewScopeValue);
        TextView delayView = root.findViewById(com.albevo.wavetvplayer.R.id.tvLiveFocusPreviewDelayValue);
        ImageView autoFullscreenView = root.findViewById(com.albevo.wavetvplayer.R.id.ivLiveFocusAutoFullscreenEnabled);
        TextView autoFullscreenDelayView = root.findViewById(com.albevo.wavetvplayer.R.id.tvLiveFocusAutoFullscreenDelayValue);
        if (scopeView != null) {
            int scopeLabel;
            // The label is picked by ActionCodes.ordinal of the stored scope; ordinals other than
            // 1, 2 and 3 show disabled.
            switch (ActionCodes.ordinal(scope)) {
                case 1:
                    scopeLabel = com.albevo.wavetvplayer.R.string.prefs_live_focus_preview_scope_guide;
                    break;
                case 2:
                    scopeLabel = com.albevo.wavetvplayer.R.string.prefs_live_focus_preview_scope_player_epg;
                    break;
                case 3:
                    scopeLabel = com.albevo.wavetvplayer.R.string.prefs_live_focus_preview_scope_both;
                    break;
                default:
                    scopeLabel = com.albevo.wavetvplayer.R.string.prefs_live_focus_preview_scope_disabled;
                    break;
            }
            scopeView.setText(getString(scopeLabel));
        }
        if (delayView != null) {
            long delayFrames = StringUtils.getFocusPreviewDelay(requireContext());
            // A delay of 0 or less shows the current-selection label. A positive delay goes
            // through formatSecondsLabel as milliseconds, so 1500 shows "1.5 s".
            String delayLabel = delayFrames <= 0L
                    ? getString(com.albevo.wavetvplayer.R.string.prefs_live_focus_preview_delay_current)
                    : formatSecondsLabel(delayFrames);
            delayView.setText(delayLabel);
        }
        setImageVisible(autoFullscreenView, autoActive);
        if (autoFullscreenDelayView != null) {
            autoFullscreenDelayView.setText(formatSecondsLabel(StringUtils.getAutoFullscreenDelay(requireContext())));
        }

        // Restricted mode keeps all three dependent rows enabled, whatever the stored values are.
        boolean restricted = autoSkipEnabled && !hasBackupAccess;
        setViewEnabled(root.findViewById(com.albevo.wavetvplayer.R.id.layoutLiveFocusPreviewDelay), playerActive || restricted);
        setViewEnabled(root.findViewById(com.albevo.wavetvplayer.R.id.layoutLiveFocusAutoFullscreen), playerActive || restricted);
        // The auto-fullscreen delay row depends on auto fullscreen being active, not only on the
        // scope.
        setViewEnabled(root.findViewById(com.albevo.wavetvplayer.R.id.layoutLiveFocusAutoFullscreenDelay), autoActive || restricted);
    }

    /**
     * Re-reads the player rows' summaries after a player switch (framerate, passthrough) was
     * saved or a player row was shown or hidden: the value texts of the current view, then the
     * sections panel's selection, so its focus targets follow the rows. Called after
     * bindFramerate (app/ui ClickDispatcher kind 8, app/ui ClickHandler) and after
     * refreshAlwaysExternalVod.
     */
    public final void refreshSummary() {
        View root = getView();
        if (!isAdded() || root == null) {
            return;
        }
        bindFramerate(root);
        refreshPanel();
    }

    public final void refreshPanel() {
        SettingsSectionsPanel loader = loaderState;
        if (loader != null) {
            // Posted on the panel's root view, so UiTaskRunnable kind 24 runs on a later
            // main-thread turn, after the current binding finishes. Without a panel nothing
            // happens.
            loader.rootView.post(new UiTaskRunnable(this, loader, 24));
        }
    }

    /**
     * A row's value was saved and its summary re-read (the recording paddings dialog,
     * ViewClickDispatcher kind 3): the sections panel's selection is refreshed, as refreshSummary
     * does after re-reading the player rows, so its focus targets follow the rows.
     */
    public final void notifyPreferencesChanged() {
        refreshPanel();
    }

    /**
     * Gives focus back to the child that last had it in the expanded section, once, when the saved
     * state asked for it (focusRestorePending, read back in onCreateView with preferenceValues).
     * The flag is cleared either way; a child that is gone, hidden or not focusable is skipped.
     * SettingsActivity's overlay close (ViewActionTask) calls it after refreshPanel.
     */
    public final void restoreFocus() {
        if (!this.focusRestorePending) {
            return;
        }
        this.focusRestorePending = false;
        View root = getView();
        if (!isAdded() || root == null || this.expandedHeaderId == View.NO_ID) {
            return;
        }
        // The saved map is keyed by the expanded header id; a missing or non-Integer entry leaves
        // focus unchanged.
        Object focusId = this.preferenceValues.get(Integer.valueOf(this.expandedHeaderId));
        if (!(focusId instanceof Integer)) {
            return;
        }
        View target = root.findViewById(((Integer) focusId).intValue());
        if (target != null && target.isShown() && target.isFocusable()) {
            target.requestFocus();
        }
    }

    /**
     * Lists the installed players for the row (trailer: the apps that open YouTube links;
     * external: every video player, after an "ask each time" entry whose pick clears the saved
     * player) and hands the pick to ChannelSync.onPlayerPicked, which saves it and rebinds the row.
     */
    public final void showPlayerPicker(ImageView icon, TextView label, boolean forTrailer) {
        if (!isAdded()) {
            return;
        }
        Context context = requireContext();
        ArrayList<android.content.pm.ResolveInfo> players = forTrailer ? PlayerIntents.findYoutubePlayers(context)
                : PlayerIntents.findAllPlayers(context);
        if (!forTrailer) {
            // A ResolveInfo carrying only a label stands for the ask-each-time choice and is put
            // first in the list.
            android.content.pm.ResolveInfo askEachTime = new android.content.pm.ResolveInfo();
            askEachTime.nonLocalizedLabel = getString(R.string.prefs_external_player_ask_each_time);
            players.add(0, askEachTime);
        }
        // ChannelSync's fields are filled directly: this fragment, the label, the icon, the
        // trailer flag and the application context.
        ChannelSync callback = new ChannelSync();
        callback.channelsDao = this;
        callback.context = label;
        callback.channelData = icon;
        callback.isError = forTrailer;
        callback.prefs = context.getApplicationContext();
        StringUtils.showAppChooser(requireActivity(), players, null, false, callback,
                forTrailer ? R.string.prefs_trailer_player_default : R.string.prefs_external_player_default);
    }

    /**
     * Shows the saved external (or trailer) player's label and icon. A saved player
     * that is no longer installed is cleared and "ask each time" is shown instead.
     */
    public final void bindExternalPlayer(ImageView view, TextView text, boolean vod) {
        final android.content.Context context = requireContext();
        // vod true reads the trailer player keys, false the external player keys.
        ComponentName component = vod ? PlayerIntents.loadSavedPlayer(context,
                "pref_trailer_player_package", "pref_trailer_player_activity")
                : PlayerIntents.loadSavedPlayer(context,
                        "pref_external_player_package", "pref_external_player_activity");
        if (component != null) {
            try {
                // Throws when the saved activity no longer exists; the saved choice of the
                // matching kind is then cleared.
                context.getPackageManager().getActivityInfo(component, 0);
            } catch (Exception ignored) {
                if (vod) {
                    PlayerIntents.clearTrailerPlayer(context);
                } else {
                    PlayerIntents.clearExternalPlayer(context);
                }
                component = null;
            }
        }
        // Only the external player decides whether the always-external row applies, and before the
        // view exists this step is skipped.
        if (!vod && getView() != null) {
            refreshAlwaysExternalVod(getView());
        }
        if (component == null) {
            text.setText(com.albevo.wavetvplayer.R.string.prefs_external_player_ask_each_time);
            view.setVisibility(View.GONE);
            return;
        }
        CharSequence label = null;
        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            label = pm.getActivityInfo(component, 0).loadLabel(pm);
        } catch (Exception ignored) {
        }
        // An empty or missing label falls back to the package name.
        text.setText(TextUtils.isEmpty(label) ? component.getPackageName() : label);
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getActivityIcon(component);
        } catch (Exception ignored) {
        }
        // The icon shows only when the package manager returns one.
        if (icon != null) {
            view.setImageDrawable(icon);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Center key: clicks the focused item of the open static menu panel, else passes
     * the call to the sections panel.
     */
    @Override
    public final boolean isVisibleOnScreen() {
        StaticMenuPanel staticPanels = primaryLoader;
        if (staticPanels != null && staticPanels.isStaticMenuOpen) {
            // Keys are refused while the panel is transitioning.
            if (!staticPanels.isStaticMenuOpen || staticPanels.isTransitioning) {
                return false;
            }
            if (staticPanels.isReleased) {
                return true;
            }
            // transitionId moves on before the key is handled.
            staticPanels.transitionId++;
            if (staticPanels.editorHost.hasFocus()) {
                StaticMenuPreferencesFragment fragment = staticPanels.staticMenuFragment;
                if (fragment != null) {
                    // 23 is KeyEvent.KEYCODE_DPAD_CENTER, forwarded to the editor fragment while
                    // the editor has focus.
                    fragment.handleKeyEvent(23);
                    return true;
                }
            }
            // Otherwise the focused option is clicked; the key counts as handled even when nothing
            // is focused.
            View view = staticPanels.optionsHost.findFocus();
            if (view != null) {
                view.performClick();
                return true;
            }
            return true;
        }
        SettingsSectionsPanel schemaPanels = loaderState;
        return schemaPanels != null && schemaPanels.isVisibleOnScreen();
    }

    public final void bindFramerate(View root) {
        PlayerSettings settings = PlayerSettings.getInstance(requireContext());
        // Both framerate rows show not supported while hasManageStoragePermission is false,
        // whereas the passthrough row always shows its stored state.
        boolean available = hasManageStoragePermission();

        TextView tv = root.findViewById(com.albevo.wavetvplayer.R.id.tvAutoFramerateTvValue);
        final boolean tvOn = settings.isAutoFramerateTvEnabled();
        if (tv != null) {
            if (available) {
                tv.setText(tvOn ? com.albevo.wavetvplayer.R.string.advanced_option_state_active : com.albevo.wavetvplayer.R.string.advanced_option_state_inactive);
            } else {
                tv.setText(com.albevo.wavetvplayer.R.string.auto_framerate_status_not_supported);
            }
        }

        TextView vod = root.findViewById(com.albevo.wavetvplayer.R.id.tvAutoFramerateVodValue);
        // The VOD mode is on for any nonzero stored mode.
        final boolean vodOn = settings.getAutoFramerateVodMode() != 0;
        if (vod != null) {
            if (available) {
                vod.setText(vodOn ? com.albevo.wavetvplayer.R.string.advanced_option_state_active : com.albevo.wavetvplayer.R.string.advanced_option_state_inactive);
            } else {
                vod.setText(com.albevo.wavetvplayer.R.string.auto_framerate_status_not_supported);
            }
        }

        TextView pass = root.findViewById(com.albevo.wavetvplayer.R.id.tvAudioPassthroughValue);
        final boolean passOn = settings.isAudioPassthroughEnabled();
        if (pass != null) {
            pass.setText(passOn ? com.albevo.wavetvplayer.R.string.advanced_option_state_active : com.albevo.wavetvplayer.R.string.advanced_option_state_inactive);
        }
    }

    /**
     * D-pad keys: routed inside the open static menu panel, else passed to the sections panel.
     */
    @Override
    public final boolean isItemEnabled(int keyCode) {
        StaticMenuPanel staticPanels = primaryLoader;
        if (staticPanels != null && staticPanels.isStaticMenuOpen) {
            ViewGroup cat = staticPanels.optionsHost;
            if (!staticPanels.isStaticMenuOpen || staticPanels.isTransitioning) {
                return false;
            }
            if (staticPanels.isReleased) {
                return true;
            }
            // transitionId is raised before the key is dispatched, so it also counts keys that
            // end up doing nothing.
            staticPanels.transitionId++;
            if (staticPanels.editorHost.hasFocus()) {
                StaticMenuPreferencesFragment fragment = staticPanels.staticMenuFragment;
                if (fragment != null && fragment.handleKeyEvent(keyCode)) {
                    return true;
                }
            }
            // Left leaves the static menu through onBackPressed, and its answer is returned.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return staticPanels.onBackPressed();
            }
            if (cat.hasFocus()) {
                View focused = cat.findFocus();
                // Right clicks the focused option.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (focused != null) {
                        focused.performClick();
                    }
                    return true;
                }
                // Up searches upward; every other key, not only down, searches downward.
                int direction = (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? View.FOCUS_UP : View.FOCUS_DOWN;
                View target = focused != null ? focused.focusSearch(direction) : null;
                View candidate = target;
                // Move focus only when the found view lies inside the content group
                while (candidate != null) {
                    if (candidate == cat) {
                        target.requestFocus();
                        return true;
                    }
                    ViewParent parent = candidate.getParent();
                    candidate = (parent instanceof View) ? (View) parent : null;
                }
            }
            // While the static menu is open, every key counts as handled.
            return true;
        }
        SettingsSectionsPanel schemaPanels = loaderState;
        return schemaPanels != null && schemaPanels.isItemEnabled(keyCode);
    }

    public final void bindAutoHide(View root) {
        TextView pref = root.findViewById(com.albevo.wavetvplayer.R.id.tvPlayerControlsAutoHideValue);
        if (pref != null) {
            int seconds = AppUtils.getAutoHideSeconds(requireContext());
            // 5 seconds uses the default-value wording and every other value the plain wording;
            // both include the number.
            String value = (seconds == 5)
                    ? getString(com.albevo.wavetvplayer.R.string.prefs_player_controls_auto_hide_default_value, seconds)
                    : getString(com.albevo.wavetvplayer.R.string.prefs_player_controls_auto_hide_value, seconds);
            pref.setText(value);
        }
    }

    public final void bindOpenSubtitles() {
        if (!isAdded() || openSubtitlesStatusView == null) return;
        try {
            android.content.SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE);
            // Connection state and language are read straight from IPTVPrefs; any read failure
            // leaves the text unchanged.
            final boolean connected = prefs.getBoolean("open_subtitles_connected", false);
            String lang = prefs.getString("open_subtitles_pref_lang", null);

            String state = connected ? getString(com.albevo.wavetvplayer.R.string.opensubtitles_status_connected) : getString(com.albevo.wavetvplayer.R.string.opensubtitles_status_disconnected);
            // A language code is trimmed and lowercased with Locale.ROOT, so " EN " is shown as
            // "en" after the state.
            if (lang != null && !lang.trim().isEmpty()) {
                openSubtitlesStatusView.setText(getString(com.albevo.wavetvplayer.R.string.opensubtitles_settings_summary_format, state, lang.trim().toLowerCase(java.util.Locale.ROOT)));
            } else {
                openSubtitlesStatusView.setText(state);
            }
        } catch (Exception ignored) {
        }
    }

    public final void bindTvChannelClick(View root) {
        TextView pref = root.findViewById(com.albevo.wavetvplayer.R.id.tvTvMyWaveChannelClickModeValue);
        if (pref != null) {
            final android.content.SharedPreferences prefs = MyWaveUtils.getPrefs(requireContext());
            // The default, true, shows fullscreen.
            pref.setText(prefs.getBoolean("tv_my_wave_channel_fullscreen_on_click", true)
                    ? com.albevo.wavetvplayer.R.string.prefs_tv_my_wave_channel_click_fullscreen
                    : com.albevo.wavetvplayer.R.string.prefs_tv_my_wave_channel_click_preview);
        }
    }

    /**
     * Dims the text of the registered rows while autoSkipEnabled is set without
     * hasBackupAccess; the backup rows always keep their normal colors.
     */
    public final void applyDisabledState() {
        final boolean resumerActive = this.autoSkipEnabled && !hasBackupAccess;
        // requireContext throws IllegalStateException while detached, before any view is touched.
        requireContext();
        int colorTextDisabled = ContextCompat.getColor(requireContext(), com.albevo.wavetvplayer.R.color.text_disabled);
        for (Object item : focusableViews) {
            View v = (View) item;
            // The three backup action rows are never dimmed.
            boolean isActionButton = v.getId() == com.albevo.wavetvplayer.R.id.layoutBackupDestination
                    || v.getId() == com.albevo.wavetvplayer.R.id.layoutBackupNow
                    || v.getId() == com.albevo.wavetvplayer.R.id.layoutBackupRestore;

            boolean disabled = !isActionButton && resumerActive;
            applyTextColor(colorTextDisabled, v, disabled);
        }
    }

    public final void bindFocusAnimation(View root) {
        TextView pref = root.findViewById(com.albevo.wavetvplayer.R.id.tvVodFocusAnimationValue);
        if (pref != null) {
            pref.setText(StringUtils.focusAnimationLabel(FocusAnimationPrefs.getFocusMode(requireContext())));
        }
    }

    public final void applyTextColor(int colorTextDisabled, View view, boolean disabled) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Colors are captured on the first visit only, so a later undim restores what the view
            // had before any dimming.
            ColorStateList normalColors = (ColorStateList) viewActionMap.get(tv);
            if (normalColors == null) {
                normalColors = tv.getTextColors();
                viewActionMap.put(tv, normalColors);
            }

            tv.setTextColor(disabled ? ColorStateList.valueOf(colorTextDisabled) : normalColors);
        } else if (view instanceof ViewGroup) {
            // Group children are visited recursively; views of any other kind are left alone.
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyTextColor(colorTextDisabled, vg.getChildAt(i), disabled);
            }
        }
    }

    public SettingsDialogHelper dialogHelper;
    public View profilePinManageLayout;
    /**
     * Makes the saved state in onCreateView apply only once. Later views of the same instance keep
     * the values already read.
     */
    public boolean pendingFlag;
    public SettingsCache settingsCache;
    /**
     * Holds the theme choice row (layoutThemeChoice).
     */
    public View firstDivider;
    /**
     * Holds the selector choice row (layoutSelectorChoice).
     */
    public View secondDivider;
    public View themeStudioLayout;
    public final ArrayList closeFrameworkFavorites = new ArrayList<>();
    public final ActivityResultLauncher pickIconLauncher2 =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new PreferencesResultHandler(this, 7));
    public final FragmentResetHelper defaultSpeed = new FragmentResetHelper(this);

    /**
     * Inflates the settings layout without attaching it and binds each row to its stored value and
     * listener. It returns the static menu container that wraps the sections panel, not the
     * inflated layout itself.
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
            // Set before anything is read, so even a null bundle ends the one-time restore.
            this.pendingFlag = true;
            if (bundle != null) {
                // -1 equals View.NO_ID, so a missing key means no header is expanded.
                this.expandedHeaderId =
                        bundle.getInt("expanded_preference_header_id", -1);
                this.focusRestorePending =
                        bundle.getBoolean(
                                "preference_focus_restore_pending", false);
                int[] intArray = bundle.getIntArray("preference_section_header_ids");
                int[] intArray2 =
                        bundle.getIntArray("preference_section_focus_ids");
                int[] intArray3 =
                        bundle.getIntArray("preference_section_scroll_y");
                if (intArray != null) {
                    // The three arrays are parallel by index; a shorter or missing array just
                    // skips its part. A focus id of -1 stores nothing and negative scrolls become
                    // 0. Example: headers {10, 20}, focus {-1, 33} and scroll {-5, 120} give focus
                    // {20=33} and scroll {10=0, 20=120}.
                    for (int i5 = 0; i5 < intArray.length; i5++) {
                        if (intArray2 != null
                                && i5 < intArray2.length
                                && intArray2[i5] != -1) {
                            this.preferenceValues.put(
                                            Integer.valueOf(intArray[i5]),
                                            Integer.valueOf(intArray2[i5]));
                        }
                        if (intArray3 != null && i5 < intArray3.length) {
                            this.cache.put(
                                            Integer.valueOf(intArray[i5]),
                                            Integer.valueOf(
                                                    Math.max(0, intArray3[i5])));
                        }
                    }
                }
            }
        }
        // Fetched first, because the settings lock row below reads its prefs.
        this.pinManager = EpisodeActionDaoImpl.getInstance(requireContext());
        View findViewById =
                view.findViewById(R.id.layoutUserAgentSettings);
        TextView textView =
                (TextView)
                        view.findViewById(R.id.tvUserAgentSettingsValue);
        ChannelBridge channelBridge =
                ChannelBridge.getInstance(requireContext());
        // Safe with a null text view; the click listener (ClickDispatcher kind 17) is attached
        // only when both views exist.
        setUserAgentSummary(textView, channelBridge);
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
            // Ordinals 1, 2 and 3 pick the three provider labels; 0 and any other ordinal show the
            // system resolver.
            int dnsProviderOrdinal = GeneralHelpers.Companion.getDnsProvider(requireContext()).ordinal();
            textView2.setText(
                    dnsProviderOrdinal != 1 ? dnsProviderOrdinal != 2 ? dnsProviderOrdinal != 3 ? R.string.dns_provider_system : R.string.dns_provider_quad9 : R.string.dns_provider_google : R.string.dns_provider_cloudflare);
            findViewById2.setOnClickListener(
                    new PreferenceClickListener2(this, textView2, 0));
        }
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
        // The live guide rows that follow use PreferencesClickListener kinds 5 to 10, each given
        // the whole inflated view.
        View findViewById3 =
                view.findViewById(R.id.layoutEpgAutoPlayLastChannelOnGuideEntry);
        if (findViewById3 != null) {
            bindEpgAutoPlayValue(view);
            findViewById3.setOnClickListener(
                    new PreferencesClickListener(this, view, 5));
        }
        View findViewById4 =
                view.findViewById(
                        R.id.layoutTvMyWaveChannelClickMode);
        if (findViewById4 != null) {
            bindTvChannelClick(view);
            findViewById4.setOnClickListener(
                    new PreferencesClickListener(this, view, 6));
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
        if (findViewById5 != null) {
            findViewById5.setOnClickListener(
                    new PreferencesClickListener(this, view, 7));
        }
        if (findViewById6 != null) {
            findViewById6.setOnClickListener(
                    new PreferencesClickListener(this, view, 8));
        }
        if (findViewById7 != null) {
            findViewById7.setOnClickListener(
                    new PreferencesClickListener(this, view, 9));
        }
        if (findViewById8 != null) {
            findViewById8.setOnClickListener(
                    new PreferencesClickListener(this, view, 10));
        }
        // Filled after the listeners are attached; its lookups and setters skip rows missing from
        // the layout.
        bindLiveFocusPreview(view);
        this.autoWakeLayout =
                view.findViewById(R.id.layoutAutoWake);
        SwitchCompat switchCompat =
                (SwitchCompat) view.findViewById(R.id.switchAutoWake);
        this.autoWakeSwitch = switchCompat;
        if (this.autoWakeLayout != null && switchCompat != null) {
            // The manager refreshes before the stored flag is read, and the switch is set before
            // its listener is attached, so this first set doesn't reach CheckedChangeListener kind
            // 6.
            AutoWakeManager.refresh(requireContext());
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
        // The shared IPTVPrefs file that most rows below read and write.
        SharedPreferences sharedPreferences =
                requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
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
            // 1 is LinearLayoutManager.VERTICAL, not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
            // The adapter reports clicks to PreferencesResultHandler kind 0, the same class the
            // activity launchers use with other kinds.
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
            EpisodeActionDaoImpl episodeActionDao = this.pinManager;
            // The lock flag is read from the PIN store's prefs, not IPTVPrefs. The switch is set
            // before its listener is attached, so the first set isn't handled as a change.
            boolean lockSettings =
                    episodeActionDao != null
                            && episodeActionDao.prefs
                            .getBoolean(
                                    "profile_pin_lock_settings",
                                    false);
            this.backgroundSwitch.setChecked(lockSettings);
            this.backgroundSwitch.setOnCheckedChangeListener(
                    new app.sports.CheckedChangeListener(this, sharedPreferences, 6));
            this.footerView.setOnClickListener(
                    new PreferencesClickListener2(this, 8));
        }
        View findViewById14 =
                view.findViewById(R.id.layoutStreamFormat);
        TextView textView7 =
                (TextView) view.findViewById(R.id.tvStreamFormatValue);
        // Stream format defaults to TS when unset; the row uses PreferenceClickListener kind 6.
        if (findViewById14 != null && textView7 != null) {
            setStreamFormatLabel(
                    textView7,
                    sharedPreferences.getString("stream_delivery_format", "ts"));
            findViewById14.setOnClickListener(
                    new PreferenceClickListener(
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
        // The buffer row shows the auto label when unset and uses PreferenceClickListener kind 7.
        if (findViewById15 != null && textView8 != null) {
            showBufferProfileLabel(
                    textView8,
                    sharedPreferences.getString("buffer_preset", "auto"));
            findViewById15.setOnClickListener(
                    new PreferenceClickListener(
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
            // The switch takes the stored state before its listener is attached.
            updateBackgroundSwitch(switchCompat2);
            switchCompat2.setOnCheckedChangeListener(
                    new SwitchCheckListener(this, findViewById16, switchCompat2, 1));
            findViewById16.setOnClickListener(
                    new ClickDispatcher(this, findViewById16, switchCompat2, 16));
        }
        PlayerSettings playerSettings =
                PlayerSettings.getInstance(requireContext());
        Objects.requireNonNull(playerSettings);
        // Supplier and consumer pairs with index 0 serve the TV framerate row, and those with
        // index 1 serve the VOD row, as their title strings show.
        FlagSupplier playerSettingsPrefsSupplier =
                new FlagSupplier(playerSettings, 0);
        FramerateModeConsumer playerSettingsPrefsConsumer =
                new FramerateModeConsumer(playerSettings, 0);
        View findViewById17 =
                view.findViewById(R.id.layoutAutoFramerateTv);
        if (findViewById17 != null) {
            findViewById17.setOnClickListener(
                    new ClickHandler(this, R.string.prefs_auto_framerate_tv_title, playerSettingsPrefsConsumer, playerSettingsPrefsSupplier, view));
        }
        FlagSupplier playerSettingsPrefsSupplier2 =
                new FlagSupplier(playerSettings, 1);
        FramerateModeConsumer playerSettingsPrefsConsumer2 =
                new FramerateModeConsumer(playerSettings, 1);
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
                    new PreferencesClickListener(this, view, 4));
        }
        // Values are filled once all three player rows are bound.
        bindFramerate(view);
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
            // The VOD buffer label comes from the stored "vod" preset through StringUtils.
            showVodBufferLabel(
                    textView10,
                    StringUtils.toPresetLabel(
                            StringUtils.getPresetValue(
                                    StringUtils.getAppPrefs(requireContext()),
                                    "vod")));
            findViewById21.setOnClickListener(
                    new PreferenceClickListener2(this, textView10, 7));
        }
        // The same PlayerSettings as playerSettings above, fetched again through getInstance.
        PlayerSettings sessionManager =
                PlayerSettings.getInstance(requireContext());
        View findViewById22 =
                view.findViewById(R.id.layoutAutoSkipEnabled);
        SwitchCompat switchCompat3 =
                (SwitchCompat)
                        view.findViewById(R.id.switchAutoSkipEnabled);
        if (findViewById22 != null && switchCompat3 != null) {
            // Checked from the feature state before AutoplayCheckedListener is attached.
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
            // Sets the threshold text and the row's visibility.
            bindAutoSkipViews(view, sessionManager);
            findViewById23.setOnClickListener(new PreferenceDialogClickListener2(3, textView11, this, sessionManager));
        }
        View findViewById24 =
                view.findViewById(R.id.layoutPriteToSkipEnabled);
        SwitchCompat switchCompat4 =
                (SwitchCompat)
                        view.findViewById(R.id.switchPriteToSkipEnabled);
        if (findViewById24 != null && switchCompat4 != null) {
            // Shows checked only while autoSkipEnabled is true and the second feature is on.
            switchCompat4.setChecked(
                    this.autoSkipEnabled && sessionManager.canUseFeatureTwo());
            switchCompat4.setOnCheckedChangeListener(
                    new SwitchCheckListener(this, switchCompat4, sessionManager, 2));
            findViewById24.setOnClickListener(
                    new PreferenceToggleListener(this, switchCompat4, 1));
        }
        // Binds the pause overlay row without checking it exists, so its row and switch must be in
        // the layout.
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
            // getView() is still null here, so bindExternalPlayer skips its
            // refreshAlwaysExternalVod call; the row below handles that instead.
            bindExternalPlayer(imageView2, textView12, false);
            findViewById25.setOnClickListener(
                    new PlayerChoiceClickListener(this, textView12, imageView2, 0));
        }
        View findViewById26 =
                view.findViewById(R.id.layoutAlwaysExternalVod);
        if (findViewById26 != null) {
            // Also hides the row when no external player is saved.
            refreshAlwaysExternalVod(view);
            findViewById26.setOnClickListener(
                    new PreferencesClickListener(this, view, 12));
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
            bindExternalPlayer(imageView3, textView13, true);
            findViewById27.setOnClickListener(
                    new PlayerChoiceClickListener(this, textView13, imageView3, 1));
        }
        View findViewById28 =
                view.findViewById(R.id.layoutEpgPanelResizeOnOpen);
        View findViewById29 =
                view.findViewById(R.id.layoutNavigatorCurrentProgram);
        SwitchCompat switchCompat5 =
                (SwitchCompat) view.findViewById(R.id.switchNavigatorCurrentProgram);
        // This switch gets no checked listener; PreferenceToggleListener kind 0 on the row handles
        // changes.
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
        if (findViewById30 != null && imageView4 != null) {
            Context context =
                    getContext();
            // The picture-in-picture row is offered only on devices with the system feature.
            // Elsewhere it is hidden, unfocusable and unclickable, and it loses its listener.
            if (context != null
                    && context.getPackageManager()
                    .hasSystemFeature(
                            android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                findViewById30.setVisibility(View.VISIBLE);
                findViewById30.setClickable(true);
                findViewById30.setFocusable(true);
                findViewById30.setFocusableInTouchMode(true);
                setImageVisible(
                        imageView4, sessionManager.isIntegratedPipEnabled());
                findViewById30.setOnClickListener(
                        new ClickDispatcher(this, sessionManager, imageView4, 18));
            } else {
                findViewById30.setVisibility(View.GONE);
                findViewById30.setClickable(false);
                findViewById30.setFocusable(false);
                findViewById30.setFocusableInTouchMode(false);
                findViewById30.setOnClickListener(null);
                imageView4.setVisibility(View.GONE);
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
        if (findViewById31 != null) {
            // This row is always hidden, together with its indicator and description.
            findViewById31.setVisibility(View.GONE);
            findViewById31.setClickable(false);
            findViewById31.setFocusable(false);
            findViewById31.setFocusableInTouchMode(false);
            findViewById31.setOnClickListener(null);
        }
        if (imageView5 != null) {
            imageView5.setVisibility(View.GONE);
        }
        if (findViewById32 != null) {
            findViewById32.setVisibility(View.GONE);
        }
        View findViewById33 =
                view.findViewById(R.id.layoutSubtitlesEnabled);
        ImageView imageView6 =
                (ImageView)
                        view.findViewById(R.id.ivSubtitlesEnabled);
        if (findViewById33 != null && imageView6 != null) {
            // The default subtitle state shows as the indicator's visibility, off by default.
            imageView6.setVisibility(
                    sharedPreferences.getBoolean("subtitles_enabled_default", false)
                            ? View.VISIBLE
                            : View.GONE);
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
            // textView14 may be null here; the row is bound regardless (ClickDispatcher kind 19).
            findViewById34.setOnClickListener(
                    new ClickDispatcher(this, textView14, findViewById34, 19));
        }
        View findViewById35 =
                view.findViewById(
                        R.id.layoutSubtitlePosition);
        if (findViewById35 != null) {
            // The subtitle position row is always hidden and taken out of focus and clicks.
            findViewById35.setVisibility(View.GONE);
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
        // bindOpenSubtitles needs openSubtitlesStatusView, which is assigned just above.
        bindOpenSubtitles();
        bindAutoHide(view);
        View autoHideRow = view.findViewById(R.id.layoutPlayerControlsAutoHide);
        if (autoHideRow != null) {
            autoHideRow.setOnClickListener(
                    new PreferencesClickListener(this, view, 11));
        }
        bindPlayerFocusLabels(view);
        View focusLabelsRow = view.findViewById(R.id.layoutPlayerFocusLabels);
        ImageView focusLabelsIcon = (ImageView) view.findViewById(R.id.ivPlayerFocusLabelsEnabled);
        if (focusLabelsRow != null && focusLabelsIcon != null) {
            focusLabelsRow.setOnClickListener(
                    new PreferencesClickListener3(this, focusLabelsIcon, 0));
        }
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
            // The position, opacity and size rows show while the overlay is on, or while
            // hasBackupAccess is true and autoSkipEnabled false.
            setViewsState(
                    clockOverlayEnabled
                            || (this.hasBackupAccess
                            && !this.autoSkipEnabled),
                    false,
                    findViewById38,
                    findViewById39,
                    findViewById40);
            findViewById37.setOnClickListener(
                    new app.epg3.ClickHandler(this, playSettings, imageView7, findViewById38, findViewById39, findViewById40, 1));
        }
        if (findViewById38 != null && textView15 != null) {
            showClockOverlayPosition(
                    textView15, playSettings.getClockOverlayPosition());
            findViewById38.setOnClickListener(
                    new PreferenceDialogClickListener2(0, textView15, this, playSettings));
        }
        if (findViewById39 != null && textView16 != null) {
            textView16.setText(
                    formatPercent(playSettings.getClockOverlayAlpha()));
            findViewById39.setOnClickListener(
                    new PreferenceDialogClickListener2(1, textView16, this, playSettings));
        }
        if (findViewById40 != null && textView17 != null) {
            showClockOverlaySize(
                    textView17, playSettings.getClockOverlaySize());
            findViewById40.setOnClickListener(
                    new PreferenceDialogClickListener2(2, textView17, this, playSettings));
        }
        // Defaults are 50 favorites, 10 history entries, a threshold of 60000 ms that shows as one
        // minute, startup screen "last" and search filter "all".
        int favoritesMaxCount =
                sharedPreferences.getInt("favorites_max_count", 50);
        int historyMaxCount = sharedPreferences.getInt("history_max_count", 10);
        long historyThresholdMs =
                sharedPreferences.getLong(
                        "history_watch_threshold_ms", 60000L);
        boolean historyDisabled =
                sharedPreferences.getBoolean("history_disabled", false);
        String string =
                sharedPreferences.getString("startup_screen", "last");
        String string2 =
                sharedPreferences.getString("default_search_filter", "all");
        // These value views are used without null checks, so the favorites, history and threshold
        // values have to exist in the layout, like the startup and search values below.
        textView3.setText(String.valueOf(favoritesMaxCount));
        textView5.setText(String.valueOf(historyMaxCount));
        textView4.setText(formatHistoryDelay(historyThresholdMs, historyDisabled));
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
        textView18.setText(getStartupScreenLabel(string));
        TextView textView19 =
                (TextView) view.findViewById(R.id.tvDefaultSearchFilterValue);
        textView19.setText(getSearchFilterLabel(string2));
        View findViewById41 = view.findViewById(R.id.layoutSearchPlaybackBackDestination);
        TextView searchBackValue = (TextView) view.findViewById(R.id.tvSearchPlaybackBackDestinationValue);
        if (findViewById41 != null && searchBackValue != null) {
            SharedPreferences prefs = requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            // Any stored value other than "search_results" is shown as the guide.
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
            // Only "classic" has its own label; every other value shows grouped.
            int res = "classic".equals(v)
                    ? R.string.prefs_integrated_group_menu_layout_classic
                    : R.string.prefs_integrated_group_menu_layout_grouped;
            groupMenuLayoutValue.setText(res);
            findViewById42.setOnClickListener(new PreferenceClickListener2(this, groupMenuLayoutValue, 3));
        }

        // PreferenceClickListener codes on this screen are 0 max favorites, 1 max history, 2
        // history threshold, 3 startup screen, 4 time format, 5 date format, 6 stream format, 7
        // buffer, 8 EPG action buttons and 9 reminder lead time. These row containers must exist
        // because they are used without null checks.
        findViewById9.setOnClickListener(
                new PreferenceClickListener(0, sharedPreferences, textView3, this));
        findViewById11.setOnClickListener(
                new PreferenceClickListener(1, sharedPreferences, textView5, this));
        if (findViewById12 != null && imageView != null) {
            findViewById12.setOnClickListener(
                    new PreferencesClickListener3(this, imageView, 1));
        }
        if (findViewById13 != null && textView6 != null) {
            findViewById13.setOnClickListener(
                    new PreferenceClickListener2(this, textView6, 4));
        }
        findViewById10.setOnClickListener(
                new PreferenceClickListener(2, sharedPreferences, textView4, this));
        // The startup row is also bound without a null check.
        view.findViewById(R.id.layoutStartupScreen)
                .setOnClickListener(
                        new PreferenceClickListener(3, sharedPreferences, textView18, this));
        View findViewById43 =
                view.findViewById(R.id.layoutTimeFormat);
        TextView textView20 =
                (TextView) view.findViewById(R.id.tvTimeFormatValue);
        if (findViewById43 != null && textView20 != null) {
            textView20.setText(AppUtils.getTimeFormatLabel(requireContext()));
            findViewById43.setOnClickListener(
                    new PreferenceClickListener(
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
                    new PreferenceClickListener(
                            5,
                            sharedPreferences,
                            textView21,
                            this));
        }
        View findViewById45 =
                view.findViewById(R.id.layoutTextSize);
        TextView textView22 =
                (TextView) view.findViewById(R.id.tvTextSizeValue);
        // Assigns the field and the local at once; refreshDensitySummary writes through the field.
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
        TextView textView25 = this.modeSummaryText =
                textView24;
        if (findViewById46 != null && textView25 != null) {
            refreshModeSummary();
            findViewById46.setOnClickListener(
                    new PreferencesClickListener2(this, 4));
        }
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
        // The default search row gets string2, the filter value read at creation, along with the
        // view it updates.
        view.findViewById(R.id.layoutDefaultSearchFilter)
                .setOnClickListener(
                        new ViewClickDispatcher(12, this, sharedPreferences, textView19, string2));
        View findViewById47 =
                view.findViewById(R.id.layoutIncludeHiddenGroupsInDiscovery);
        SwitchCompat switchCompat7 =
                (SwitchCompat)
                        view.findViewById(R.id.switchIncludeHiddenGroupsInDiscovery);
        if (findViewById47 != null && switchCompat7 != null) {
            // Per active user: the switch shows that user's setting, and the listener captures the
            // same user id.
            long activeUserId =
                    SessionManager.getInstance(requireContext()).getActiveUserId();
            switchCompat7.setChecked(AppUtils.includeHiddenGroups(requireContext(), activeUserId));
            switchCompat7.setOnCheckedChangeListener(
                    new HiddenGroupToggleListener(this, activeUserId, switchCompat7));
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
            // The tables summary is computed on backgroundExecutor, so while a backup runs it
            // waits behind it.
            PreferencesUpdater2 preferencesUpdater2 =
                    new PreferencesUpdater2(this, textView29, 0);
            this.backgroundExecutor.execute(preferencesUpdater2);
        }
        if (textView30 != null) {
            textView30.setVisibility(View.GONE);
        }
        if (textView33 != null) {
            textView33.setVisibility(View.GONE);
        }
        if (textView31 != null) {
            showDownloadPath(textView31);
        }
        if (textView32 != null) {
            showLastBackupTime(textView32, sharedPreferences);
            // A running backup replaces the last-backup text.
            if (this.backupRunning) {
                textView32.setText(
                        R.string.prefs_backup_running);
            }
        }
        if (this.backupRunning) {
            // Posted, so PreferencesAction kinds 25 and 26 run after this view is attached.
            view.post(
                    new PreferencesAction(this, 25));
        }
        if (this.backupResultPending) {
            view.post(
                    new PreferencesAction(this, 26));
        }
        if (findViewById48 != null) {
            findViewById48.setVisibility(View.GONE);
        }
        if (findViewById49 != null) {
            findViewById49.setVisibility(View.GONE);
        }
        // Scheduling failures must not break the settings screen
        try {
            StringUtils.ensureBackupSchedule(requireContext());
            // Scheduling runs on every view creation, with 0L and false passed through to the
            // worker.
            BackupWorker.schedule(0L, requireContext(), false);
        } catch (Exception ignored) {
        }
        View view6 = this.backupDestinationLayout;
        if (view6 != null) {
            view6.setOnClickListener(
                    new PreferencesClickListener2(this, 9));
        }
        if (findViewById50 != null) {
            findViewById50.setOnClickListener(
                    new ClickHandler2(this, sharedPreferences, 1));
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
        // Reads currentLanguageView, which is assigned just above.
        updateLanguageLabel();
        View findViewById52 =
                view.findViewById(R.id.layoutTimezoneSelector);
        this.currentTimezoneView =
                (TextView) view.findViewById(R.id.tvCurrentTimezone);
        if (findViewById52 != null) {
            findViewById52.setOnClickListener(
                    new PreferencesClickListener2(this, 12));
        }
        // Both labels need their views assigned first.
        bindTimezoneLabel();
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
                    new PreferencesClickListener3(this, imageView8, 2));
        }
        ImageView imageView9 =
                (ImageView) view.findViewById(R.id.ivVodGroupAllEnabled);
        if (findViewById55 != null && imageView9 != null) {
            // Reading the VOD all group flag also stores its default when the entry is missing.
            imageView9.setVisibility(
                    isVodAllGroupEnabled(sharedPreferences) ? View.VISIBLE : View.GONE);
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
        bindFocusAnimation(view);
        View focusZoomRow = view.findViewById(R.id.layoutVodFocusZoom);
        if (focusZoomRow != null) {
            focusZoomRow.setOnClickListener(
                    new PreferencesClickListener(this, view, 3));
        }
        refreshVodNewContentRow(view);
        View newContentBadgeRow = view.findViewById(R.id.layoutVodNewContentBadge);
        if (newContentBadgeRow != null) {
            newContentBadgeRow.setOnClickListener(
                    new PreferencesClickListener(this, view, 0));
        }
        View newContentWindowRow = view.findViewById(R.id.layoutVodNewContentWindow);
        if (newContentWindowRow != null) {
            newContentWindowRow.setOnClickListener(
                    new PreferencesClickListener(this, view, 1));
        }
        bindEpisodeReleaseDates(view);
        View releaseDatesRow = view.findViewById(R.id.layoutVodEpisodeReleaseDates);
        if (releaseDatesRow != null) {
            releaseDatesRow.setOnClickListener(
                    new PreferencesClickListener(this, view, 2));
        }
        View findViewById58 =
                view.findViewById(R.id.layoutEpgListCardSize);
        TextView textView34 =
                (TextView)
                        view.findViewById(R.id.tvEpgListCardSizeValue);
        if (findViewById58 != null && textView34 != null) {
            // A stored size of 0 shows as 2.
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
            // Checked only while autoSkipEnabled is true and the logo-only option is on.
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
                    new PreferenceClickListener(8, sharedPreferences, textView35, this));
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
            int leadTimeMinutes = 5;
            if (context2 != null) {
                leadTimeMinutes =
                        context2.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                .getInt("reminder_lead_time_minutes", 5);
            }
            // Plural wording follows the count, so 1 gets the singular form.
            textView37.setText(
                    getResources()
                            .getQuantityString(R.plurals.minutes, leadTimeMinutes, leadTimeMinutes));
            findViewById66.setOnClickListener(
                    new PreferenceClickListener(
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
            // Checked only while autoSkipEnabled is true and the stored flag is on.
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
        if (this.hasBackupAccess) {
            // When hasBackupAccess is already true at creation, PreferencesAction kind 27 is
            // posted.
            view.post(
                    new PreferencesAction(this, 27));
        }
        CharSequence menuTitle =
                getText(R.string.menu_preferences);
        // The panel is built only after every row has its listener: addSections groups the rows,
        // setupFocusNavigation registers focusableViews, and the panel view is then created.
        this.loaderState =
                new SettingsSectionsPanel(this, view, menuTitle);
        addSections(this.loaderState);
        setupFocusNavigation(view, this.loaderState);
        this.loaderState.getPanelView();
        // The static menu panel wraps the sections panel, and its container becomes this
        // fragment's view. getView() therefore returns that container, and isShownLayout and
        // updateRowVisibility use loaderState.rootView for the inflated layout.
        this.primaryLoader =
                new StaticMenuPanel(this, this.loaderState);
        return this.primaryLoader.getStaticMenuContainer();
    }

    private static final String KEY_FOCUS_RESTORE_PENDING = "preference_focus_restore_pending";
    private static final String KEY_EXPANDED_HEADER_ID = "expanded_preference_header_id";
    private static final String KEY_SECTION_HEADER_IDS = "preference_section_header_ids";
    private static final String KEY_SECTION_FOCUS_IDS = "preference_section_focus_ids";
    private static final String KEY_SECTION_SCROLL_Y = "preference_section_scroll_y";
    public View sectionHeader;
    public AlertDialog secondaryDialog;
    public final PreferencesRefreshCallback lifecycleObserver = new PreferencesRefreshCallback(this);

    @Override
    public final void onDestroy() {
        // The backup token is cancelled under its own lock, and only if the task has neither
        // completed nor been cancelled.
        CancellationToken task = this.backupTask;
        if (task != null) {
            synchronized(task) {
                if (!task.completed && !task.cancelled) {
                    task.cancelled = true;
                }
            }
        }

        BackupParserFactory checker = this.licenseChecker;
        if (checker != null) {
            // The restore token's state moves from 0 to 1 only if it is still 0.
            AtomicInteger state = (AtomicInteger)checker.unused;
            if (!state.compareAndSet(0, 1)) {
                state.get();
            }
        }

        // Restore fields go back to their start values: loadStep 0, sortMode 1, backupEnabled
        // true, with no result pending and no failure.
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
        // super.onDestroy runs before the remaining cleanup; cancelPendingWork and
        // dismissBackupDialog only touch fields, handler callbacks and dialogs.
        super.onDestroy();
        this.cancelPendingWork();
        this.dismissBackupDialog();
        // A running backup gets shutdown, so the running task can finish and see its cancelled
        // token. Otherwise shutdownNow drops queued work and interrupts any running task.
        if (this.backupRunning) {
            this.backgroundExecutor.shutdown();
        } else {
            this.backgroundExecutor.shutdownNow();
        }

        // Profile and PIN work is dropped at once, while ioExecutor may finish what it already
        // holds.
        this.backgroundExecutor2.shutdownNow();
        this.ioExecutor.shutdown();
    }

    @Override
    public final void onDestroyView() {
        // Marks the cache destroyed, unregisters its listener from every prefs file it listened
        // to, and forgets it; onViewCreated builds a new one.
        if (this.cachedState != null) {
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

        // Pending main-thread work and the progress dialog go first.
        this.cancelPendingWork();
        if (this.alertDialog != null) {
            // Dismiss callbacks are cleared before dismissing, so closing dialogs during teardown
            // triggers no handling.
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
            // The static panel is marked released and its transition id moved on before its
            // animations are cancelled. The editor fragment's focus generation is raised too, and
            // an open menu puts the settings layout back.
            StaticMenuPanel panel = this.primaryLoader;
            panel.isReleased = true;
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
            // release() lets the sections panel free its own state before the field is cleared.
            this.loaderState.release();
            this.loaderState = null;
        }

        // Both entry checks run before entries are cleared. They throw on any entry, so teardown
        // continues only with an empty list.
        this.checkEntries();
        this.iterateSelectedItems(this.isAdded() ? this.requireActivity().getCurrentFocus() : null);
        Iterator iterator = this.entries.iterator();
        if (iterator.hasNext()) {
            throw MiscUtils.voidCastFailure(iterator);
        } else {
            this.entries.clear();
            // Listeners are cleared, so the released views no longer reference this fragment
            // through them.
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
                // Detaching the adapter lets the list let go of its rows.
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
            // super.onDestroyView runs last, after every field that points into the view has been
            // cleared.
            super.onDestroyView();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A menu editor fragment still present under its tag, while the panel is neither open nor
        // released (as after recreation), reopens the static menu.
        if (this.primaryLoader != null && !this.primaryLoader.isStaticMenuOpen && !this.primaryLoader.isReleased && this.primaryLoader.host.getChildFragmentManager().findFragmentByTag("wave.settings.static.menu.editor") != null) {
            StaticMenuPanel panel = this.primaryLoader;
            panel.openStaticMenu();
        }

        if (this.isAdded()) {
            // Profiles are read again in the background (PreferencesAction kind 8) on every
            // resume.
            this.backgroundExecutor2.execute(new PreferencesAction(this, 8));
        }

        // Summaries are read again so that changes made on other screens show; each method skips
        // views that are missing.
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
                this.bindAutoSkipViews(root, PlayerSettings.getInstance(this.requireContext()));
            }
        }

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
                this.bindExternalPlayer(extIconView, extValueView, false);
            }

            TextView recPaddingValue = root.findViewById(R.id.tvRecordingPaddingValue);
            this.updateRecordingPaddingSummary(recPaddingValue);
            SwitchCompat navigatorProgramSwitch = root.findViewById(R.id.switchNavigatorCurrentProgram);
            if (navigatorProgramSwitch != null) {
                navigatorProgramSwitch.setChecked(AppUtils.isShowCurrentProgramEnabled(this.requireContext()));
            }

            // Text size is applied last, over the texts just rebound.
            AppUtils.applyTextSize(AppUtils.getTextSizeId(this.requireContext()), root);
        }

        this.updateLanguageLabel();
        if (this.appSettings != null) {
            // publishState runs on the cached premium manager at each resume.
            this.appSettings.publishState();
        }

    }

    /**
     * Saves the expanded header, the focus-restore flag and three parallel per-section arrays,
     * under the same keys onCreateView reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        this.checkEntries();
        this.iterateSelectedItems(this.isAdded() ? this.requireActivity().getCurrentFocus() : null);
        ArrayList localEntries = this.entries;
        int count = localEntries.size();
        int[] headerIds = new int[count];
        int[] focusIds = new int[count];
        int[] scrollPositions = new int[count];
        // Non-empty entries throw here, so only an empty list reaches the writes, and the three
        // arrays are then empty.
        if (count > 0) {
            localEntries.get(0).getClass();
            ThrowHelpers.throwClassCast();
            return;
        }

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
            // getPrefs loads the timezone statics before the observer joins EpgTimezone.listeners.
            // onStop removes it, so the fragment hears timezone changes only while started.
            EpgTimezone.getPrefs(ctx);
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
        // The cache is keyed to the user and playlist active at creation, and isDataCurrent later
        // compares those ids.
        this.cachedState = new CacheState(this.requireContext(), new app.onboarding.callbacks.FlagSupplier(this, 5), settings.getActiveUserId(), settings.getActivePlaylistId());

        try {
            this.appSettings = PremiumManager.getInstance(this.requireContext());
            if (this.appSettings != null) {
                // Observed with the view's lifecycle owner, so the observer goes away when the
                // view is destroyed.
                this.appSettings.premiumStatusAlias.observe(this.getViewLifecycleOwner(), new app.focus.SwitchObserver(this, 8));
            }
        } catch (Exception e) {
            // When the premium manager can't be reached, the screen falls into the restricted
            // state and PreferencesAction kind 27 is posted.
            this.hasBackupAccess = false;
            this.autoSkipEnabled = true;
            if (this.getView() != null) {
                this.getView().post(new PreferencesAction(this, 27));
            }
        }

        if (this.appSettings != null) {
            this.appSettings.publishState();
        }

    }

    public final void refreshVodNewContentRow(View root) {
        // The window row applies only while the new-content badge is on.
        boolean badgeEnabled = PlaylistUtils.isNewContentBadgeEnabled(this.requireContext());
        setImageVisible((ImageView) root.findViewById(R.id.ivVodNewContentBadgeEnabled), badgeEnabled);
        TextView windowValueView = root.findViewById(R.id.tvVodNewContentWindowValue);
        if (windowValueView != null) {
            // The stored window, in hours, gets its label from StringUtils.
            windowValueView.setText(StringUtils.windowLabel(PlaylistUtils.getNewContentWindowHours(this.requireContext())));
        }

        View windowRow = root.findViewById(R.id.layoutVodNewContentWindow);
        // Move focus off the window row before it gets hidden.
        if (!badgeEnabled && windowRow != null && windowRow.hasFocus()) {
            View badgeRow = root.findViewById(R.id.layoutVodNewContentBadge);
            if (badgeRow != null) {
                badgeRow.requestFocus();
            }
        }

        // Shown or hidden without animation.
        this.setViewVisibilityAnimated(badgeEnabled, false, windowRow);
    }

    /**
     * The VOD pause overlay row: the switch shows the stored value, set under runGuarded so that
     * CheckedChangeListener kind 7 does not write it back; a user change is saved by that listener,
     * and a click on the row toggles the switch.
     */
    public final void bindPauseOverlaySwitch(View root) {
        View row = root.findViewById(R.id.layoutPauseOverlayEnabled);
        SwitchCompat pauseOverlaySwitch = root.findViewById(R.id.switchPauseOverlayEnabled);
        PlayerSettings playerSettings = PlayerSettings.getInstance(this.requireContext());
        runGuarded(() -> pauseOverlaySwitch.setChecked(playerSettings.isVodPauseOverlayEnabled()));
        pauseOverlaySwitch.setOnCheckedChangeListener(new app.sports.CheckedChangeListener(this, playerSettings, 7));
        row.setOnClickListener(v -> pauseOverlaySwitch.toggle());
    }

    public final void refreshSectionTitles() {
        if (this.isAdded()) {
            try {
                // Only the first TextView directly inside each header is retitled.
                setFirstTextResource(this.contentLayout, R.string.prefs_interface);
                setFirstTextResource(this.headerHistoryFav, R.string.prefs_history_favorites);
                setFirstTextResource(this.contentLayout2, R.string.prefs_section_player);
                setFirstTextResource(this.headerSecurity, R.string.prefs_security);
                setFirstTextResource(this.headerSearch, R.string.pref_search_section);
                setFirstTextResource(this.footerLayout, R.string.prefs_backup_title);
                // The rows are then rebound and the language label read again. Any exception stops
                // the pass where it happened and is swallowed.
                this.bindPreferenceViews();
                this.updateLanguageLabel();
            } catch (Exception e) {
            }

        }
    }

    public final boolean showBackupBlockedMessageIfRunning() {
        Context ctx = this.getContext();
        if (ctx != null && PlaylistUtils.isUpdateActive(ctx)) {
            // 1 is Toast.LENGTH_LONG. A true result tells the caller to stop.
            PlaylistUtils.makeToast(ctx, R.string.prefs_backup_blocked_update_running, 1).show();
            return true;
        } else {
            return false;
        }
    }


    public final void updatePinStatusText() {
        if (this.profilePinStatusView != null) {
            String pinLabel = this.loaded ? this.getString(R.string.prefs_security_pin_status_set) : this.getString(R.string.prefs_security_pin_status_not_set);
            this.profilePinStatusView.setText(pinLabel);
        }

    }

    public final void showBackupCancelling() {
        BlockingOperationDialog dialog = this.backupProgressDialog;
        if (dialog != null) {
            // The cancel action is hidden and its button disabled, and focus moves to the dialog
            // container so it doesn't stay on the disabled button.
            dialog.actionVisible = false;
            View cancelButton = dialog.actionButton;
            if (cancelButton != null) {
                cancelButton.setEnabled(false);
            }

            View focusView = dialog.container;
            if (focusView != null) {
                focusView.requestFocus();
            }

            this.backupProgressDialog.setMessage(this.backupProgressDialog.context.getText(R.string.settings_backup_cancelling));
        }

    }

    public final void updateRecordingPaddingSummary(TextView textView) {
        if (textView != null && this.isAdded()) {
            Context ctx = this.requireContext();
            // Start and end paddings are read as minutes from their own keys and formatted into
            // one summary.
            String summary = this.getString(R.string.prefs_recording_padding_summary,
                    RecordingUtils.formatMinutes(RecordingUtils.readMinutesPref(ctx, "recording_default_start_padding_minutes"), ctx),
                    RecordingUtils.formatMinutes(RecordingUtils.readMinutesPref(ctx, "recording_default_end_padding_minutes"), ctx));
            textView.setText(summary);
        }
    }

    public final void updateRestoreProgress() {
        if (this.isAdded() && this.pendingFolderPicker != null) {
            // Shows the cancelling stage with step n of 5, where n is
            // ActionCodes.ordinal(sortMode) + 1, and never animates.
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

    public final void setViewVisibilityAnimated(boolean visible, boolean animate, View target) {
        if (target != null) {
            // A running animation is cancelled first, so the end action of an unfinished fade-out
            // can't run after the view is shown again.
            target.animate().cancel();
            if (visible) {
                // An already visible view is left as it is; nothing restarts.
                if (target.getVisibility() == View.VISIBLE) {
                    return;
                }

                target.setVisibility(View.VISIBLE);
                if (animate) {
                    // Fades in from 8 dp below over 160 ms; at density 2.0 that is 16 px.
                    float translate = this.getResources().getDisplayMetrics().density * 8.0F;
                    target.setAlpha(0.0F);
                    target.setTranslationY(translate);
                    target.animate().alpha(1.0F).translationY(0.0F).setDuration(160L).start();
                } else {
                    target.setAlpha(1.0F);
                    target.setTranslationY(0.0F);
                }
            } else if (target.getVisibility() == View.VISIBLE) {
                // Only a visible view is hidden; GONE or INVISIBLE targets are left alone.
                if (animate) {
                    float translate = this.getResources().getDisplayMetrics().density * 6.0F;
                    // Fades out 6 dp downward over 140 ms, and ViewActionRunnable kind 15 runs
                    // when it ends.
                    target.animate().alpha(0.0F).translationY(translate).setDuration(140L).withEndAction(new ViewActionRunnable(target, 15)).start();
                } else {
                    // An immediate hide also resets alpha and offset, so a later show starts
                    // clean.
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
            // Stage text follows ActionCodes.ordinal(sortMode): 1 reading, 2 checking, 3 content
            // or the restore title, 4 finishing, and anything else preparing.
            switch (ActionCodes.ordinal(this.sortMode)) {
                case 1 -> stageRes = R.string.restore_stage_reading;
                case 2 -> stageRes = R.string.restore_stage_checking;
                case 3 -> stageRes = this.hasSourceUri ? R.string.settings_backup_restore_title : R.string.restore_stage_content;
                case 4 -> stageRes = R.string.restore_stage_finishing;
                default -> stageRes = R.string.restore_stage_preparing;
            }

            // Animation is requested only when asked for and when no load failed.
            this.pendingFolderPicker.setProgress(this.getText(stageRes), stepText, this.loadStep, animate && !this.loadFailed);
        }

    }

    public final void setStreamFormatLabel(TextView textView, String format) {
        // Only "hls", in any case, gets the HLS label; null and anything else show TS.
        if ("hls".equalsIgnoreCase(format)) {
            textView.setText(this.getString(R.string.prefs_stream_format_hls_label));
        } else {
            textView.setText(this.getString(R.string.prefs_stream_format_ts_label));
        }

    }

	private static final String KEY_WATCHED_MOVIES_BADGE_ENABLED = "watched_movies_badge_enabled";
	private static final String KEY_PROFILE_PIN_LOCK_SETTINGS = "profile_pin_lock_settings";
	public boolean hasPendingSwitch;
	public TextView themeChoiceSummaryView;
	/**
	 * When true, applyBackupDestination takes a persistable grant even if the picker's intent
	 * lacks the persistable flag.
	 */
	public boolean persistUriPermission;
	/**
	 * Set to true by startBackgroundLoad.
	 */
	public boolean change = true;

	/**
	 * Checks that a chosen backup destination is usable before storing it. A content tree has to
	 * exist, be a directory and be writable; a local path has to be, or become, a writable
	 * directory. rawPath must not be null.
	 */
	public final void applyBackupDestination(Intent data, String rawPath) {
		if (!isAdded()) {
			return;
		}
		Uri permissionUri = SettingsUtils.parsePersistableUri(rawPath);
		// A persistable grant is taken when the fragment asks for one or the picker's intent
		// offers one.
		if (permissionUri != null && (persistUriPermission
				|| data != null && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0)) {
			// Only the intent's read and write bits are requested, and with neither set both are.
			// Example: read plus persistable in the intent takes read only.
			int flags = (data != null ? data.getFlags() : 0) & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			if (flags == 0) {
				flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
			}
			try {
				requireContext().getContentResolver().takePersistableUriPermission(permissionUri, flags);
			} catch (RuntimeException ignored) {
			}
		}
		Context context = requireContext();
		Uri documentUri = SettingsUtils.parseDocumentUri(rawPath);
		boolean destinationUsable;
		if (documentUri != null && "content".equalsIgnoreCase(documentUri.getScheme())) {
			try {
				TreeDocument document = TreeDocument.fromTreeUri(context, documentUri);
				Context documentContext = document.context;
				Uri treeUri = document.uri;
				ContentResolver contentResolver = documentContext.getContentResolver();
				// The document exists when the provider returns at least one row for it
				boolean exists;
				Cursor cursor = null;
				try {
					cursor = contentResolver.query(treeUri, new String[]{"document_id"}, null, null, null);
					// A null cursor throws here and counts as missing.
					exists = cursor.getCount() > 0;
				} catch (Exception e) {
					exists = false;
				} finally {
					DocumentQueries.closeQuietly(cursor);
				}
				if (!exists || !"vnd.android.document/directory"
						.equals(DocumentQueries.queryForString(document.context, document.uri, "mime_type"))) {
					destinationUsable = false;
				} else {
					Context writeContext = document.context;
					Uri writeUri = document.uri;
					boolean writable;
					// Without write permission on the tree the destination is unusable, whatever
					// its flags say.
					if (writeContext.checkCallingOrSelfUriPermission(writeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
						String mimeType = DocumentQueries.queryForString(writeContext, writeUri, "mime_type");
						int documentFlags = (int) DocumentQueries.queryForLong(writeContext, writeUri, "flags", 0);
						// Writable when the document supports delete, directory create or write
						writable = !TextUtils.isEmpty(mimeType) && ((documentFlags & 4) != 0
								|| "vnd.android.document/directory".equals(mimeType) && (documentFlags & 8) != 0
								|| !TextUtils.isEmpty(mimeType) && (documentFlags & 2) != 0);
					} else {
						writable = false;
					}
					destinationUsable = writable;
				}
			} catch (RuntimeException e) {
				destinationUsable = false;
			}
		} else {
			File directory = SettingsUtils.toLocalDirectory(rawPath);
			// A non-content path has to be a directory, or be created as one, and be writable.
			destinationUsable = directory != null && (directory.isDirectory() || directory.mkdirs()) && directory.canWrite();
		}
		if (!destinationUsable) {
			// An unusable destination is not stored, and the row gets focus back.
			PlaylistUtils.makeToast(requireContext(), R.string.prefs_backup_destination_unavailable, 1).show();
			focusBackupDestination();
			return;
		}
		Context preferencesContext = requireContext();
		// The trimmed path is stored; a blank path removes the key instead.
		String normalizedPath = rawPath.trim();
		if (normalizedPath.isEmpty()) {
			preferencesContext.getApplicationContext().getSharedPreferences("backup_destination_preferences", Context.MODE_PRIVATE).edit()
					.remove("backup_destination").apply();
		} else {
			preferencesContext.getApplicationContext().getSharedPreferences("backup_destination_preferences", Context.MODE_PRIVATE).edit()
					.putString("backup_destination", normalizedPath).apply();
		}
		View rootView = getView();
		TextView currentPath = null;
		if (rootView != null) {
			currentPath = (TextView) rootView.findViewById(R.id.tvBackupDestination);
		}
		if (currentPath != null) {
			// The label is read again through showDownloadPath.
			showDownloadPath(currentPath);
		}
		// Focus returns to the destination row whether or not the label view was found.
		focusBackupDestination();
	}

	public final void runWhenReady(Runnable action) {
		// An action arriving during a backup, a restore or a pending update is dropped, not
		// queued.
		if (!isAdded() || getView() == null || backupRunning || backupResultPending || pendingUpdate != null) {
			return;
		}
		action.run();
	}

	public final void refreshModeSummary() {
		if (!isAdded() || modeSummaryText == null) {
			return;
		}
		int selectedFontId = AppUtils.getTextFontId(requireContext());
		modeSummaryText.setText(getString(StringUtils.getFontLabelRes(selectedFontId)));
		// The summary is drawn in the font it names.
		FontApplier.applyFont(modeSummaryText, selectedFontId);
	}

	public final void bindPreferenceViews() {
		// Runs only once autoSkipEnabled is set and the fragment is attached.
		if (!autoSkipEnabled || !isAdded()) {
			return;
		}
		View view = getView();
		if (view == null) {
			return;
		}
		Context context = requireContext();
		SharedPreferences sharedPreferences = requireContext().getSharedPreferences("IPTVPrefs", 0);
		PlayerSettings playerSettings = PlayerSettings.getInstance(context);
		// Without hasBackupAccess the premium preferences are reset before anything is read, so
		// the rows show the reset values. With it, an account sync starts for a signed-in user (id
		// above 0) who has a saved token, and failures are ignored.
		if (!hasBackupAccess) {
			AppUtils.resetPremiumPreferences(context);
		} else {
			try {
				long userId = SessionManager.getInstance(context).getActiveUserId();
				if (userId > 0L && new TraktAuthStore(context).hasToken(userId)) {
					SettingsUtils.startSync(userId, context, false);
				}
			} catch (Exception ignored) {
			}
		}
		// The dim state is applied before the rows are refilled.
		refreshLockState(view);
		boolean vodGroupAllEnabled = isVodAllGroupEnabled(sharedPreferences);
		boolean hideMetadataPanel = sharedPreferences.getBoolean("vod_hide_metadata_panel", false);
		int epgListCardSize = StringUtils.getEpgListCardSize(context);
		boolean channelNameTwoLines = sharedPreferences.getBoolean("epg_channel_name_two_lines", false);
		boolean showChannelNumbers = sharedPreferences.getBoolean("epg_show_channel_numbers", true);
		boolean channelLogoOnly = StringUtils.isEpgLogoOnly(context);
		String storedActionButtons = sharedPreferences.getString("epg_action_buttons_visibility", "always");
		String actionButtonsVisibility = storedActionButtons == null ? "always" : storedActionButtons;
		boolean hideCollapsedStaticMenu = sharedPreferences.getBoolean("static_menu_hide_collapsed", false);
		boolean showDrawerButtons = sharedPreferences.getBoolean("show_drawer_buttons", true);
		boolean exitWithoutConfirmation = sharedPreferences.getBoolean("exit_without_confirmation", true);
		boolean settingsPinLock = sharedPreferences.getBoolean(KEY_PROFILE_PIN_LOCK_SETTINGS, false);
		// The watched badge shows as on only with hasBackupAccess.
		boolean watchedBadgeEnabled = hasBackupAccess && context.getApplicationContext().getSharedPreferences("IPTVPrefs", 0)
				.getBoolean(KEY_WATCHED_MOVIES_BADGE_ENABLED, true);
		int watchedThreshold = StringUtils.getWatchedThreshold(context);
		boolean clockOverlayEnabled = playerSettings.isClockOverlayEnabled();
		int clockOverlayPosition = playerSettings.getClockOverlayPosition();
		int clockOverlayOpacity = playerSettings.getClockOverlayOpacity();
		int clockOverlaySize = playerSettings.getClockOverlaySize();
		boolean priteToSkipEnabled = playerSettings.isPriteToSkipEnabled();
		ImageView ivVodGroupAllEnabled = (ImageView) view.findViewById(R.id.ivVodGroupAllEnabled);
		ImageView ivVodHideMetadataPanelEnabled = (ImageView) view.findViewById(R.id.ivVodHideMetadataPanelEnabled);
		TextView tvEpgListCardSizeValue = (TextView) view.findViewById(R.id.tvEpgListCardSizeValue);
		SwitchCompat switchEpgChannelNameTwoLines = (SwitchCompat) view.findViewById(R.id.switchEpgChannelNameTwoLines);
		SwitchCompat switchEpgChannelNumbers = (SwitchCompat) view.findViewById(R.id.switchEpgChannelNumbers);
		SwitchCompat switchEpgListChannelLogoOnly = (SwitchCompat) view.findViewById(R.id.switchEpgListChannelLogoOnly);
		TextView tvEpgActionButtonsValue = (TextView) view.findViewById(R.id.tvEpgActionButtonsValue);
		TextView tvChannelLogoModeValue = (TextView) view.findViewById(R.id.tvChannelLogoModeValue);
		SwitchCompat switchHideCollapsedStaticMenu = (SwitchCompat) view.findViewById(R.id.switchHideCollapsedStaticMenu);
		SwitchCompat switchShowDrawerButtons = (SwitchCompat) view.findViewById(R.id.switchShowDrawerButtons);
		SwitchCompat switchExitWithoutConfirmation = (SwitchCompat) view.findViewById(R.id.switchExitWithoutConfirmation);
		SwitchCompat switchSettingsPinLock = (SwitchCompat) view.findViewById(R.id.switchSettingsPinLock);
		ImageView ivWatchedBadge = (ImageView) view.findViewById(R.id.ivWatchedBadge);
		TextView tvWatchedThresholdValue = (TextView) view.findViewById(R.id.tvWatchedThresholdValue);
		TextView tvExternalPlayerDefaultValue = (TextView) view.findViewById(R.id.tvExternalPlayerDefaultValue);
		ImageView ivExternalPlayerDefaultIcon = (ImageView) view.findViewById(R.id.ivExternalPlayerDefaultIcon);
		TextView tvTrailerPlayerDefaultValue = (TextView) view.findViewById(R.id.tvTrailerPlayerDefaultValue);
		ImageView ivTrailerPlayerDefaultIcon = (ImageView) view.findViewById(R.id.ivTrailerPlayerDefaultIcon);
		TextView tvUserAgentSettingsValue = (TextView) view.findViewById(R.id.tvUserAgentSettingsValue);
		ImageView ivIntegratedPlayerHomePipEnabled = (ImageView) view.findViewById(R.id.ivIntegratedPlayerHomePipEnabled);
		SwitchCompat switchPriteToSkipEnabled = (SwitchCompat) view.findViewById(R.id.switchPriteToSkipEnabled);
		SwitchCompat switchLocalTimeshiftEnabled = (SwitchCompat) view.findViewById(R.id.switchLocalTimeshiftEnabled);
		TextView tvSubtitlePositionValue = (TextView) view.findViewById(R.id.tvSubtitlePositionValue);
		ImageView ivClockOverlayEnabled = (ImageView) view.findViewById(R.id.ivClockOverlayEnabled);
		TextView tvClockOverlayPositionValue = (TextView) view.findViewById(R.id.tvClockOverlayPositionValue);
		TextView tvClockOverlayOpacityValue = (TextView) view.findViewById(R.id.tvClockOverlayOpacityValue);
		TextView tvClockOverlaySizeValue = (TextView) view.findViewById(R.id.tvClockOverlaySizeValue);
		View layoutClockOverlayPosition = view.findViewById(R.id.layoutClockOverlayPosition);
		View layoutClockOverlayOpacity = view.findViewById(R.id.layoutClockOverlayOpacity);
		View layoutClockOverlaySize = view.findViewById(R.id.layoutClockOverlaySize);
		// Every value is read first and then applied in one PreferencesUpdater pass under
		// runGuarded.
		runGuarded(new PreferencesUpdater(this, ivVodGroupAllEnabled, vodGroupAllEnabled, ivVodHideMetadataPanelEnabled,
				hideMetadataPanel, tvEpgListCardSizeValue, epgListCardSize, switchEpgChannelNameTwoLines, channelNameTwoLines,
				switchEpgChannelNumbers, showChannelNumbers, switchEpgListChannelLogoOnly, channelLogoOnly,
				tvEpgActionButtonsValue, actionButtonsVisibility, tvChannelLogoModeValue, context,
				switchHideCollapsedStaticMenu, hideCollapsedStaticMenu, switchShowDrawerButtons, showDrawerButtons,
				switchExitWithoutConfirmation, exitWithoutConfirmation, switchSettingsPinLock, settingsPinLock,
				ivWatchedBadge, watchedBadgeEnabled, tvWatchedThresholdValue, watchedThreshold, view, playerSettings,
				tvExternalPlayerDefaultValue, ivExternalPlayerDefaultIcon, tvTrailerPlayerDefaultValue,
				ivTrailerPlayerDefaultIcon, tvUserAgentSettingsValue, ivIntegratedPlayerHomePipEnabled,
				switchPriteToSkipEnabled, priteToSkipEnabled, switchLocalTimeshiftEnabled, tvSubtitlePositionValue,
				ivClockOverlayEnabled, clockOverlayEnabled, tvClockOverlayPositionValue, clockOverlayPosition,
				tvClockOverlayOpacityValue, clockOverlayOpacity, tvClockOverlaySizeValue, clockOverlaySize,
				layoutClockOverlayPosition, layoutClockOverlayOpacity, layoutClockOverlaySize));
		// Summaries are refreshed before the font pass, so text set here also gets the chosen font.
		refreshModeSummary();
		refreshThemeSummary();
		updateSelectorChoiceSummary();
		refreshStudioSummary();
		refreshInterfaceSection(view);
		refreshPlaybackSection(view);
		refreshVodNewContentRow(view);
		refreshBackupSection(view);
		refreshDisplaySection(view);
		// The font goes over the whole view after every row is refreshed, and updateRowVisibility
		// then works on the panel's rootView.
		FontApplier.applyFontRecursively(AppUtils.getTextFontId(context), view);
		updateRowVisibility();
	}

	public final void focusBackupDestination() {
		View layoutBackupDestination = backupDestinationLayout;
		if (layoutBackupDestination == null && getView() != null) {
			// Falls back to looking the row up while the field is unset.
			layoutBackupDestination = getView().findViewById(R.id.layoutBackupDestination);
		}
		if (layoutBackupDestination != null) {
			// Posted as ViewActionRunnable kind 12, like the auto-wake row, so it runs after the
			// current work.
			layoutBackupDestination.post(new ViewActionRunnable(layoutBackupDestination, 12));
		}
	}

	/** Lays the settings view out again (after a text size change that alters view sizes). */
	public final void refreshLayout() {
		View root = getView();
		if (root != null) {
			root.requestLayout();
		}
	}

	public final void refreshDensitySummary() {
		if (!isAdded() || densitySummaryText == null) {
			return;
		}
		int selectedDensityId = AppUtils.getTextSizeId(requireContext());
		// StringUtils supplies the label resource for the stored text size id.
		densitySummaryText.setText(getString(StringUtils.getTextSizeLabelRes(selectedDensityId)));
	}

	public final void setPinLockSetting(SharedPreferences prefs, boolean enabled) {
		EpisodeActionDaoImpl profilePrefs = pinManager;
		if (profilePrefs != null) {
			// The PIN store's copy is always written.
			MiscUtils.putBooleanAndApply(profilePrefs.prefs, KEY_PROFILE_PIN_LOCK_SETTINGS, enabled);
		}
		SwitchCompat hostToggle = backgroundSwitch;
		// The given prefs are written only when the key is missing or differs. Example: stored
		// true with enabled true reads back true and is skipped, while a missing key is written.
		if (prefs != null && (!prefs.contains(KEY_PROFILE_PIN_LOCK_SETTINGS)
				|| prefs.getBoolean(KEY_PROFILE_PIN_LOCK_SETTINGS, !enabled) != enabled)) {
			MiscUtils.putBooleanAndApply(prefs, KEY_PROFILE_PIN_LOCK_SETTINGS, enabled);
		}
		if (hostToggle != null) {
			// The switch is set under runGuarded (CheckedRunnable kind 6).
			runGuarded(new CheckedRunnable(hostToggle, enabled, 6));
		}
	}

	public final void bindSwitch(SharedPreferences prefs, SwitchCompat toggle, String key, boolean defaultValue) {
		if (toggle == null) return;
		// prefs must not be null; a null toggle returns first.
		boolean enabled = prefs.getBoolean(key, defaultValue);
		runGuarded(new CheckedRunnable(toggle, enabled, 1));
	}

	public final void refreshThemeChoiceSummary() {
		if (!isAdded() || themeChoiceSummaryView == null) {
			return;
		}
		Object[] formatArgs = {ThemeUtils.getThemeLabel(requireContext())};
		themeChoiceSummaryView.setText(getString(R.string.prefs_theme_choice_summary_format, formatArgs));
	}

	public final boolean isDataCurrent() {
		if (isAdded() && !isRemoving() && getView() != null && cachedState != null) {
			SessionManager sessionManager = SessionManager.getInstance(requireContext());
			CacheState state = cachedState;
			long activeUserId = sessionManager.getActiveUserId();
			long activePlaylistId = sessionManager.getActivePlaylistId();
			// Current only when the cache isn't stale and both ids match; after a profile switch
			// the user id differs and the answer is false.
			if (!state.stale && state.userId == activeUserId && state.playlistId == activePlaylistId) {
				return true;
			}
		}
		return false;
	}

	public final void startBackgroundLoad(Uri destinationUri, SettingsBackup settingsBackup, Set selectedFields) {
		if (backupResultPending || !isAdded()) {
			return;
		}
		// A parsed backup marks the restore as coming from a source, which changes the stage 3
		// text.
		hasSourceUri = settingsBackup != null;
		Context appContext = requireContext().getApplicationContext();
		// A new run token replaces the old one and goes to the task; onDestroy acts on whichever
		// token is current.
		BackupParserFactory runToken = licenseChecker = new BackupParserFactory();
		loadFailed = false;
		change = true;
		loadStep = 2;
		sortMode = 1;
		// Set before the dialog and the task, so runWhenReady and later restores refuse at once.
		backupResultPending = true;
		startRestore();
		try {
			backgroundExecutor.execute(new DeferredTask2(this, settingsBackup, appContext, destinationUri, runToken, selectedFields, 2));
		} catch (RejectedExecutionException ignored) {
			// A rejected task (executor shut down) is reported through PreferencesAction kind 18
			// on the main handler.
			postToMainHandlerNow(new PreferencesAction(this, 18));
		}
	}

	public final void refreshStudioSummary() {
		if (!isAdded() || overlayText == null) {
			return;
		}
		// Without hasBackupAccess the locked summary shows.
		if (!hasBackupAccess) {
			overlayText.setText(R.string.prefs_theme_studio_locked_summary);
			return;
		}
		Context context = requireContext();
		ThemePreset activePreset = ThemeUtils.findPresetById(context, ThemeUtils.getActivePresetId(context));
		String summary;
		if (activePreset != null && !TextUtils.isEmpty(activePreset.name)) {
			summary = activePreset.name;
		} else {
			ThemeModeOption modeOption = ThemeUtils.getThemeSnapshot(context).modeOption.copy();
			ThemeOption themeOption = ThemeUtils.getThemeSnapshot(context).themeOption.copy();
			// With no named preset the summary says customized when either the mode or the theme
			// option is of kind 2; otherwise it names the theme and selector pair.
			boolean customized = modeOption.kind == 2 || themeOption.kind == 2;
			summary = customized ? context.getString(R.string.theme_studio_summary_customized)
					: context.getString(R.string.theme_studio_summary_pair_format,
							ThemeUtils.getThemeLabel(context),
							ThemeUtils.getSelectorLabel(context));
		}
		overlayText.setText(getString(R.string.prefs_theme_studio_summary_format, summary));
	}

	public final void cancelPendingWork() {
		// Bumped on each call.
		pendingRequestCode++;
		if (pendingUpdate != null) {
			mainHandler.removeCallbacks(pendingUpdate);
			pendingUpdate = null;
		}
		// The dialog is dismissed only if showing, but it is always forgotten.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public final void runIfPermitted(int blockedTitleId, Runnable action) {
		if (!isAdded()) {
			return;
		}
		// A refused action shows the paywall named by blockedTitleId and does not run.
		if (!isPremiumActive()) {
			showErrorMessage(getString(blockedTitleId));
			return;
		}
		action.run();
	}

	/**
	 * Shows the premium paywall for the named feature. Callers reach it once the premium check has
	 * refused; nothing is shown while detached.
	 */
	public final void showErrorMessage(String featureName) {
		if (!isAdded()) {
			return;
		}
		// An empty name falls back to the generic premium feature string, and both callback
		// methods do nothing.
		String name = TextUtils.isEmpty(featureName) ? getString(R.string.ui_premium_feature) : featureName;
		AppUtils.showPremiumPaywall(requireActivity(), name, new MenuCallback() {
			@Override
			public void onActionComplete() {
			}

			@Override
			public void onCancel2() {
			}
		});
	}

	/**
	 * Returns true when premium is active and the caller may apply its change. Otherwise the open
	 * dialog is dismissed, the premium gate is shown and false is returned; retry runs only if the
	 * gate lets the user through (the gate's own entitlement flow).
	 */
	public final boolean runGuardedAction(@Nullable DialogInterface dialog, @Nullable Runnable retry) {
		if (isPremiumActive()) {
			return true;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (!isAdded()) {
			return false;
		}
		AppUtils.showPremiumGate(requireActivity(), getString(R.string.ui_premium_feature), new MenuCallback() {
			@Override
			public void onActionComplete() {
				if (retry != null && isAdded()) {
					retry.run();
				}
			}

			@Override
			public void onCancel2() {
			}
		});
		return false;
	}

	/**
	 * The PIN step of the security rows (the PIN row, the settings lock and a profile lock turned on
	 * while no PIN is set; {@code pinSet} is what DeferredTask kind 22 found). With no PIN the
	 * create-PIN dialog opens at once; with one, epg3 DispatchTask kind 3 picks the profile whose PIN
	 * guards the settings and app/content DispatchTask kind 7 asks for it before the new PIN is set.
	 * Once a PIN was set the section reads the profiles and the PIN status again (PreferencesAction kind 8, as
	 * onResume does), then {@code onDone} runs; {@code onCancel} runs on a cancel.
	 */
	public final void verifyPinThenRun(boolean pinSet, @Nullable Runnable onDone, @Nullable Runnable onCancel) {
		if (!isAdded()) {
			return;
		}
		// A copy of the profiles, taken before any background step runs.
		ArrayList profiles = new ArrayList<>(pendingItems);
		// After the PIN is set, profiles and PIN status are reloaded before onDone runs.
		Runnable done = () -> {
			backgroundExecutor2.execute(new PreferencesAction(this, 8));
			if (onDone != null) {
				onDone.run();
			}
		};
		if (!pinSet) {
			promptPinSetup(profiles, true, done, onCancel);
			return;
		}
		// With a PIN set, DispatchTask kind 3 runs on the second executor with the profiles, the
		// cancel and the done action.
		backgroundExecutor2.execute(new DispatchTask(3, this, profiles, onCancel, done));
	}

	/**
	 * The profiles read by PreferencesAction kind 8 fill the security section: the list the PIN
	 * steps hand on (pendingItems) and the lock rows, with the empty text when there are none.
	 */
	public final void showProfileLocks(ArrayList profiles) {
		pendingItems.clear();
		// pendingItems and the adapter each get their own copy of the list's elements.
		pendingItems.addAll(profiles);
		if (adapter != null) {
			adapter.profiles.clear();
			adapter.profiles.addAll(profiles);
		}
		if (summaryText != null) {
			// The empty text shows only for an empty list.
			summaryText.setVisibility(profiles.isEmpty() ? View.VISIBLE : View.GONE);
		}
		refreshSelectionAdapter();
	}

	/**
	 * The set-PIN step of the profile PIN change. It runs when the current PIN was verified, when
	 * the profiles have no PIN yet, or when there is no profile to verify. It opens the create-PIN
	 * dialog with the same PinDialogCallbacks as the verify step. A cancel runs callback, the one
	 * runnable the verify dialog's cancel (app/content/DispatchTask kind 7) is built from. Both
	 * callers pass true for {@code flag}; they don't show what false would change, so it is not
	 * read.
	 */
	public final void promptPinSetup(ArrayList profiles, boolean flag, Runnable onDone, Runnable callback) {
		if (!isAdded()) {
			return;
		}
		FragmentActivity activity = requireActivity();
		// The create-PIN dialog's cancel runs callback when one is given.
		app.support.AppUtils.showCreatePinDialog(activity, getString(R.string.dialog_create_pin_title), getString(R.string.dialog_profile_pin_create_message), getString(R.string.dialog_create_pin_button), new PinDialogCallbacks(this, callback, profiles, onDone), () -> {
			if (callback != null) {
				callback.run();
			}
		});
	}

	/** Milliseconds as seconds: whole values without decimals ("2 s"), others with one ("1.5 s"). */
	public final String formatSecondsLabel(long millis) {
		// Exact seconds print without decimals, and others with one in the default locale's
		// format: 2000 gives "2 s" and 2500 gives "2.5 s". -1500 gives "-1.5 s", because its
		// remainder is -500.
		if (millis % 1000L == 0L) {
			return String.format(Locale.getDefault(), "%d s", millis / 1000L);
		}
		return String.format(Locale.getDefault(), "%.1f s", millis / 1000.0d);
	}

	/** The backup status row of the current view, or null before the view exists. */
	@Nullable
	public final TextView getBackupStatusView() {
		View root = getView();
		// Looked up fresh on each call, so it follows the current view.
		return root == null ? null : (TextView) root.findViewById(R.id.tvBackupStatus);
	}

	/** Sets the auto-wake switch; a no-op before the switch is bound or when it already matches. */
	public final void setToggleChecked(boolean checked) {
		SwitchCompat toggle = autoWakeSwitch;
		if (toggle != null && toggle.isChecked() != checked) {
			toggle.setChecked(checked);
		}
	}

	public final StickyFocusLinearLayoutManager createFocusLayoutManager() {
		// A new manager on each call, since a layout manager can serve only one list.
		return new StickyFocusLinearLayoutManager();
	}

	/** Builds (does not show) a themed dialog holding contentView; onShow runs when it is shown. */
	public final AlertDialog showViewDialog(View contentView, DialogInterface.OnShowListener onShow) {
		// The builder uses DialogUtils' themed context; the caller shows the dialog.
		AlertDialog dialog = new AlertDialog.Builder(DialogUtils.createThemedDialog(0, requireContext()))
				.setView(contentView)
				.create();
		dialog.setOnShowListener(onShow);
		return dialog;
	}

	/** Enables or disables a row; a disabled row is shown faded. Null views are ignored. */
	private static void setViewEnabled(@Nullable View view, boolean enabled) {
		if (view == null) {
			return;
		}
		view.setEnabled(enabled);
		// A disabled row drops to half opacity.
		view.setAlpha(enabled ? 1.0f : 0.5f);
	}

	/** The player focus-labels indicator row, as onResume refreshes it. */
	private void bindPlayerFocusLabels(View root) {
		setImageVisible((ImageView) root.findViewById(R.id.ivPlayerFocusLabelsEnabled),
				AppUtils.isPlayerFocusLabelsEnabled(requireContext()));
	}

	/**
	 * Shows the blocking backup dialog once; its cancel button marks the running backup cancelled
	 * and switches the dialog to the cancelling state.
	 */
	public final void showBackupProgressDialog() {
		// A call made while the dialog exists does nothing.
		if (!isAdded() || backupProgressDialog != null) {
			return;
		}
		BlockingOperationDialog dialog = new BlockingOperationDialog(requireContext(), R.string.prefs_backup_title,
				R.string.prefs_backup_running, R.drawable.ic_save);
		dialog.action = () -> {
			CancellationToken token = backupTask;
			if (token != null) {
				// The cancel button sets the token's flag directly, then switches the dialog to
				// its cancelling state.
				token.cancelled = true;
			}
			showBackupCancelling();
		};
		backupProgressDialog = dialog;
		dialog.show();
		// The cancel action is made visible after show.
		dialog.setActionVisible(true);
	}

	public final void dismissBackupDialog() {
		BlockingOperationDialog dialog = backupProgressDialog;
		// The field is cleared before dismissing, so a call made during dismissDialog finds no
		// dialog.
		backupProgressDialog = null;
		if (dialog != null) {
			dialog.dismissDialog();
		}
	}

	/** The theme choice row's summary, built like the selector choice summary. */
	public final void refreshThemeSummary() {
		if (this.isAdded() && this.statusText != null) {
			String label = ThemeUtils.getThemeLabel(this.requireContext());
			this.statusText.setText(this.getString(R.string.prefs_theme_choice_summary_format, label));
		}
	}

	/** The premium gate for backups, shown when a backup is refused for lack of premium. */
	public final void showPremiumRequiredDialog() {
		if (isAdded()) {
			showErrorMessage(getString(R.string.prefs_backup_title));
		}
	}

	/** The app language code: the saved choice, else the supported device language, else "en". */
	public final String getLanguageCode() {
		// Delegates to LanguageUtils with the context, which may be null.
		return app.core.LanguageUtils.getAppLanguage(getContext());
	}

	/** Set when the premium gate of a pending action has answered (either way). */
	public boolean dialogHandled;
	/** Set when the premium gate of a pending action let the user through. */
	public boolean actionConfirmed;

	/**
	 * Runs the action that waited for the premium gate, once: it is cleared before it runs, and
	 * it runs only after the gate confirmed it and while the fragment is attached.
	 */
	public final void applyPendingAction() {
		Runnable action = pendingAction;
		// Cleared before the checks, so a refused or detached action is dropped, not kept.
		pendingAction = null;
		if (actionConfirmed && action != null && isAdded()) {
			action.run();
		}
	}

	/**
	 * Shows the blocking restore dialog once; its button cancels the restore (PreferencesAction 1).
	 * The dialog then shows the current stage, or the cancelling state after a failed load.
	 */
	public final void startRestore() {
		if (!isAdded()) {
			return;
		}
		BlockingOperationDialog dialog = pendingFolderPicker;
		if (dialog == null) {
			dialog = new BlockingOperationDialog(requireContext(), R.string.settings_backup_restore_title,
					R.string.restore_stage_preparing, R.drawable.ic_save);
			// PreferencesAction kind 1 is the dialog's button action.
			dialog.action = new PreferencesAction(this, 1);
			pendingFolderPicker = dialog;
			dialog.show();
		}
		// The cancel button shows only while cancelling is allowed and the load has not failed.
		dialog.setActionVisible(backupEnabled && !loadFailed);
		if (loadFailed) {
			updateRestoreProgress();
		} else {
			updateRestoreStageText(false);
		}
	}

	/**
	 * The local timeshift row. Turning it on needs premium and a confirmation of the connection
	 * warning: the switch stays off until the accept (PreferenceRefreshTask 0) stores it; decline
	 * (PreferenceRefreshTask 1) shows the stored state again. Turning it off is stored at once.
	 */
	public final void onLocalTimeshiftToggled(View row, SwitchCompat toggle, boolean enable) {
		if (!isAdded()) {
			return;
		}
		if (!enable) {
			// Turning off is stored right away and the switch is read back.
			TimeshiftPrefs.setEnabled(requireContext(), false);
			updateBackgroundSwitch(toggle);
			return;
		}
		// The switch snaps back off (guarded) until the accept stores the new state.
		runGuarded(new CheckedRunnable(toggle, false, 1));
		if (!isPremiumActive()) {
			showErrorMessage(getString(R.string.prefs_local_timeshift_title));
			return;
		}
		PreferenceRefreshTask onAccept = new PreferenceRefreshTask(this, row, toggle, 0);
		PreferenceRefreshTask onDecline = new PreferenceRefreshTask(this, row, toggle, 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
				.setTitle(R.string.prefs_local_timeshift_title)
				.setMessage(R.string.local_timeshift_connection_warning_message)
				.setPositiveButton(android.R.string.ok, (d, which) -> onAccept.run())
				.setNegativeButton(android.R.string.cancel, (d, which) -> onDecline.run())
				.setOnCancelListener(d -> onDecline.run());
		// Back or a touch outside the dialog cancels it, which counts as a decline.
		showDialog(builder, null);
	}

	/**
	 * Label of the history watch threshold row, with the labels of the threshold dialog
	 * (PreferenceClickListener 2): "disable history" while history is off, then no delay, 30 s,
	 * 1, 2, 5 and 10 min. Any other value is shown in seconds.
	 */
	public final String formatHistoryDelay(long thresholdMs, boolean disabled) {
		// A disabled history or a negative threshold shows the disable label.
		if (disabled || thresholdMs < 0L) {
			return getString(R.string.prefs_disable_history);
		}
		if (thresholdMs == 0L) {
			return getString(R.string.prefs_no_delay);
		} else if (thresholdMs == 30000L) {
			return getString(R.string.prefs_30s);
		} else if (thresholdMs == 60000L) {
			return getString(R.string.prefs_1m);
		} else if (thresholdMs == 120000L) {
			return getString(R.string.prefs_2m);
		} else if (thresholdMs == 300000L) {
			return getString(R.string.prefs_5m);
		} else if (thresholdMs == 600000L) {
			return getString(R.string.prefs_10m);
		}
		// Other values go through formatSecondsLabel: 90000 shows "90 s" and 1500 shows "1.5 s".
		return formatSecondsLabel(thresholdMs);
	}

	/** Shows a buffer preset label (a string resource from StringUtils.toPresetLabel). */
	public final void showVodBufferLabel(TextView target, int labelRes) {
		if (target != null) {
			target.setText(labelRes);
		}
	}

	/**
	 * Records the focused view in the section entries before their state is saved. The entry
	 * list holds no element type that is ever created (see checkEntries), so an element found
	 * here fails the same way.
	 */
	public final void iterateSelectedItems(View focused) {
		Iterator iterator = entries.iterator();
		if (iterator.hasNext()) {
			throw MiscUtils.voidCastFailure(iterator);
		}
	}

	/** The rows of the timezone group: the EPG timezone and the catch-up offset. */
	public final void refreshTimezoneRows(View root) {
		bindTimezoneLabel();
		updateCatchupOffsetLabel();
	}

	/**
	 * Runs next once the backup path can be written. Content and SMB destinations and the app's
	 * own folders need no permission. From API 30 a shared-storage path needs all-files access,
	 * asked through PreferencesDialogListener 5 (result: PreferencesResultHandler 6); below that
	 * the storage permission, asked through PreferencesDialogListener 1 (result:
	 * PreferencesResultHandler 5). Declining drops the pending action and refocuses the
	 * destination row.
	 */
	public final void requestStoragePermission(String path, Runnable next) {
		if (!isAdded()) {
			return;
		}
		Context context = requireContext();
		// Paths starting with "/" count as shared storage unless they lie under the app's own
		// files or external files folder; anything else, null included, needs no permission.
		// Example: "/storage/emulated/0/Backups" is shared, while a content URI is not.
		boolean sharedPath = path != null && path.startsWith("/");
		if (sharedPath) {
			File ownDir = context.getExternalFilesDir(null);
			if (path.startsWith(context.getFilesDir().getAbsolutePath())
					|| (ownDir != null && path.startsWith(ownDir.getAbsolutePath()))) {
				sharedPath = false;
			}
		}
		if (!sharedPath) {
			next.run();
			return;
		}
		// From API 30, all-files access is the only grant checked.
		if (Build.VERSION.SDK_INT >= 30) {
			if (Environment.isExternalStorageManager()) {
				next.run();
				return;
			}
			// Kept until the all-files dialog answers.
			pendingAllFilesAction = next;
			showDialog(new AlertDialog.Builder(context)
					.setTitle(R.string.recording_all_files_permission_title)
					.setMessage(R.string.recording_all_files_permission_message)
					.setPositiveButton(R.string.recording_all_files_permission_button, new PreferencesDialogListener(this, 5))
					.setNegativeButton(R.string.btn_annuler, new PreferencesDialogListener(this, 6)), null);
			return;
		}
		// Below API 30 the legacy write permission decides.
		if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
			next.run();
			return;
		}
		pendingAction = next;
		showDialog(new AlertDialog.Builder(context)
				.setTitle(R.string.recording_storage_permission_title)
				.setMessage(R.string.recording_storage_permission_message)
				.setPositiveButton(R.string.recording_storage_permission_button, new PreferencesDialogListener(this, 1))
				.setNegativeButton(R.string.btn_annuler, new PreferencesDialogListener(this, 2)), null);
	}


	/**
	 * Set while the screen shows its compact layout; the clock overlay rows (PreferencesUpdater)
	 * then show only while the overlay is on. Nothing sets it yet, so they always show.
	 */
	public boolean compactMode;

	/**
	 * A VOD display setting (focus animation, new-content window or badge, release dates on cards)
	 * was stored and its row re-read: the sections panel is refreshed so its focus targets follow
	 * the rows, as notifyPreferencesChanged does.
	 */
	public final void onVodDisplaySettingsChanged() {
		refreshPanel();
	}

	/**
	 * The guide's autoplay mode was stored and its row re-read (PreferenceChoiceListener3 kind 0):
	 * the sections panel is refreshed as after any other row change.
	 */
	public final void onPrimaryChoiceChanged() {
		refreshPanel();
	}

	/**
	 * After a stored switch changed (the local timeshift accept and decline): the rows' enabled
	 * look is applied again and the sections panel refreshed.
	 */
	public final void refreshPreferenceStates() {
		applyDisabledState();
		refreshPanel();
	}

	// ===== prefs12: audio passthrough shared with the system =====

	/**
	 * Audio passthrough is the app's own choice unless the system's surround sound output is set to
	 * "never" (Settings.Global "encoded_surround_output" = 1): the device then owns the setting for
	 * every app, and the app's switch can change nothing.
	 */
	public final boolean isAudioPassthroughEditable() {
		// Read with 0 as the default, so a device without the setting counts as editable.
		return android.provider.Settings.Global.getInt(requireContext().getContentResolver(), "encoded_surround_output", 0) != 1;
	}

	/**
	 * Whether the fragment still shows this inflated settings layout: its root view is the static
	 * menu container around the sections panel, which holds the layout as its rootView.
	 */
	public final boolean isShownLayout(View layout) {
		// Compares by identity with the panel's root view.
		return getView() != null && loaderState != null && loaderState.rootView == layout;
	}

	/** Tells the user that a setting is owned by the system's sound settings, in place of its dialog. */
	public final void showSharedSettingNotice(String title) {
		if (isAdded()) {
			showDialog(new AlertDialog.Builder(requireContext()).setTitle(title)
					.setMessage(R.string.prefs_audio_passthrough_shared_message)
					.setPositiveButton(android.R.string.ok, null), null);
		}
	}

	// ===== prefs12: section refreshes of onResume and bindPreferenceViews =====

	/** Registers every settings row with the sections panel, so each gets its focus-state look. */
	public final void setupFocusNavigation(View root, SettingsSectionsPanel panel) {
		if (root == null || panel == null) {
			return;
		}
		// Registers each row in focusableViews; an empty list registers nothing.
		for (View row : focusableViews) {
			panel.registerView(row);
		}
	}

	/** The summaries that no other onResume step re-reads: theme choice, OpenSubtitles, PIN status. */
	public final void refreshCoreSummaries() {
		refreshThemeChoiceSummary();
		bindOpenSubtitles();
		updatePinStatusText();
	}

	/** The backup destination and the last backup time (unless a backup is running). */
	public final void refreshBackupRows(View root) {
		TextView destination = root.findViewById(R.id.tvBackupDestination);
		if (destination != null) {
			showDownloadPath(destination);
		}
		TextView status = root.findViewById(R.id.tvBackupStatus);
		// While a backup runs, the status keeps its running text.
		if (status != null && !backupRunning) {
			showLastBackupTime(status, requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE));
		}
	}

	/** The settings lock switch and the PIN status, as stored. */
	public final void refreshSecurityRows(View root) {
		bindSwitch(requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE),
				(SwitchCompat) root.findViewById(R.id.switchSettingsPinLock), KEY_PROFILE_PIN_LOCK_SETTINGS, false);
		updatePinStatusText();
	}

	/** The player rows' values: auto framerate, passthrough and the controls' auto-hide delay. */
	public final void refreshPlayerRows(View root) {
		bindFramerate(root);
		bindAutoHide(root);
	}

	/** The premium lock of the rows: dimmed while premium is off. */
	public final void refreshLockState(View root) {
		applyDisabledState();
	}

	public final void refreshInterfaceSection(View root) {
		bindEpgAutoPlayValue(root);
		bindTvChannelClick(root);
		bindTimezoneLabel();
	}

	public final void refreshPlaybackSection(View root) {
		refreshPlayerRows(root);
		bindLiveFocusPreview(root);
	}

	public final void refreshBackupSection(View root) {
		refreshBackupRows(root);
	}

	public final void refreshDisplaySection(View root) {
		bindFocusAnimation(root);
		bindEpisodeReleaseDates(root);
	}

	/** Rows shown only when they apply: the always-external VOD row needs a saved external player. */
	public final void updateRowVisibility() {
		// Uses the panel's rootView, the inflated layout, so nothing happens before onCreateView
		// or after onDestroyView.
		View root = loaderState != null ? loaderState.rootView : null;
		if (root != null) {
			refreshAlwaysExternalVod(root);
		}
	}

	/** The guide rows re-read from their stored values: the navigator's current program and the player resize on guide open. */
	public final void bindRootView(View root) {
		// Both switches are set directly, not under runGuarded, so a checked listener already
		// attached sees a change.
		SwitchCompat navigatorProgram = root.findViewById(R.id.switchNavigatorCurrentProgram);
		if (navigatorProgram != null) {
			navigatorProgram.setChecked(AppUtils.isShowCurrentProgramEnabled(requireContext()));
		}
		SwitchCompat resizeOnOpen = root.findViewById(R.id.switchEpgPanelResizeOnOpen);
		if (resizeOnOpen != null) {
			resizeOnOpen.setChecked(NavigatorAppearance.isResizePlayerOnEpgOpen(requireContext()));
		}
	}
}
