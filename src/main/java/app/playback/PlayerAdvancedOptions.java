/*
 * Builds and shows the player's advanced-options dialog for the host's fragment. It reads current
 * values from PlayerSettings, its SharedPreferences, TimeshiftPrefs and app helpers, fills each
 * state label, hides some rows, and binds switch rows and clickable rows to action objects. The
 * class tracks one main dialog and one secondary dialog. runFromOptions closes the main dialog,
 * runs an action, and then reopens the options unless that action opened a secondary dialog.
 * Programmatic dismissals clear the dialog's dismiss listener first, and ignoreCheckChanges is
 * raised only around programmatic setChecked calls.
 */
package app.playback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.core.ActivityMessageQueue;
import app.core.AppUtils;
import app.core.PlayerSettings;
import app.core.StringUtils;
import app.dao.ListStateTask;
import app.database.dao.MultiCallback;
import app.epg3.ActionClickListener;
import app.epg3.CallbackDispatcher;
import app.epg3.EpgCallbacks;
import app.sports.ShowFocusListener;
import app.timeshift.TimeshiftPrefs;
import com.albevo.wave_iptv.EpgFragment;
import app.epg3.EpgRefocusRunnable;
import app.epg3.EpgFragmentTask;
import app.epg3.ViewFocusEffectListener;
import app.ui.CheckedChangeListener;
import ui.DialogUtils;

import com.albevo.wavetvplayer.R;

import app.options.OptionLabels;

import androidx.appcompat.app.AlertDialog;


import java.util.Map;

public final class PlayerAdvancedOptions {
    /**
     * The main options dialog, or null once dismissDialog has closed it.
     */
    public AlertDialog dialog;
    /**
     * False only while dismissDialog is closing the dialog itself.
     */
    public boolean dialogDismissEnabled = true;
    public boolean autoFocusEnabled = true;
    public AlertDialog pendingDialog;
    public EpgFragmentTask pendingAction;
    /**
     * When an action passed to runFromOptions leaves this non-null, runFromOptions does not reopen
     * the main dialog.
     */
    public AlertDialog secondaryDialog;
    /**
     * Run at most once: runFromOptions clears it before calling it when the options close without
     * reopening.
     */
    public EpgRefocusRunnable onDismissAction;
    public EpgRefocusRunnable onOptionChanged;
    public boolean secondDismissEnabled = true;
    public boolean dismissed;
    public EpgFragmentTask dismissAction;
    public boolean updating;
    public boolean ignoreCheckChanges;
    /**
     * -1 means no option. runFromOptions sets it while its action runs, and showSecondaryDialog
     * moves it into previousOption.
     */
    public int pendingOption = -1;
    public int previousOption = -1;

    public final EpgCallbacks host;

    public PlayerAdvancedOptions(EpgCallbacks host) {
        this.host = host;
    }

    /**
     * When showMessage is true, enabled=true is stored first. The value is then read back from
     * storage, so the switch and label show what was actually stored. The filter is applied only
     * when the message was requested and the read-back value is true.
     */
    public final void applyLocalTimeshiftEnabled(final Context appContext, View option, Switch toggle, TextView stateText, boolean showMessage) {
        if (showMessage) {
            TimeshiftPrefs.setEnabled(appContext, true);
        }

        boolean enabled = TimeshiftPrefs.isEnabled(appContext);
        ignoreCheckChanges = true;
        // try/finally keeps the flag from staying raised if a checked-change listener throws.
        try {
            toggle.setChecked(enabled);
        } finally {
            ignoreCheckChanges = false;
        }
        setStateText(stateText, enabled);

        if (showMessage && enabled) {
            host.applyFilter(true);
        }

        if (option != null) {
            // Posted to the row's queue, so it runs after the current event has been handled.
            option.post(new FocusRunnable(this, option, 0));
        }
    }

