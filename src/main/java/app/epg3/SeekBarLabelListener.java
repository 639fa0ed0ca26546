/*
 * Shows a SeekBar's progress as text in a label while it changes; the mode selects the format.
 * Mode 0 shows a percentage through PreferencesFragment.formatPercent, and any other mode shows an
 * opacity string from the owning VideoPlayerActivity. Touch start and stop do nothing.
 */
package app.epg3;

import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    /**
     * Typed Object and cast only outside mode 0, so mode 0 works with any owner, null included,
     * while other modes require a VideoPlayerActivity.
     */
    public final Object owner;
    public final TextView label;

    public SeekBarLabelListener(Object owner, TextView label, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.label = label;
    }

    private final void onSeekBarPrimed(SeekBar seekBar) {}
    private final void onSeekBarReset(SeekBar seekBar) {}
    private final void onSeekBarParked(SeekBar seekBar) {}
    private final void onSeekBarSettled(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                // With a null label, progress changes do nothing.
                if (label != null) {
                    label.setText(PreferencesFragment.formatPercent(progress));
                }
                break;
            default:
                if (label != null) {
                    VideoPlayerActivity activity = (VideoPlayerActivity) owner;
                    ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                    // The cast to VideoPlayerActivity happens only when a label exists; any other
                    // owner type throws a ClassCastException here.
                    label.setText(activity.formatOpacity(progress));
                }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {}
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {}
    }
}
