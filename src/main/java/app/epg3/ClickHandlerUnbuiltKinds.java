// Kind 2 of ClickHandler (the player's advanced options: framerate switch, its delay and the top metadata overlay), built only from EpgFragmentFunctionUnbuiltKinds (already set apart), and reading members of another version of the guide screen (EpgFragment.applyFramerateMode); set apart as it is, out of the build.
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;
import app.core.PlayerSettings;
import app.core.ChannelBridge;
import androidx.appcompat.app.AlertDialog;
import app.playback.OverlayHolder;
import app.playback.PlayerAdvancedOptions;
import app.playback.PlayerOverlayViews;

/**
 * Saves the player's advanced options. The constructor fixes kind 2 and stores the dialog's
 * switches, the settings holder and the delay holder in the generic fields, which onClick casts
 * back.
 */
final class ClickHandlerUnbuiltKinds implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object data;
    public final View view;
    public final Object state;
    public final Object values;
    public final View auxView;

    /**
     * Only delays[0] is ever read. It holds a delay in milliseconds.
     */
    public ClickHandlerUnbuiltKinds(PlayerAdvancedOptions playerAdvancedOptions, Switch framerateSwitch, PlayerSettings appStateHolder, long[] delays, Switch metadataSwitch, AlertDialog alertDialog2) {
        this.kind = 2;
        this.target = playerAdvancedOptions;
        this.view = framerateSwitch;
        this.state = appStateHolder;
        this.values = delays;
        this.auxView = metadataSwitch;
        this.data = alertDialog2;
    }

    @Override
    public final void onClick(View clickedView) {
        int framerateMode = 1;
        Object target = this.target;
        Object data = this.data;
        Object state = this.state;
        Object values = this.values;
        View auxView = this.auxView;
        switch (2) {
            default:
                PlayerAdvancedOptions playerAdvancedOptions = (PlayerAdvancedOptions) target;
                CompoundButton framerateSwitch = (Switch) this.view;
                PlayerSettings appStateHolder2 = (PlayerSettings) state;
                long[] delays = (long[]) values;
                CompoundButton metadataSwitch = (Switch) auxView;
                AlertDialog dialog2 = (AlertDialog) data;
                EpgFragment epgFragment = playerAdvancedOptions.host.fragment;
                playerAdvancedOptions.updating = true;
                // The dismiss action is read and then cleared before it runs, so this click runs
                // it at most once. onOptionChanged is cleared as well.
                EpgRefocusRunnable dismissAction = playerAdvancedOptions.onDismissAction;
                PlayerOverlayViews playerOverlayViews = null;
                playerAdvancedOptions.onDismissAction = null;
                playerAdvancedOptions.onOptionChanged = null;
                if (dismissAction != null) {
                    dismissAction.run();
                }
                // framerateMode stays 1 only when the switch exists and is checked. A missing
                // switch counts as off.
                if (framerateSwitch == null || !framerateSwitch.isChecked()) {
                    framerateMode = 0;
                }
                appStateHolder2.setTvFramerateMode(framerateMode);
                // For example, 2000 is not an offered value, so it is stored as 3000, while 5000
                // is stored unchanged.
                long delay = delays[0];
                // Only the offered delays are stored, anything else falls back to 3 seconds
                if (delay != 1000 && delay != 3000 && delay != 5000) {
                    delay = 3000;
                }
                ((SharedPreferences) appStateHolder2.primary).edit().putLong("auto_framerate_switch_delay_ms", delay).apply();
                // Without a metadata switch, both the overlay flag and its stored preference are
                // left unchanged.
                if (metadataSwitch != null) {
                    boolean isChecked = metadataSwitch.isChecked();
                    // The fragment's flag is set before the write is attempted, so the overlay
                    // update below uses the new value even when persisting fails.
                    epgFragment.topMetadataOverlayEnabled = isChecked;
                    Context context = epgFragment.getContext();
                    if (context != null) {
                        try {
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putBoolean("pref_top_metadata_overlay_enabled", isChecked).apply();
                        } catch (Throwable ignored) {
                            // failing to persist the setting is not fatal
                        }
                    }
                    // When the fragment has no overlay holder, updateTopMetadataOverlay receives
                    // null.
                    OverlayHolder overlayHolder = epgFragment.overlayHolder;
                    if (overlayHolder != null) {
                        playerOverlayViews = (PlayerOverlayViews) overlayHolder.overlayHolder;
                    }
                    epgFragment.updateTopMetadataOverlay(playerOverlayViews);
                }
                // The framerate mode is applied to the fragment only after both settings are
                // stored, and the dialog is closed last.
                epgFragment.applyFramerateMode(framerateMode != 0);
                dialog2.dismiss();
                return;
        }
    }
}
