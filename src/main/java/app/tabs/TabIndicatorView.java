/*
 * Lays out the tabs of a TabLayout and draws its selected-tab indicator, which is the drawable in
 * tabLayout.z, beneath them. Horizontal bounds are set by snapping in setIndicatorPosition or per
 * frame in updateIndicator. A ValueAnimator from animateIndicatorTo drives updateIndicator. draw
 * then fixes the vertical placement from tabLayout.L. Layout decides whether to snap or to keep
 * the running animation. Measuring can make tabs equal width or switch tabLayout.J to 0 when they
 * don't fit.
 */
package app.tabs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.widget.CustomGroupItem;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.a_2;

import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;


public final class TabIndicatorView extends LinearLayout {
    public static final int DEFAULT_MODE = 0;
    public final TabLayout tabLayout;
    public ValueAnimator animator;

    public TabIndicatorView(TabLayout tabLayout, Context context) {
        super(context);
        this.tabLayout = tabLayout;
        setWillNotDraw(false);
    }

    public final void setIndicatorPosition(int position) {
        // It only snaps when tabLayout.h0 is 0, or when the bounds hold the -1/-1 marker that
        // updateIndicator leaves for a missing start view. a_3 records the position only when a
        // snap happens.
        if (tabLayout.h0 == 0 || (tabLayout.getTabSelectedIndicator().getBounds().left == -1 && tabLayout.getTabSelectedIndicator().getBounds().right == -1)) {
            final View tab = getChildAt(position);

            final Drawable indicator = tabLayout.z;
            RectF rect = a_2.a(tabLayout, tab);
            indicator.setBounds((int) rect.left,
                    indicator.getBounds().top,
                    (int) rect.right,
                    indicator.getBounds().bottom);
            tabLayout.a_3 = position;
        }
    }

    // Resizes the indicator's bounds to the given height
    public final void setIndicatorHeight(int height) {
        // The top is reset to 0, but draw places the indicator vertically every frame from this
        // height. As a result, only the resulting height matters.
        Drawable indicator = tabLayout.z;
        Rect bounds = indicator.getBounds();
        indicator.setBounds(bounds.left, 0, bounds.right, height);
        requestLayout();
    }

    public final void updateIndicator(View startView, View endView, float fraction) {
        Drawable indicator = tabLayout.z;

        // A null or zero-width start view gives nothing to interpolate from. Instead, left and
        // right are set to -1, a width of 0 that draw skips and setIndicatorPosition treats as
        // needing a snap.
        if (startView != null && startView.getWidth() > 0) {
            tabLayout.S.b(tabLayout, startView, endView, fraction, indicator);
        } else {
            indicator.setBounds(-1, indicator.getBounds().top, -1, indicator.getBounds().bottom);
        }

        WeakHashMap registry = ViewCompat.registry;
        // Schedules a redraw for the next animation frame, so draw uses the new bounds.
        postInvalidateOnAnimation();
    }

    public final void animateIndicatorTo(final int position, int duration, boolean animate) {
        // a_3 holds the target position, so asking again for the current target does nothing.
        if (tabLayout.a_3 == position) return;

        // The animation starts from the selected tab's view, not from the position stored in a_3.
        final View currentView = getChildAt(tabLayout.getSelectedTabPosition());
        final View targetView = getChildAt(position);
        if (targetView == null) {
            // If we don't have a view, just update the position now and return
            setIndicatorPosition(tabLayout.getSelectedTabPosition());
            return;
        }

        // Set before animating, so calls during the animation for the same target return early.
        tabLayout.a_3 = position;
        final ValueAnimator.AnimatorUpdateListener updateListener =
                new IndicatorAnimationListener(this, currentView, targetView);
        if (animate) {
            // A running animator is cancelled before being replaced, so only one drives the
            // indicator.
            if (this.animator != null && this.animator.isRunning()) this.animator.cancel();
            ValueAnimator animator = this.animator = new ValueAnimator();
            animator.setInterpolator(tabLayout.T);
            animator.setDuration(duration);
            animator.setFloatValues(0, 1);
            animator.addUpdateListener(updateListener);
            animator.start();
        } else {
            // This path reuses this.animator and needs one to exist; onLayout uses it only while
            // an animator is running. Swapping the listener lets later frames use the newly
            // laid-out views.
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(updateListener);
        }
    }

