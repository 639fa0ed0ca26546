/*
 * One update listener serves several unrelated value animations, and the kind fixed at
 * construction picks the branch in onAnimationUpdate. Each branch casts the stored target to the
 * type it expects and pushes the animator's current value or fraction into it. Branches that read
 * the animated value need the animator to produce boxed Float or Integer values of the matching
 * type, so a mismatched kind, target or value type fails with a ClassCastException on the first
 * frame. Nothing is kept between frames, because each call works only from the animator and the
 * target.
 */
package app.sports;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.animation.AnimationUtils;
import app.color.ColorMath;
import app.drawer.ScrimDefaults;
import app.overlay.OverlayFader;
import app.widget.FadeHolder;
import playlistui.ViewFader;
import app.core.FocusZoomController;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.ui.views.MyWaveVerticalSwitcherView;

// Update listener shared by several animations; kind selects what the target is.
public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects the branch. There is no case 2, so kind 2, like any other unlisted number, lands in
     * the default branch and must be paired with a FocusZoomController target.
     */
    public final int kind;
    public final Object target;

    public AnimationUpdater(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animator) {
        int i = this.kind;
        int i2 = 0;
        Object obj = this.target;
        switch (i) {
            case 0:
                SportsDetailsPanel this$0 = (SportsDetailsPanel) obj;
                Object animatedValue = animator.getAnimatedValue();
                // The boxed Float is stored before updateLayout runs, because that call reads
                // progress, so the two steps must stay in this order.
                this$0.progress = (Float) animatedValue;
                this$0.updateLayout();
                break;
            case 1:
                DrawerLayout this$02 = (DrawerLayout) obj;
                int i3 = ScrimDefaults.scrimAlpha;
                // Only the alpha of the fixed colour is replaced. It is interpolated from
                // ScrimDefaults.scrimAlpha at fraction 0 down to 0 at fraction 1. For example, a
                // start of 100 at fraction 0.25 gives 75, so the scrim fades out over the
                // animation.
                this$02.setScrimColor(ColorMath.withAlpha(-1728053248, AnimationUtils.lerp(i3, 0, animator.getAnimatedFraction())));
                break;
            case 3:
                MyWaveVerticalSwitcherView switcherView = (MyWaveVerticalSwitcherView) obj;
                int i4 = MyWaveVerticalSwitcherView.noFlags;
                ViewGroup.LayoutParams layoutParams = switcherView.getLayoutParams();
                // The width is applied only when the view already has layout params, and a frame
                // where they are null is skipped. The animator must produce Integer values here.
                if (layoutParams != null) {
                    Object animatedValue2 = animator.getAnimatedValue();
                    layoutParams.width = ((Integer) animatedValue2).intValue();
                    switcherView.setLayoutParams(layoutParams);
                }
                break;
            case 4:
                TextView[] widgets = (TextView[]) obj;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                Object animatedValue3 = animator.getAnimatedValue();
                float fFloatValue = ((Float) animatedValue3).floatValue();
                // The loop always reads exactly the first 11 slots, so the array needs at least 11
                // entries or an ArrayIndexOutOfBoundsException is thrown. Null slots are skipped,
                // so sparse arrays are fine.
                while (i2 < 11) {
                    TextView textView = widgets[i2];
                    if (textView != null) {
                        textView.setAlpha(fFloatValue);
                    }
                    i2++;
                }
                break;
            case 5:
                int i5 = ProgramGuideFragment.INITIAL_FOCUS_INDEX;
                ((View) obj).setAlpha(((Float) animator.getAnimatedValue()).floatValue());
                break;
            case 6:
                ViewFader this$04 = (ViewFader) obj;
                ((ViewGroup) this$04.container).setAlpha(((Float) animator.getAnimatedValue()).floatValue());
                break;
            case 7:
                FadeHolder itemHolder = (FadeHolder) obj;
                Object animatedValue4 = animator.getAnimatedValue();
                float fFloatValue2 = ((Float) animatedValue4).floatValue();
                // The overlay takes an integer alpha from 0 to 255. The cast truncates, so a value
                // of 0.5 becomes 127. fadeLevel keeps the unscaled float for later reads.
                itemHolder.overlay.setAlpha((int) (fFloatValue2 * 255.0f));
                itemHolder.fadeLevel = fFloatValue2;
                break;
            case 8:
                OverlayFader this$05 = (OverlayFader) obj;
                Object animatedValue5 = animator.getAnimatedValue();
                this$05.view.setAlpha(((Float) animatedValue5).floatValue());
                break;
            default:
                FocusZoomController focusZoomController = (FocusZoomController) obj;
                float fab = animator.getAnimatedFraction();
                float f2 = focusZoomController.startScale;
                // Linear interpolation from the start value towards the target value.
                float f3 = (focusZoomController.targetScale - f2) * fab + f2;
                // The child scale uses the same linear formula, from childScale towards
                // targetChildScale. With a start of 1.0, a target of 1.1 and a fraction of 0.5,
                // the result is 1.05. Both scales reach applyScale together on every frame.
                float f4 = focusZoomController.childScale;
                focusZoomController.applyScale(f3, (focusZoomController.targetChildScale - f4) * fab + f4);
                break;
        }
    }
}
