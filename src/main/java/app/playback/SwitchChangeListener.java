/*
 * Saves one advanced player option switch to the primary SharedPreferences and applies it at once,
 * with index choosing the option. Indices 0 and 1 refresh the EPG fragment's video settings and
 * resize the video. Indices 2 and 3, and any other index, pass a reason string to the host's
 * onSearchSubmit.
 */
package app.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

import app.epg3.EpgCallbacks;
import app.core.PlayerSettings;


public final class SwitchChangeListener implements PanelVisibilityCallback {
    public final int index;
    public final PlayerAdvancedOptions owner;
    public final PlayerSettings prefs;
    public final TextView label;

    public SwitchChangeListener(PlayerAdvancedOptions owner, PlayerSettings prefs, Context context, TextView label, int index) {
        this.index = index;
        this.owner = owner;
        this.prefs = prefs;
        this.label = label;
    }

    @Override
    public final void onVisibilityChanged(boolean z) {
        // Each case writes its boolean key with apply(), which saves asynchronously, then sets the
        // label's on/off text via setStateText before acting on the change.
        switch (this.index) {
            case 0 -> {
                PlayerSettings prefs = this.prefs;
                prefs.primary.edit().putBoolean("native_resolution_enabled", z).apply();
                PlayerAdvancedOptions.setStateText(this.label, z);
                EpgCallbacks host = this.owner.host;
                EpgFragment epgFragment = host.fragment;
                Regex regex = EpgFragment.REGEX;
                epgFragment.refreshVideoSettings();
                Player player = epgFragment.player;
                // getVideoSize is read only when a player exists; otherwise null is passed to
                // updateVideoSize.
                epgFragment.updateVideoSize(player != null ? player.getVideoSize() : null);
            }
            case 1 -> {
                this.prefs.primary.edit().putBoolean("auto_resolution_enabled_tv", z).apply();
                PlayerAdvancedOptions.setStateText(this.label, z);
                EpgCallbacks host2 = this.owner.host;
                EpgFragment fragment2 = host2.fragment;
                Regex regex = EpgFragment.REGEX;
                fragment2.refreshVideoSettings();
                Player player2 = fragment2.player;
                fragment2.updateVideoSize(player2 != null ? player2.getVideoSize() : null);
                // Unlike case 0, this case also calls applyTrackSettings on the host after the
                // resize.
                host2.applyTrackSettings();
            }
            case 2 -> {
                this.prefs.primary.edit().putBoolean("audio_tunneling_enabled", z).apply();
                PlayerAdvancedOptions.setStateText(this.label, z);
                // The string tells onSearchSubmit which toggle triggered the call; each case
                // passes its own value.
                this.owner.host.onSearchSubmit("tunneling-toggle");
            }
            case 3 -> {
                this.prefs.primary.edit().putBoolean("decoder_reuse_disabled", z).apply();
                PlayerAdvancedOptions.setStateText(this.label, z);
                this.owner.host.onSearchSubmit("decoder-reuse-toggle");
            }
            // Any index other than 0 to 3 lands here and writes strict_idr_start_enabled.
            default -> {
                this.prefs.primary.edit().putBoolean("strict_idr_start_enabled", z).apply();
                PlayerAdvancedOptions.setStateText(this.label, z);
                this.owner.host.onSearchSubmit("strict-idr-toggle");
            }
        }
    }
}
