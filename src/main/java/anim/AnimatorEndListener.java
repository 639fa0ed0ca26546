package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

/**
 * Animator listener that acts on its target when the animation ends. Kind 6 is the button text
 * cross-fade of AppUtils.animateButtonText: once the fade-out ends, the button shows the new text
 * and the fade-in that follows brings it back.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final Object target;
    public final Object value;
    public final boolean flag;
    public final int kind;

    public AnimatorEndListener(Object target, Object value, boolean flag, int kind) {
        this.target = target;
        this.value = value;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.kind == 6) {
            ((TextView) this.target).setText((CharSequence) this.value);
        }
    }
}
