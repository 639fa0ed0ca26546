// Parts of PreferencesClickListener.onClick that cannot compile here, as they are, out of the build:
// - kind 4's shared-setting guard: PreferencesFragment has no isAudioPassthroughEditable or showSharedSettingNotice,
//   and no notion of a setting shared elsewhere exists in the tree (the check moved with the notice it guards);
// - kind 5, the guide autoplay mode dialog: its mode labels (app.options.OptionLabels.autoPlayLabel) and their
//   strings exist nowhere, and nothing in the tree shows what mode 2 means.
package app.epg3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.AppUtils;
import app.options.OptionLabels;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;
import lastSession.ActionCodes;

final class PreferencesClickListenerUnbuiltKinds {
    // Kind 4, before the passthrough dialog is looked up.
    static void sharedSettingGuard(PreferencesFragment preferencesFragman) {
                    // When the setting can't be edited here, a notice is shown instead of the
                    // dialog.
                    if (!preferencesFragman.isAudioPassthroughEditable()) {
                        preferencesFragman.showSharedSettingNotice(preferencesFragman.getString(R.string.prefs_audio_passthrough_shared_title));
                        return;
                    }
    }

    static void run(int kind, PreferencesFragment preferencesFragman, View view3) {
        switch (kind) {
            case 5: {
                // Labels follow the order in which ActionCodes returns the modes, so list position
                // i maps back to modes[i] in the listener.
                int[] modes = ActionCodes.values(3);
                String[] labels = new String[modes.length];
                for (int i3 = 0; i3 < modes.length; i3++) {
                    labels[i3] = preferencesFragman.getString(OptionLabels.autoPlayLabel(modes[i3]));
                }
                AlertDialog.Builder builder = preferencesFragman.getBackupPreferences();
                builder.setTitle(R.string.advanced_option_auto_play_last_channel_on_guide_entry);
                builder.setSingleChoiceItems(labels, ActionCodes.ordinal(AppUtils.getGuideAutoplayMode(preferencesFragman.requireContext())), new PreferenceChoiceListener3(preferencesFragman, modes, view3, 0));
                // Cancel has a null listener, so it only closes the dialog.
                PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                return;
            }
        }
    }
}
