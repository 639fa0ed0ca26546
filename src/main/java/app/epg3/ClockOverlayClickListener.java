/*
 * Click handler for the clock overlay settings rows. Each click passes the anchor view, a title
 * string and a ClockOverlayDialogRunnable bound to valueView to showPremiumGate, with mode
 * choosing which setting the dialog edits.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.ExecutorService;

public final class ClockOverlayClickListener implements View.OnClickListener {

	public final int mode;
	public final VideoPlayerActivity activity;
	public final View anchorView;
	public final TextView valueView;

	/**
	 * The constructor takes the view before the TextView; the last argument is the row mode, not
	 * the runnable's mode.
	 */
	public ClockOverlayClickListener(
			VideoPlayerActivity videoPlayerActivity, View view, TextView textView, int i) {
		this.mode = i;
		this.activity = videoPlayerActivity;
		this.anchorView = view;
		this.valueView = textView;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View view) {
		int i = this.mode;
		TextView textView = this.valueView;
		View view2 = this.anchorView;
		VideoPlayerActivity videoPlayerActivity = this.activity;
		// The listener mode and the runnable mode differ: 0 gives position with runnable mode 2, 1
		// gives opacity with runnable mode 0, and any other value gives size with runnable mode 1.
		switch (i) {
			case 0:
				ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
				videoPlayerActivity.showPremiumGate(
						view2,
						R.string.player_clock_overlay_position_title,
						new ClockOverlayDialogRunnable(videoPlayerActivity, textView, 2));
				break;
			case 1:
				ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
				videoPlayerActivity.showPremiumGate(
						view2,
						R.string.player_clock_overlay_opacity_title,
						new ClockOverlayDialogRunnable(videoPlayerActivity, textView, 0));
				break;
			default:
				ExecutorService executorService3 = VideoPlayerActivity.backgroundExecutor;
				videoPlayerActivity.showPremiumGate(
						view2,
						R.string.player_clock_overlay_size_title,
						new ClockOverlayDialogRunnable(videoPlayerActivity, textView, 1));
				break;
		}
	}
}
