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
import androidx.fragment.app.c1_2;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.recaptcha.internal.a_2;
import com.albevo.wavetvplayer.R;

import app.ui2.BackupRestoreController;
import backup.BackupSession;

import dialog.AlertDialog2;

import broadcast.LocalBroadcast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.epg3.PreferencesResultHandler;
import app.epg3.UiActionTask2;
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

/**
 * Fragment für App-Einstellungen
 */
public class PreferencesFragment extends Fragment implements ExpandablePanel {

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
    public SwitchCompat autoWakeSwitch;
    public int loadStep;
    public boolean isResumed;
    public AlertDialog2 progressDialog;
    public PremiumManager appSettings;
    public FrameRateManager channelSettings;
    public UiActionTask2 uiActionTask;
    public LinearLayout headerSecurity;
    public LinearLayout contentLayout;
    public LinearLayout headerHistoryFav;
    public LinearLayout contentLayout2;
    public BackupSession restoreSession;
    public LinearLayout headerSearch;
    public LinearLayout headerEpg;
    public TextView currentTimezoneView;
    public TextView openSubtitlesStatusView;
    public RecyclerView listView;
    public View autoWakeLayout;
    public View startupScreenLayout;
    public SwitchCompat backgroundSwitch;
    public ProfileLockAdapter adapter;
    public EpisodeActionDaoImpl epgService;
    public CacheState cachedState;
    public TextView summaryText;
    public View footerView;
    public boolean isRunning;
    public TextView currentLanguageView;
    public boolean backupRunning;
    public TextView densitySummaryText;
    public SettingsSectionsPanel loaderState;
    public TextView modeSummaryText;
    public StaticMenuPanel primaryLoader;
    public BackupSession backupSession;
    public AlertDialog2 alertDialog;
    public BackupRestoreController backupController;
    public boolean pinUnlocked;
    public TextView autoWakeStatusView;
    public SettingsStore settingsStore;
    public boolean uiModeChanged;
    public boolean themeChanged;
    public BackupParserFactory licenseChecker;
    public boolean listBuilt;
    public TextView overlayText;
    public TextView statusText;
    public int pendingRequestCode;
    public TextView profilePinStatusView;
    public View separatorView;
    public TextView selectorChoiceStatusView;
    public Runnable pendingAction;
    public View languageSelectorLayout;
    public DeferredTask deferredTask;
    public View selectorChoiceSummaryView;
    public boolean focusRestored;
    public View themeStudioSummaryView;
    public View autoWakeSwitchContainer;
    public AlertDialog2 confirmDialog;
    public boolean loaded = false;
    public boolean cacheSizeLoaded = false;
    public boolean categorySummariesLoaded = false;
    public final ArrayList groupedPreferenceViews = new ArrayList<>();
    public final IdentityHashMap preferenceTapActions = new IdentityHashMap<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public boolean summariesDirty = false;
    public final ArrayList pendingTaskQueue = new ArrayList<>();
    public int expandedHeaderId = View.NO_ID;
    public final HashMap textSizeRunnables = new HashMap<>();
    public final HashMap preferenceCacheDirs = new HashMap<>();
    /**
     * Each executor runs its own tasks one at a time in submit order, but tasks on different
     * executors can run at the same time as each other.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService backgroundExecutor2 = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public boolean firstResume = true;
    public int loadGeneration = 1;
    /**
     * Runnables posted to this handler run on the main thread, where views may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Launchers are registered as field initializers because AndroidX requires registration before
     * the fragment reaches STARTED; registering later throws. Each launcher gets its own handler
     * instance.
     */
    public final ActivityResultLauncher backupFolderLauncher = registerForActivityResult(
            new c1_2(6),
            new PreferencesResultHandler(this, 3));

    public final ActivityResultLauncher exportBackupLauncher = registerForActivityResult(
            new c1_2(6),
            new PreferencesResultHandler(this, 4));

    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(
            new c1_2(5),
            new PreferencesResultHandler(this, 5));

    public final ActivityResultLauncher notificationPermissionLauncher = registerForActivityResult(
            new c1_2(6),
            new PreferencesResultHandler(this, 6));

    public final ActivityResultLauncher pickIconLauncher = registerForActivityResult(
            new c1_2(6),
            new PreferencesResultHandler(this, 7));

    public final ActivityResultLauncher cloudSyncLauncher = registerForActivityResult(
            new c1_2(6),
            new PreferencesResultHandler(this, 8));

    public final PreferencesRefreshCallback refreshCallback = new PreferencesRefreshCallback(this);

    // Zeigt an, ob der Standard-, ein vordefinierter oder ein eigener User-Agent aktiv ist.
    public static void setUserAgentSummary(TextView summary, ChannelBridge cs) {
        // Only summary is checked; cs must not be null, because getUserAgent is called outside the
        // try block.
        if (summary == null) return;
        String ua = cs.getUserAgent();
        boolean valid;
        // Any exception here, such as target not being a SharedPreferences, is treated the same as
        // having no valid custom agent.
        try {
            String custom = ((SharedPreferences) cs.target).getString("custom_user_agent", null);
            valid = !TextUtils.isEmpty(custom) && ChannelBridge.isValidUserAgent(custom);
        } catch (Exception e) {
            valid = false;
        }

        // A stored custom agent that is missing, empty or fails validation always yields the
        // default summary, whatever getUserAgent returns. Only after that are the preset strings
        // compared, exactly and case-sensitively; any other agent counts as custom.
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

    public static void sendEpgUpdatedBroadcast(Context context, long playlistId) {
        // Any exception while building or sending is swallowed, so callers never learn whether the
        // broadcast went out.
        try {
            Intent intent = new Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED");
            // The playlist id extra is added only for positive ids; for zero or negative ids the
            // broadcast is sent without it.
            if (playlistId > 0) {
                intent.putExtra("extra_epg_playlist_id", playlistId);
            }
            // The same intent goes to both the local broadcast and the system-wide broadcast, so
            // receivers registered in either way get it.
            LocalBroadcast.getInstance(context).sendBroadcast(intent);
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    public static void setBufferSummary(TextView summary, String bufferAll) {
        // Anything other than "large" or "very_large" after normalization, including unknown
        // values, shows the auto summary. summary must not be null.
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
     * Null views are ignored. Hiding a row also clears focusable, focusable-in-touch-mode and
     * clickable, so key navigation and taps skip it; showing it restores all three.
     */
    public static void setVisibleAndFocusable(View view, boolean visible) {
        if (view == null) return;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setFocusable(visible);
        view.setFocusableInTouchMode(visible);
        view.setClickable(visible);
    }

    /**
     * Returns the index of the first case-insensitive match, or -1. A null value never matches,
     * but options and its entries must be non-null. Example: "VLC" in {"exo", "vlc"} gives 1.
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
        // A null prefs reports the default true without storing anything.
        if (prefs == null) return true;
        if (!prefs.contains("vod_all_group_enabled")) {
            a_2.r(prefs, "vod_all_group_enabled", true);
            return true;
        }
        return prefs.getBoolean("vod_all_group_enabled", true);
    }

}
