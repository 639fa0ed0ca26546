// Parts of PreferencesClickListener.onClick that cannot compile here, as they are, out of the build:
// - kind 4's shared-setting guard: PreferencesFragment has no isAudioPassthroughEditable or showSharedSettingNotice,
//   and nothing in the tree makes or shows a setting shared elsewhere (audio passthrough is one stored switch that the
//   preferences and the player's dialog both write freely), so the check could only answer a fixed "editable"; the
//   check moved with the notice it guards.
package app.epg3;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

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
}
