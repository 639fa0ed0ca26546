/*
 * Keeps a moving view's translation consistent across interrupted translation transitions. The
 * constructor reduces the given start point to the view's untranslated origin and takes over any
 * position array a cancelled predecessor left in the tag, removing it from the tag. A pause saves
 * the live translation before jumping to the terminal values, and resume restores that saved
 * translation.
 */
package androidx.leanback.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.transition.Transition;
import android.view.View;

import com.albevo.wavetvplayer.R;

/**
 * Leanback's translation-transition position listener. A cancelled animation stores the moving
 * view's position under R.id.transitionPosition, so the next transition starts from there; a
 * pause or the end of the transition puts the view at its terminal translation.
 */
public final class TransitionPositionListener extends AnimatorListenerAdapter implements Transition.TransitionListener {
    private final View viewInHierarchy;
    private final View movingView;
    private final int startX;
    private final int startY;
    private int[] transitionPosition;
    private float pausedX;
    private float pausedY;
    private final float terminalX;
    private final float terminalY;

    public TransitionPositionListener(View movingView, View viewInHierarchy, int startX, int startY, float terminalX, float terminalY) {
        this.movingView = movingView;
        this.viewInHierarchy = viewInHierarchy;
        // Subtracting the current translation gives the untranslated origin, so onAnimationCancel
        // can rebuild the on-screen position: start 100 with translation 30 stores 70, and 70 + 30
        // gives 100 again.
        this.startX = startX - Math.round(movingView.getTranslationX());
        this.startY = startY - Math.round(movingView.getTranslationY());
        this.terminalX = terminalX;
        this.terminalY = terminalY;
        transitionPosition = (int[]) viewInHierarchy.getTag(R.id.transitionPosition);
        if (transitionPosition != null) {
            // Clearing the tag means a stored position is consumed once; the array itself is kept
            // and reused on cancel.
            viewInHierarchy.setTag(R.id.transitionPosition, null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Allocates only when no array came from the tag.
        if (transitionPosition == null) {
            transitionPosition = new int[2];
        }
        transitionPosition[0] = Math.round(startX + movingView.getTranslationX());
        transitionPosition[1] = Math.round(startY + movingView.getTranslationY());
        viewInHierarchy.setTag(R.id.transitionPosition, transitionPosition);
    }

    @Override
    public void onAnimationPause(Animator animator) {
        // The mid-animation translation is saved here so that onAnimationResume can put it back.
        pausedX = movingView.getTranslationX();
        pausedY = movingView.getTranslationY();
        movingView.setTranslationX(terminalX);
        movingView.setTranslationY(terminalY);
    }

    @Override
    public void onAnimationResume(Animator animator) {
        movingView.setTranslationX(pausedX);
        movingView.setTranslationY(pausedY);
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        movingView.setTranslationX(terminalX);
        movingView.setTranslationY(terminalY);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
