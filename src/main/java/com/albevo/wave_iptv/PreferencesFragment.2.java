package com.albevo.wave_iptv;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.c1_2;
import androidx.fragment.app.e2_2;
import androidx.leanback.app.f_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.recaptcha.internal.a_2;
import com.albevo.wavetvplayer.R;

import dialogs.DialogUtils;

import alert.AlertDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.epg3.PreferencesResultHandler;
import app.epg3.BufferPresetValues;
import app.epg3.BooleanCallback;
import app.epg3.FadeInRunnable;
import app.epg3.DeferredTask;
import app.epg3.FocusOnAttachListener;

import playlistui.StringUtils;

import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;
import app.theme2.ThemeHelper;
import app.subtitle.SubtitleAppearanceHelper;
import compat.ResourceCompat;
import launcher.ResultLauncher;
import logos.LogoModes;
import themes.ThemedContext;
import v7.DialogBuilder;

/**
 * Settings fragment. Its static helpers turn stored preference values into label text and write
 * buffer presets to SharedPreferences. Null views are ignored throughout.
 */
public class PreferencesFragment extends Fragment implements ExpandablePanel {
    public SwitchCompat switchView;
    public int pendingRequestCode;
    public boolean optionEnabled;
    public LinearLayout contentLayout2;
    public LinearLayout footerLayout;
    public TextView statusText;
    public TextView modeSummaryText;
    public TextView summaryText;
    public Runnable pendingAction;
    public boolean running = false;
    public final ArrayList pendingItems = new ArrayList<>();
    public final ArrayList entries = new ArrayList<>();
    public final HashMap valueMap = new HashMap<>();
    /**
     * One worker thread, so tasks from postUpdate run one at a time, in the order they were
     * posted.
     */
    public final ExecutorService backgroundExecutor2 = Executors.newSingleThreadExecutor();
    /**
     * registerForActivityResult must run before the fragment is created, and a field initializer
     * meets that rule. Moving this into a click handler would throw at runtime.
     */
    public final ResultLauncher pickIconLauncher = registerForActivityResult(new c1_2(6),
            new PreferencesResultHandler(this, 7));

    private static final String PREF_BUFFER_PRESET = "buffer_preset";

