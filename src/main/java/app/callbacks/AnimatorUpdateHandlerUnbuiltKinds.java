// Kinds of AnimatorUpdateHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks;

import android.animation.ValueAnimator;
import android.support.v4.media.e_2;
import android.view.View;

import dialogs.DialogViewController;

public final class AnimatorUpdateHandlerUnbuiltKinds implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;
    public final Object source;

    public AnimatorUpdateHandlerUnbuiltKinds(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.source = obj2;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.kind;
        Object obj = this.source;
        Object obj2 = this.target;
        switch (i) {
            default:
                ((View) ((DialogViewController) ((e_2) obj2).b).contentView.getParent()).invalidate();
                return;
        }
    }
}
