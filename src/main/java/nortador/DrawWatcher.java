/*
 * Watches one view for its first draw on behalf of a Monitor window. The first onDraw marks the
 * label in the window and posts run, which unhooks the watcher from the view. Detaching the view,
 * or the timeout that Monitor.watchDraw posts, also leads to run.
 */
package nortador;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class DrawWatcher implements ViewTreeObserver.OnDrawListener, View.OnAttachStateChangeListener, Runnable {
    public final WeakReference viewRef; // reference faible vers la vue
    public final WatchWindow window;
    public final String label;
    public boolean drawn; // evite de compter plusieurs draw pour la meme activite

    public DrawWatcher(View view, WatchWindow window, String label) {
        this.viewRef = new WeakReference(view);
        this.window = window;
        this.label = label;
    }

    public final void onDraw() {
        if (this.drawn) {
            return;
        }

        this.drawn = true;
        Monitor.markEvent(this.window, this.label);
        Monitor.mainHandler.post(this);
    }

    public final void onViewAttachedToWindow(View view) {
    }

    public final void onViewDetachedFromWindow(View view) {
        Monitor.mainHandler.post(this);
    }

    /**
     * Setting drawn here stops a late onDraw from marking after a timeout or a detach, and
     * removeCallbacks drops the other queued post so cleanup is not queued twice.
     */
    public final void run() {
        this.drawn = true;
        Monitor.mainHandler.removeCallbacks(this);

        View view = (View)this.viewRef.get();
        if (view == null) {
            return;
        }

        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnDrawListener(this);
        }

        view.removeOnAttachStateChangeListener(this);
    }
}