    /**
     * Turning timeshift on is never stored here directly: the switch is put back to off until its
     * connection warning (ActivityMessageQueue) runs the accept or decline step. Turning it off is
     * stored at once and the filter is applied with false.
     */
    public final void onLocalTimeshiftToggled(Context context, View option, Switch toggle, TextView stateText, boolean enable) {
        Context current = context;
        if (enable) {
            ignoreCheckChanges = true;
            try {
                toggle.setChecked(false);
            } finally {
                ignoreCheckChanges = false;
            }
            setStateText(stateText, false);

            // Walk the wrapper chain to find the hosting activity.
            Activity activity;
            // Each pass either returns the Activity, steps to the base context, or stops. A
            // wrapper whose base is itself, or a context that is neither a wrapper nor an
            // Activity, ends with null. A theme wrapper around an Activity resolves on the second
            // pass; an application context gives null.
            while (true) {
                if (current instanceof ContextWrapper) {
                    if (current instanceof Activity) {
                        activity = (Activity) current;
                        break;
                    }
                    Context baseContext = ((ContextWrapper) current).getBaseContext();
                    if (baseContext != current) {
                        current = baseContext;
                        continue;
                    }
                }
                activity = current instanceof Activity ? (Activity) current : null;
                break;
            }

            // Without an Activity no warning can be queued, so the switch stays off and only focus
            // is restored.
            if (activity == null) {
                if (option != null) {
                    option.post(new FocusRunnable(this, option, 0));
                }
                return;
            }

            String title = context.getString(R.string.prefs_local_timeshift_title);
            // The two handlers get the same views and differ only in their last argument, which
            // matches their accept and decline roles.
            DelayedSwitchUpdate onAccept = new DelayedSwitchUpdate(this, context, option, toggle, stateText, 0);
            DelayedSwitchUpdate onDecline = new DelayedSwitchUpdate(this, context, option, toggle, stateText, 1);
            if (!ActivityMessageQueue.enqueue(activity, title, R.drawable.ic_timeshift,
                    R.string.local_timeshift_connection_warning_message, 2, TimeshiftPrefs.connectionWarning,
                    onAccept, onDecline)) {
                // The warning was not shown, so reflect the stored state again.
                boolean enabled = TimeshiftPrefs.isEnabled(context);
                // Same guarded update as above, so this corrective setChecked is also marked as
                // not coming from the user.
                ignoreCheckChanges = true;
                try {
                    toggle.setChecked(enabled);
                } finally {
                    ignoreCheckChanges = false;
                }
                setStateText(stateText, enabled);
                if (option != null) {
                    option.post(new FocusRunnable(this, option, 0));
                }
            }
            return;
        }

        // The off path needs no warning: it writes false, reads the stored value back and shows
        // that value.
        TimeshiftPrefs.setEnabled(context, false);
        boolean enabled = TimeshiftPrefs.isEnabled(context);
        ignoreCheckChanges = true;
        try {
            toggle.setChecked(enabled);
        } finally {
            ignoreCheckChanges = false;
        }
        setStateText(stateText, enabled);
        // The filter is applied with false even if the read-back value is still true.
        host.applyFilter(false);
        if (option != null) {
            option.post(new FocusRunnable(this, option, 0));
        }
    }

    /**
     * host.fragment must be non-null. Options are allowed only with a player state that is active
     * while the guide is not shown.
     */
    public final boolean canShowOptions() {
        EpgFragment fragment = host.fragment;
        PlayerState state = fragment.playerState;
        return state != null && state.active && !fragment.isGuideShown();
    }

    /**
     * The order matters. pendingOption is set before the main dialog closes and the action runs.
     * If the action called showSecondaryDialog, that call reset pendingOption and set
     * secondaryDialog, so nothing more happens here. Otherwise the options reopen at the same
     * option. If reopening fails, onDismissAction runs once and the fragment is told the options
     * closed.
     */
    public final void runFromOptions(int option, Action action) {
        pendingOption = option;
        dismissDialog();
        action.run();
        if (secondaryDialog == null) {
            pendingOption = -1;
            if (!canShowOptions() || !showOptions(option, false)) {
                // The callbacks are cleared before the dismiss callback runs, so a re-entrant call
                // cannot run it a second time.
                EpgRefocusRunnable dismissCallback = onDismissAction;
                onDismissAction = null;
                onOptionChanged = null;
                if (dismissCallback != null) {
                    dismissCallback.run();
                }
                host.fragment.onOptionsClosed();
            }
        }
    }

