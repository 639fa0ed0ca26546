package com.albevo.wave_iptv.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wavetvplayer.R;

/**
 * Row of three dots that pulse one after the other while something loads. The animation runs
 * only while the view is attached and shown; hiding or detaching pauses it, and it resumes by
 * itself when the view comes back, as long as ensureAnimating was called before.
 */
public final class PreviewDotsLoadingView extends View {
    public static final int DOT_COUNT = 3;
    /**
     * One full wave over the three dots takes 1.2 s.
     */
    public static final long CYCLE_MS = 1200L;
    /**
     * Each dot lags the previous one by this part of the cycle.
     */
    public static final float DOT_PHASE_STEP = 0.2f;
    public static final float MIN_ALPHA = 0.3f;
    public static final float MIN_SCALE = 0.6f;

    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float dotRadius;
    public final float dotGap;
    public ValueAnimator animator;
    /**
     * Set by ensureAnimating and kept across hide and detach, so the dots restart on their own
     * when the view is shown or attached again.
     */
    public boolean animationRequested;
    public boolean visibleAggregated;
    /**
     * Position in the cycle, from 0 to 1, written by the running pulse.
     */
    public float progress;

    public PreviewDotsLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 4 dp radius and a 6 dp gap, e.g. 12 px and 18 px at density 3.
        this.dotRadius = 4.0f * density;
        this.dotGap = 6.0f * density;
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(resolveDotColor(context));
    }

    /**
     * The theme's primary text color, or white when the theme has none, so the dots read on the
     * dark dialog and player backgrounds.
     */
    public static int resolveDotColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.waveColorTextPrimary, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return context.getColor(value.resourceId);
            }
        }
        return Color.WHITE;
    }

    /**
     * Starts the pulse if it is not already running. Calling it again while it runs keeps the
     * current phase, so repeated shows do not make the dots jump. When the view is not shown yet,
     * the request is kept and the pulse starts once it is.
     */
    public final void ensureAnimating() {
        this.animationRequested = true;
        startIfPossible();
    }

    public final void startIfPossible() {
        if (!this.animationRequested || !isAttachedToWindow() || !this.visibleAggregated) {
            return;
        }
        ValueAnimator current = this.animator;
        if (current != null && current.isStarted()) {
            return;
        }
        ValueAnimator created = ValueAnimator.ofFloat(0.0f, 1.0f);
        created.setDuration(CYCLE_MS);
        created.setInterpolator(new LinearInterpolator());
        created.setRepeatCount(ValueAnimator.INFINITE);
        created.setRepeatMode(ValueAnimator.RESTART);
        created.addUpdateListener(animation -> {
            this.progress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        this.animator = created;
        created.start();
    }

    /**
     * Cancels the running pulse but leaves animationRequested as it is.
     */
    public final void pauseAnimation() {
        ValueAnimator current = this.animator;
        this.animator = null;
        if (current != null) {
            current.removeAllUpdateListeners();
            current.cancel();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startIfPossible();
    }

    @Override
    public void onDetachedFromWindow() {
        pauseAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Follows the visibility of this view and all its ancestors, so a GONE dialog container or
     * player overlay pauses the dots as well.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        this.visibleAggregated = isVisible;
        if (isVisible) {
            startIfPossible();
        } else {
            pauseAnimation();
        }
    }

    /**
     * Wants room for the three dots at full size plus the gaps and padding, e.g. 3 * 24 + 2 * 18
     * = 108 px wide and 24 px high at density 3 without padding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidth = (int) Math.ceil(DOT_COUNT * 2.0f * this.dotRadius + (DOT_COUNT - 1) * this.dotGap);
        int contentHeight = (int) Math.ceil(2.0f * this.dotRadius);
        int desiredWidth = Math.max(getSuggestedMinimumWidth(), contentWidth + getPaddingLeft() + getPaddingRight());
        int desiredHeight = Math.max(getSuggestedMinimumHeight(), contentHeight + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    /**
     * The dots are centered in the content area. Each one is brightest and largest when the wave
     * passes it: its intensity rises from 0 to 1 over the first half of its own phase and falls
     * back over the second half.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentWidth = getWidth() - left - getPaddingRight();
        int contentHeight = getHeight() - top - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // Dots shrink together when the view is smaller than they need.
        float needed = DOT_COUNT * 2.0f * this.dotRadius + (DOT_COUNT - 1) * this.dotGap;
        float fit = Math.min(1.0f, Math.min(contentWidth / needed, contentHeight / (2.0f * this.dotRadius)));
        float radius = this.dotRadius * fit;
        float gap = this.dotGap * fit;
        float rowWidth = DOT_COUNT * 2.0f * radius + (DOT_COUNT - 1) * gap;
        float startX = left + (contentWidth - rowWidth) / 2.0f + radius;
        float centerY = top + contentHeight / 2.0f;
        int baseAlpha = Color.alpha(this.dotPaint.getColor());
        for (int i = 0; i < DOT_COUNT; i++) {
            float phase = this.progress - i * DOT_PHASE_STEP;
            phase -= (float) Math.floor(phase);
            float intensity = 1.0f - Math.abs(2.0f * phase - 1.0f);
            // Without a running pulse the dots stand still, with the first one lit.
            if (this.animator == null) {
                intensity = i == 0 ? 1.0f : 0.0f;
            }
            float scale = MIN_SCALE + (1.0f - MIN_SCALE) * intensity;
            float alpha = MIN_ALPHA + (1.0f - MIN_ALPHA) * intensity;
            this.dotPaint.setAlpha(Math.round(baseAlpha * alpha));
            canvas.drawCircle(startX + i * (2.0f * radius + gap), centerY, radius * scale, this.dotPaint);
        }
        this.dotPaint.setAlpha(baseAlpha);
    }
}
