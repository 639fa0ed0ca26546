/*
 * Turns off one player setting when run, choosing it by the integer kind fixed at construction.
 * Some kinds go through PlayerSettings setters; the rest write false, or zero, straight into the
 * settings' primary SharedPreferences under a fixed key. Kinds 0 to 17 each select one setting,
 * and every other value, negatives included, disables the clock overlay.
 */
package app.core;

import android.content.SharedPreferences;

public final class SettingsResetTask implements Runnable {
    public final int kind;
    public final PlayerSettings settings;

    public SettingsResetTask(PlayerSettings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                settings.setPassthroughEnabled(false);
                break;
            case 1:
                // Cases like this hand the preference key and false to a shared helper rather than
                // to a PlayerSettings setter.
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "audio_tunneling_enabled", false);
                break;
            case 2:
                // Framerate modes are reset to 0 through setters, one for TV and one for VOD.
                settings.setTvFramerateMode(0);
                break;
            case 3:
                settings.setVodFramerateMode(0);
                break;
            case 4:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "auto_resolution_enabled_tv", false);
                break;
            case 5:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "auto_resolution_enabled_vod", false);
                break;
            case 6:
                // Both the TV-specific and the general audio decoder keys are cleared in one
                // editor, so they land in a single apply, which updates memory at once and writes
                // to disk in the background.
                SharedPreferences primary = settings.primary;
                primary.edit().putBoolean("prefer_software_audio_decoders_tv", false).putBoolean("prefer_software_audio_decoders", false).apply();
                break;
            case 7:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "prefer_software_audio_decoders_vod", false);
                break;
            case 8:
                // The same paired reset for the video decoder preferences, TV and general keys
                // together.
                SharedPreferences primary2 = settings.primary;
                primary2.edit().putBoolean("prefer_software_video_decoders_tv", false).putBoolean("prefer_software_video_decoders", false).apply();
                break;
            case 9:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "disable_hevc_hardware_decoders", false);
                break;
            case 10:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "prefer_software_video_decoders_vod", false);
                break;
            case 11:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "strict_idr_start_enabled", false);
                break;
            case 12:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "framerate_estimator_disabled", false);
                break;
            case 13:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "native_resolution_enabled", false);
                break;
            case 14:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "decoder_reuse_disabled", false);
                break;
            case 15:
                SharedPreferences primary3 = settings.primary;
                // hdr_mode_tv is stored as an int, so the reset writes 0 instead of false.
                primary3.edit().putInt("hdr_mode_tv", 0).apply();
                break;
            case 16:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "force_deinterlace_enabled", false);
                break;
            case 17:
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(settings.primary, "mbaff_workaround_enabled", false);
                break;
            default:
                settings.setClockOverlayEnabled(false);
                break;
        }
    }
}
