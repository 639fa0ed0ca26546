/*
 * Re-issues a focus request on a RecyclerView when run, passing the saved position, offset, extent
 * and follow-up action to RecyclerFocusHelper.retryRequestFocus. Each mode makes this same call.
 */
package app.playback;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.widget.RecyclerFocusHelper;

public final class RecyclerScrollRunnable implements Runnable {

    public final int mode;
    public final RecyclerFocusHelper adapter;
    public final RecyclerView recyclerView;
    public final int position;
    public final int offset;
    public final int index;
    public final int extent;
    public final Runnable action;

    public RecyclerScrollRunnable(RecyclerFocusHelper adapter, RecyclerView recyclerView,
                                  int position, int offset, int index, int extent,
                                  Runnable action, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.position = position;
        this.offset = offset;
        this.index = index;
        this.extent = extent;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The index argument is advanced by one; for example, a runnable created with
                // index 2 calls with index 3.
                adapter.retryRequestFocus(recyclerView, position, offset, index + 1, extent, action);
                break;
            default:
                adapter.retryRequestFocus(recyclerView, position, offset, index + 1, extent, action);
        }
    }
}
