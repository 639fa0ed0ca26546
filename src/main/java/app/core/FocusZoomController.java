/*
 * Animates a focus effect on a card, either by scaling the card itself or by zooming a child view,
 * chosen from the stored focus mode. updateFocus computes target scales and either applies them at
 * once or runs a shared ValueAnimator. applyScale stores the current scale, transforms the card
 * and toggles a pre-draw listener while the card is enlarged. That lets updateCardTransform
 * recompute the clamp every frame as scrolling or layout changes the room around the card. Attach,
 * detach, layout and window focus callbacks keep the listeners and the effect in step with the
 * view's lifecycle.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.albevo.wavetvplayer.R;

import app.sports.AnimationUpdater;
import zoom.ZoomScratch;

public final class FocusZoomController implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener, ViewTreeObserver.OnWindowFocusChangeListener, ViewTreeObserver.OnPreDrawListener {
   public static final AccelerateDecelerateInterpolator ZOOM_INTERPOLATOR = new AccelerateDecelerateInterpolator();
   public final View view;
   public final View card;
   public final View childView;
   public final float zoomFactor;
   public final long durationMs;
   /**
    * Captured once at construction and used as the base for all lift, so later outside changes to
    * the card's translationZ are overwritten.
    */
   public final float baseTranslationZ;
   /**
    * Extra elevation reached at the full 1.07 scale; smaller scales get a proportional share.
    */
   public final float liftZ;
   /**
    * When true, the card is scaled about its center with no clamping, no pre-draw tracking and no
    * lift.
    */
   public final boolean useSimpleScale;
   public boolean zoomEnabled;
   public int focusMode;
   /**
    * The requested card scale; the scale actually set on the card may be lower after clamping.
    */
   public float currentScale;
   public float targetScale;
   public float targetChildScale;
   /**
    * startScale and childScale hold the card and child scales read from the views just before an
    * animation starts.
    */
   public float startScale;
   public float childScale;
   public ValueAnimator scaleAnimator;
   public ZoomScratch zoomScratch;
   public ViewTreeObserver viewTreeObserver;
   public boolean preDrawRegistered;

   public FocusZoomController(View view, View card, View childView, float zoomFactor, long durationMs, boolean useSimpleScale) {
      this.zoomEnabled = true;
      this.focusMode = 3; // off
      this.currentScale = 1.0F;
      this.targetScale = 1.0F;
      this.view = view;
      this.card = card;
      this.childView = childView;
      this.zoomFactor = zoomFactor;
      this.durationMs = durationMs;
      this.useSimpleScale = useSimpleScale;
      this.baseTranslationZ = card.getTranslationZ();
      this.liftZ = card.getResources().getDimension(R.dimen.vod_focus_card_lift);
      view.addOnAttachStateChangeListener(this);
      card.addOnLayoutChangeListener(this);
      // The attach listener only fires on later attachments, so an already attached view is set up
      // here.
      if (view.isAttachedToWindow()) {
         this.onViewAttachedToWindow(view);
      }

   }

   public final void applyScale(float scale, float childTargetScale) {
      this.currentScale = scale;
      this.updateCardTransform();
      // Per-frame recomputation is needed only in clamped mode while the card is enlarged or
      // heading there.
      boolean preDraw = !this.useSimpleScale && (this.targetScale > 1.0F || this.currentScale > 1.0F);
      if (preDraw != this.preDrawRegistered) {
         ViewTreeObserver observer = this.viewTreeObserver;
         // If the observer is absent or dead, the flag stays unchanged, so the next call retries
         // the switch.
         if (observer != null && observer.isAlive()) {
            if (preDraw) {
               observer.addOnPreDrawListener(this);
            } else {
               observer.removeOnPreDrawListener(this);
            }

            this.preDrawRegistered = preDraw;
         }
      }

      View child = this.childView;
      if (child != null) {
         child.setScaleX(childTargetScale);
         child.setScaleY(childTargetScale);
      }

   }

   public final void updateCardTransform() {
      float scale = this.currentScale;
      View card = this.card;
      if (this.useSimpleScale) {
         card.setPivotX((float)card.getWidth() / 2.0F);
         card.setPivotY((float)card.getHeight() / 2.0F);
         card.setScaleX(scale);
         card.setScaleY(scale);
         card.setTranslationZ(this.baseTranslationZ);
         return;
      }
      if (scale > 1.0F) {
         if (this.zoomScratch == null) {
            this.zoomScratch = new ZoomScratch();
         }
         ZoomScratch scratch = this.zoomScratch;
         Matrix inverse = scratch.inverseMatrix;
         float[] values = scratch.values;
         Rect visibleRect = scratch.clipRect;
         Matrix toRoot = scratch.matrix;
         RectF mapped = scratch.mappedRect;
         int width = card.getWidth();
         int height = card.getHeight();
         float widthF = width;
         scratch.pivotX = widthF / 2.0F;
         float heightF = height;
         scratch.pivotY = heightF / 2.0F;
         // Largest scale (up to 1.07) that still fits into the space visible around the card
         float maxScale;
         if (width > 0 && height > 0 && card.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) card.getParent();
            // Starts from the card's bounds grown by one card size on every side.
            // getChildVisibleRect then clips that to what the ancestors show, in root coordinates.
            visibleRect.set(-width, -height, width * 2, height * 2);
            if (parent.getChildVisibleRect(card, visibleRect, null)) {
               float left = card.getLeft();
               float x = card.getTranslationX() + left - parent.getScrollX();
               float top = card.getTop();
               // toRoot maps card coordinates upward: first the card's offset in its parent, then
               // each ancestor's matrix and offset, up to the topmost ViewGroup. The card's own
               // scale is left out, because that is the value being computed.
               toRoot.setTranslate(x, card.getTranslationY() + top - parent.getScrollY());
               ViewGroup grandParent;
               for (; parent.getParent() instanceof ViewGroup; parent = grandParent) {
                  grandParent = (ViewGroup) parent.getParent();
                  toRoot.postConcat(parent.getMatrix());
                  toRoot.postTranslate(parent.getLeft() - grandParent.getScrollX(),
                        parent.getTop() - grandParent.getScrollY());
               }
               toRoot.getValues(values);
               // Only positive, unrotated scaling can be inverted into card coordinates here
               if (!(values[0] <= 0.0F) && !(values[4] <= 0.0F) && values[1] == 0.0F && values[3] == 0.0F && toRoot.invert(inverse)) {
                  mapped.set(visibleRect);
                  inverse.mapRect(mapped);
                  float mappedLeft = mapped.left;
                  // Zoom is allowed only when the visible area covers the whole card; a card
                  // clipped on any side keeps scale 1.
                  if (!(mappedLeft > 0.0F) && !(mapped.top > 0.0F) && !(mapped.right < widthF) && !(mapped.bottom < heightF)) {
                     // One root pixel expressed in card units, kept free as a margin on each side.
                     float pixelX = 1.0F / values[0];
                     float pixelY = 1.0F / values[4];
                     float spaceLeft = Math.max(0.0F, -mappedLeft - pixelX);
                     float spaceRight = Math.max(0.0F, mapped.right - widthF - pixelX);
                     float spaceTop = Math.max(0.0F, -mapped.top - pixelY);
                     float spaceBottom = Math.max(0.0F, mapped.bottom - heightF - pixelY);
                     // Example: width 200 with 4 and 10 free at the sides gives 14/200 = 0.07, and
                     // height 100 with 2 and 3 free gives 0.05. The smaller wins, so maxScale is
                     // 1.05.
                     maxScale = Math.min(1.07F, Math.min((spaceLeft + spaceRight) / widthF, (spaceTop + spaceBottom) / heightF) + 1.0F);
                     if (maxScale > 1.0F) {
                        float growth = maxScale - 1.0F;
                        // The pivot on each axis comes from the free room on its two sides
                        // together with the growth.
                        scratch.pivotX = ZoomScratch.computePivot(spaceLeft, spaceRight, growth, width);
                        scratch.pivotY = ZoomScratch.computePivot(spaceTop, spaceBottom, growth, height);
                     }
                  } else {
                     maxScale = 1.0F;
                  }
               } else {
                  maxScale = 1.0F;
               }
            } else {
               maxScale = 1.0F;
            }
         } else {
            maxScale = 1.0F;
         }
         scale = Math.min(scale, maxScale);
         card.setPivotX(this.zoomScratch.pivotX);
         card.setPivotY(this.zoomScratch.pivotY);
      } else {
         card.setPivotX((float)card.getWidth() / 2.0F);
         card.setPivotY((float)card.getHeight() / 2.0F);
      }

      card.setScaleX(scale);
      card.setScaleY(scale);
      // Lift grows linearly with scale: none at 1.0, all of liftZ at 1.07 and half at 1.035. A
      // clamped scale therefore gets a smaller lift.
      card.setTranslationZ(this.baseTranslationZ + this.liftZ * (scale - 1.0F) / (1.07F - 1.0F));
   }

   public final void refresh() {
      this.updateFocus(this.view.hasFocus(), false);
   }

   /**
    * Stops any animation and snaps both card and child back to 1 without animating.
    */
   public final void resetScale() {
      ValueAnimator animator = this.scaleAnimator;
      if (animator != null) {
         animator.cancel();
      }
      this.targetScale = 1.0F;
      this.applyScale(1.0F, 1.0F);
   }

   // Focus modes: 1 scales the card, 2 zooms the child view, 3 disables the effect
   public final void updateFocus(boolean hasFocus, boolean animate) {
      int newFocusMode = zoomEnabled ? FocusAnimationPrefs.getFocusMode(view.getContext()) : 3;
      float newTarget = 1.0f;
      if (newFocusMode == 1) {
         if (useSimpleScale) {
            // Simple scale shrinks unfocused cards to about 0.935 and leaves the focused one at 1,
            // so no card grows past its laid-out size.
            newTarget = hasFocus ? 1.0f : 0.9345794F;
         } else {
            newTarget = hasFocus ? 1.07F : 1.0f;
         }
      }
      float newChildTarget;
      if (hasFocus && newFocusMode == 2) {
         newChildTarget = zoomFactor;
      } else {
         newChildTarget = 1.0f;
      }

      // An animation already running toward identical targets is left alone, so repeated focus
      // calls do not restart it.
      if (scaleAnimator != null && scaleAnimator.isStarted()
            && this.focusMode == newFocusMode
            && this.targetScale == newTarget
            && this.targetChildScale == newChildTarget) {
         return;
      }

      if (scaleAnimator != null) {
         scaleAnimator.cancel();
      }

      this.focusMode = newFocusMode;
      this.targetScale = newTarget;
      this.targetChildScale = newChildTarget;
      // Start values are read from the views, which may be mid-animation or clamped, so a new run
      // continues from what is on screen.
      this.startScale = card.getScaleX();
      this.childScale = childView != null ? childView.getScaleX() : 1.0f;

      // Without animation, while detached, or when nothing would change, the targets are applied
      // directly.
      if (!animate || !view.isAttachedToWindow()
            || (startScale == targetScale && childScale == targetChildScale)) {
         applyScale(targetScale, targetChildScale);
         return;
      }

      // The animator is created once and reused; start restarts its 0-to-1 run after the targets
      // above are set.
      if (scaleAnimator == null) {
         scaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
         scaleAnimator.setDuration(durationMs);
         scaleAnimator.setInterpolator(ZOOM_INTERPOLATOR);
         scaleAnimator.addUpdateListener(new AnimationUpdater(this, 9));
      }
      scaleAnimator.start();
   }

   public final void setZoomEnabled(boolean enabled) {
      this.zoomEnabled = enabled;
      this.refresh();
   }

   @Override
   public final void onViewAttachedToWindow(View v) {
      if (viewTreeObserver == null) {
         viewTreeObserver = v.getViewTreeObserver();
         viewTreeObserver.addOnWindowFocusChangeListener(this);
      }

      this.refresh();
   }

   @Override
   public final void onViewDetachedFromWindow(View v) {
      // The reset runs while the observer is still held, so the pre-draw listener can be removed
      // before the reference is dropped.
      this.resetScale();
      if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
         viewTreeObserver.removeOnWindowFocusChangeListener(this);
      }

      viewTreeObserver = null;
      // Cleared even when removal was impossible, because the next attach fetches a fresh
      // observer.
      preDrawRegistered = false;
   }

   @Override
   public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      // The available room depends on position and scroll, so clamp and pivot are recomputed after
      // each layout and before each draw.
      this.updateCardTransform();
   }

   @Override
   public final boolean onPreDraw() {
      this.updateCardTransform();
      return true;
   }

   @Override
   public final void onWindowFocusChanged(boolean hasWindowFocus) {
      // Regaining window focus re-reads the preference and focus state. Simple-scale cards refresh
      // even when unfocused, because their unfocused target is not 1.
      if (hasWindowFocus && (useSimpleScale || view.hasFocus())) {
         this.refresh();
      }
   }
}
