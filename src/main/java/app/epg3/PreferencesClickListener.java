/*
 * Handles clicks on rows of the preferences screen, with action picking the setting. Some clicks
 * go through runIfPermitted with a PreferenceRunnable, some flip a boolean preference directly and
 * rebind the row, and the rest open single-choice dialogs or the audio passthrough dialog. Each
 * choice dialog takes its builder from getBackupPreferences and preselects the entry that matches
 * the stored value. It then hands the chosen index, the value array and the row view to a listener
 * (PreferenceChoiceListener3, PreviewDelayListener or PreferenceDialogClickListener). The field
 * view is the row to rebind; the clicked view also goes to the passthrough dialog's focus restore
 * task.
 */
package app.epg3;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.callbacks2.DialogDismissListener;
import app.mywave.MyWaveUtils;
import app.core.PlayerSettings;
import app.core.AppUtils;
import app.core.StringUtils;
import app.database.dao.MultiCallback;
import app.net.RendererFactories;
import app.options.OptionLabels;
import app.playback.DialogStyler;
import app.recording.FocusOnShowListener;
import app.sports.DismissListener;
import app.ui.ClickDispatcher;
import ui.DialogUtils;
import app.ui2.PassthroughStatusListener;
import app.ui2.SwitchToggleListener;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;
import lastSession.ActionCodes;

public final class PreferencesClickListener implements View.OnClickListener {
    public final int action;
    public final PreferencesFragment fragment;
    public final View view;

