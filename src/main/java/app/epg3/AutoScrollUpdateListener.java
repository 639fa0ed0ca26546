/*
 * Advances an auto-scrolling text view on each animator frame by turning the change in animated
 * value since the last frame into a scroll step. It reads and writes the view's scrollPosition,
 * animationOffset, looping flag and loop lengths. A looping view is pulled back by whole loop
 * lengths, and a non-looping view is held at the maximum offset.
 */
package app.epg3;

import android.animation.ValueAnimator;

import com.albevo.wave_iptv.AutoScrollTextView;

public final class AutoScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AutoScrollTextView scrollView;
    public final float maxScrollOffset;

    public AutoScrollUpdateListener(AutoScrollTextView scrollView, float maxScrollOffset) {
        this.scrollView = scrollView;
        this.maxScrollOffset = maxScrollOffset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int separatorLines = AutoScrollTextView.LOOP_SEPARATOR_LINES;
        float animatedValue = ((Float) animator.getAnimatedValue()).floatValue();
        // animationOffset holds the animated value from the previous frame and is updated at the
        // end, so delta is the step for this frame only.
        float delta = animatedValue - scrollView.animationOffset;
        // The animated value wrapped around
        if (delta < 0) {
            // Example: max 100, previous value 90 and new value 10 give a delta of -80, which
            // becomes 20.
            delta += this.maxScrollOffset;
        }
        if (delta == 0) {
            return;
        }
        scrollView.scrollPosition = scrollView.scrollPosition + delta;
        // The wrap runs only when the loop length is above zero and the travel exceeds it, which
        // also keeps the while loop finite; e.g. length 300, travel 500 and position 520 become
        // 220.
        if (scrollView.looping && scrollView.loopLengthPx > 0 && scrollView.loopTravelPx > scrollView.loopLengthPx) {
            while (scrollView.scrollPosition >= scrollView.loopTravelPx) {
                scrollView.scrollPosition = scrollView.scrollPosition - scrollView.loopLengthPx;
            }
        }
        // A view that does not loop stops at maxScrollOffset instead of overshooting it.
        if (!scrollView.looping && scrollView.scrollPosition > maxScrollOffset) {
            scrollView.scrollPosition = maxScrollOffset;
        }
        // scrollTo takes ints, so the position is rounded only here; the fractional part stays in
        // scrollPosition for the next frame.
        scrollView.scrollTo(0, Math.round(scrollView.scrollPosition));
        scrollView.animationOffset = animatedValue;
    }
}
