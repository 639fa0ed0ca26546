/*
 * Holds a snapshot of views and values gathered for the preferences screen and applies them in one
 * pass when run. Switch states, visibility flags and numbers captured at construction are written
 * as they stand. The channel logo mode, user agent summary, picture-in-picture availability,
 * timeshift state and subtitle position are read afresh inside run. Most nullable views are
 * checked and skipped when absent, while the rest go straight to PreferencesFragment helpers or
 * fragment methods. Because run changes views, it must execute on the main thread.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.PlayerSettings;
import app.core.ChannelBridge;
import app.core.StringUtils;
import app.subtitle.SubtitleAppearanceHelper;
import app.timeshift.TimeshiftPrefs;
import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Applies loaded preference values to the views of the preferences screen.
 */
public final class PreferencesUpdater implements Runnable {

    /**
     * Supplies the run-time reads of logo mode, ChannelBridge, timeshift state and subtitle
     * appearance preferences; the picture-in-picture check uses the fragment's own context
     * instead.
     */
    public final Context context;
    public final String subtitleText;
    public final PreferencesFragment fragment;
    public final ImageView panelIcon;
    public final ImageView logoView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final SwitchCompat toggleH;
    public final SwitchCompat toggleG;
    public final SwitchCompat toggleF;
    public final SwitchCompat toggleE;
    public final SwitchCompat toggleD;
    public final SwitchCompat toggleC;
    public final SwitchCompat toggleB;
    public final SwitchCompat toggleA;
    public final TextView storageView;
    public final int titleStyle;
    public final boolean logoVisible;
    public final boolean iconVisible;
    /**
     * Unlike toggles A to H, this switch has no captured checked value; run sets it from
     * TimeshiftPrefs when it executes.
     */
    public final SwitchCompat toggleI;
    /**
     * Each ...Checked flag is the value captured for its matching switch when this runnable was
     * built.
     */
    public final boolean toggleHChecked;
    public final boolean toggleGChecked;
    public final boolean toggleFChecked;
    public final boolean toggleEChecked;
    public final boolean toggleDChecked;
    public final boolean toggleCChecked;
    public final boolean toggleBChecked;
    public final boolean toggleAChecked;
    public final boolean panelIconVisible;
    public final TextView panelText;
    public final int panelTextResId;
    public final TextView hintView;
    public final TextView hintLabel;
    public final ImageView deviceIcon;
    public final ImageView hintIcon;
    public final ImageView hintLabelIcon;
    public final TextView deviceLabel;
    /**
     * Controls the position icon's visibility and also feeds the first argument of the final
     * setViewsState call.
     */
    public final boolean positionEnabled;
    public final ImageView positionIcon;
    public final TextView positionView;
    /**
     * Used both to bind the auto-skip views and for the picture-in-picture check.
     */
    public final PlayerSettings settings;
    public final TextView delayView;
    public final int delayValue;
    public final TextView durationView;
    public final int durationValue;
    public final TextView sizeView;
    public final int sizeValue;
    public final View rootView;
    public final View sectionA;
    public final View sectionB;
    public final View sectionC;
    /**
     * Stores each argument as given, with no checks. The parameter order differs from the field
     * order, and many neighbouring parameters share a type (SwitchCompat and boolean pairs,
     * TextView and int pairs), so swapped arguments at a call site still compile.
     */
    public PreferencesUpdater(PreferencesFragment fragment, ImageView logoView, boolean logoVisible,
                              ImageView iconView, boolean iconVisible, TextView titleView, int titleStyle,
                              SwitchCompat toggleA, boolean toggleAChecked, SwitchCompat toggleB,
                              boolean toggleBChecked, SwitchCompat toggleC, boolean toggleCChecked,
                              TextView subtitleView, String subtitleText, TextView storageView, Context context,
                              SwitchCompat toggleD, boolean toggleDChecked, SwitchCompat toggleE,
                              boolean toggleEChecked, SwitchCompat toggleF, boolean toggleFChecked,
                              SwitchCompat toggleG, boolean toggleGChecked, ImageView panelIcon,
                              boolean panelIconVisible, TextView panelText, int panelTextResId, View rootView,
                              PlayerSettings settings, TextView hintView, ImageView hintIcon, TextView hintLabel,
                              ImageView hintLabelIcon, TextView deviceLabel, ImageView deviceIcon,
                              SwitchCompat toggleH, boolean toggleHChecked, SwitchCompat toggleI,
                              TextView positionView, ImageView positionIcon, boolean positionEnabled,
                              TextView delayView, int delayValue, TextView durationView, int durationValue,
                              TextView sizeView, int sizeValue, View sectionA, View sectionB, View sectionC) {
        this.fragment = fragment;
        this.logoView = logoView;
        this.logoVisible = logoVisible;
        this.iconView = iconView;
        this.iconVisible = iconVisible;
        this.titleView = titleView;
        this.titleStyle = titleStyle;
        this.toggleA = toggleA;
        this.toggleAChecked = toggleAChecked;
        this.toggleB = toggleB;
        this.toggleBChecked = toggleBChecked;
        this.toggleC = toggleC;
        this.toggleCChecked = toggleCChecked;
        this.subtitleView = subtitleView;
        this.subtitleText = subtitleText;
        this.storageView = storageView;
        this.context = context;
        this.toggleD = toggleD;
        this.toggleDChecked = toggleDChecked;
        this.toggleE = toggleE;
        this.toggleEChecked = toggleEChecked;
        this.toggleF = toggleF;
        this.toggleFChecked = toggleFChecked;
        this.toggleG = toggleG;
        this.toggleGChecked = toggleGChecked;
        this.panelIcon = panelIcon;
        this.panelIconVisible = panelIconVisible;
        this.panelText = panelText;
        this.panelTextResId = panelTextResId;
        this.rootView = rootView;
        this.settings = settings;
        this.hintView = hintView;
        this.hintIcon = hintIcon;
        this.hintLabel = hintLabel;
        this.hintLabelIcon = hintLabelIcon;
        this.deviceLabel = deviceLabel;
        this.deviceIcon = deviceIcon;
        this.toggleH = toggleH;
        this.toggleHChecked = toggleHChecked;
        this.toggleI = toggleI;
        this.positionView = positionView;
        this.positionIcon = positionIcon;
        this.positionEnabled = positionEnabled;
        this.delayView = delayView;
        this.delayValue = delayValue;
        this.durationView = durationView;
        this.durationValue = durationValue;
        this.sizeView = sizeView;
        this.sizeValue = sizeValue;
        this.sectionA = sectionA;
        this.sectionB = sectionB;
        this.sectionC = sectionC;
    }
    @Override
    public final void run() {
        ImageView logoView = this.logoView;
        if (logoView != null) {
            // A false flag uses GONE, so the hidden logo takes no layout space.
            logoView.setVisibility(logoVisible ? View.VISIBLE : View.GONE);
        }
        PreferencesFragment.setImageVisible(iconView, iconVisible);
        TextView titleView = this.titleView;
        if (titleView != null) {
            PreferencesFragment.setFormattedValueText(titleView, titleStyle);
        }
        SwitchCompat toggleA = this.toggleA;
        if (toggleA != null) {
            toggleA.setChecked(toggleAChecked);
        }
        SwitchCompat toggleB = this.toggleB;
        if (toggleB != null) {
            toggleB.setChecked(toggleBChecked);
        }
        SwitchCompat toggleC = this.toggleC;
        if (toggleC != null) {
            toggleC.setChecked(toggleCChecked);
        }
        TextView subtitleView = this.subtitleView;
        if (subtitleView != null) {
            // subtitleText was captured at construction, unlike the logo mode text computed just
            // below.
            PreferencesFragment.setEpgActionButtonsModeText(subtitleView, subtitleText);
        }
        Context context = this.context;
        // This is computed at run time, not captured, so it reflects the stored mode when the views
        // are applied.
        String storageText = StringUtils.getChannelLogoMode(context);
        PreferencesFragment.setChannelLogoModeText(storageView, storageText);
        SwitchCompat toggleD = this.toggleD;
        if (toggleD != null) {
            toggleD.setChecked(toggleDChecked);
        }
        SwitchCompat toggleE = this.toggleE;
        if (toggleE != null) {
            toggleE.setChecked(toggleEChecked);
        }
        SwitchCompat toggleF = this.toggleF;
        if (toggleF != null) {
            toggleF.setChecked(toggleFChecked);
        }
        SwitchCompat toggleG = this.toggleG;
        if (toggleG != null) {
            toggleG.setChecked(toggleGChecked);
        }
        PreferencesFragment.setImageVisible(panelIcon, panelIconVisible);
        TextView panelText = this.panelText;
        if (panelText != null) {
            panelText.setText(PreferencesFragment.formatPercent(panelTextResId));
        }
        PreferencesFragment fragment = this.fragment;
        View rootView = this.rootView;
        PlayerSettings settings = this.settings;
        // Receives the root view and settings captured at construction; neither is looked up
        // again.
        fragment.bindAutoSkipViews(rootView, settings);
        TextView hintView = this.hintView;
        // The external player row is bound only when both its text view and its icon exist; the
        // second pair below passes true instead of false.
        if (hintView != null) {
            ImageView hintIcon = this.hintIcon;
            if (hintIcon != null) {
                fragment.bindExternalPlayer(hintIcon, hintView, false);
            }
        }
        TextView hintLabel = this.hintLabel;
        if (hintLabel != null) {
            ImageView hintLabelIcon = this.hintLabelIcon;
            if (hintLabelIcon != null) {
                fragment.bindExternalPlayer(hintLabelIcon, hintLabel, true);
            }
        }
        // ChannelBridge is fetched by context at run time to build the user agent summary.
        ChannelBridge bridge = ChannelBridge.getInstance(context);
        PreferencesFragment.setUserAgentSummary(deviceLabel, bridge);
        // getContext returns null once the fragment is detached, which makes pipAvailable false.
        Context fragmentContext = fragment.getContext();
        // All three conditions must hold; for example, a device without the picture_in_picture
        // feature hides the icon even when settings.isPipEnabled() is true. The && order also
        // skips the PackageManager query when the context is null.
        boolean pipAvailable = fragmentContext != null
                && fragmentContext.getPackageManager().hasSystemFeature("android.software.picture_in_picture")
                && settings.isPipEnabled();
        PreferencesFragment.setImageVisible(deviceIcon, pipAvailable);
        SwitchCompat toggleH = this.toggleH;
        if (toggleH != null) {
            toggleH.setChecked(toggleHChecked);
        }
        fragment.bindRootView(rootView);
        SwitchCompat toggleI = this.toggleI;
        if (toggleI != null) {
            toggleI.setChecked(TimeshiftPrefs.isEnabled(context));
        }
        // An unset preference reads as 0 and is then mapped through validateOptionIndex.
        int position = SubtitleAppearanceHelper.validateOptionIndex(
                SubtitleAppearanceHelper.appearancePreferences(context).getInt("pref_subtitle_position", 0));
        PreferencesFragment.setSubtitlePositionText(positionView, position);
        // Copied to a local because it is used twice: for the icon and for the final setViewsState
        // call.
        boolean positionEnabled = this.positionEnabled;
        PreferencesFragment.setImageVisible(positionIcon, positionEnabled);
        // The delay and size views go to fragment methods without a null check here, while
        // durationView is checked first.
        fragment.showClockOverlayPosition(delayView, delayValue);
        TextView durationView = this.durationView;
        if (durationView != null) {
            durationView.setText(PreferencesFragment.formatPercent(durationValue));
        }
        fragment.showClockOverlaySize(sizeView, sizeValue);
        // The first argument is true when positionEnabled is set or the fragment is not in compact
        // mode. For example, compactMode true with positionEnabled false gives false, and every
        // other combination gives true.
        fragment.setViewsState(positionEnabled || !fragment.compactMode, false, sectionA, sectionB,
                sectionC);
    }
}
