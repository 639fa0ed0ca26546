/*
 * Keeps two arrow views in step with a RecyclerView by calling updateScrollArrows after every
 * scroll. The PlayerViewHelper passed to the constructor is not stored.
 */
package app.playback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollSyncListener extends RecyclerView.OnScrollListener {
    public final View firstView;
    public final View secondView;

    public ScrollSyncListener(PlayerViewHelper playerViewHelper, View view, View secondView) {
        this.firstView = view;
        this.secondView = secondView;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i7, int i8) {
        PlayerViewHelper.updateScrollArrows(recyclerView, this.firstView, this.secondView);
    }
}