    /**
     * Returns false without touching the current dialog when options are not allowed, or when the
     * fragment has no context or the player state has no item. Otherwise it replaces any open main
     * dialog and returns true.
     */
    public final boolean showOptions(int option, boolean reopen) {
        EpgFragment fragment = host.fragment;
        if (!canShowOptions()) {
            return false;
        }

        Context dialogContext = fragment.getContext();
        PlayerState state = fragment.playerState;
        PlaybackParams item = state != null ? (PlaybackParams) state.item : null;
        if (dialogContext == null || item == null) {
            return false;
        }

        if (reopen) {
            EpgFragment.showChannel(fragment, item, false, false, false, 14);
        }
        // Closes any earlier main dialog quietly, so only one is ever tracked in dialog.
        dismissDialog();

        View restyledView = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_player_advanced_options, null, false);
        PlayerSettings settings = PlayerSettings.getInstance(dialogContext);

        final Switch audioTunnelingSwitch = (Switch) restyledView.findViewById(R.id.switch_audio_tunneling);
        final Switch streamFormatSwitch = (Switch) restyledView.findViewById(R.id.switch_stream_format);
        final Switch localTimeshiftSwitch = (Switch) restyledView.findViewById(R.id.switch_local_timeshift);
        final Switch decoderReuseSwitch = (Switch) restyledView.findViewById(R.id.switch_decoder_reuse);
        final Switch audioSoftwareSwitch = (Switch) restyledView.findViewById(R.id.switch_audio_software);
        final Switch videoSoftwareSwitch = (Switch) restyledView.findViewById(R.id.switch_video_software);
        final Switch deinterlaceSwitch = (Switch) restyledView.findViewById(R.id.switch_deinterlace);
        final Switch mbaffSwitch = (Switch) restyledView.findViewById(R.id.switch_mbaff_workaround);
        final Switch hevcSwitch = (Switch) restyledView.findViewById(R.id.switch_disable_hevc_hw);
        final Switch idrSwitch = (Switch) restyledView.findViewById(R.id.switch_strict_idr);
        final Switch surfaceSwitch = (Switch) restyledView.findViewById(R.id.switch_surface_workaround);
        final Switch framerateSwitch = (Switch) restyledView.findViewById(R.id.switch_framerate_estimator);
        final Switch nativeResolutionSwitch = (Switch) restyledView.findViewById(R.id.switch_native_resolution);
        final Switch tvAutoResolutionSwitch = (Switch) restyledView.findViewById(R.id.switch_auto_resolution);
        final Switch clockOverlaySwitch = (Switch) restyledView.findViewById(R.id.switch_clock_overlay);
        final Switch focusLabelsSwitch = (Switch) restyledView.findViewById(R.id.switch_player_focus_labels);

        final View deinterlaceRow = restyledView.findViewById(R.id.container_deinterlace);
        final View mbaffRow = restyledView.findViewById(R.id.container_mbaff_workaround);
        final View clockPositionRow = restyledView.findViewById(R.id.container_clock_position);
        final View clockOpacityRow = restyledView.findViewById(R.id.container_clock_opacity);
        final View clockSizeRow = restyledView.findViewById(R.id.container_clock_size);
        final View surfaceRow = restyledView.findViewById(R.id.container_surface_workaround);
        final View subtitleAppearanceRow = restyledView.findViewById(R.id.container_subtitle_appearance);
        final View subtitlePositionRow = restyledView.findViewById(R.id.container_subtitle_position);
        final View diagnosticsRow = restyledView.findViewById(R.id.container_diagnostics);

