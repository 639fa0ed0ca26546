/*
 * Main-looper handler that repeats focus moves for a ProgramGuideKeyListener. The listener is held
 * through a weak reference, so a pending message does not keep it alive. Each message with what
 * 1000 moves focus one step in the listener's direction. It reposts itself every 100 ms while
 * longPressActive is true. When nothing is focused or focus lies outside the grid, the long press
 * is reset instead.
 */
package app.epg3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

/* Keeps moving focus inside the grid while a long press is held. */
public final class FocusRestoreHandler extends Handler {
    public final WeakReference<ProgramGuideKeyListener> ref;

    public FocusRestoreHandler(ProgramGuideKeyListener globalFocusController) {
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(globalFocusController);
    }

    @Override
    public final void handleMessage(Message message) {
        View focused;
        // A cleared reference means the listener is gone, and the message is ignored.
        ProgramGuideKeyListener globalFocusController = this.ref.get();
        if (globalFocusController != null) {
            View grid = globalFocusController.grid;
            if (message.what == 1000) {
                focused = grid.findFocus();
                if (focused != null) {
                    View ancestor = focused;
                    // Walks up the parent chain from the focused view. Reaching the grid shows
                    // focus is inside it; reaching a null or non-View parent shows it is not.
                    while (true) {
                        if (ancestor != null) {
                            if (ancestor != grid) {
                                ViewParent parent = ancestor.getParent();
                                ancestor = (View) (!(parent instanceof View) ? null : parent);
                            } else {
                                View focusSearch2 = focused.focusSearch(globalFocusController.direction);
                                // The request is skipped when the search finds nothing or returns
                                // the same view, so the focus stays put at the grid's edge.
                                if (focusSearch2 != null && focusSearch2 != focused) {
                                    focusSearch2.requestFocus(globalFocusController.direction);
                                }
                                if (globalFocusController.longPressActive) {
                                    // Stopping the long press stops the chain of reposts, because
                                    // no new message is queued.
                                    sendEmptyMessageDelayed(1000, 100L);
                                    return;
                                }
                                return;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // Reached when nothing in the grid has focus or the focused view is outside it.
                globalFocusController.resetLongPress();
            }
        }
    }
}