    @Override
    public final void draw(Canvas canvas) {

        final TabLayout tabLayout = this.tabLayout;

        final int indicatorHeight = tabLayout.z.getBounds().height();
        // A negative bounds height falls back to the drawable's intrinsic height.
        final int workingHeight = indicatorHeight < 0 ? tabLayout.z.getIntrinsicHeight() : indicatorHeight;

        int top = 0;
        int bottom = 0;

        // For a 48 px view and a 2 px indicator, bottom gives 46..48, centred gives 23..25 and top
        // gives 0..2.
        switch (tabLayout.L) {
        case 0: // bottom
            top = getHeight() - workingHeight;
            bottom = getHeight();
            break;
        case 1: // centered
            top = (getHeight() - workingHeight) / 2;
            bottom = (getHeight() + workingHeight) / 2;
            break;
        case 2: // top
            top = 0;
            bottom = workingHeight;
            break;
        case 3: // full height
            top = 0;
            bottom = getHeight();
            break;
        }

        // Zero width covers the -1/-1 marker and unset bounds, so no indicator is drawn then.
        if (tabLayout.z.getBounds().width() > 0) {
            final Rect bounds = tabLayout.z.getBounds();
            tabLayout.z.setBounds(bounds.left, top, bounds.right, bottom);
            tabLayout.z.draw(canvas);
        }

        // The indicator is drawn before the children, so the tab views paint on top of it.
        super.draw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Tab widths may have changed, so new layout values have to reach the indicator either
        // way.
        if (animator != null && animator.isRunning()) {
            // Reuse the currently running animator to pick up any width changes
            animateIndicatorTo(tabLayout.getSelectedTabPosition(), -1, false);
        } else {
            // * If 'tabLayout' has an invalid position, assign it to the selected tab.
            if (tabLayout.a_3 == -1) tabLayout.a_3 = tabLayout.getSelectedTabPosition();

            setIndicatorPosition(tabLayout.a_3);
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int width) {
        super.onMeasure(widthSpec, width);

        // Equal widths are only worked out when the parent fixes the width exactly.
        if (MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY) return;

        final TabLayout tabLayout = this.tabLayout;
        // The rest runs only when tabLayout.J is 1 or tabLayout.M is 2.
        if (!(tabLayout.J == 1 || tabLayout.M == 2)) return;

        boolean remeasure = false;

        final int count = getChildCount();
        int larger = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                larger = Math.max(larger, child.getMeasuredWidth());
            }
        }

        if (larger <= 0) return;

        // The total is the widest visible child times all children, hidden ones included. It must
        // fit inside the measured width less twice CustomGroupItem.dpToPx(16). If that conversion
        // gives 32 px, then 4 tabs with a widest of 90 use 360 of a 480 px width, which is within
        // 416 and becomes 90 px each. Five tabs need 450 and switch mode instead.
        final int firstMeasureWidth = larger * count;
        if (firstMeasureWidth <= getMeasuredWidth() - (int) CustomGroupItem.dpToPx(16, getContext()) * 2) {
            // Children fit with side margins: give each the widest child's width
            for (int i = 0; i < count; i++) {
                LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
                if (params.width != larger || params.weight != 0) {
                    params.width = larger;
                    params.weight = 0;
                    remeasure = true;
                }
            }
        } else {
            // Total child width > parent's width: change the mode and update the tab views
            tabLayout.J = 0;
            tabLayout.o(false);
            remeasure = true;
        }

        // A second measure pass runs only when layout params or the mode changed.
        if (remeasure) {
            super.onMeasure(widthSpec, width);
        }
    }
}
