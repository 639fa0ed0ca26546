/*
 * Reacts to one advanced-option toggle, chosen by mode, by writing its boolean to the settings
 * preferences, updating the state label and then notifying the host. Modes 0 and 1 write both the
 * TV and the plain keys for software audio or video decoders, mode 2 disables hardware HEVC
 * decoding, and the default sets the frame-rate estimator flag. The first three modes show a
 * caution toast when the toggle is turned on and pass the host a tag naming the toggle.
 */
package app.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import app.core.PlayerSettings;
import app.core.PlaylistUtils;
import app.epg3.EpgCallbacks;

public final class SettingsToggleListener implements PanelVisibilityCallback {

    public final int mode;
    public final PlayerAdvancedOptions owner;
    public final PlayerSettings settings;
    public final Context context;
    public final TextView label;

    public SettingsToggleListener(PlayerAdvancedOptions owner, PlayerSettings settings,
                                  Context context, TextView label, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.settings = settings;
        this.context = context;
        this.label = label;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        switch (mode) {
            case 0:
                // Both keys get the same value in one edit, so the TV and general settings stay
                // equal.
                settings.preferences.edit()
                        .putBoolean("prefer_software_audio_decoders_tv", visible)
                        .putBoolean("prefer_software_audio_decoders", visible).apply();
                PlayerAdvancedOptions.setStateText(label, visible);
                // The caution toast appears only when a toggle is turned on, never when it is
                // turned off.
                if (visible) {
                    PlaylistUtils.makeToast(context, R.string.advanced_option_caution_audio_software, Toast.LENGTH_SHORT).show();
                }
                // The tag identifies which toggle caused the refresh.
                owner.host.onSearchSubmit("software-audio-toggle");
                break;
            case 1:
                settings.preferences.edit()
                        .putBoolean("prefer_software_video_decoders_tv", visible)
                        .putBoolean("prefer_software_video_decoders", visible).apply();
                PlayerAdvancedOptions.setStateText(label, visible);
                if (visible) {
                    PlaylistUtils.makeToast(context, R.string.advanced_option_caution_video_software, Toast.LENGTH_SHORT).show();
                }
                owner.host.onSearchSubmit("software-video-toggle");
                break;
            case 2:
                settings.preferences.edit()
                        .putBoolean("disable_hevc_hardware_decoders", visible).apply();
                PlayerAdvancedOptions.setStateText(label, visible);
                if (visible) {
                    PlaylistUtils.makeToast(context, R.string.advanced_option_caution_hevc_hw, Toast.LENGTH_SHORT).show();
                }
                owner.host.onSearchSubmit("disable-hevc-hw-toggle");
                break;
            // Any mode other than 0 to 2 lands here. There is no toast and no track refresh.
            default:
                settings.preferences.edit()
                        .putBoolean("framerate_estimator_disabled", visible).apply();
                PlayerAdvancedOptions.setStateText(label, visible);
                EpgCallbacks host = owner.host;
                // Frame-rate handling is reapplied with the current auto setting, read from the
                // PlayerSettings instance for this context rather than from the stored reference.
                boolean framerateAuto = PlayerSettings.getInstance(context).isTvFramerateAuto();
                EpgFragment fragment = host.fragment;
                fragment.applyCurrentFrameRate(framerateAuto);
        }
    }
}
