/*
 * Moves focus inside a showing dialog to the list row at a saved position, and falls back to a
 * button when that row cannot take focus. Each onPreDraw pass waits until the list has window
 * focus and a settled layout. It then asks the row's view to take focus, scrolls the row into
 * place between tries, and gives up after four tries. The constructor registers nothing.
 * removeListeners detaches from the list and from the observer held in observer, and sets released
 * so later callbacks end early.
 */
package app.playback;

import android.app.Dialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class FocusRestorer implements ViewTreeObserver.OnPreDrawListener, ViewTreeObserver.OnWindowFocusChangeListener, View.OnAttachStateChangeListener {
    public final RecyclerView list;
    public final int lastPosition;
    public final Dialog dialog;
    public final Button button;
    /**
     * Removal is attempted only while this observer is alive, because a dead ViewTreeObserver
     * throws when listeners are removed from it.
     */
    public ViewTreeObserver observer;
    public boolean focusRequested;
    /**
     * Counts passes that reached the focus step. The row is tried while the count before the pass
     * is 0 to 3, so at most four focus requests and three scrolls happen before the button gets
     * focus.
     */
    public int focusAttempts;
    public boolean released;

    public FocusRestorer(Dialog dialog, RecyclerView list, Button button, int lastPosition) {
        this.dialog = dialog;
        this.list = list;
        this.button = button;
        this.lastPosition = lastPosition;
    }

    /**
     * Safe to call more than once. released is set first so that any pass already queued stops at
     * its first check.
     */
    public final void removeListeners() {
        released = true;
        if (observer != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
            observer.removeOnWindowFocusChangeListener(this);
        }
        observer = null;
        list.removeOnAttachStateChangeListener(this);
    }

    public final void scrollToTarget() {
        int targetPosition = getTargetPosition();
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        if (targetPosition == -1 || layoutManager == null) {
            return;
        }

        // An offset of 0 puts the target row at the top edge; scrollToPosition only brings it into
        // view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(targetPosition, 0);
        } else {
            list.scrollToPosition(targetPosition);
        }
    }

    /**
     * Clamps the saved position into the adapter's range, or returns -1 when there is no adapter
     * or no items. With 10 items, lastPosition 15 gives 9 and lastPosition -3 gives 0.
     */
    public final int getTargetPosition() {
        int itemCount = list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
        if (itemCount <= 0) {
            return -1;
        }
        return Math.max(0, Math.min(itemCount - 1, lastPosition));
    }

    @Override
    public final boolean onPreDraw() {
        if (released || !dialog.isShowing() || !list.isAttachedToWindow()) {
            removeListeners();
            return true;
        }

        // Wait until the list is settled before trying to move focus.
        if (!list.hasWindowFocus() || !list.isShown() || list.isComputingLayout() || list.isLayoutRequested() || list.hasPendingAdapterUpdates()) {
            return true;
        }

        // Once a request was made, the work is done when focus sits on a child of the list (not on
        // the list itself) or on the button.
        if (focusRequested && ((list.hasFocus() && list.findFocus() != list) || button.hasFocus())) {
            removeListeners();
            return true;
        }

        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(getTargetPosition());
        // The post-increment runs on every pass that gets here, and the comparison uses the old
        // value.
        if (focusAttempts++ < 4 && holder != null && holder.itemView.isShown() && holder.itemView.requestFocus()) {
            focusRequested = true;
            // Schedules another frame so the next onPreDraw can confirm that focus really landed.
            list.postInvalidateOnAnimation();
            return true;
        }

        // Uses the incremented count: after the pass that started at 3, this is 4 and the code
        // falls through to the button.
        if (focusAttempts < 4 && getTargetPosition() != -1) {
            scrollToTarget();
            list.postInvalidateOnAnimation();
            return true;
        }

        button.requestFocus();
        removeListeners();
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        removeListeners();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // A redraw makes onPreDraw run again, because it stalls while the list lacks window focus.
        if (hasFocus && !released) {
            list.postInvalidateOnAnimation();
        }
    }
}
