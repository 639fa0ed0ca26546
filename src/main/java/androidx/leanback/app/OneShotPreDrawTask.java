package androidx.leanback.app;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a task once, just before the view's next draw, and then removes itself from the view's
 * tree observer. Kinds 1 and 3 behave the same.
 */
public final class OneShotPreDrawTask implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final Runnable task;
    public final int kind;

    public OneShotPreDrawTask(View view, Runnable task, int kind) {
        this.view = view;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final boolean onPreDraw() {
        ViewTreeObserver observer = this.view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        this.task.run();
        return true;
    }
}
