/*
 * A focusable search button that takes focus itself rather than its children, sits at a fixed
 * collapsed width, and widens to fit its inflated content while focused, with the label fading in.
 * Each focus change cancels any running change; once laid out it runs a 180 ms animator whose
 * updates go to SearchViewWidthAnimator with the start and end widths and alphas, while before
 * layout the width and alpha are set at once.
 */
package com.albevo.wave_iptv.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wavetvplayer.R;

import app.ui.views.SearchViewWidthAnimator;

public class MyWaveExpandableSearchView extends FrameLayout {
    public final int collapsedWidth;
    public final TextView label;
    public int expandedWidth;
    @Nullable public ValueAnimator widthAnimator;

    public MyWaveExpandableSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.view_my_wave_expandable_search, this, true);
        label = findViewById(R.id.myWaveSearchLabel);

        // Must be assigned before measureExpandedWidth, which uses it as the floor; read earlier
        // it would still be 0.
        collapsedWidth = getResources().getDimensionPixelSize(R.dimen.my_wave_search_collapsed_width);
        expandedWidth = measureExpandedWidth();

        setClipChildren(true);
        setClipToPadding(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Starts hidden to match the unfocused, collapsed state.
        label.setAlpha(0f);
    }


    /**
     * Measures the first child, the inflated content, with no size limits, then adds this view's
     * padding and the child's side margins. Example: padding 8 and 8, content 120, margins 4 and 4
     * give 144; the result never falls below collapsedWidth.
     */
    public final int measureExpandedWidth() {
        View content = getChildAt(0);
        content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = getPaddingLeft() + getPaddingRight() + content.getMeasuredWidth();
        if (content.getLayoutParams() instanceof MarginLayoutParams lp) {
            width += lp.leftMargin + lp.rightMargin;
        }
        return Math.max(collapsedWidth, width);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-measured on attach, then width and label alpha are snapped to the current focus state
        // without animation.
        expandedWidth = measureExpandedWidth();

        int width = hasFocus() ? expandedWidth : collapsedWidth;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null && layoutParams.width != width) {
            layoutParams.width = width;
            setLayoutParams(layoutParams);
        }

        float labelAlpha = hasFocus() ? 1f : 0f;
        label.setAlpha(labelAlpha);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancelled so no further updates reach the detached view.
        if (widthAnimator != null) {
            widthAnimator.cancel();
            widthAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // A change still running is cancelled so two animators never drive the width at once.
        if (widthAnimator != null) {
            widthAnimator.cancel();
            widthAnimator = null;
        }

        if (gainFocus) {
            expandedWidth = measureExpandedWidth();
        }

        int newWidth = gainFocus ? expandedWidth : collapsedWidth;
        // Before the first measure the width is 0, so the collapsed width stands in as the start.
        int currentWidth = getWidth() > 0 ? getWidth() : collapsedWidth;
        // Starting from the label's current alpha lets an interrupted fade carry on without a
        // jump.
        float fromAlpha = label.getAlpha();
        float toAlpha = gainFocus ? 1f : 0f;

        // Before layout, or when already at the target width, there is nothing to animate, so the
        // width and alpha are applied directly.
        if (!isLaidOut() || currentWidth == newWidth) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null && layoutParams.width != newWidth) {
                layoutParams.width = newWidth;
                setLayoutParams(layoutParams);
            }
            label.setAlpha(toAlpha);
            return;
        }

        widthAnimator = ValueAnimator.ofFloat(0f, 1f);
        widthAnimator.setDuration(180);
        widthAnimator.setInterpolator(new DecelerateInterpolator());
        widthAnimator.addUpdateListener(new SearchViewWidthAnimator(this, currentWidth, newWidth, fromAlpha, toAlpha));
        widthAnimator.start();
    }

}
