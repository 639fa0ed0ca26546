package material.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget target;
    public final int animationType;

    public RevealAnimatorListener(CircularRevealWidget target, int animationType) {
        super();
        this.animationType = animationType;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Type 0 sets the reveal radius to Float.MAX_VALUE and writes the state back to the
        // target; other types destroy the reveal cache.
        switch (this.animationType) {
            case 0:
                CircularRevealWidget.RevealInfo revealInfo = this.target.getRevealInfo();
                revealInfo.radius = Float.MAX_VALUE;
                this.target.setRevealInfo(revealInfo);
                return;
            default:
                this.target.destroyCircularRevealCache();
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Only type 1 builds the reveal cache on start; every other type defers to the adapter's
        // default.
        switch (this.animationType) {
            default:
                super.onAnimationStart(animator);
                break;
            case 1:
                this.target.buildCircularRevealCache();
                break;
        }

    }
}
