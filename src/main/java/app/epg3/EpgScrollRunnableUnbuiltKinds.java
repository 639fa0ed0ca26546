// Kinds of EpgScrollRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlayerOverlayViews;
import kotlin.text.Regex;

public final class EpgScrollRunnableUnbuiltKinds
		implements Runnable {
	public final int mode;
	public final RecyclerView recyclerView;
	public final PlaylistNavigatorAdapter navigator;
	public final EpgFragment fragment;
	public final PlayerOverlayViews overlayViews;

	public EpgScrollRunnableUnbuiltKinds(RecyclerView recyclerView, PlaylistNavigatorAdapter navigator,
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
			default -> {
				Regex regex = EpgFragment.REGEX;
				RecyclerView recyclerView = this.recyclerView;
				// The holder is null while row 0 is not laid out yet, and focus then falls back to
				// the list itself.
				RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
				View itemView;
				if (holder != null && (itemView = holder.itemView) != null && itemView.isShown()) {
					holder.itemView.requestFocus();
				} else {
					recyclerView.requestFocus();
				}
				// Selection is unlocked only after focus has been placed.
				this.navigator.setSelectionLocked(false);
				this.fragment.applyOverlayState(this.overlayViews);
			}
		}
	}
}
