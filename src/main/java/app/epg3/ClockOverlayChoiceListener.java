/*
 * Handles a pick in the clock overlay choice dialogs. Mode 0 stores the picked row index as the
 * clock position, and any other mode stores it as the clock size. Either way it refreshes the
 * optional text view, asks the activity to update the overlay and closes the dialog, so a tap
 * takes effect at once without an OK button.
 */
package app.epg3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import app.core.PlayerSettings;

import java.util.concurrent.ExecutorService;

public final class ClockOverlayChoiceListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch: 0 stores the position and any other value stores the size.
     * ClockOverlayDialogRunnable passes 0 for its position list and 1 for its size list.
     */
    public final int mode;
    public final VideoPlayerActivity activity;
    public final PlayerSettings settings;
    public final TextView valueView;

    public ClockOverlayChoiceListener(VideoPlayerActivity videoPlayerActivity, PlayerSettings appStateHolder, TextView textView, int i) {
        this.mode = i;
        this.activity = videoPlayerActivity;
        this.settings = appStateHolder;
        this.valueView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                ExecutorService executorService = VideoPlayerActivity.EXECUTOR;
                // The position goes straight into preferences under player_clock_overlay_position,
                // while the size goes through setClockOverlaySize. Here i is the checked row, 0 to
                // 3 in the four-corner list.
                this.settings.preferences.edit().putInt("player_clock_overlay_position", i).apply();
                if (this.valueView != null) {
                    this.valueView.setText(this.activity.getClockPositionLabel(i));
                }
                this.activity.updateClockOverlay();
                dialogInterface.dismiss();
                return;
            default:
                ExecutorService executorService2 = VideoPlayerActivity.EXECUTOR;
                this.settings.setClockOverlaySize(i);
                if (this.valueView != null) {
                    // Maps the index to a label: 0 is small, 2 is large, and any other value, 1
                    // included, is medium. For example, tapping the third row gives i = 2 and the
                    // large label.
                    String valueText = i == 0 ? this.activity.getString(R.string.player_clock_overlay_size_small) : i == 2 ? this.activity.getString(R.string.player_clock_overlay_size_large) : this.activity.getString(R.string.player_clock_overlay_size_medium);
                    this.valueView.setText(valueText);
                }
                this.activity.updateClockOverlay();
                dialogInterface.dismiss();
                return;
        }
    }
}
