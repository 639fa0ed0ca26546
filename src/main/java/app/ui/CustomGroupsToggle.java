/*
 * Boolean callback that stores the custom-groups visibility flag in the settings fragment's shared
 * preferences. Selector 0 writes the TV flag and every other selector writes the movie flag, and
 * both branches resolve the key the same way.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import app.mywave.MyWaveUtils;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

public final class CustomGroupsToggle
implements BooleanCallback {
    public final int selector;
	public final MyWaveSettingsFragment fragment;
	@Override
    public void onResult(boolean v) {
        switch (this.selector) {
            default: {
                final MyWaveSettingsFragment fragment = this.fragment;
                final Context context = fragment.requireContext();
                final SharedPreferences.Editor edit = fragment.prefs.edit();
                final long playlistId = MyWaveUtils.getActivePlaylistId(context);
                // A positive active playlist id scopes the key to that playlist through
                // MyWaveUtils.playlistKey, while zero or a negative id falls back to the unscoped
                // global key, so each playlist keeps its own flag.
                if (playlistId > 0L) {
                    edit.putBoolean(MyWaveUtils.playlistKey(playlistId, "my_wave_show_movie_custom_groups"), v);
                }
                else {
                    edit.putBoolean("my_wave_show_movie_custom_groups", v);
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so reads of prefs right after this see the new value.
                edit.apply();
                break;
            }
            case 0: {
                final MyWaveSettingsFragment fragment = this.fragment;
                final Context context = fragment.requireContext();
                final SharedPreferences.Editor edit = fragment.prefs.edit();
                final long playlistId = MyWaveUtils.getActivePlaylistId(context);
                if (playlistId > 0L) {
                    edit.putBoolean(MyWaveUtils.playlistKey(playlistId, "my_wave_show_tv_custom_groups"), v);
                }
                else {
                    edit.putBoolean("my_wave_show_tv_custom_groups", v);
                }
                edit.apply();
                break;
            }
        }
    }
    
    public CustomGroupsToggle(final MyWaveSettingsFragment fragment, final int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }
}
