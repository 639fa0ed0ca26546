/*
 * Runs one of two adapter callbacks: mode 0 refreshes logos, and any other mode stores whether the
 * recycler view currently has focus.
 */
package app.epg3;

import android.view.View;

public final class FocusCheckTask implements Runnable {
    public final int mode;
    public final ChannelNavigatorAdapter owner;

    public FocusCheckTask(ChannelNavigatorAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (mode != 0) {
            ChannelNavigatorAdapter adapter = this.owner;
            View rv = adapter.recyclerView;
            // A detached recycler (null) counts as not focused.
            if (rv == null) {
                adapter.setRecyclerFocused(false);
            } else {
                adapter.setRecyclerFocused(rv.hasFocus());
            }
        } else {
            this.owner.refreshLogos();
        }
    }
}