        final TextView autoPlayText = (TextView) restyledView.findViewById(R.id.text_auto_play_last_channel_on_guide_entry_state);
        final TextView tunnelingState = (TextView) restyledView.findViewById(R.id.text_tunneling_state);
        final TextView streamFormatState = (TextView) restyledView.findViewById(R.id.text_stream_format_state);
        final TextView bufferProfileState = (TextView) restyledView.findViewById(R.id.text_buffer_profile_state);
        final TextView localTimeshiftState = (TextView) restyledView.findViewById(R.id.text_local_timeshift_state);
        final TextView decoderReuseState = (TextView) restyledView.findViewById(R.id.text_decoder_reuse_state);
        final TextView hdrModeState = (TextView) restyledView.findViewById(R.id.text_hdr_mode_state);
        final TextView audioSoftwareState = (TextView) restyledView.findViewById(R.id.text_audio_software_state);
        final TextView videoSoftwareState = (TextView) restyledView.findViewById(R.id.text_video_software_state);
        final TextView hevcState = (TextView) restyledView.findViewById(R.id.text_disable_hevc_hw_state);
        final TextView idrState = (TextView) restyledView.findViewById(R.id.text_strict_idr_state);
        final TextView framerateState = (TextView) restyledView.findViewById(R.id.text_framerate_estimator_state);
        final TextView nativeResolutionState = (TextView) restyledView.findViewById(R.id.text_native_resolution_state);
        final TextView tvAutoResolutionState = (TextView) restyledView.findViewById(R.id.text_auto_resolution_state);
        final TextView clockOverlayState = (TextView) restyledView.findViewById(R.id.text_clock_overlay_state);
        final TextView focusLabelsState = (TextView) restyledView.findViewById(R.id.text_player_focus_labels_state);
        final TextView clockPositionState = (TextView) restyledView.findViewById(R.id.text_clock_position_state);
        final TextView clockOpacityState = (TextView) restyledView.findViewById(R.id.text_clock_opacity_state);
        final TextView clockSizeState = (TextView) restyledView.findViewById(R.id.text_clock_size_state);

        // These rows are hidden on every build, whatever the stored settings say, and their
        // switches are disabled.
        hideRow(deinterlaceRow, deinterlaceSwitch);
        hideRow(mbaffRow, mbaffSwitch);
        hideRow(surfaceRow, surfaceSwitch);
        hideRow(subtitleAppearanceRow, null);
        hideRow(subtitlePositionRow, null);
        hideRow(diagnosticsRow, null);

        if (autoPlayText != null) {
            autoPlayText.setText(OptionLabels.autoPlayLabel(AppUtils.getGuideAutoplayMode(dialogContext)));
        }

        boolean tunnelingEnabled = settings.isAudioTunnelingEnabled();
        final SharedPreferences settingsPrefs = settings.primary;
        setStateText(tunnelingState, tunnelingEnabled);

        // Only an exact "hls" counts as HLS. Any other value, including null, shows the TS label.
        final boolean streamFormatHls = "hls".equals(StringUtils.getStreamFormat(dialogContext));
        if (streamFormatState != null) {
            streamFormatState.setText(streamFormatHls
                    ? R.string.advanced_option_state_hls
                    : R.string.advanced_option_state_ts);
        }

        if (bufferProfileState != null) {
            // Reads the buffer profile stored under "tv". After normalising, "large" and
            // "very_large" get their own labels, and every other value shows auto.
            String bufferProfile = StringUtils.normalizeBufferProfile(
                    StringUtils.valueFor(StringUtils.getBufferProfiles(dialogContext), "tv"));
            if ("large".equals(bufferProfile)) {
                bufferProfileState.setText(R.string.prefs_buffer_large);
            } else if ("very_large".equals(bufferProfile)) {
                bufferProfileState.setText(R.string.prefs_buffer_very_large);
            } else {
                bufferProfileState.setText(R.string.prefs_buffer_auto);
            }
        }

        setStateText(localTimeshiftState, TimeshiftPrefs.isEnabled(dialogContext));
        setStateText(decoderReuseState, settingsPrefs.getBoolean("decoder_reuse_disabled", false));

