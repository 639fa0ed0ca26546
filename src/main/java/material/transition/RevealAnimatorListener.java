package material.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import reveal.RevealState;
import reveal.RevealTarget;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public final RevealTarget target;
    public final int animationType;

    public RevealAnimatorListener(RevealTarget target, int animationType) {
        super();
        this.animationType = animationType;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Type 0 sets the reveal radius to Float.MAX_VALUE and writes the state back to the
        // target; other types call finishReveal.
        switch (this.animationType) {
            case 0:
                RevealState revealInfo = this.target.getRevealInfo();
                revealInfo.radius = Float.MAX_VALUE;
                this.target.setRevealInfo(revealInfo);
                return;
            default:
                this.target.finishReveal();
                throw null;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Only type 1 calls beginReveal on start; every other type defers to the adapter's
        // default.
        switch (this.animationType) {
            default:
                super.onAnimationStart(animator);
                break;
            case 1:
                this.target.beginReveal();
                throw null;
        }

    }
}
