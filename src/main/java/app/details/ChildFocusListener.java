package app.details;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.EpisodeAdapter;
import app.epg3.SeasonListAdapter;

/**
 * Puts focus back on an episode once the episode list has laid it out: the target episode
 * (targetEpisodeId, else the first one) of the bound season. It is attached to the list for
 * attach-state changes and pre-draw passes and retries on each until focus is placed, the list is
 * detached, or cancel() unbinds it.
 */
public final class ChildFocusListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    public int pendingPosition;
    public RecyclerView recyclerView;
    public SeasonListAdapter seasonAdapter;
    public EpisodeAdapter episodeAdapter;
    public int season;
    public String targetEpisodeId;
    public View previousFocus;

    /** One attempt; when the episode's view is laid out it gets focus and the restorer unbinds. */
    public void tryRestore() {
        RecyclerView recycler = recyclerView;
        EpisodeAdapter adapter = episodeAdapter;
        if (recycler == null || adapter == null) {
            return;
        }
        // Another adapter on the list means another season is shown now.
        if (recycler.getAdapter() != adapter) {
            cancel();
            return;
        }
        // Focus moved by the user to a view outside the list since the restore began wins.
        View focused = recycler.getRootView().findFocus();
        if (focused != null && focused != previousFocus && !isInside(focused, recycler)) {
            cancel();
            return;
        }
        if (adapter.getItemCount() == 0) {
            return;
        }
        int position = adapter.indexOfEpisode(targetEpisodeId);
        if (position < 0) {
            position = 0;
        }
        pendingPosition = position;
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            recycler.scrollToPosition(position);
            return;
        }
        if (holder.itemView.requestFocus()) {
            cancel();
        }
    }

    /** Unbinds from the list; nothing more is restored. */
    public void cancel() {
        RecyclerView recycler = recyclerView;
        if (recycler != null) {
            recycler.removeOnAttachStateChangeListener(this);
            ViewTreeObserver observer = recycler.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this);
            }
        }
        recyclerView = null;
        seasonAdapter = null;
        episodeAdapter = null;
        targetEpisodeId = null;
        previousFocus = null;
        pendingPosition = -1;
    }

    @Override
    public boolean onPreDraw() {
        tryRestore();
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        tryRestore();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        cancel();
    }

    private static boolean isInside(View view, View ancestor) {
        if (view == ancestor) {
            return true;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent == ancestor) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
