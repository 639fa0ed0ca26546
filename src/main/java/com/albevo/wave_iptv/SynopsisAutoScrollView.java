/*
 * Extends ScrollView with an animated vertical scroll driven by a linear Scroller. computeScroll
 * applies the Scroller's current offset each frame. When the animation finishes, it posts
 * scrollRunnable unless auto-scroll is off or paused at the start or end. stopScrolling returns
 * every flag to idle, removes the layout listener and queued callbacks, and puts back the text it
 * replaced. It does so only if that text was not changed in the meantime. Detaching from the
 * window calls stopScrolling.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import app.dispatch3.TaskDispatcher;
import app.epg3.SynopsisLayoutListener;

public class SynopsisAutoScrollView extends ScrollView {

    /**
     * All queued scroll work runs on the main thread through this handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Scroller scroller;
    public final TaskDispatcher scrollRunnable = new TaskDispatcher(this, 10);

    public boolean autoScrolling = false;
    public boolean stopped = false;
    /**
     * resetCount is incremented by every stop, so each stop can be told apart from the ones before
     * it.
     */
    public int resetCount = 0;
    public TextView targetView;
    public CharSequence originalText;
    public String expectedText;
    public int scrollStart = 0;
    public SynopsisLayoutListener layoutListener;
    public boolean startPaused = false;
    public boolean endPaused = false;

    /**
     * The start delay defaults to 5000 and the scroll speed to 10. Both setters clamp these
     * values.
     */
    public int startDelayMs = 5000;

    public int scrollSpeed = 10;

    public SynopsisAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new LinearInterpolator());
        setVerticalScrollBarEnabled(false);
    }

    private int getMaxScrollY() {
        View content = getChildAt(0);
        if (content == null) return 0;

        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int contentHeight = content.getHeight();

        // For example, content 900 px tall in a 400 px view with 20 px top and bottom padding
        // gives 900 - 360 = 540. Content shorter than the view gives 0.
        return Math.max(0, contentHeight - viewHeight);
    }

    public final void removeLayoutListener() {
        if (layoutListener == null) return;

        ViewTreeObserver observer = getViewTreeObserver();
        // A dead observer cannot be used, so the listener is only detached from a live one. The
        // reference is cleared either way.
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
    }

    public final void stopScrolling() {
        resetCount++;
        stopped = false;
        removeLayoutListener();

        autoScrolling = false;
        startPaused = false;
        endPaused = false;
        // Removing the queued runnable and aborting the Scroller stop both the pending step and
        // the running animation.
        handler.removeCallbacks(scrollRunnable);

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        if (targetView != null && originalText != null) {
            CharSequence currentText = targetView.getText();
            // The saved text is restored only when expectedText is null or the view still shows
            // exactly expectedText. This way text set by other code after the scroll started is
            // not overwritten.
            if (expectedText == null || TextUtils.equals(currentText, expectedText)) {
                targetView.setText(originalText);
            }
        }

        targetView = null;
        originalText = null;
        expectedText = null;
        scrollStart = 0;
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            // While the Scroller is animating, each frame applies its current Y and asks for
            // another frame.
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
            return;
        }

        // Once the animation has ended, the next step is posted only while auto-scroll is on and
        // not paused at the start or end.
        if (autoScrolling && !endPaused && !startPaused) {
            handler.post(scrollRunnable);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Scrolling is stopped before super runs, which also restores the text and drops the
        // listener while the view is still attached.
        stopScrolling();
        super.onDetachedFromWindow();
    }

    public void setScrollSpeedPixelsPerSecond(int speed) {
        // Speeds below 1 are raised to 1.
        scrollSpeed = Math.max(1, speed);
    }

    public void setStartDelayMs(int ms) {
        // Negative delays become 0.
        startDelayMs = Math.max(0, ms);
    }

    public void setStartPauseDelayMs(int ms) {
    }

    public void setEndPauseDelayMs(int ms) {
    }

    public static int maxScrollOf(SynopsisAutoScrollView view) {
        // Gives outside code access to the private maximum scroll offset.
        return view.getMaxScrollY();
    }
}
