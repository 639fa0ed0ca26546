/*
 * Seek bar listener that saves the clock overlay opacity while the user drags. It writes the
 * progress value to PlayerSettings, updates the optional label with the formatted value, and then
 * calls the player host's onOverlayChanged.
 */
package app.playback;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

import app.core.PlayerSettings;

public final class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerAdvancedOptions playerController;
    public final PlayerSettings navigator;
    public final TextView opacityLabel;
    public final Context context;

    public OpacitySeekListener(PlayerAdvancedOptions playerController, PlayerSettings navigator, TextView opacityLabel, Context context) {
        this.playerController = playerController;
        this.navigator = navigator;
        this.opacityLabel = opacityLabel;
        this.context = context;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls are ignored, so setting up the bar does not write
        // settings or notify the host.
        if (!fromUser) {
            return;
        }

        this.navigator.setClockOverlayAlpha(progress);
        if (opacityLabel != null) {
            opacityLabel.setText(context.getString(R.string.player_clock_overlay_opacity_value, progress));
        }

        this.playerController.host.onOverlayChanged();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
