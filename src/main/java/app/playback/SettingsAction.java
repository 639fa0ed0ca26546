/*
 * Runs one step of the advanced-options flow, chosen by type. Types 0–4, and any value outside
 * 0–10, pass runFromOptions a container id along with a new SettingsAction whose type is the
 * matching dialog. Dialog types 5–10 get the host fragment's context and stop quietly if it is
 * null. Each then builds a dialog with the current setting preselected and hands it to
 * showSecondaryDialog. Choices are handled by DialogClickListener, DialogChoiceListener, or, for
 * opacity, a seek-bar listener plus an OK button.
 */
package app.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.callbacks2.DialogClickListener;

import com.albevo.wavetvplayer.R;

import lastSession.ActionCodes;

import app.options.OptionLabels;


import app.sports.ClickDispatcher;
import app.sports.TargetDialogShowListener;

import ui.DialogUtils;

import app.core.PlayerSettings;
import app.core.AppUtils;

import androidx.appcompat.app.AlertDialog;
import app.core.StringUtils;

/**
 * Advanced-options action: {@code type} selects which option container is opened
 * (0-4 and default) or which option dialog is shown (5-10).
 */
public final class SettingsAction implements Action {

    /**
     * Values 0–4 and anything outside 0–10, negatives included, pair a container with a dialog
     * type; values 5–10 build and show a dialog.
     */
    public final int type;
    public final PlayerAdvancedOptions controller;

