// Statements of SettingsToggleListener.onVisibilityChanged (the default mode, the framerate estimator toggle) that
// cannot compile here: EpgFragment holds no frame-rate controller and has no applyCurrentFrameRate. They stand here as they are, out of the build.
package app.playback;

import android.content.Context;

import com.albevo.wave_iptv.EpgFragment;

import app.core.PlayerSettings;
import app.epg3.EpgCallbacks;

final class SettingsToggleListenerUnbuiltKinds {
    // In onVisibilityChanged's default branch, after PlayerAdvancedOptions.setStateText(label, visible).
    static void reapplyFrameRate(PlayerAdvancedOptions owner, Context context) {
                EpgCallbacks host = owner.host;
                boolean framerateAuto = PlayerSettings.getInstance(context).isTvFramerateAuto();
                EpgFragment fragment = host.fragment;
                fragment.applyCurrentFrameRate(framerateAuto);
    }
}
