/*
 * Makes a text view scroll its content upward without end when it is taller than the view. It does
 * this by replacing the text with five copies joined by blank lines and running a linear
 * ValueAnimator that restarts forever over the overflow distance. setText records the caller's
 * text in sourceText, and the applyingLoopText flag lets internal super.setText calls swap the
 * looped or original text in without overwriting that record. Attach, detach, visibility, window
 * focus and text changes start or stop the animation through startWhenLaidOut, scheduleRestart and
 * stopScrolling. startScrolling needs a layout, so without one it registers a global layout
 * listener and returns. pauseScroll and resumeScroll keep the scroll offset across a pause, and
 * the resumed start has no delay.
 */
package com.albevo.wave_iptv;

import app.callbacks.AnimationCallbacks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import app.callbacks2.KeyboardLayoutListener;

import app.dispatch2.SwitchRunnable;

import app.epg3.AutoScrollUpdateListener;

public class AutoScrollTextView extends AppCompatTextView {
    /**
     * Counted from the same separator string that startScrolling puts between copies, which gives
     * 2; getLoopSeparatorHeightPx multiplies it by the line height.
     */
    public static final int LOOP_SEPARATOR_LINES;

    static {
        // Number of line breaks in the separator placed between looped copies
        int count = 0;

        for (int index = 0; index < "\n\n".length(); index++) {
            if ("\n\n".charAt(index) == '\n') count++;
        }

        LOOP_SEPARATOR_LINES = count;
    }

