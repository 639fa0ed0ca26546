/*
 * Tracks one view animation with a generation counter and running and pinned flags. cancel stops
 * the view's property animation, advances the generation and resets the other fields.
 */
package app.epg3;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ViewSwitcher;

public final class PendingAnimation {
    public Object view;
    public long generation;
    public boolean running;
    public boolean pinned;

    public PendingAnimation(long generation, String view, boolean running, boolean pinned) {
        this.generation = generation;
        this.view = view;
        this.running = running;
        this.pinned = pinned;
    }

    public void cancel() {
        // Incremented first, so the generation differs from any value read before this cancel. A
        // stored object that is not a View is simply dropped.
        generation++;
        View view = this.view instanceof View ? (View) this.view : null;
        if (view != null) {
            ViewPropertyAnimator animator = view.animate();
            if (animator != null) {
                ViewPropertyAnimator withoutEndAction = animator.withEndAction(null);
                if (withoutEndAction != null) {
                    withoutEndAction.cancel();
                }
            }
        }
        this.view = null;
        running = false;
        pinned = false;
    }

    public PendingAnimation() {
    }
}
