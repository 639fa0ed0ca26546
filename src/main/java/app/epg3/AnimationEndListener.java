/*
 * Finishes view animations for two kinds of owner, chosen by the constructor used. For a
 * FilmsActivity fade, it snaps the view to its final height, alpha and visibility, then clears the
 * activity's fadeAnimator2 reference. For an ExpandAnimator, it restores the view's resting alpha
 * and translation once, and only while the animator's generation is unchanged.
 */
package app.epg3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.expand.ExpandAnimator;
import com.albevo.wave_iptv.FilmsActivity;

public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final View view;
    public final int height;
    /**
     * In mode 1 this starts false and is set after the first handled end, so any later end
     * callback on the same listener does nothing.
     */
    public boolean visible;
    public final int mode;
    public final Object owner;
    public AnimationEndListener(FilmsActivity activity, View view, int height, boolean visible) {
        super();
        this.mode = 0;
        this.owner = activity;
        this.view = view;
        this.height = height;
        this.visible = visible;
    }
    /**
     * Mode 1 keeps the generation in the height field, and onAnimationEnd compares that field with
     * expandAnimator.generation to skip ends from an older expand pass.
     */
    public AnimationEndListener(ExpandAnimator expandAnimator, int generation, View view) {
        super();
        this.mode = 1;
        this.owner = expandAnimator;
        this.height = generation;
        this.view = view;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0:
            boolean z = this.visible;
            View view = this.view;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = this.height;
                view.setLayoutParams(layoutParams);
            }
            view.setAlpha(z ? 1.0f : 0.0f);
            // A visibility of 0 is View.VISIBLE and 8 is View.GONE, so a hidden view also stops
            // taking layout space.
            view.setVisibility(z ? 0 : 8);
            FilmsActivity filmsActivity = (FilmsActivity) this.owner;
            // Only the current animator is cleared: if a newer fade has replaced fadeAnimator2,
            // the end of this older one leaves the reference alone.
            if (filmsActivity.fadeAnimator2 == animation) {
                filmsActivity.fadeAnimator2 = null;
            }
            return;
            default:
            ExpandAnimator expandAnimator = (ExpandAnimator) this.owner;
            if (this.visible || expandAnimator.generation != this.height) return;
            this.visible = true;
            View view2 = this.view;
            view2.setAlpha(1f);
            view2.setTranslationY(0f);
            view2.animate().setStartDelay(0L).setListener(null);
            expandAnimator.animatingViews.remove(view2);
            return;
        }
    }
}