        // 1 shows prefer-HDR and 2 shows force-SDR. The default 0 and any other value show auto.
        int hdrMode = settingsPrefs.getInt("hdr_mode_tv", 0);
        if (hdrModeState != null) {
            if (hdrMode == 1) {
                hdrModeState.setText(R.string.hdr_mode_prefer_hdr);
            } else if (hdrMode == 2) {
                hdrModeState.setText(R.string.hdr_mode_force_sdr);
            } else {
                hdrModeState.setText(R.string.hdr_mode_auto);
            }
        }

        setStateText(audioSoftwareState, settings.isSoftwareAudioDecoderPreferred());
        setStateText(videoSoftwareState, settings.isSoftwareVideoDecoderPreferred());
        setStateText(hevcState, settingsPrefs.getBoolean("disable_hevc_hardware_decoders", false));

        setStateText(idrState, settingsPrefs.getBoolean("strict_idr_start_enabled", false));
        setStateText(framerateState, settingsPrefs.getBoolean("framerate_estimator_disabled", false));
        setStateText(nativeResolutionState, settingsPrefs.getBoolean("native_resolution_enabled", false));
        setStateText(tvAutoResolutionState, settings.isTvAutoResolutionEnabled());
        setStateText(clockOverlayState, settings.isClockOverlayEnabled());

        setStateText(focusLabelsState, AppUtils.isPlayerFocusLabelsEnabled(dialogContext));

        // 0 is top-left, 2 bottom-left and 3 bottom-right. 1 and any unknown value fall to
        // top-right.
        int clockPosition = settings.getClockOverlayPosition();
        if (clockPositionState != null) {
            if (clockPosition == 0) {
                clockPositionState.setText(R.string.player_clock_overlay_position_top_left);
            } else if (clockPosition == 2) {
                clockPositionState.setText(R.string.player_clock_overlay_position_bottom_left);
            } else if (clockPosition == 3) {
                clockPositionState.setText(R.string.player_clock_overlay_position_bottom_right);
            } else {
                clockPositionState.setText(R.string.player_clock_overlay_position_top_right);
            }
        }

        // The displayed percentage is clamped to 0..100, so 130 shows 100 and -5 shows 0. The
        // stored value is unchanged.
        int clockAlpha = settings.getClockOverlayAlpha();
        if (clockOpacityState != null) {
            clockOpacityState.setText(dialogContext.getString(R.string.player_clock_overlay_opacity_value,
                    Integer.valueOf(Math.max(0, Math.min(100, clockAlpha)))));
        }

        // 0 is small and 2 is large; anything else shows medium.
        int clockSize = settings.getClockOverlaySize();
        if (clockSizeState != null) {
            if (clockSize == 0) {
                clockSizeState.setText(R.string.player_clock_overlay_size_small);
            } else if (clockSize == 2) {
                clockSizeState.setText(R.string.player_clock_overlay_size_large);
            } else {
                clockSizeState.setText(R.string.player_clock_overlay_size_medium);
            }
        }

        // The three clock sub-rows are shown and focusable only while the overlay is on. GONE also
        // keeps them out of the D-pad focus order.
        int clockChildVisibility = settings.isClockOverlayEnabled() ? View.VISIBLE : View.GONE;
        if (clockPositionRow != null) {
            clockPositionRow.setVisibility(clockChildVisibility);
            clockPositionRow.setFocusable(clockChildVisibility == View.VISIBLE);
        }
        if (clockOpacityRow != null) {
            clockOpacityRow.setVisibility(clockChildVisibility);
            clockOpacityRow.setFocusable(clockChildVisibility == View.VISIBLE);
        }
        if (clockSizeRow != null) {
            clockSizeRow.setVisibility(clockChildVisibility);
            clockSizeRow.setFocusable(clockChildVisibility == View.VISIBLE);
        }

        setupClickableItem(restyledView.findViewById(R.id.container_auto_play_last_channel_on_guide_entry), new SettingsAction(this, 11));

        View tunnelingRow = restyledView.findViewById(R.id.container_tunneling);
        final Context rebuildContext = dialogContext;
        final PlayerSettings rebuildSettings = settings;
        final TextView rebuildTunnelingState = tunnelingState;
        // Each switch row starts from the current stored value. Its listener object receives the
        // settings or context and the state label for that row.
        bindSwitchRow(tunnelingRow, audioTunnelingSwitch, settings.isAudioTunnelingEnabled(), new SwitchChangeListener(this, rebuildSettings, rebuildContext, rebuildTunnelingState, 2));