    /**
     * i selects the branch in onClick; codes 0, 1, 3 and the default defer to PreferenceRunnable
     * actions 2, 3, 1 and 0.
     */
    public PreferencesClickListener(PreferencesFragment preferencesFragment, View view, int i) {
        this.action = i;
        this.fragment = preferencesFragment;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        final PreferencesFragment preferencesFragman = this.fragment;
        final View view3 = this.view;
        switch (this.action) {
            case 0:
                // runIfPermitted, given the setting's title string, decides whether the badge
                // toggle runnable runs.
                preferencesFragman.runIfPermitted(R.string.prefs_vod_new_content_badge, new PreferenceRunnable(preferencesFragman, view3, 2));
                return;
            case 1:
                preferencesFragman.runIfPermitted(R.string.prefs_vod_new_content_window, new PreferenceRunnable(preferencesFragman, view3, 3));
                return;
            case 2: {
                Context context = preferencesFragman.requireContext();
                boolean prefBoolean = false;
                try {
                    prefBoolean = context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("vod_episode_release_dates_on_cards", false);
                } catch (ClassCastException e) {
                    // A stored value of another type counts as disabled
                }
                // Inverts the stored flag, so when the value is missing or of another type, the
                // click turns it on.
                boolean z = !prefBoolean;
                preferencesFragman.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("vod_episode_release_dates_on_cards", z).apply();
                preferencesFragman.bindEpisodeReleaseDates(view3);
                preferencesFragman.onVodDisplaySettingsChanged();
                return;
            }
            case 3:
                preferencesFragman.runIfPermitted(R.string.prefs_vod_focus_zoom, new PreferenceRunnable(preferencesFragman, view3, 1));
                return;
            case 4:
                // Opens the audio passthrough dialog unless one is already showing
                if (preferencesFragman.isAdded() && preferencesFragman.isShownLayout(view3)) {
                    if (!preferencesFragman.isAudioPassthroughEditable()) {
                        preferencesFragman.showSharedSettingNotice(preferencesFragman.getString(R.string.prefs_audio_passthrough_shared_title));
                        return;
                    }
                    Dialog dialog = preferencesFragman.audioPassthroughDialog;
                    // The stored dialog stops a second dialog from opening while the first is
                    // still showing.
                    if (dialog == null || !dialog.isShowing()) {
                        PlayerSettings appStateHolder = PlayerSettings.getInstance(preferencesFragman.requireContext());
                        Context requireContext = preferencesFragman.requireContext();
                        boolean isAudioPassthroughEnabled = appStateHolder.isAudioPassthroughEnabled();
                        // The OK callback gets the fragment, row and settings holder; the restore
                        // task gets the clicked view and the row and runs when the dialog is
                        // dismissed.
                        MultiCallback passthroughCallback = new MultiCallback(preferencesFragman, view3, appStateHolder, 15);
                        FocusRestoreTask focusRestoreTask = new FocusRestoreTask(preferencesFragman, view, view3, 0);
                        View inflate = LayoutInflater.from(DialogUtils.createThemedDialog(0, requireContext)).inflate(R.layout.dialog_audio_passthrough, null);
                        Switch passthroughSwitch = (Switch) inflate.findViewById(R.id.switch_audio_passthrough);
                        TextView textView = (TextView) inflate.findViewById(R.id.text_passthrough_warning);
                        View findViewById = inflate.findViewById(R.id.container_passthrough_toggle);
                        View warningContainer = inflate.findViewById(R.id.container_passthrough_warning);
                        Button button = (Button) inflate.findViewById(R.id.btn_cancel);
                        Button button2 = (Button) inflate.findViewById(R.id.btn_ok);
                        boolean supportsPassthrough = RendererFactories.supportsPassthrough(requireContext);
                        passthroughSwitch.setChecked(isAudioPassthroughEnabled);
                        passthroughSwitch.setEnabled(true);
                        // The switch takes no clicks or focus of its own; the container row
                        // toggles it through SwitchToggleListener and gets focus when the dialog
                        // shows.
                        passthroughSwitch.setClickable(false);
                        passthroughSwitch.setFocusable(false);
                        passthroughSwitch.setFocusableInTouchMode(false);
                        // The not-supported text appears only when passthrough is on but the
                        // device lacks support; when passthrough is off, the warning text always
                        // shows. PassthroughStatusListener updates the text as the switch changes.
                        textView.setText((!isAudioPassthroughEnabled || supportsPassthrough) ? R.string.audio_passthrough_warning_text : R.string.audio_passthrough_status_not_supported);
                        passthroughSwitch.setOnCheckedChangeListener(new PassthroughStatusListener(textView, supportsPassthrough, 0));
                        findViewById.setOnClickListener(new SwitchToggleListener(passthroughSwitch, 0));
                        AlertDialog buildDialog = DialogUtils.buildDialog(DialogUtils.createBuilder(requireContext).setView(inflate), new FocusOnShowListener(findViewById, 1));
                        button.setOnClickListener(new DialogDismissListener(buildDialog, 2));
                        // OK passes the dialog and the switch state holder to the callback; Cancel
                        // only dismisses.
                        button2.setOnClickListener(new ClickDispatcher(passthroughCallback, buildDialog, passthroughSwitch, 8));
                        DialogUtils.setDismissCallback(buildDialog, new DismissListener(focusRestoreTask, 2));
                        buildDialog.show();
                        // Title and row styling are applied after show().
                        DialogStyler.styleTitleText((TextView) inflate.findViewById(R.id.textAudioPassthroughDialogTitle));
                        DialogStyler.padCompactRow(findViewById);
                        DialogStyler.padCompactRow(warningContainer);
                        // Kept so the next click can check whether this dialog is still showing.
                        preferencesFragman.audioPassthroughDialog = buildDialog;
                    }
                }
                return;
            case 5: {
                // Labels pair with modes by index; the ordinal of the saved guide autoplay mode
                // preselects a row.
                int[] modes = ActionCodes.values(3);
                String[] labels = new String[modes.length];
                for (int i3 = 0; i3 < modes.length; i3++) {
                    labels[i3] = preferencesFragman.getString(OptionLabels.autoPlayLabel(modes[i3]));
                }
                AlertDialog.Builder builder = preferencesFragman.getBackupPreferences();
                builder.setTitle(R.string.advanced_option_auto_play_last_channel_on_guide_entry);
                builder.setSingleChoiceItems(labels, ActionCodes.ordinal(AppUtils.getGuideAutoplayMode(preferencesFragman.requireContext())), new PreferenceChoiceListener3(preferencesFragman, modes, view3, 0));
                // Cancel has no listener, so it closes the dialog and leaves the setting
                // unchanged.
                PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                return;
            }
            case 6: {
                AlertDialog.Builder builder = preferencesFragman.getBackupPreferences();
                builder.setTitle(R.string.prefs_tv_my_wave_channel_click_title);
                String[] labels = {preferencesFragman.getString(R.string.prefs_tv_my_wave_channel_click_fullscreen), preferencesFragman.getString(R.string.prefs_tv_my_wave_channel_click_preview)};
                // The flag defaults to true, which selects row 0 (fullscreen); false selects row 1
                // (preview).
                int selected = !MyWaveUtils.getPrefs(preferencesFragman.requireContext()).getBoolean("tv_my_wave_channel_fullscreen_on_click", true) ? 1 : 0;
                builder.setSingleChoiceItems(labels, selected, new PreferenceDialogClickListener(preferencesFragman, view3, 0));
                PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                return;
            }
            case 7: {
                int scope = StringUtils.getFocusPreviewScope(preferencesFragman.requireContext());
                // Scope values 1 to 4 pair by position with disabled, guide, player EPG and both.
                int[] scopes = {1, 2, 3, 4};
                String[] labels = {preferencesFragman.getString(R.string.prefs_live_focus_preview_scope_disabled), preferencesFragman.getString(R.string.prefs_live_focus_preview_scope_guide), preferencesFragman.getString(R.string.prefs_live_focus_preview_scope_player_epg), preferencesFragman.getString(R.string.prefs_live_focus_preview_scope_both)};
                AlertDialog.Builder builder = preferencesFragman.getBackupPreferences();
                builder.setTitle(R.string.prefs_live_focus_preview_scope_title);
                builder.setSingleChoiceItems(labels, ActionCodes.ordinal(scope), new PreferenceChoiceListener3(preferencesFragman, scopes, view3, 1));
                PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                return;
            }
            case 8: {
                // Index 0 is a zero delay shown with the current-delay label; the other entries
                // are 1, 2, 3 and 5 seconds.
                final long[] delays = {0L, 1000L, 2000L, 3000L, 5000L};
                String[] labels = {preferencesFragman.getString(R.string.prefs_live_focus_preview_delay_current), preferencesFragman.formatSecondsLabel(1000L), preferencesFragman.formatSecondsLabel(2000L), preferencesFragman.formatSecondsLabel(3000L), preferencesFragman.formatSecondsLabel(5000L)};
                long current = StringUtils.getFocusPreviewDelay(preferencesFragman.requireContext());
                AlertDialog.Builder builder = preferencesFragman.getBackupPreferences();
                builder.setTitle(R.string.prefs_live_focus_preview_delay_title);
                int i5 = 0;
                // Finds the stored delay's position, falling back to 0. For example, 3000 gives 3,
                // while 4000 matches nothing and selects the first row.
                while (true) {
                    if (i5 >= 5) {
                        i5 = 0;
                        break;
                    }
                    if (delays[i5] == current) {
                        break;
                    }
                    i5++;
                }
                builder.setSingleChoiceItems(labels, i5, new PreviewDelayListener(preferencesFragman, delays, view3, 0));
                PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                return;
            }
            case 9: {
                // Flips the auto fullscreen flag that EpgRunnable's fullscreen step reads, then
                // rebinds the preview row.
                boolean enabled = !StringUtils.isFocusPreviewAutoFullscreen(preferencesFragman.requireContext());
                StringUtils.getPrefs(preferencesFragman.requireContext()).edit().putBoolean("live_focus_preview_auto_fullscreen", enabled).apply();
                preferencesFragman.bindLiveFocusPreview(view3);
                return;
            }
            case 10: {
                // Unlike the preview delay there is no zero option; a stored value that matches
                // nothing preselects 1000 ms at index 0.
                final long[] delays = {1000L, 2000L, 3000L, 5000L};
                String[] labels = {preferencesFragman.formatSecondsLabel(1000L), preferencesFragman.formatSecondsLabel(2000L), preferencesFragman.formatSecondsLabel(3000L), preferencesFragman.formatSecondsLabel(5000L)};
                long current = StringUtils.getAutoFullscreenDelay(preferencesFragman.requireContext());
                AlertDialog.Builder builder = preferencesFragman.getBackupPreferences();
                builder.setTitle(R.string.prefs_live_focus_auto_fullscreen_delay_title);
                int selected = 0;
                for (int i6 = 0; i6 < 4; i6++) {
                    if (delays[i6] == current) {
                        selected = i6;
                        break;
                    }
                }
                builder.setSingleChoiceItems(labels, selected, new PreviewDelayListener(preferencesFragman, delays, view3, 1));
                PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                return;
            }
            case 11:
                if (preferencesFragman.isAdded()) {
                    // Offers 3 to 30 seconds: row i stands for i + 3 seconds, and 5 seconds uses
                    // the default-value label.
                    String[] labels = new String[28];
                    for (int i7 = 0; i7 < 28; i7++) {
                        int i8 = i7 + 3;
                        labels[i7] = preferencesFragman.getString(i8 == 5 ? R.string.prefs_player_controls_auto_hide_default_value : R.string.prefs_player_controls_auto_hide_value, Integer.valueOf(i8));
                    }
                    // Turns seconds back into a row; for example, 5 seconds selects row 2.
                    int autoHideSeconds = AppUtils.getAutoHideSeconds(preferencesFragman.requireContext()) - 3;
                    AlertDialog.Builder builder = preferencesFragman.getBackupPreferences();
                    builder.setTitle(R.string.prefs_player_controls_auto_hide_title);
                    builder.setSingleChoiceItems(labels, autoHideSeconds, new PreferenceDialogClickListener(preferencesFragman, view3, 1));
                    PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                }
                return;
            default:
                // The always-external-VOD toggle, also gated by runIfPermitted.
                preferencesFragman.runIfPermitted(R.string.prefs_always_external_vod, new PreferenceRunnable(preferencesFragman, view3, 0));
                return;
        }
    }
}
