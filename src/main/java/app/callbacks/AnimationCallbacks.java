/*
 * Routes Animator lifecycle callbacks to one of several UI targets. The integer type fixed at
 * construction picks the behaviour, and the stored target is cast to the class that type expects.
 * For most types, cancel and end run the same cleanup, so a cancelled animation leaves the target
 * in the same state as one that finished. Type 15 is the exception: only a normal end shows and
 * focuses the details. Types with no case in a callback fall through to AnimatorListenerAdapter's
 * empty defaults.
 */
package app.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarOverlayLayout;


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
     * Selects the case in every callback; a type with no case in a given callback does nothing
     * beyond the adapter's default.
     */
    public final int type;
    /**
     * Cast to a different class per type, so each type must be paired with the matching target, or
     * the callback throws ClassCastException when it fires rather than at construction.
     */
    public final Object target;

    public AnimationCallbacks(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 12:
                {
                    AutoScrollTextView view = (AutoScrollTextView) target;
                    int speed = AutoScrollTextView.LOOP_SEPARATOR_LINES;
                    // Both cancel and end reset the scroll, so the text goes back to its start
                    // whichever way the scroll animation stops.
                    view.resetScroll();
                    return;
                }
            case 13:
                {
                    EpgFragment fragment = (EpgFragment) target;
                    // While focus is locked, a cancel leaves both flags set, so the fragment still
                    // counts as animating with a scroll pending.
                    if (!fragment.isFocusLocked) {
                        fragment.isAnimating = false;
                        fragment.isScrollPending = false;
                    }
                    return;
                }
            case 15:
                ((FilmsActivity) target).detailsAnimator = null;
                return;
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
                    // The animator reference is dropped first in either case, but the saved state
                    // is put back only when the container is no longer raised; if animating is
                    // still true, the saved state stays in place.
                    if (!overlay.animating) {
                        overlay.restore();
                    }
                    return;
                }
            case 1:
                ((androidx.leanback.widget.GuidedActionViewHolder) target).g = null;
                return;
            case 4:
                {
                    AppIntroActivity activity = (AppIntroActivity) target;
                    View overlayView = activity.secondaryLoadingModal;
                    if (overlayView != null) {
                        // Hiding the modal and resetting alpha to full means a later show starts
                        // opaque rather than at whatever alpha the animation reached.
                        overlayView.setVisibility(View.GONE);
                        activity.secondaryLoadingModal.setAlpha(1.0F);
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
                ((TextView) target).setVisibility(View.GONE);
                return;
            case 15:
                {
                    FilmsActivity activity = (FilmsActivity) target;
                    activity.detailsAnimator = null;
                    // The flag is set before updateDetails and requestContentFocus, so both run
                    // with the details already marked visible.
                    activity.detailsVisible = true;
                    activity.updateDetails();
                    activity.requestContentFocus();
                    return;
                }
            default:
                super.onAnimationEnd(animator);
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Every type, including 5, defers to the adapter's default.
        switch (type) {
            case 5:
                super.onAnimationRepeat(animator);
                return;
            default:
                super.onAnimationRepeat(animator);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (type) {
            case 12:
                {
                    AutoScrollTextView view = (AutoScrollTextView) this.target;
                    view.isScrolling = true;
                    view.setVerticalFadingEdgeEnabled(true);
                    // The fading edge is 95% of a line height and at least 1 pixel. For example, a
                    // 40-pixel line gives (int) 38.0 = 38, while a 1-pixel line gives (int) 0.95 =
                    // 0, which is raised to 1.
                    view.setFadingEdgeLength(Math.max(1, (int) (view.getLineHeight() * 0.95F)));
                    return;
                }
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
