/*
 * Makes a RecyclerView fully opaque once, using a shared one-element boolean array as the flag.
 * Both action values run the same steps: if flags[0] is still false, it is set to true and alpha
 * goes to 1. When several runnables share the array, only the first to run changes the view.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

public final class FadeInRunnable implements Runnable {
    public final RecyclerView view;
    public final int action;
    /**
     * Shared with other holders of the same array; flags[0] set to true means the fade-in has
     * already happened.
     */
    public final boolean[] flags;

    public FadeInRunnable(boolean[] zArr, RecyclerView recyclerView, int i) {
        this.action = i;
        this.flags = zArr;
        this.view = recyclerView;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                if (!this.flags[0]) {
                    this.flags[0] = true;
                    this.view.setAlpha(1.0f);
                    return;
                }
                return;
            default:
                if (!this.flags[0]) {
                    this.flags[0] = true;
                    this.view.setAlpha(1.0f);
                    return;
                }
                return;
        }
    }
}