    public SettingsAction(PlayerAdvancedOptions controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public final void run() {
        Context context;
        PlayerAdvancedOptions $onThisController;
        switch (this.type) {
            case 0:
                $onThisController = this.controller;
                // Pairs the clock-position container with type 6, the clock-position dialog; the
                // other container cases follow the same pattern: 1→9, 2→10, 3→8, 4→7, and
                // default→5.
                $onThisController.runFromOptions(R.id.container_clock_position, new SettingsAction($onThisController, 6));
                return;
            case 1:
                $onThisController = this.controller;
                $onThisController.runFromOptions(R.id.container_clock_opacity, new SettingsAction($onThisController, 9));
                return;
            case 2:
                $onThisController = this.controller;
                $onThisController.runFromOptions(R.id.container_clock_size, new SettingsAction($onThisController, 10));
                return;
            case 3:
                $onThisController = this.controller;
                $onThisController.runFromOptions(R.id.container_buffer_profile, new SettingsAction($onThisController, 8));
                return;
            case 4:
                $onThisController = this.controller;
                $onThisController.runFromOptions(R.id.container_hdr_mode, new SettingsAction($onThisController, 7));
                return;
            case 5: {
                $onThisController = this.controller;
                // A Fragment's context is null when it is not attached, and then no dialog is
                // built.
                context = $onThisController.host.fragment.getContext();
                if (context == null) {
                    return;
                } else {
                    int values[] = ActionCodes.values(3);
                    // names[i] is the label for values[i], so the list rows and the values array
                    // given to the listener stay index-aligned.
                    String names[] = new String[values.length];

                    for (int i = 0; i < values.length; i++) {
                        int value = values[i];
                        names[i] = context.getString(OptionLabels.autoPlayLabel(value));
                    }

                    // Preselects the row whose ordinal matches the stored autoplay mode read from
                    // the context.
                    int checkedIndex = ActionCodes.ordinal(AppUtils.getGuideAutoplayMode(context));
                    AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                    builder.setTitle(R.string.advanced_option_auto_play_last_channel_on_guide_entry);
                    builder.setSingleChoiceItems(names, checkedIndex, new DialogClickListener($onThisController, context, values, 11));
                    // The cancel button has a null listener, so it only closes the dialog; the
                    // choice list is the only path that reaches the listener.
                    $onThisController.showSecondaryDialog(DialogUtils.buildDialog(builder.setNegativeButton(R.string.btn_annuler, null), null));
                    return;
                }
            }
            case 6: {
                $onThisController = this.controller;
                context = $onThisController.host.fragment.getContext();
                if (context == null) {
                    return;
                } else {
                    PlayerSettings settings = PlayerSettings.getInstance(context);
                    String[] labels = new String[]{
                            context.getString(com.albevo.wavetvplayer.R.string.player_clock_overlay_position_top_left),
                            context.getString(com.albevo.wavetvplayer.R.string.player_clock_overlay_position_top_right),
                            context.getString(com.albevo.wavetvplayer.R.string.player_clock_overlay_position_bottom_left),
                            context.getString(com.albevo.wavetvplayer.R.string.player_clock_overlay_position_bottom_right)
                    };

                    // Clamps the stored position into 0..3 so the preselected row always exists; a
                    // stored 7 becomes min(3, 7) = 3, bottom right, and a stored -2 becomes 0, top
                    // left.
                    int selectedIndex = Math.max(0, Math.min(labels.length - 1, settings.getClockOverlayPosition()));
                    AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                    builder.setTitle(com.albevo.wavetvplayer.R.string.player_clock_overlay_position_title);
                    // Position, HDR and size all use DialogChoiceListener and differ only in the
                    // last argument, so that argument must match the setting whose labels are
                    // shown.
                    builder.setSingleChoiceItems(labels, selectedIndex, new DialogChoiceListener($onThisController, settings, 1));
                    $onThisController.showSecondaryDialog(DialogUtils.buildDialog(builder.setNegativeButton(R.string.btn_annuler, null), null));
                    return;
                }
            }
            case 7: {
                $onThisController = this.controller;
                context = $onThisController.host.fragment.getContext();
                if (context == null) {
                    return;
                } else {
                    PlayerSettings settings = PlayerSettings.getInstance(context);
                    String[] labels = new String[]{
                            context.getString(com.albevo.wavetvplayer.R.string.hdr_mode_auto),
                            context.getString(com.albevo.wavetvplayer.R.string.hdr_mode_prefer_hdr),
                            context.getString(com.albevo.wavetvplayer.R.string.hdr_mode_force_sdr)
                    };

                    // Reads the preference "hdr_mode_tv" straight from the settings' preferences
                    // with default 0, the first label, and clamps it into 0..2 like the other
                    // choice dialogs.
                    int selectedIndex = Math.max(0, Math.min(labels.length - 1,
                            settings.prefs.getInt("hdr_mode_tv", 0)));
                    AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                    builder.setTitle(com.albevo.wavetvplayer.R.string.hdr_mode_title);
                    builder.setSingleChoiceItems(labels, selectedIndex, new DialogChoiceListener($onThisController, settings, 2));
                    $onThisController.showSecondaryDialog(DialogUtils.buildDialog(builder.setNegativeButton(R.string.btn_annuler, null), null));
                    return;
                }
            }
            case 8: {
                $onThisController = this.controller;
                context = $onThisController.host.fragment.getContext();
                if (context == null) {
                    return;
                } else {
                    // The TV buffer profile is read from the "IPTVPrefs" preferences and
                    // normalized before matching, so its form matches the strings in dummyValues.
                    String prefKey = StringUtils.normalizeBufferProfile(
                            StringUtils.getBufferProfile(context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "tv"));
                    // The order must match labels, because a row index selects both the label
                    // shown and the value the listener receives.
                    String[] dummyValues = new String[]{"auto", "large", "very_large"};
                    String[] labels = new String[]{
                            context.getString(R.string.prefs_buffer_auto),
                            context.getString(R.string.prefs_buffer_large),
                            context.getString(R.string.prefs_buffer_very_large)
                    };

                    // A profile matching none of the three values leaves row 0, "auto",
                    // preselected; a stored "large" would preselect row 1.
                    int selectedIndex = 0;
                    for (int i = 0; i < dummyValues.length; i++) {
                        String v = dummyValues[i];
                        if (v.equals(prefKey)) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                    builder.setTitle(R.string.prefs_buffer_settings_tv_title);
                    builder.setSingleChoiceItems(labels, selectedIndex, new DialogClickListener($onThisController, context, dummyValues, 10));
                    $onThisController.showSecondaryDialog(DialogUtils.buildDialog(builder.setNegativeButton(R.string.btn_annuler, null), null));
                    return;
                }
            }
            case 9: {
                $onThisController = this.controller;
                context = $onThisController.host.fragment.getContext();
                if (context == null) {
                    return;
                } else {
                    PlayerSettings settings = PlayerSettings.getInstance(context);
                    LayoutInflater li = LayoutInflater.from(context);
                    // Inflated with no parent and not attached, because the dialog supplies the
                    // parent through setView.
                    View dialogLayout = li.inflate(R.layout.dialog_clock_opacity, null, false);
                    TextView titleText = (TextView) dialogLayout.findViewById(R.id.textClockOpacityTitle);
                    TextView valueText = (TextView) dialogLayout.findViewById(R.id.textClockOpacityValue);
                    SeekBar seek = (SeekBar) dialogLayout.findViewById(R.id.seekClockOpacity);
                    // Each looked-up view is null-checked, so a layout lacking one still produces
                    // a working dialog.
                    if (titleText != null) {
                        titleText.setText(com.albevo.wavetvplayer.R.string.player_clock_overlay_opacity_title);
                        DialogStyler.applyTitleStyle(titleText);
                    }

                    // Clamped to 0..100 to fit the seek bar's range; a stored 130 shows as 100 and
                    // a stored -5 as 0.
                    int initialPct = Math.max(0, Math.min(100, settings.getClockOverlayAlpha()));
                    if (valueText != null) {
                        valueText.setText(context.getString(com.albevo.wavetvplayer.R.string.player_clock_overlay_opacity_value, initialPct));
                    }
                    if (seek != null) {
                        // The seek bar maps one step to one percent, and the listener is attached
                        // after setProgress, so setting the initial value triggers no change
                        // callback.
                        seek.setMax(100);
                        seek.setProgress(initialPct);
                        seek.setOnSeekBarChangeListener(new OpacitySeekListener($onThisController, settings, valueText, context));
                    }

                    AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                    // Unlike the list dialogs, this one has no builder title and no cancel button;
                    // it closes through the OK button's ClickDispatcher, and the show listener
                    // receives the seek bar, which may be null.
                    $onThisController.showSecondaryDialog(DialogUtils.buildDialog(
                            builder.setView(dialogLayout).setPositiveButton(R.string.ui_ok, new ClickDispatcher($onThisController, 13)),
                            new TargetDialogShowListener(seek, 10)));
                    return;
                }
            }
            case 10: {
                $onThisController = this.controller;
                context = $onThisController.host.fragment.getContext();
                if (context == null) {
                    return;
                } else {
                    PlayerSettings settings = PlayerSettings.getInstance(context);
                    String[] labels = new String[]{
                            context.getString(com.albevo.wavetvplayer.R.string.player_clock_overlay_size_small),
                            context.getString(com.albevo.wavetvplayer.R.string.player_clock_overlay_size_medium),
                            context.getString(com.albevo.wavetvplayer.R.string.player_clock_overlay_size_large)
                    };
                    // Clamps the stored size into 0..2: small, medium or large.
                    int selectedIndex = Math.max(0, Math.min(labels.length - 1, settings.getClockOverlaySize()));
                    AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                    builder.setTitle(com.albevo.wavetvplayer.R.string.player_clock_overlay_size_title);
                    builder.setSingleChoiceItems(labels, selectedIndex, new DialogChoiceListener($onThisController, settings, 0));
                    $onThisController.showSecondaryDialog(DialogUtils.buildDialog(builder.setNegativeButton(R.string.btn_annuler, null), null));
                    return;
                }
            }
            default:
                $onThisController = this.controller;
                // Any type not handled above pairs the autoplay-on-guide-entry container with type
                // 5, the autoplay dialog.
                $onThisController.runFromOptions(R.id.container_auto_play_last_channel_on_guide_entry, new SettingsAction($onThisController, 5));
        }
    }
}
