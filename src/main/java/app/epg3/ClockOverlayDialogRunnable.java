/*
 * Builds one of the clock overlay settings dialogs, or looks up a series tagline, depending on
 * mode. Modes 0 to 2 read the current value from PlayerSettings, clamp it into range and open an
 * opacity slider, a size list or a position list. DialogClickListener and
 * ClockOverlayChoiceListener handle the choices there and update the passed text view. Each dialog
 * gets a VideoDialogDismissListener and is followed by onMenuDialogShown on the activity. Any
 * other mode finds the current episode's series in AppDatabase and posts the result back to the
 * text view through postIfAlive.
 */
package app.epg3;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import app.core.PlayerSettings;
import ui.DialogUtils;

import java.util.concurrent.ExecutorService;

public final class ClockOverlayDialogRunnable implements Runnable {
    /**
     * 0 opens the opacity slider, 1 the size list and 2 the position list; any other value runs
     * the database lookup, whose result is posted rather than set on the view directly.
     */
    public final int mode;
    public final VideoPlayerActivity activity;
    /**
     * Text view handed to the listeners and updaters; in the lookup mode it is the target of the
     * tagline or of the fallback task.
     */
    public final TextView clockView;

    public ClockOverlayDialogRunnable(VideoPlayerActivity videoPlayerActivity, TextView textView, int i) {
        this.mode = i;
        this.activity = videoPlayerActivity;
        this.clockView = textView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ExecutorService executorService = VideoPlayerActivity.EXECUTOR;
                VideoPlayerActivity videoPlayerActivity = this.activity;
                PlayerSettings settings = PlayerSettings.getInstance(videoPlayerActivity);
                View view = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_clock_opacity, null);
                TextView textView = (TextView) view.findViewById(R.id.textClockOpacityValue);
                SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekClockOpacity);
                // The stored opacity is clamped to 0..100 to match the seek bar range. For
                // example, a stored 130 shows and starts at 100, and a stored -5 at 0.
                final int coerceIn = Math.max(0, Math.min(100, settings.getClockOverlayOpacity()));
                if (textView != null) {
                    textView.setText(videoPlayerActivity.formatUiProgress(coerceIn));
                }
                if (seekBar != null) {
                    seekBar.setMax(100);
                    seekBar.setProgress(coerceIn);
                    // Slider moves drive the label through SeekBarLabelListener. The OK button's
                    // DialogClickListener gets the seek bar, the starting value, the settings and
                    // the text view.
                    seekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(videoPlayerActivity, textView, 1));
                }
                // Cancel has a null listener, so it only closes the dialog.
                Dialog opacityDialog = DialogUtils.create(new androidx.appcompat.app.AlertDialog.Builder(videoPlayerActivity, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity.getString(R.string.player_clock_overlay_opacity_title)).setView(view).setPositiveButton(android.R.string.ok, new DialogClickListener(videoPlayerActivity, seekBar, coerceIn, settings, this.clockView)).setNegativeButton(android.R.string.cancel, null), null);
                DialogUtils.setOnDismiss(opacityDialog, new VideoDialogDismissListener(videoPlayerActivity, 6));
                opacityDialog.show();
                if (seekBar != null) {
                    // Focus is requested after show(), once the dialog's views are attached, so
                    // the slider is the first focused control.
                    seekBar.requestFocus();
                }
                videoPlayerActivity.onMenuDialogShown();
                return;
            case 1:
                ExecutorService executorService2 = VideoPlayerActivity.EXECUTOR;
                PlayerSettings settings2 = PlayerSettings.getInstance(this.activity);
                final VideoPlayerActivity videoPlayerActivity2 = this.activity;
                final TextView textView2 = this.clockView;
                String[] labels = {videoPlayerActivity2.getString(R.string.player_clock_overlay_size_small), videoPlayerActivity2.getString(R.string.player_clock_overlay_size_medium), videoPlayerActivity2.getString(R.string.player_clock_overlay_size_large)};
                final int selectedSize = settings2.getClockOverlaySize();
                // The size is clamped to the three rows 0..2, so an out-of-range stored value
                // still checks a real row. For example, 5 checks row 2, the large one.
                final int safeSelection = Math.max(0, Math.min(2, selectedSize));
                // There is no OK button: ClockOverlayChoiceListener mode 1 saves the tapped size
                // and closes the dialog.
                androidx.appcompat.app.AlertDialog sizeDialog = DialogUtils.create(new androidx.appcompat.app.AlertDialog.Builder(videoPlayerActivity2, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity2.getString(R.string.player_clock_overlay_size_title)).setSingleChoiceItems(labels, safeSelection, new ClockOverlayChoiceListener(videoPlayerActivity2, settings2, textView2, 1)).setNegativeButton(android.R.string.cancel, null), null);
                DialogUtils.setOnDismiss(sizeDialog, new VideoDialogDismissListener(videoPlayerActivity2, 5));
                sizeDialog.show();
                // The list selection is set after show() because getListView() belongs to the
                // created dialog.
                videoPlayerActivity2.setupListSelection(sizeDialog.getListView(), safeSelection);
                videoPlayerActivity2.onMenuDialogShown();
                return;
            case 2:
                ExecutorService executorService3 = VideoPlayerActivity.EXECUTOR;
                PlayerSettings settings3 = PlayerSettings.getInstance(this.activity);
                final VideoPlayerActivity videoPlayerActivity3 = this.activity;
                final TextView textView3 = this.clockView;
                String[] labels2 = {videoPlayerActivity3.getString(R.string.player_clock_overlay_position_top_left), videoPlayerActivity3.getString(R.string.player_clock_overlay_position_top_right), videoPlayerActivity3.getString(R.string.player_clock_overlay_position_bottom_left), videoPlayerActivity3.getString(R.string.player_clock_overlay_position_bottom_right)};
                final int selectedPosition = settings3.getClockOverlayPosition();
                // The position is clamped to the four rows 0..3, in the order top left, top right,
                // bottom left, bottom right.
                final int safeSelection2 = Math.max(0, Math.min(3, selectedPosition));
                // ClockOverlayChoiceListener mode 0 writes the tapped row to the position
                // preference.
                androidx.appcompat.app.AlertDialog positionDialog = DialogUtils.create(new androidx.appcompat.app.AlertDialog.Builder(videoPlayerActivity3, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity3.getString(R.string.player_clock_overlay_position_title)).setSingleChoiceItems(labels2, safeSelection2, new ClockOverlayChoiceListener(videoPlayerActivity3, settings3, textView3, 0)).setNegativeButton(android.R.string.cancel, null), null);
                DialogUtils.setOnDismiss(positionDialog, new VideoDialogDismissListener(videoPlayerActivity3, 4));
                positionDialog.show();
                videoPlayerActivity3.setupListSelection(positionDialog.getListView(), safeSelection2);
                videoPlayerActivity3.onMenuDialogShown();
                return;
            default:
                ExecutorService executorService4 = VideoPlayerActivity.EXECUTOR;
                try {
                    AppDatabase db = AppDatabase.getInstance(this.activity.getApplicationContext());
                    EpisodeEntity episodeEntity = this.activity.currentEpisode;
                    // The episode's serieId, seriesId and playlistId all go to findSerie. A null
                    // currentEpisode throws on this line and ends up in the catch below.
                    SerieEntity serie = this.activity.findSerie(db, episodeEntity.serieId, episodeEntity.seriesId, episodeEntity.playlistId);
                    // A missing series gives a null tagline, which is still passed to the updater.
                    String tagline = serie != null ? serie.tagline : null;
                    Runnable runnable2 = new PlayerTextUpdater(this.activity, tagline, this.clockView, 2);
                    this.activity.postIfAlive(runnable2);
                } catch (Exception e) {
                    // Any exception, from the database or from a null episode, posts a
                    // TextViewTask for the same view instead of the tagline updater.
                    Runnable runnable = new TextViewTask(this.clockView, 5);
                    this.activity.postIfAlive(runnable);
                }
                return;
        }
    }
}
