/*
 * One-shot pre-draw listener: on the next frame about to be drawn it unregisters itself, then asks
 * RecyclerFocusHelper to focus within a range of positions, starting the index argument at 0.
 */
package app.playback;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.widget.RecyclerFocusHelper;

public final class ScrollOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final RecyclerFocusHelper adapter;
    public final RecyclerView recyclerView;
    public final int firstPosition;
    public final int lastPosition;
    public final int offset;
    public final Runnable action;
    public final ViewTreeObserver observer;

    public ScrollOnPreDrawListener(RecyclerFocusHelper adapter, RecyclerView recyclerView,
                                   int firstPosition, int lastPosition, int offset,
                                   Runnable action, ViewTreeObserver observer) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.firstPosition = firstPosition;
        this.lastPosition = lastPosition;
        this.offset = offset;
        this.action = action;
        this.observer = observer;
    }

    @Override
    public final boolean onPreDraw() {
        // The observer captured at registration can stop being alive when the view tree changes;
        // in that case the RecyclerView's current observer is used for the removal.
        ViewTreeObserver capturedObserver = observer;
        boolean isAlive = capturedObserver.isAlive();
        RecyclerView recyclerView = this.recyclerView;
        if (isAlive) {
            capturedObserver.removeOnPreDrawListener(this);
        } else {
            ViewTreeObserver fallbackObserver = recyclerView.getViewTreeObserver();
            if (fallbackObserver.isAlive()) {
                fallbackObserver.removeOnPreDrawListener(this);
            }
        }
        // Index 0 starts a fresh request; RecyclerScrollRunnable later continues it with higher
        // indices.
        adapter.retryRequestFocus(recyclerView, firstPosition, lastPosition, 0, offset, action);
        // Returning true lets this frame draw.
        return true;
    }
}
