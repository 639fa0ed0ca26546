// Kinds of AnimationUpdater that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports;

import android.animation.ValueAnimator;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.AsyncUpdates;
import com.airbnb.lottie.model.layer.CompositionLayer;

public final class AnimationUpdaterUnbuiltKinds implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdaterUnbuiltKinds(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        Object obj = this.target;
        switch (this.kind) {
            case 2:
                LottieDrawable this$03 = (LottieDrawable) obj;
                // When ENABLED, only redraw. Otherwise push the progress into the layer, which may
                // be null.
                if (this$03.getAsyncUpdates() == AsyncUpdates.ENABLED) {
                    this$03.invalidateSelf();
                } else {
                    CompositionLayer layer = this$03.layer;
                    if (layer != null) {
                        layer.setProgress(this$03.getProgress());
                    }
                }
                break;
            default:
                break;
        }
    }
}
