/*
 * Reacts to the end or cancellation of an animation for one of several owners, chosen by mode. The
 * owner sits in source, and token ties the callback to the request that started the animation.
 * Depending on mode, target holds an ImageView, a Runnable or a RecyclerView. End handling in
 * modes 0 to 2 acts only while the owner still reports the token as current, so a superseded
 * animation that finishes late changes nothing. Cancellation is handled only in mode 3.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PosterCrossfader;
import app.expand.PortalWrap;
import playlistui.ViewFader;

public final class AnimationEndCallback extends AnimatorListenerAdapter {

    public final int mode;
    public final Object source;
    public final long token;
    public final Object target;

    /**
     * Fixes mode 3, so this listener handles only cancellation; its end callback falls through to
     * the default branch.
     */
    public AnimationEndCallback(long token, View view, RecyclerView recyclerView) {
        this.mode = 3;
        this.source = view;
        this.token = token;
        this.target = recyclerView;
    }

    /**
     * Source and target must have the types the chosen mode casts them to, or the callback throws
     * ClassCastException when the animation ends or is cancelled.
     */
    public AnimationEndCallback(Object source, long token, Object target, int mode) {
        this.mode = mode;
        this.source = source;
        this.token = token;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (this.mode) {
            case 3 -> PortalWrap.cancelPortal(this.token, (View) this.source, (RecyclerView) this.target);
            default -> super.onAnimationCancel(animator);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0 -> {
                if (((PosterTransition)this.source).isCurrentToken(this.token)) {
                    PosterTransition.resetImage((ImageView)this.target);
                }
            }
            case 1 -> {
                ViewFader viewFader = (ViewFader) this.source;
                if (viewFader.isCurrent(this.token)) {
                    // Drops the fader's reference to the finished animator before the follow-up
                    // Runnable runs.
                    viewFader.animator = null;
                    ((Runnable) this.target).run();
                }
            }
            case 2 -> {
                PosterCrossfader posterCrossfader = (PosterCrossfader) this.source;
                boolean current = posterCrossfader.isCurrentRequest(this.token);
                boolean z = posterCrossfader.lowRamDevice;
                View view = posterCrossfader.anchorView;
                // Runs the swap first, then brings the anchor view in from fully transparent. On
                // low-RAM devices it only fades, over 125 ms. Otherwise it also slides up from
                // slideDistancePx to 0, over 205 ms.
                if (current) {
                    ((Runnable) this.target).run();

                    view.setAlpha(0.0F);
                    view.setTranslationY(z ? 0.0F : posterCrossfader.slideDistancePx);
                    view.animate()
                            .alpha(1.0F)
                            .translationY(0.0F)
                            .setDuration(z ? 125L : 205L)
                            .setInterpolator(posterCrossfader.decelerator)
                            .setListener(null)
                            .start();
                }
            }
            default -> super.onAnimationEnd(animator);
        }
    }
}
