/*
 * Checks on each pre-draw pass whether a fader's target is visible. After two consecutive good
 * passes it fades the container in over 140 ms. Every path returns true, so drawing is never held
 * back.
 */
package playlistui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.epg3.DeferredTargetRunnable;

public final class VisibilityChecker implements ViewTreeObserver.OnPreDrawListener {
    public final ViewFader owner;
    public final long token;
    public final View target;
    public int stableFrames;

    public VisibilityChecker(ViewFader fader, long token, View target) {
        this.owner = fader;
        this.token = token;
        this.target = target;
    }

    @Override
    public final boolean onPreDraw() {
        if (!this.owner.isCurrent(this.token)) {
            // A stale token means a reset has happened since this check began.
            return true;
        }

        if (!this.target.isAttachedToWindow() || !this.target.isShown()) {
            this.owner.reset();
            return true;
        }

        if (this.owner.isVisibleOn(this.target)) {
            this.stableFrames++;
        } else {
            // A single failing frame restarts the run: visible, hidden, visible still needs two
            // more good frames.
            this.stableFrames = 0;
        }

        if (this.stableFrames >= 2) {
            ViewFader viewFader = this.owner;
            viewFader.removePreDrawListener();
            DeferredTargetRunnable completionAction = new DeferredTargetRunnable(this, 8);
            viewFader.animateAlpha(1f, 140L, this.token, completionAction);
            return true;
        }

        ((ViewGroup) this.owner.container).postInvalidateOnAnimation();
        return true;
    }
}
