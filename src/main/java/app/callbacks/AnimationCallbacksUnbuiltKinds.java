// Kinds of AnimationCallbacks that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.ActionBarOverlayLayout;
import app.animation.AnimatedImage;
import app.effects.EffectController;
import app.listeners.AnimationCallback;
import app.motion.SlideController;
import app.progress.ProgressAnimator;
import app.transition.TransitionRunner;
import app.views.OverlayView;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;
import java.lang.ref.Reference;
import java.util.ArrayList;

/**
 * Every animation event is routed by type, which also fixes how target is cast. No switch has a
 * default, so an unlisted type ignores that event.
 */
public final class AnimationCallbacksUnbuiltKinds extends AnimatorListenerAdapter {
    public final int type;
    public final Object target;

    public AnimationCallbacksUnbuiltKinds(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Only type 16 reacts to cancel. Android calls onAnimationEnd after onAnimationCancel, so a
     * cancelled animation runs the same assignments twice, each time with the same values.
     */
    @Override
    public void onAnimationCancel(Animator animator) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 16:
                {
                    ActionBarOverlayLayout layout = (ActionBarOverlayLayout) target;
                    layout.H = null;
                    layout.v = false;
                    return;
                }
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        int type = this.type;
        int index = 0;
        Object target = this.target;
        switch (type) {
            case 2:
                {
                    // Translation and offset both return to 0 so the view ends at rest, whatever
                    // fraction the animation reached.
                    SlideController controller = (SlideController) target;
                    controller.view.setTranslationY(0.0F);
                    controller.setOffset(0.0F);
                    return;
                }
            case 3:
                ((TransitionRunner) target).onTransitionEnd();
                // The listener removes itself after notifying, so a later run of the same animator
                // does not call onTransitionEnd again.
                animator.removeListener(this);
                return;
            case 6:
                {
                    AnimatedImage image;
                    // Callbacks are copied before notifying so a callback that adds or removes
                    // callbacks cannot disturb this loop. The size is read once from the copy.
                    ArrayList list = new ArrayList<>((image = (AnimatedImage) target).animationCallbacks);
                    int size = list.size();
                    for (; index < size; index++) {
                        ((AnimationCallback) list.get(index)).onAnimationEnd(image);
                    }
                    return;
                }
            case 7:
                ((EffectController) target).onEffectEnd();
                return;
            case 8:
                ((HideBottomViewOnScrollBehavior) target).s = null;
                return;
            case 9:
                {
                    SideSheetBehavior behavior = (SideSheetBehavior) target;
                    behavior.x(5);
                    Reference reference = behavior.A;
                    // The reference may be null or already cleared. Both cases are checked before
                    // the referenced view is asked to lay out again.
                    if (reference != null && reference.get() != null) {
                        ((View) behavior.A.get()).requestLayout();
                    }
                    return;
                }
            case 10:
                {
                    super.onAnimationEnd(animator);
                    View view = (OverlayView) target;
                    View rootView = view.getRootView();
                    // If there is no android.R.id.content view, the root is used instead, but only
                    // when it is a ViewGroup and not the overlay view itself.
                    View content = (ViewGroup) rootView.findViewById(android.R.id.content);
                    if (content == null) {
                        if (rootView != view && rootView instanceof ViewGroup) {
                            content = (ViewGroup) rootView;
                        } else {
                            content = null;
                        }
                    }
                    if (content != null) {
                        content.getOverlay();
                    }
                    throw null;
                }
            case 11:
                {
                    BottomSheetBehavior behavior = (BottomSheetBehavior) target;
                    behavior.L(5);
                    Reference f0 = behavior.f0;
                    // This is the same guarded relayout as type 9: a null or cleared reference
                    // skips the requestLayout call.
                    if (f0 != null && f0.get() != null) {
                        ((View) behavior.f0.get()).requestLayout();
                    }
                    return;
                }
            case 16:
                {
                    ActionBarOverlayLayout layout = (ActionBarOverlayLayout) target;
                    layout.H = null;
                    layout.v = false;
                    return;
                }
            case 17:
                {
                    ProgressAnimator progressAnimator = (ProgressAnimator) target;
                    // Progress is reset before the same animator starts again, so each end begins
                    // a new run from the reset state.
                    progressAnimator.resetProgress();
                    progressAnimator.animator.start();
                    return;
                }
            case 18:
                ((ExpandableTransformationBehavior) target).b = null;
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Start events matter only for type 6, which mirrors its end branch.
        switch (type) {
            case 6:
                {
                    AnimatedImage image;
                    // As at the end, the callback list is copied so callbacks can change the
                    // original while being notified.
                    ArrayList list = new ArrayList<>((image = (AnimatedImage) this.target).animationCallbacks);
                    int size = list.size();
                    for (int index = 0; index < size; index++) {
                        ((AnimationCallback) list.get(index)).onAnimationStart(image);
                    }
                    return;
                }
        }
    }
}