        View streamFormatRow = restyledView.findViewById(R.id.container_stream_format);
        final TextView rebuildStreamFormatState = streamFormatState;
        bindSwitchRow(streamFormatRow, streamFormatSwitch, "hls".equals(StringUtils.getStreamFormat(rebuildContext)), new MultiCallback(this, rebuildContext, rebuildStreamFormatState, 24));

        setupClickableItem(restyledView.findViewById(R.id.container_buffer_profile), new SettingsAction(this, 3));

        View localTimeshiftRow = restyledView.findViewById(R.id.container_local_timeshift);
        // Local timeshift is not bound through bindSwitchRow. Its initial setChecked is guarded by
        // ignoreCheckChanges, and a dedicated listener and row action are attached. If the layout
        // lacks this switch, the row gets no handlers at all.
        if (localTimeshiftSwitch != null) {
            boolean localTimeshiftEnabled = TimeshiftPrefs.isEnabled(dialogContext);
            ignoreCheckChanges = true;
            try {
                localTimeshiftSwitch.setChecked(localTimeshiftEnabled);
            } finally {
                ignoreCheckChanges = false;
            }
            setStateText(localTimeshiftState, localTimeshiftEnabled);
            final Context rebuildTimeshiftContext = dialogContext;
            final TextView rebuildLocalTimeshiftState = localTimeshiftState;
            localTimeshiftSwitch.setOnCheckedChangeListener(new SwitchToggleListener(this, rebuildTimeshiftContext, localTimeshiftRow, localTimeshiftSwitch, rebuildLocalTimeshiftState));
            setupClickableItem(localTimeshiftRow, new com.google.firebase.remoteconfig.internal.DispatchCallback(this, rebuildTimeshiftContext, localTimeshiftRow, localTimeshiftSwitch, rebuildLocalTimeshiftState, 6));
        }

        View decoderReuseRow = restyledView.findViewById(R.id.container_decoder_reuse);
        final TextView rebuildDecoderReuseState = decoderReuseState;
        bindSwitchRow(decoderReuseRow, decoderReuseSwitch, settingsPrefs.getBoolean("decoder_reuse_disabled", false), new SwitchChangeListener(this, settings, dialogContext, rebuildDecoderReuseState, 3));

        setupClickableItem(restyledView.findViewById(R.id.container_hdr_mode), new SettingsAction(this, 4));

        View audioSoftwareRow = restyledView.findViewById(R.id.container_audio_software);
        final TextView rebuildAudioSoftwareState = audioSoftwareState;
        bindSwitchRow(audioSoftwareRow, audioSoftwareSwitch, settings.isSoftwareAudioDecoderPreferred(), new SettingsToggleListener(this, settings, dialogContext, rebuildAudioSoftwareState, 0));

        View videoSoftwareRow = restyledView.findViewById(R.id.container_video_software);
        final TextView rebuildVideoSoftwareState = videoSoftwareState;
        bindSwitchRow(videoSoftwareRow, videoSoftwareSwitch, settings.isSoftwareVideoDecoderPreferred(), new SettingsToggleListener(this, settings, dialogContext, rebuildVideoSoftwareState, 1));

        View hevcRow = restyledView.findViewById(R.id.container_disable_hevc_hw);
        final TextView rebuildHevcState = hevcState;
        bindSwitchRow(hevcRow, hevcSwitch, settingsPrefs.getBoolean("disable_hevc_hardware_decoders", false), new SettingsToggleListener(this, settings, dialogContext, rebuildHevcState, 2));

        View strictIdrRow = restyledView.findViewById(R.id.container_strict_idr);
        final TextView rebuildIdrState = idrState;
        bindSwitchRow(strictIdrRow, idrSwitch, settingsPrefs.getBoolean("strict_idr_start_enabled", false), new SwitchChangeListener(this, settings, dialogContext, rebuildIdrState, 4));

