/*
 * When run in mode 0, scrolls an EPG RecyclerView back to position 0. It then posts a copy of
 * itself with mode 1 on the same view 120 ms later, carrying along the navigator, fragment and
 * overlay views.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlayerOverlayViews;
import kotlin.text.Regex;

public final class EpgScrollRunnable
		implements Runnable {
	public final int mode;
	public final RecyclerView recyclerView;
	public final PlaylistNavigatorAdapter navigator;
	public final EpgFragment fragment;
	public final PlayerOverlayViews overlayViews;

	public EpgScrollRunnable(RecyclerView recyclerView, PlaylistNavigatorAdapter navigator,
			EpgFragment fragment, PlayerOverlayViews overlayViews, int mode) {
		this.mode = mode;
		this.recyclerView = recyclerView;
		this.navigator = navigator;
		this.fragment = fragment;
		this.overlayViews = overlayViews;
	}

	@Override
	public final void run() {
		switch (this.mode) {
			case 0 -> {
				Regex regex = EpgFragment.REGEX;
				RecyclerView recyclerView = this.recyclerView;
				// scrollToPosition only requests the jump. The new position takes effect on a
				// later layout pass, which is why the follow-up is posted with a delay and not run
				// at once.
				recyclerView.scrollToPosition(0);
				// Focus the first row once the scroll has been laid out
				recyclerView.postDelayed(new EpgScrollRunnable(recyclerView, this.navigator,
						this.fragment, this.overlayViews, 1), 120L);
			}
		}
	}
}