    /**
     * Added to the view tree observer by registerLayoutListener and removed by stopScrolling;
     * layoutListenerRegistered keeps it from being added twice.
     */
    public final KeyboardLayoutListener layoutListener = new KeyboardLayoutListener(this, 2);
    public ValueAnimator scrollAnimator;
    public int scrollSpeedPxPerSecond = 4;
    public int scrollStartDelayMs = 5000;
    public boolean scrollAllowed = true;
    public boolean startFromTop = true;
    /**
     * When true, startScrolling jumps to the top before animating; resumeScroll clears it for one
     * start and startScrolling sets it back.
     */
    public boolean resetOnStart = true;
    /**
     * Makes the next animator start with no delay; startScrolling consumes it.
     */
    public boolean resumeFromPause = false;
    /**
     * Offset captured by pauseScroll and restored by resumeScroll, clamped to the scrollable
     * range.
     */
    public int savedScrollY = 0;
    public boolean layoutListenerRegistered;
    /**
     * Set around internal super.setText calls, so the overridden setText does not treat the looped
     * copy as new source text.
     */
    public boolean applyingLoopText;
    public boolean looping;
    public boolean preserveAutoScroll;
    public boolean needsReset;
    public boolean isScrolling;
    public float layoutHeightPx;
    public float scrollDistancePx;
    public float loopLengthPx;
    public float loopTravelPx;
    /**
     * Tracked offset in pixels; onPreDraw reapplies it while the scroll is being preserved.
     */
    public float scrollPosition;
    public float animationOffset;
    public CharSequence sourceText;
    public BufferType bufferType;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(null);
        setVerticalScrollBarEnabled(false);
    }

    public static void removeLayoutListener(AutoScrollTextView view, KeyboardLayoutListener listener) {
        view.removeGlobalLayoutListenerSafe(listener);
    }

    /**
     * With the 2-line separator and a 30 px line height, this returns 60 px, the gap added to each
     * copy's height to form loopLengthPx.
     */
    private float getLoopSeparatorHeightPx() {
        return LOOP_SEPARATOR_LINES <= 0 ? 0f : (float) LOOP_SEPARATOR_LINES * getLineHeight();
    }

    private void removeGlobalLayoutListenerSafe(ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = getViewTreeObserver();

        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Does nothing again until stopScrolling clears layoutListenerRegistered.
     */
    public final void registerLayoutListener() {
        if (layoutListenerRegistered) return;

        layoutListenerRegistered = true;
        ViewTreeObserver observer = getViewTreeObserver();

        if (observer != null && observer.isAlive()) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Prefers the recorded source text, so callers get the single copy even while the view shows
     * the five-copy loop; otherwise it falls back to the displayed text, then to an empty string.
     */
    public CharSequence getBaseText() {
        if (!TextUtils.isEmpty(sourceText)) return sourceText;

        CharSequence text = getText();

        return text != null ? text : "";
    }

    /**
     * Always cancels the animator and detaches the layout listener. When scrolling is paused,
     * startFromTop is cleared so resetScroll leaves the offset where it is. resetScroll runs only
     * if no animator was running or needsReset was set.
     */
    public final void stopScrolling() {
        layoutListenerRegistered = false;
        removeGlobalLayoutListenerSafe(layoutListener);

        if (!scrollAllowed) startFromTop = false;

        ValueAnimator animator = scrollAnimator;
        boolean hadAnimation = animator != null;

        if (animator != null) {
            animator.cancel();
            scrollAnimator = null;
        }

        animationOffset = 0f;

        if (!hadAnimation || needsReset) resetScroll();
    }

    /**
     * Captures the offset before stopping and applies it again afterwards, with negative values
     * becoming 0, so the paused text stays put and scrollPosition matches it.
     */
    public final void pauseScroll() {
        savedScrollY = getScrollY();

        scrollAllowed = false;
        startFromTop = false;

        stopScrolling();

        scrollTo(0, Math.max(0, savedScrollY));
        scrollPosition = savedScrollY;
    }

    public final void resumeScroll() {
        if (!scrollAllowed) scrollAllowed = true;

        resetOnStart = false;
        resumeFromPause = true;

        int target = Math.max(0, savedScrollY);

        if (getLayout() != null) {
            // Clamps to the scrollable range. A 1000 px layout in a 300 px view without padding
            // allows at most 700, so a saved 900 becomes 700.
            int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

            target = Math.min(target, Math.max(0, getLayout().getHeight() - availableHeight));
        }

        scrollTo(0, target);
        startWhenLaidOut();
    }

    /**
     * Without a layout it waits for the layout listener. Without usable height it stops. On the
     * first pass with overflowing text it swaps in the looped text and returns. Otherwise it
     * builds the animator over the current overflow.
     */
    public final void startScrolling() {
        if (getLayout() == null) {
            registerLayoutListener();

            return;
        }

        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (availableHeight <= 0) {
            stopScrolling();

            return;
        }

        // Overflow tolerance of a tenth of a line, at least 1 px: a 30 px line gives 3 px.
        int hysteresis = Math.max(1, Math.round((float) getLineHeight() * 0.1f));

        if (!looping) {
            int contentHeight = getLayout().getHeight();
            int distance = contentHeight - availableHeight;

            // Content that overflows by no more than the tolerance is treated as fitting, so no
            // scrolling starts.
            if (distance <= hysteresis) {
                if (looping && !applyingLoopText) {
                    applyingLoopText = true;

                    super.setText(sourceText, bufferType);

                    applyingLoopText = false;
                    looping = false;
                }

                stopScrolling();

                return;
            }

            // Measured on the single copy. A 1000 px layout, 300 px available height and 30 px
            // lines give a distance of 700, a loopLengthPx of 1060 and a loopTravelPx of 700 + 4 ×
            // 1060 = 4940.
            layoutHeightPx = contentHeight;
            scrollDistancePx = distance;
            loopLengthPx = layoutHeightPx + getLoopSeparatorHeightPx();
            loopTravelPx = (scrollDistancePx + (4f * loopLengthPx));

            if (!applyingLoopText && !TextUtils.isEmpty(sourceText)) {
                CharSequence loopSource = sourceText;
                CharSequence loopedText;

                if (TextUtils.isEmpty(loopSource)) {
                    loopedText = "";
                } else {
                    // Five copies of the text joined by the separator
                    CharSequence[] pieces = new CharSequence[9];
                    int out = 0;

                    for (int copy = 0; copy < 5; copy++) {
                        if (copy > 0) pieces[out++] = "\n\n";

                        pieces[out++] = loopSource;
                    }

                    loopedText = TextUtils.concat(pieces);
                }

                // The looped text is applied with the guard set, so setText keeps sourceText. Then
                // looping is set and the method returns; a later call skips this block and
                // measures the five-copy layout.
                applyingLoopText = true;

                super.setText(loopedText, bufferType);

                applyingLoopText = false;
                looping = true;
                registerLayoutListener();

                return;
            }
        }

        // From here distance is measured on the current layout, which is the five-copy text while
        // looping.
        int distance = getLayout().getHeight() - availableHeight;

        if (distance <= hysteresis) {
            if (looping && !applyingLoopText) {
                applyingLoopText = true;

                super.setText(sourceText, bufferType);

                applyingLoopText = false;
                looping = false;
            }

            stopScrolling();

            return;
        }

        // While looping, the travel becomes the measured distance of the looped layout, and
        // loopLengthPx falls back to it if it was never computed.
        if (looping) {
            loopTravelPx = distance;
            if (loopLengthPx <= 0f) loopLengthPx = distance;
        }

        // Duration in ms at the configured speed, capped at two minutes. 700 px at 40 px/s gives
        // 17500 ms; at the default 4 px/s it would be 175000 ms and is capped to 120000. A
        // non-positive result is raised to 1.
        long duration = Math.min((long) Math.ceil(1000f * distance / scrollSpeedPxPerSecond), 120_000L);

        if (duration <= 0) duration = 1;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();

            scrollAnimator = null;
        }

        animationOffset = 0f;

        // A normal start jumps to the top; a start right after resumeScroll keeps the current
        // offset, limited to distance.
        if (resetOnStart) {
            scrollTo(0, 0);
            scrollPosition = 0f;
        } else {
            int startY = Math.min(getScrollY(), distance);
            scrollTo(0, Math.round(startY));
            scrollPosition = startY;
        }

        animationOffset = 0f;
        // Re-armed so that only the one start after a resume keeps the offset.
        resetOnStart = true;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) distance);

        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        // No delay when resuming from a pause, otherwise scrollStartDelayMs (5000 ms by default);
        // the flag is consumed here.
        animator.setStartDelay(resumeFromPause ? 0 : scrollStartDelayMs);
        resumeFromPause = false;
        // The animator restarts from 0 forever, so each cycle covers the full distance again.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new AutoScrollUpdateListener(this, (float) distance));
        animator.addListener(new AnimationCallbacks(this, 12));
        animator.start();

        scrollAnimator = animator;
    }

    /**
     * Stops first, so a restart never overlaps a running animator. Then, only when attached and
     * allowed, it posts SwitchRunnable with code 26 to the view's queue instead of starting
     * inline.
     */
    public final void scheduleRestart() {
        stopScrolling();

        if (!isAttachedToWindow() || !scrollAllowed) return;

        post(new SwitchRunnable(this, 26));
    }

    /**
     * Does nothing when paused, detached or empty. With a layout it starts now; otherwise it waits
     * for the layout listener.
     */
    public final void startWhenLaidOut() {
        if (!scrollAllowed || !isAttachedToWindow() || TextUtils.isEmpty(getText())) return;
        if (isLaidOut() && getLayout() != null) {
            startScrolling();

            return;
        }

        registerLayoutListener();
    }

    /**
     * Scrolls to the top only when startFromTop is set, then sets the flag again so the next reset
     * returns to the top.
     */
    public final void resetScroll() {
        needsReset = false;
        setVerticalFadingEdgeEnabled(false);

        if (startFromTop) {
            scrollTo(0, 0);
            scrollPosition = 0f;
        }

        animationOffset = 0f;
        startFromTop = true;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        startWhenLaidOut();
    }

    @Override
    public final void onDetachedFromWindow() {
        stopScrolling();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);

        // Ignores visibility changes reported for ancestor views.
        if (view != this) return;
        if (visibility == VISIBLE) {
            scheduleRestart();
        } else {
            stopScrolling();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            scheduleRestart();
        } else {
            stopScrolling();
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Also runs for the looped-text swaps in startScrolling, since super.setText reports text
        // changes, so each swap schedules a fresh measurement.
        if (isAttachedToWindow()) scheduleRestart();
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // A null type becomes NORMAL, and a null text is stored as an empty source.
        BufferType safeType = type != null ? type : BufferType.NORMAL;

        // Calls from outside reset the loop measurements and record the new text; calls made while
        // applyingLoopText is set leave them untouched.
        if (!applyingLoopText) {
            sourceText = text != null ? text : "";
            bufferType = safeType;
            looping = false;
            layoutHeightPx = 0f;
            scrollDistancePx = 0f;
            loopLengthPx = 0f;
            loopTravelPx = 0f;
        }

        stopScrolling();

        super.setText(text, safeType);

        if (isAttachedToWindow()) post(new SwitchRunnable(this, 26));
    }

    public void setScrollSpeedPxPerSecond(int speedPxPerSecond) {
        // Clamped to at least 1 px/s because startScrolling divides by it.
        scrollSpeedPxPerSecond = Math.max(1, speedPxPerSecond);

        scheduleRestart();
    }

    public void setScrollStartDelayMs(int scrollStartDelayMs) {
        this.scrollStartDelayMs = Math.max(0, scrollStartDelayMs);

        scheduleRestart();
    }

    public void setPreserveAutoScrollOnLayout(boolean preserveAutoScrollOnLayout) {
        preserveAutoScroll = preserveAutoScrollOnLayout;
    }

    @Override
    public final boolean onPreDraw() {
        // Captures the tracked position before super.onPreDraw runs and applies it again
        // afterwards, so any scroll change made there is overridden while looping with
        // preservation on.
        boolean shouldPreserve = preserveAutoScroll && looping && (scrollAnimator != null || !scrollAllowed);
        int savedY = Math.round(scrollPosition);
        boolean drawn = super.onPreDraw();

        if (shouldPreserve) scrollTo(0, savedY);

        return drawn;
    }
}
