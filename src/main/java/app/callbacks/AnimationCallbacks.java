package app.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.albevo.wave_iptv.AutoScrollTextView;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;

// Animator listener shared by many call sites; "type" selects which target is updated.
public final class AnimationCallbacks extends AnimatorListenerAdapter {
    /**
     * A type number means the same target class in every method, for example 12 for
     * AutoScrollTextView and 15 for FilmsActivity. Types without a case fall through to the
     * adapter's empty defaults.
     */
    public final int type;
    public final Object target;

    public AnimationCallbacks(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        int type = this.type;
        Object target = this.target;
        // Animator.cancel() calls onAnimationCancel and then onAnimationEnd, so for these types
        // the end branch still runs after this one.
        switch (type) {
            case 12:
                {
                    AutoScrollTextView view = (AutoScrollTextView) target;
                    int speed = AutoScrollTextView.LOOP_SEPARATOR_LINES;
                    view.resetScroll();
                    return;
                }
            case 13:
                {
                    EpgFragment fragment = (EpgFragment) target;
                    // While focus is locked the scroll flags are kept, so a cancelled animation
                    // does not clear state the lock depends on.
                    if (!fragment.isFocusLocked) {
                        fragment.isAnimating = false;
                        fragment.isScrollPending = false;
                    }
                    return;
                }
            // Only the reference is cleared here. The end branch that follows still marks the
            // details as visible.
            case 15:
                ((FilmsActivity) target).detailsAnimator = null;
                return;
            case 16:
                {
                    ActionBarOverlayLayout layout = (ActionBarOverlayLayout) target;
                    layout.H = null;
                    layout.v = false;
                    return;
                }
            default:
                super.onAnimationCancel(animator);
                return;
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        int type = this.type;
        int index = 0;
        Object target = this.target;
        switch (type) {
            case 0:
                {
                    FocusOverlay overlay = (FocusOverlay) target;
                    overlay.animator = null;
                    // Restoring is skipped while the overlay still reports animating.
                    // FocusOverlay.cancelAnimation removes its listeners before cancelling, so
                    // that path never reaches this branch.
                    if (!overlay.animating) {
                        overlay.restore();
                    }
                    return;
                }
            case 1:
                ((androidx.leanback.widget.m0) target).g = null;
                return;
            case 2:
                {
                    SlideController controller = (SlideController) target;
                    controller.view.setTranslationY(0.0F);
                    controller.setOffset(0.0F);
                    return;
                }
            case 3:
                ((TransitionRunner) target).onTransitionEnd();
                // The listener removes itself, so reusing the animator does not call
                // onTransitionEnd again.
                animator.removeListener(this);
                return;
            case 4:
                {
                    AppIntroActivity activity = (AppIntroActivity) target;
                    View overlayView = activity.secondaryLoadingModal;
                    if (overlayView != null) {
                        // 8 is View.GONE. Alpha is reset to 1 so the view is fully opaque the next
                        // time it is shown.
                        overlayView.setVisibility(8);
                        activity.secondaryLoadingModal.setAlpha(1.0F);
                    }
                    return;
                }
            case 6:
                {
                    AnimatedImage image;
                    // Iterating over a copy lets callbacks add or remove listeners during
                    // notification without breaking the loop.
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
                    // The view behind the reference may already be gone, so layout is requested
                    // only while it still exists.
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
                    View content = (ViewGroup) rootView.findViewById(android.R.id.content);
                    // When there is no content view, the root is used instead, but only if it is a
                    // ViewGroup other than this view.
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
                    if (f0 != null && f0.get() != null) {
                        ((View) behavior.f0.get()).requestLayout();
                    }
                    return;
                }
            case 12:
                {
                    AutoScrollTextView view = (AutoScrollTextView) target;
                    int speed = AutoScrollTextView.LOOP_SEPARATOR_LINES;
                    view.resetScroll();
                    return;
                }
            case 14:
                ((TextView) target).setVisibility(8);
                return;
            case 15:
                {
                    FilmsActivity activity = (FilmsActivity) target;
                    activity.detailsAnimator = null;
                    activity.detailsVisible = true;
                    // Clearing the animator and setting detailsVisible before updateDetails lets
                    // the update see the final state.
                    activity.updateDetails();
                    activity.requestContentFocus();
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
                    progressAnimator.resetProgress();
                    // Each end resets progress and starts the same animator again, so the
                    // animation runs as a loop.
                    progressAnimator.animator.start();
                    return;
                }
            case 18:
                ((ExpandableTransformationBehavior) target).b = null;
                return;
            default:
                super.onAnimationEnd(animator);
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        switch (type) {
            case 5:
                super.onAnimationRepeat(animator);
                throw null;
            default:
                super.onAnimationRepeat(animator);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (type) {
            case 6:
                {
                    AnimatedImage image;
                    // Iterating over a copy for the same reason as in the end branch.
                    ArrayList list = new ArrayList<>((image = (AnimatedImage) this.target).animationCallbacks);
                    int size = list.size();
                    for (int index = 0; index < size; index++) {
                        ((AnimationCallback) list.get(index)).onAnimationStart(image);
                    }
                    return;
                }
            case 12:
                {
                    AutoScrollTextView view = (AutoScrollTextView) this.target;
                    view.isScrolling = true;
                    view.setVerticalFadingEdgeEnabled(true);
                    // The fade length is 95% of the line height, with a minimum of 1px. A line
                    // height of 20 gives 19, and a line height of 1 gives 0, raised to 1.
                    view.setFadingEdgeLength(Math.max(1, (int) (view.getLineHeight() * 0.95F)));
                    return;
                }
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
