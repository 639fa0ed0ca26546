/*
 * Window focus hook shared by four kinds of target, with mode choosing both the target's type and
 * the reaction; a mode that does not match the target's type fails the cast. Mode 0 schedules a
 * relayout of a visible overlay on gaining focus, mode 1 posts a focus restore on gain, and any
 * mode above 2 resets the key handler on loss.
 */
package app.grid;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import app.core.FocusLock;
import app.expand.DpadNavigator;
import app.expand.FocusKeyHandler;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    public final int mode;

    public final Object target;

    public WindowFocusListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        switch (this.mode) {
            case 0: {
                app.grid.RowGridOverlay target = (app.grid.RowGridOverlay) this.target;
                if (hasFocus && target.visible) {
                    target.scheduleRelayout();
                }
                break;
            }
            case 1: {
                FocusLock target = (FocusLock) this.target;
                if (hasFocus) {
                    target.postRestore();
                }
                break;
            }
            case 2: {
                DpadNavigator target = (DpadNavigator) this.target;
                if (hasFocus) {
                    // A navigator that cannot navigate is reset even though focus was gained.
                    if (!target.canNavigate()) {
                        target.reset();
                        return;
                    }
                    RecyclerView recycler = target.recyclerView;
                    View focused = recycler.findFocus();
                    View parentItem = focused != null ? recycler.findContainingItemView(focused) : null;
                    // Adapter position of the item holding focus, or -1 when focus is outside
                    // every item.
                    int spanIndex = parentItem != null ? ((RecyclerView.LayoutParams) parentItem.getLayoutParams()).getAbsoluteAdapterPosition() : -1;
                    // A -1 position is recorded only while no key repeat is active.
                    if (spanIndex != -1 || !target.keyRepeatState.isActive()) {
                        target.recordEdgeKey(spanIndex);
                    }
                } else {
                    target.reset();
                }
                break;
            }
            default: {
                if (!hasFocus) {
                    ((FocusKeyHandler) this.target).reset();
                }
                break;
            }
        }
    }
}