        View framerateRow = restyledView.findViewById(R.id.container_framerate_estimator);
        final TextView rebuildFramerateState = framerateState;
        bindSwitchRow(framerateRow, framerateSwitch, settingsPrefs.getBoolean("framerate_estimator_disabled", false), new SettingsToggleListener(this, settings, dialogContext, rebuildFramerateState, 3));

        View nativeResolutionClick = restyledView.findViewById(R.id.container_native_resolution);
        final TextView rebuildNativeResolutionState = nativeResolutionState;
        bindSwitchRow(nativeResolutionClick, nativeResolutionSwitch, settingsPrefs.getBoolean("native_resolution_enabled", false), new SwitchChangeListener(this, settings, dialogContext, rebuildNativeResolutionState, 0));

        View tvAutoResolutionClick = restyledView.findViewById(R.id.container_auto_resolution);
        final TextView rebuildTvAutoResolutionState = tvAutoResolutionState;
        bindSwitchRow(tvAutoResolutionClick, tvAutoResolutionSwitch, settings.isTvAutoResolutionEnabled(), new SwitchChangeListener(this, settings, dialogContext, rebuildTvAutoResolutionState, 1));

        View focusLabelsClick = restyledView.findViewById(R.id.container_player_focus_labels);
        final TextView rebuildFocusLabelsState = focusLabelsState;
        bindSwitchRow(focusLabelsClick, focusLabelsSwitch, AppUtils.isPlayerFocusLabelsEnabled(dialogContext), new CallbackDispatcher(this, rebuildContext, rebuildFocusLabelsState, 25));

        View clockOverlayClick = restyledView.findViewById(R.id.container_clock_overlay);
        final TextView rebuildClockOverlayState = clockOverlayState;
        final View rebuildClockPositionRow = clockPositionRow;
        final View rebuildClockOpacityRow = clockOpacityRow;
        final View rebuildClockSizeRow = clockSizeRow;
        // The clock overlay listener also receives the three sub-rows, whose visibility depends on
        // this switch.
        bindSwitchRow(clockOverlayClick, clockOverlaySwitch, settings.isClockOverlayEnabled(), new ListStateTask(this, settings, rebuildContext, rebuildClockOverlayState, rebuildClockPositionRow, rebuildClockOpacityRow, rebuildClockSizeRow));

        setupClickableItem(rebuildClockPositionRow, new SettingsAction(this, 0));
        setupClickableItem(rebuildClockOpacityRow, new SettingsAction(this, 1));
        setupClickableItem(rebuildClockSizeRow, new SettingsAction(this, 2));

        AlertDialog optionsDialog = DialogUtils.buildDialog(DialogUtils.createBuilder(rebuildContext)
                .setView(restyledView), new ShowFocusListener(option, restyledView));
        // Stored before show so that dismissDialog can find and close it.
        dialog = optionsDialog;
        dialogDismissEnabled = true;

        // dismissDialog removes the dialog's OnDismissListener before closing it.
        DialogUtils.setDismissCallback(optionsDialog, new DialogDismissListener(this, 0));
        optionsDialog.show();

