/*
 * Delays a dialog's entrance animation until its content view has a stable layout. Registered as a
 * pre-draw listener, onPreDraw compares each frame's size with the previous one. Once a measured
 * size repeats twice, or after eight pre-draws, animateIn runs: it unregisters the waiter, drops
 * its entry from DialogUtils.layoutListeners and reveals the view. The dismissed flag makes
 * animateIn and cancelAnimation one-shot and mutually exclusive.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;

import app.dispatch2.SwitchRunnable;

import java.lang.ref.WeakReference;
import java.util.Map;
import ui.DialogUtils;

public final class DialogLayoutWaiter implements ViewTreeObserver.OnPreDrawListener {
    public final WeakReference dialogRef;
    public final WeakReference viewRef;
    /**
     * The observer to unregister from. removeObserver nulls it before unregistering, so a second
     * call does nothing.
     */
    public ViewTreeObserver observer;
    /**
     * -1 means no size has been seen yet, so the first measured frame can never count as stable.
     */
    public int lastWidth = -1;
    public int lastHeight = -1;
    /**
     * Consecutive pre-draws with an unchanged measured size. Two repeats, meaning three equal
     * frames in a row, mark the layout stable.
     */
    public int stableCount;
    /**
     * Counts every pre-draw; at eight the animation starts even if the size never settled.
     */
    public int drawCount;
    /**
     * One-shot guard: once it is set, neither animateIn nor cancelAnimation runs again, and
     * onPreDraw only unregisters.
     */
    public boolean dismissed;

    public DialogLayoutWaiter(Dialog dialog, View view) {
        this.dialogRef = new WeakReference(dialog);
        this.viewRef = new WeakReference(view);
    }

    /**
     * Aborts before the reveal, leaving the view fully transparent and unshifted instead of
     * animating it in.
     */
    public void cancelAnimation() {
        if (this.dismissed) {
            return;
        }
        this.dismissed = true;
        removeObserver();
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.animate().cancel();
            view.clearAnimation();
            view.setAlpha(0.0f);
            view.setTranslationY(0.0f);
        }
    }

    public void removeObserver() {
        ViewTreeObserver current = this.observer;
        this.observer = null;
        if (current != null && current.isAlive()) {
            current.removeOnPreDrawListener(this);
        }
    }

    public void animateIn(Dialog dialog, View view) {
        if (this.dismissed) {
            return;
        }

        this.dismissed = true;
        removeObserver();
        // The entry is removed only if it still points at this waiter, so a newer waiter
        // registered for the same dialog is kept.
        Map listeners = DialogUtils.layoutListeners;
        if (listeners.get(dialog) == this) {
            listeners.remove(dialog);
        }

        Window window = dialog.getWindow();
        if (!dialog.isShowing() || window == null) {
            return;
        }

        // A non-zero windowAnimations resource means the window animates itself, so the view is
        // shown at once without a second animation.
        boolean hasWindowAnimation = window.getAttributes().windowAnimations != 0;
        view.animate().cancel();
        view.clearAnimation();
        view.setTranslationY(0.0f);

        if (hasWindowAnimation) {
            view.setAlpha(1.0f);
            DialogUtils.revealAndFocus(dialog, view);
            return;
        }

        // The slide distance is 12 dp in pixels, for example 36 px at density 3.0; the view rises
        // that far while fading in over 190 ms.
        float distance = dialog.getContext().getResources().getDisplayMetrics().density * 12.0f;
        view.setAlpha(0.0f);
        view.setTranslationY(distance);
        // The end action is DialogRunnable kind 1, which calls DialogUtils.revealAndFocus, the
        // same step the window-animation branch takes directly.
        view.animate()
                .alpha(1.0f)
                .translationY(0.0f)
                .setDuration(190L)
                .setInterpolator(new DecelerateInterpolator(1.35f))
                .withEndAction(new DialogRunnable(dialog, view, 1))
                .start();
    }

    @Override
    public boolean onPreDraw() {
        Dialog dialog = (Dialog) this.dialogRef.get();
        View view = (View) this.viewRef.get();
        // Returning true lets the frame draw normally once the waiter is finished or its dialog or
        // view is gone.
        if (this.dismissed || dialog == null || view == null || !dialog.isShowing()) {
            removeObserver();
            return true;
        }

        this.drawCount++;
        int width = view.getWidth();
        int height = view.getHeight();
        // A pending layout request means the size may still change, so that frame does not count
        // as measured.
        boolean measured = width > 0 && height > 0 && !view.isLayoutRequested();
        if (measured && width == this.lastWidth && height == this.lastHeight) {
            this.stableCount++;
        } else {
            this.stableCount = 0;
        }
        this.lastWidth = width;
        this.lastHeight = height;

        boolean stable = measured && this.stableCount >= 2;
        boolean timedOut = this.drawCount >= 8;
        if (stable || timedOut) {
            animateIn(dialog, view);
            return true;
        }

        // Returning false skips drawing this frame at an unsettled size; a task is posted for the
        // view's next animation frame.
        view.postOnAnimation(new SwitchRunnable(this, 12));
        return false;
    }
}
