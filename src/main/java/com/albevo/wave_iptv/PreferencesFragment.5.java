package com.albevo.wave_iptv;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import codes.ActionCodes;

import app.core.AppStateHolder;
import app.core.AppUtils;
import app.core.CancellationToken;
import app.core.EpgTimezone;
import app.core.FocusAnimationPrefs;
import app.core.PlayerIntents;
import core.TimezoneSettings;

import dialog.AlertDialog2;

import app.epg3.UiActionTask2;
import app.epg3.UiTaskRunnable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import labels.StringUtils;

import app.mywave.MyWaveUtils;

import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;
import app.settings.panel.StaticMenuPanel;

import app.ui2.BackupRestoreController;

public class PreferencesFragment extends Fragment implements ExpandablePanel {

    public final ArrayList focusableViews = new ArrayList<>();
    // Original text colors of views that were dimmed
    public final IdentityHashMap viewActionMap = new IdentityHashMap<>();

    public final ArrayList pendingItems = new ArrayList<>();
    /**
     * Each of these single-thread executors runs its tasks one at a time, in the order they were
     * submitted.
     */
    public final ExecutorService backgroundExecutor2 = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public CancellationToken backupTask;
    public TextView currentLanguageView;
    public View anchorView;
    public SettingsSectionsPanel loaderState;
    public UiActionTask2 pendingUpdate;
    public boolean backupRunning;
    public BackupRestoreController backupProgressDialog;
    public AlertDialog2 alertDialog;
    public boolean hasBackupAccess = false;
    public boolean backupResultPending;
    public TextView currentTimezoneView;
    public StaticMenuPanel primaryLoader;
    public TextView openSubtitlesStatusView;
    public boolean autoSkipEnabled = false;
    public TextView profilePinStatusView;