        return true;
    }

    /**
     * Replaces any earlier secondary dialog quietly: its dismiss listener is removed and
     * secondDismissEnabled is false while it closes. The option that was pending moves to
     * previousOption. For example, runFromOptions(5, a) whose action calls this leaves
     * previousOption 5 and pendingOption -1.
     */
    public final void showSecondaryDialog(AlertDialog alertDialog) {
        AlertDialog previousDialog = secondaryDialog;
        if (previousDialog != null) {
            secondDismissEnabled = false;
            previousDialog.setOnDismissListener(null);
            previousDialog.dismiss();
            secondaryDialog = null;
            secondDismissEnabled = true;
        }

        secondaryDialog = alertDialog;
        secondDismissEnabled = true;
        previousOption = pendingOption;
        pendingOption = -1;
        dismissed = false;

        DialogUtils.setDismissCallback(alertDialog, new DialogDismissListener(this, 1));
        alertDialog.show();
    }

    /**
     * Does nothing for a null row. Blocking descendant focus makes the row take D-pad focus as one
     * unit, so an inner switch never takes focus on its own. Because the row is also focusable in
     * touch mode, a tap on an unfocused row first gives it focus, and Android performs the click
     * only when the row is already focused.
     */
    public static void setupClickableItem(View container, Action action) {
        if (container == null) return;

        if (container instanceof ViewGroup) {
            ((ViewGroup) container).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        container.setOnClickListener(new ActionClickListener(action, 12));

        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        Map focusedViews = DialogUtils.focusedViews;
        DialogStyler.padCompactRow(container);
        container.setOnFocusChangeListener(new ViewFocusEffectListener(12));
    }

    /**
     * Returns before touching the row when the switch is null, which leaves that row unbound. The
     * checked state is set before the listener is attached, so the initial value does not reach
     * the callback. A click on the row runs a SwitchToggleRunnable built on the switch.
     */
    public static void bindSwitchRow(View container, Switch toggle, boolean checked, PanelVisibilityCallback callback) {
        if (toggle == null) return;
        
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new CheckedChangeListener(callback, 9));
        
        setupClickableItem(container, new SwitchToggleRunnable(toggle, 2));
        
        if (container != null) {
            container.setFocusable(true);
            container.setFocusableInTouchMode(true);
            Map focusedViews = DialogUtils.focusedViews;
            DialogStyler.padCompactRow(container);
            container.setOnFocusChangeListener(new ViewFocusEffectListener(12));
        }
    }

    /**
     * Removes the row from layout and focus and drops its listeners, so neither D-pad nor touch
     * can reach it. The switch is disabled separately because it may be passed without a row.
     */
    public static void hideRow(View container, Switch toggle) {
        if (container != null) {
            container.setVisibility(View.GONE);
            container.setClickable(false);
            container.setFocusable(false);
            container.setFocusableInTouchMode(false);
            container.setOnClickListener(null);
            container.setOnFocusChangeListener(null);
        }
        if (toggle != null) {
            toggle.setEnabled(false);
        }
    }

    /**
     * A null label is skipped, so callers need not check for missing views.
     */
    public static void setStateText(TextView view, boolean enabled) {
        if (view != null) {
            view.setText(enabled ?
                    R.string.advanced_option_state_active :
                    R.string.advanced_option_state_inactive);
        }
    }

    /**
     * The label shows 1s for exactly 1000, 5s for exactly 5000, and 3s for any other delay. A
     * check mark is visible only on an exact match, so 2000 shows the 3s label with no check.
     * INVISIBLE keeps the hidden checks' space in the layout.
     */
    public static void setDelayOptionState(TextView text,
                                           ImageView check1s,
                                           ImageView check3s,
                                           ImageView check5s,
                                           long delayMs) {
        if (text != null) {
            if (delayMs == 1000L) {
                text.setText(R.string.auto_framerate_delay_option_1s);
            } else if (delayMs == 5000L) {
                text.setText(R.string.auto_framerate_delay_option_5s);
            } else {
                text.setText(R.string.auto_framerate_delay_option_3s);
            }
        }

        boolean select1s = delayMs == 1000L;
        if (check1s != null) {
            check1s.setVisibility(select1s ? View.VISIBLE : View.INVISIBLE);
        }

        boolean select3s = delayMs == 3000L;
        if (check3s != null) {
            check3s.setVisibility(select3s ? View.VISIBLE : View.INVISIBLE);
        }

        boolean select5s = delayMs == 5000L;
        if (check5s != null) {
            check5s.setVisibility(select5s ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * No-op when no main dialog is tracked. The listener is removed before dismiss, so the dismiss
     * callback set in showOptions does not run for this programmatic close.
     */
    public final void dismissDialog() {
        AlertDialog currentDialog = dialog;
        if (currentDialog == null) {
            return;
        }
        dialogDismissEnabled = false;
        currentDialog.setOnDismissListener(null);
        currentDialog.dismiss();
        dialog = null;
        dialogDismissEnabled = true;
    }
}
