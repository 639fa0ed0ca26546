/*
 * Crossfades a new poster from a back ImageView into a front ImageView, with an anchor view that
 * must be shown for animation to run. onLoadComplete accepts a load only while its request id
 * equals currentRequest and its token equals a nonzero expectedToken; the front then animates to
 * full size and opacity while the back fades out and hands its end to DelayedAnimationEndListener.
 * The reset methods return views to alpha 1, unit scale and no translation, and the back is also
 * emptied and hidden.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.albevo.wave_iptv.FilmsActivity;

public final class PosterCrossfader {
    public final DecelerateInterpolator decelerator = new DecelerateInterpolator(1.35f);
    public final AccelerateInterpolator accelerator = new AccelerateInterpolator(1.15f);
    public final ImageView frontView;
    public final ImageView backView;
    public final View anchorView;
    public final boolean lowRamDevice;
    public final float slideDistancePx;
    public final float scaleDistancePx;
    public long currentRequest = 0L;
    public String lastKey;
    public long lastRequest = 0L;
    public long expectedToken = 0L;
    public boolean showNewPoster = false;
    public boolean fadePending = false;
    public boolean released = false;

    public PosterCrossfader(FilmsActivity context, ImageView frontView, ImageView backView, View anchorView) {
        this.frontView = frontView;
        this.backView = backView;
        this.anchorView = anchorView;
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not low-RAM.
        this.lowRamDevice = am != null && am.isLowRamDevice();
        // Density-scaled distances: 5dp at density 2.0 is 10 px.
        this.slideDistancePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics());
        this.scaleDistancePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.getResources().getDisplayMetrics());
        cancelAnimations(anchorView);
        cancelAnimations(frontView);
        cancelAnimations(backView);
        anchorView.setAlpha(1.0f);
        anchorView.setTranslationY(0.0f);
        resetFrontView();
        resetBackView();
    }

    /**
     * Clears the listener first so cancelling does not run the old listener's callbacks.
     */
    public static void cancelAnimations(View view) {
        view.animate().setListener(null);
        view.animate().cancel();
    }

    // True while the front view is laid out and visible together with the anchor.
    public final boolean canAnimate() {
        if (!this.released) {
            View frontView = this.frontView;
            if (frontView.getWindowToken() != null && frontView.getWidth() > 0 && frontView.isShown() && this.anchorView.isShown()) {
                return true;
            }
        }
        return false;
    }

    public final void resetBackView() {
        cancelAnimations(this.backView);
        this.backView.setAlpha(1.0f);
        this.backView.setScaleX(1.0f);
        this.backView.setScaleY(1.0f);
        this.backView.setTranslationX(0.0f);
        this.backView.setImageDrawable(null);
        this.backView.setVisibility(View.GONE);
    }

    /**
     * Fails after release, so no load is applied to a released crossfader.
     */
    public final boolean isCurrentRequest(long requestId) {
        return !this.released && requestId == this.currentRequest;
    }

    public final void onLoadComplete(long requestId, long requestToken) {
        if (!isCurrentRequest(requestId)) return;
        // A zero token never matches, so even a current request is dropped without a token.
        if (requestToken == 0 || requestToken != this.expectedToken) return;

        // Otherwise both views snap to their rest state and the back is cleared and hidden.
        if (this.showNewPoster && this.backView.getDrawable() != null) {
            this.frontView.setVisibility(View.VISIBLE);
            ViewPropertyAnimator anim;
            anim = this.frontView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).translationX(0.0f);
            // Low-RAM devices use shorter fades: 165 ms versus 260 ms for the front, 125 ms versus
            // 210 ms for the back, so the back finishes first in both cases.
            anim.setDuration(this.lowRamDevice ? 165L : 260L).setInterpolator(decelerator).setListener(null).start();
            // The end listener gets the same request id and token.
            this.backView.animate().alpha(0.0f).setDuration(this.lowRamDevice ? 125L : 210L).setInterpolator(accelerator).setListener(new DelayedAnimationEndListener(this, requestId, requestToken)).start();
        } else {
            resetFrontView();
            resetBackView();
        }
    }

    public final void resetFrontView() {
        this.frontView.setAlpha(1.0f);
        this.frontView.setScaleX(1.0f);
        this.frontView.setScaleY(1.0f);
        this.frontView.setTranslationX(0.0f);
    }
}