    public final void updateLanguageLabel() {
        if (currentLanguageView != null) {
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
                case "fr":
                // Codes that are not listed, including an empty code, show French, the same as
                // "fr".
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
        try {
            enabled = prefs.getBoolean("vod_episode_release_dates_on_cards", false);
        } catch (ClassCastException e) {
            enabled = false;
        }

        setImageVisible(episodeReleaseDatesEnabled, enabled);

    }

    public final void bindTimezoneLabel() {
        // requireContext throws when the fragment is not attached, so the method returns first if
        // it is detached.
        if (currentTimezoneView == null || !isAdded()) return;
        TextView timezoneView = currentTimezoneView;
        Context context = requireContext();
        // The static timezone fields are read only after ensureLoaded has filled them for this
        // context.
        TimezoneSettings.ensureLoaded(context);
        String label;
        if (TimezoneSettings.useSystemDefault) {
            label = context.getString(com.albevo.wavetvplayer.R.string.prefs_timezone_system_default_label,
                    TimezoneSettings.getDisplayName(TimezoneSettings.getSystemZone(), context));
        } else {
            label = TimezoneSettings.getDisplayName(TimezoneSettings.selectedZone, context);
        }
        timezoneView.setText(label);
    }

    /**
     * Returns the view to focus: taken from the open static menu panel, else from the sections panel.
     */
    @Override
    public final View getView2() {
        StaticMenuPanel staticPanels = primaryLoader;
        // Whenever the static menu panel is open, it takes precedence over the sections panel. The
        // same rule holds in all four panel overrides.
        if (staticPanels != null && staticPanels.open) {
            if (staticPanels.menuShown) {
                return staticPanels.rootView.findViewById(com.albevo.wavetvplayer.R.id.layoutStaticMenuSettings);
            }
            StaticMenuPreferencesFragment fragment = staticPanels.menuFragment;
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
            pref.setText(StringUtils.epgAutoPlayLabel(AppUtils.getEpgAutoPlayMode(requireContext())));
        }
    }

    /**
     * Closes an open static menu panel, else passes the call to the sections panel.
     */
    @Override
    public final boolean isAnimating() {
        StaticMenuPanel staticPanels = primaryLoader;
        if (staticPanels != null && staticPanels.open) {
            // Closing the open static panel consumes the call. The sections panel only gets it
            // once no static panel is open.
            staticPanels.close();
            return true;
        }
        SettingsSectionsPanel schemaPanels = loaderState;
        return schemaPanels != null && schemaPanels.isAnimating();
    }

    public final void bindLiveFocusPreview(View root) {
        int scope = EpgTimezone.getLiveFocusPreviewScope(requireContext());
        // Any scope other than 1 counts as active for the preview delay and auto-fullscreen rows.
        // Auto-fullscreen is only shown as on when the scope is active as well.
        boolean playerActive = scope != 1;
        boolean autoActive = EpgTimezone.isLiveFocusAutoFullscreenEnabled(requireContext()) && playerActive;

        TextView scopeView = root.findViewById(com.albevo.wavetvplayer.R.id.tvLiveFocusPreviewScopeValue);
        TextView delayView = root.findViewById(com.albevo.wavetvplayer.R.id.tvLiveFocusPreviewDelayValue);
        ImageView autoFullscreenView = root.findViewById(com.albevo.wavetvplayer.R.id.ivLiveFocusAutoFullscreenEnabled);
        TextView autoFullscreenDelayView = root.findViewById(com.albevo.wavetvplayer.R.id.tvLiveFocusAutoFullscreenDelayValue);
        if (scopeView != null) {
            int scopeLabel;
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
            long delayFrames = EpgTimezone.getLiveFocusPreviewDelay(requireContext());
            // A delay of zero or less shows the "current" label instead of a number of seconds.
            String delayLabel = delayFrames <= 0L
                    ? getString(com.albevo.wavetvplayer.R.string.prefs_live_focus_preview_delay_current)
                    : formatSecondsLabel(delayFrames);
            delayView.setText(delayLabel);
        }
        setImageVisible(autoFullscreenView, autoActive);
        if (autoFullscreenDelayView != null) {
            autoFullscreenDelayView.setText(formatSecondsLabel(EpgTimezone.getLiveFocusAutoFullscreenDelay(requireContext())));
        }

        // When autoSkipEnabled is set without hasBackupAccess, all three rows get true, whatever
        // the scope or the auto-fullscreen setting.
        boolean restricted = autoSkipEnabled && !hasBackupAccess;
        setViewEnabled(root.findViewById(com.albevo.wavetvplayer.R.id.layoutLiveFocusPreviewDelay), playerActive || restricted);
        setViewEnabled(root.findViewById(com.albevo.wavetvplayer.R.id.layoutLiveFocusAutoFullscreen), playerActive || restricted);
        setViewEnabled(root.findViewById(com.albevo.wavetvplayer.R.id.layoutLiveFocusAutoFullscreenDelay), autoActive || restricted);
    }

    public final void refreshPanel() {
        SettingsSectionsPanel loader = loaderState;
        if (loader != null) {
            // This is posted to the content view instead of run directly, so it runs later on that
            // view's UI thread, after the current work finishes.
            loader.contentView.post(new UiTaskRunnable(this, loader, 24));
        }
    }

    /**
     * Shows the saved external (or trailer) player's label and icon. A saved player
     * that is no longer installed is cleared and "ask each time" is shown instead.
     */
    public final void bindExternalPlayer(ImageView view, TextView text, boolean vod) {
        final android.content.Context context = requireContext();
        ComponentName component = vod ? PlayerIntents.getSavedComponent(context,
                "pref_trailer_player_package", "pref_trailer_player_activity")
                : PlayerIntents.getSavedComponent(context,
                        "pref_external_player_package", "pref_external_player_activity");
        if (component != null) {
            try {
                // If the saved activity cannot be resolved, getActivityInfo throws. For example,
                // this happens when the package has been uninstalled. Binding the row then also
                // deletes the saved choice, so "ask each time" is shown from then on.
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
        // This runs before the early return below, so the always-external VOD row is refreshed
        // even when no player is saved. The trailer (vod) path never refreshes it.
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
        // If the label is empty, or could not be loaded, the package name is shown instead.
        text.setText(TextUtils.isEmpty(label) ? component.getPackageName() : label);
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getActivityIcon(component);
        } catch (Exception ignored) {
        }
        if (icon != null) {
            view.setImageDrawable(icon);
            view.setVisibility(View.VISIBLE);
        } else {
            // If the icon lookup fails, the icon is hidden but the label stays.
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
        if (staticPanels != null && staticPanels.open) {
            if (!staticPanels.open || staticPanels.transitioning) {
                return false;
            }
            if (staticPanels.menuShown) {
                return true;
            }
            staticPanels.keyPressCount++;
            if (staticPanels.fragmentContainer.hasFocus()) {
                StaticMenuPreferencesFragment fragment = staticPanels.menuFragment;
                if (fragment != null) {
                    // 23 is the D-pad center key, passed on as if it had been pressed inside the
                    // menu fragment.
                    fragment.handleKeyEvent(23);
                    return true;
                }
            }
            View view = staticPanels.contentGroup.findFocus();
            if (view != null) {
                view.performClick();
                return true;
            }
            // The center key is consumed even when nothing inside the content group has focus.
            return true;
        }
        SettingsSectionsPanel schemaPanels = loaderState;
        return schemaPanels != null && schemaPanels.isVisibleOnScreen();
    }

    public final void bindFramerate(View root) {
        AppStateHolder settings = AppStateHolder.getInstance(requireContext());
        // The "not supported" text replaces both framerate values whenever
        // hasManageStoragePermission is false. The passthrough value does not depend on it.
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
        if (staticPanels != null && staticPanels.open) {
            ViewGroup cat = staticPanels.contentGroup;
            // While the panel is transitioning, keys are not consumed. They then fall through to
            // the caller and are not passed to the sections panel.
            if (!staticPanels.open || staticPanels.transitioning) {
                return false;
            }
            if (staticPanels.menuShown) {
                return true;
            }
            // keyPressCount is raised before the key is dispatched, so it also counts keys that
            // end up doing nothing.
            staticPanels.keyPressCount++;
            if (staticPanels.fragmentContainer.hasFocus()) {
                StaticMenuPreferencesFragment fragment = staticPanels.menuFragment;
                if (fragment != null && fragment.handleKeyEvent(keyCode)) {
                    return true;
                }
            }
            // Key 21 (D-pad left) goes to the panel. The menu fragment only sees it first when its
            // container holds focus, and only if that fragment does not consume it.
            if (keyCode == 21) {
                return staticPanels.handleLeftKey();
            }
            if (cat.hasFocus()) {
                View focused = cat.findFocus();
                if (keyCode == 22) {
                    if (focused != null) {
                        focused.performClick();
                    }
                    return true;
                }
                // Any key other than 19 (up) is handled as down here. Keys 21 and 22 were already
                // dealt with above, and key 20 also ends up here.
                int direction = (keyCode == 19) ? View.FOCUS_UP : View.FOCUS_DOWN;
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
            // Every key is consumed while the static panel is open, even when focus did not move.
            return true;
        }
        SettingsSectionsPanel schemaPanels = loaderState;
        return schemaPanels != null && schemaPanels.isItemEnabled(keyCode);
    }

    public final void bindAutoHide(View root) {
        TextView pref = root.findViewById(com.albevo.wavetvplayer.R.id.tvPlayerControlsAutoHideValue);
        if (pref != null) {
            int seconds = AppUtils.getPlayerControlsAutoHideSeconds(requireContext());
            // A value of exactly 5 seconds uses the string that marks it as the default. Any other
            // value uses the plain format.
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
            final boolean connected = prefs.getBoolean("open_subtitles_connected", false);
            String lang = prefs.getString("open_subtitles_pref_lang", null);

            String state = connected ? getString(com.albevo.wavetvplayer.R.string.opensubtitles_status_connected) : getString(com.albevo.wavetvplayer.R.string.opensubtitles_status_disconnected);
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
            // When the key has never been set, it reads as true, so the row shows fullscreen.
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
        // This throws when the fragment is detached, before any row is touched.
        requireContext();
        int colorTextDisabled = ContextCompat.getColor(requireContext(), com.albevo.wavetvplayer.R.color.text_disabled);
        for (Object item : focusableViews) {
            View v = (View) item;
            boolean isActionButton = v.getId() == com.albevo.wavetvplayer.R.id.layoutBackupDestination
                    || v.getId() == com.albevo.wavetvplayer.R.id.layoutBackupNow
                    || v.getId() == com.albevo.wavetvplayer.R.id.layoutBackupRestore;

            // The three backup rows are never dimmed, even while the other rows are.
            boolean disabled = !isActionButton && resumerActive;
            applyTextColor(colorTextDisabled, v, disabled);
        }
    }

    public final void bindFocusAnimation(View root) {
        TextView pref = root.findViewById(com.albevo.wavetvplayer.R.id.tvVodFocusAnimationValue);
        if (pref != null) {
            pref.setText(StringUtils.focusAnimationLabel(FocusAnimationPrefs.getFocusAnimation(requireContext())));
        }
    }

    public final void applyTextColor(int colorTextDisabled, View view, boolean disabled) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Colors are cached by view identity the first time a TextView is seen, and later
            // calls reuse that entry. Because of this, the first call must run while the text
            // still has its normal colors. If that call already dims the row, the dimmed color is
            // stored and the row can never be restored.
            ColorStateList normalColors = (ColorStateList) viewActionMap.get(tv);
            if (normalColors == null) {
                normalColors = tv.getTextColors();
                viewActionMap.put(tv, normalColors);
            }

            // While a row is dimmed, ColorStateList.valueOf gives every state the same single
            // color, so focused and pressed colors are lost. Clearing the dim puts back the cached
            // state list, which brings them back.
            tv.setTextColor(disabled ? ColorStateList.valueOf(colorTextDisabled) : normalColors);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // Nested groups are walked recursively, so every TextView under a registered row is
            // dimmed, however deep it sits.
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyTextColor(colorTextDisabled, vg.getChildAt(i), disabled);
            }
        }
    }
}
