package prefs;

import android.view.View;

import app.ui.HeroTitleAnimator;

/**
 * Visibility listener handed to a view that reports its aggregated visibility changes. Kind 12 is
 * the My Wave hero title: the view runs it once when set and then on every change, and it lets the
 * HeroTitleAnimator re-read the title view's visibility. Other kinds do nothing.
 */
public final class VisibilityChangeListener implements Runnable {
    public final Object target;
    public final View view;
    public final int kind;

    public VisibilityChangeListener(Object target, View view, int kind) {
        this.target = target;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 12:
                ((HeroTitleAnimator) this.target).onVisibilityChanged();
                return;
            default:
                return;
        }
    }
}
