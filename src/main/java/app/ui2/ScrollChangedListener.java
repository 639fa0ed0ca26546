/*
 * Turns every scroll change in the view tree into a level 1 update request on its state. Each
 * state owns one instance, which ScrollAffordanceState adds and removes.
 */
package app.ui2;

import android.view.ViewTreeObserver;

/** Reusable no-allocation ViewTreeObserver callback. */
public final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ScrollAffordanceState state;
    public ScrollChangedListener(ScrollAffordanceState state) { this.state = state; }
    @Override public final void onScrollChanged() { state.scheduleUpdate(1); }
}