    /** Registers each settings group: title string, icon, then the views that belong to it. */
    public static void addSections(SettingsSectionsPanel panel) {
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
        // Depth-first, pre-order search. A TextView with empty text is skipped, and the search
        // goes on to its siblings. Returns null if nothing matches.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (!TextUtils.isEmpty(tv.getText())) {
                return tv;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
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
        // With no adapter or an empty one, nothing happens and the list's alpha is left as it was.
        if (adapter != null && adapter.getItemCount() != 0) {
            // Clamps to the last valid index. Position 12 with 5 items gives 4, and -3 gives 0.
            int target = Math.max(0, Math.min(position, adapter.getItemCount() - 1));
            // The list stays transparent until the reveal runnable runs.
            recyclerView.setAlpha(0f);
            boolean[] done = {false};
            FadeInRunnable reveal = new FadeInRunnable(done, recyclerView, 0);
            // A one-slot array lets the listener and the scroll task refer to the same
            // registration after it has been made.
            RecyclerView.OnChildAttachStateChangeListener[] listener =
                    new RecyclerView.OnChildAttachStateChangeListener[1];
            recyclerView.addOnChildAttachStateChangeListener(
                    listener[0] = new FocusOnAttachListener(recyclerView, target, listener, reveal, 0));
            // A mutable counter shared with the scroll task across its runs.
            int[] attempts = {0};
            e2_2 scrollTask = new e2_2(recyclerView, target, listener, reveal, attempts, 2);
            ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
            // Adding a listener to a dead ViewTreeObserver throws IllegalStateException. In that
            // case the task is posted to the next animation frame instead.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnPreDrawListener(new f_2(recyclerView, scrollTask, 1));
                return;
            }
            recyclerView.postOnAnimation(scrollTask);
        }
    }

    @NonNull
    public static String formatPercent(int value) {
        // The default locale decides the digits. "%%" is a literal percent sign, so 75 gives
        // "75%".
        return String.format(Locale.getDefault(), "%d%%", value);
    }

    @NonNull
    public static AlertDialog2 showDialog(@NonNull DialogBuilder builder,
                                          @Nullable DialogInterface.OnShowListener listener) {
        AlertDialog2 dialog = DialogUtils.buildDialog(builder, listener);
        dialog.show();
        return dialog;
    }

    @NonNull
    public static String normalizePreset(@Nullable String preset) {
        // Null or empty input gives "auto", so callers never get null back.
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
            // "custom" is stored as "custom_2". Any other unlisted value becomes "auto", so the
            // result is always one of the nine listed names.
            case "custom":
                return "custom_2";
            default:
                return "auto";
        }
    }

    public static void setChannelLogoModeText(@Nullable TextView view, @Nullable String mode) {
        if (view == null) return;
        // Modes that match none of the three names show the provider-first text.
        final String normalizedMode = LogoModes.normalize(mode);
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
        // The raw mode is compared without normalizing. Null or unknown values show the "always"
        // text.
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
        // Zero is shown as 2. Every other value is passed through unchanged.
        view.setText(StringUtils.formatValue(value == 0 ? 2 : value));
    }

    public static void setFirstTextResource(@Nullable LinearLayout layout, int resourceId) {
        if (layout == null) {
            return;
        }
        // Any exception is swallowed, and the title is left as it was.
        try {
            TextView titleView = null;
            // Only direct children are checked. Unlike findTitleTextView, this takes the first
            // TextView even if its text is empty.
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof TextView) {
                    titleView = (TextView) child;
                    break;
                }
            }
            if (titleView != null) {
                titleView.setText(resourceId);
                // Resets alpha so a previously faded title becomes fully visible.
                titleView.setAlpha(1.0f);
            }
        } catch (Exception ignored) {
        }
    }

    public static void setSubtitlePositionText(@Nullable TextView textView, int position) {
        if (textView == null) {
            return;
        }
        // The index is validated first. Any result other than 1, 2 or 3 shows bottom center.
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
        // Normalizing first keeps the stored name in step with the numbers written. Unknown or
        // empty input is saved as "auto" with the default values.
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
            // "auto" lands here, because normalizePreset only returns the names listed above.
            default:
                values = new BufferPresetValues(280, 14000, 26000, 600, 0);
                break;
        }
        // Only four of the preset values are written, and the preset name goes in the same edit
        // batch.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_BUFFER_PRESET, normalizedPreset);
        editor.putInt("buffer_playback_ms", values.playbackBufferMs);
        editor.putInt("buffer_min_ms", values.minBufferMs);
        editor.putInt("buffer_max_ms", values.maxBufferMs);
        editor.putInt("buffer_rebuffer_ms", values.rebufferMs);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // with no result reported.
        editor.apply();
    }

    public static int resolveThemeColor(@NonNull ThemedContext themedContext,
                                        int themeAttr,
                                        int fallbackAttr) {
        TypedValue value = new TypedValue();
        Resources.Theme theme = themedContext.getTheme();
        // The final true resolves references through to their target value.
        if (theme.resolveAttribute(themeAttr, value, true)) {
            // A non-zero resourceId means the attribute points at a color resource, which is
            // loaded through ResourceCompat. Otherwise data holds the color itself.
            return value.resourceId != 0
                    ? ResourceCompat.getColor(themedContext, value.resourceId)
                    : value.data;
        }
        // Used only when the theme does not define themeAttr at all.
        return ThemeHelper.resolveColorAttr(fallbackAttr, themedContext);
    }

    public static void setImageVisible(@Nullable ImageView imageView, boolean visible) {
        if (imageView != null) {
            // GONE rather than INVISIBLE, so the hidden image takes no layout space.
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void checkEntries() {
        Iterator iterator = entries.iterator();
        // Any element in the list fails.
        if (iterator.hasNext()) {
            throw a_2.g(iterator);
        }
    }

    /**
     * The running flag is true only while the action runs, and finally clears it even if the
     * action throws. A nested call clears it when it returns, before the outer action has
     * finished.
     */
    public final void runGuarded(@NonNull Runnable action) {
        running = true;
        try {
            action.run();
        } finally {
            running = false;
        }
    }

    public final void postUpdate(@NonNull BooleanCallback callback) {
        // A copy, so later changes to pendingItems do not reach the task already queued.
        ArrayList snapshot = new ArrayList<>(pendingItems);
        DeferredTask task = new DeferredTask(this, snapshot, callback, 22);
        backgroundExecutor2.execute(task);
    }
}
