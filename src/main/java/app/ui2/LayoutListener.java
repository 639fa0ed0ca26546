/*
 * Forwards each global layout pass to a refresh method on the target, picked by kind. Kind values
 * outside 0 to 3 do nothing. ScrollAffordanceState registers a kind 0 instance on its view's tree
 * observer, so every layout of that view requests a scroll affordance update.
 */
package app.ui2;

import android.view.View;
import android.view.ViewTreeObserver;

import app.core.FocusLock;
import app.expand.SearchFocusRestorer;
import app.epg3.ChannelProgramBinder;

/**
 * Target type depends on kind: 0 ScrollAffordanceState, 1 ChannelProgramBinder, 2
 * FocusLock, 3 SearchFocusRestorer. Any other value (LoadingIndicator, which nothing builds)
 * is set apart in LayoutListenerUnbuiltKinds.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target; public final int kind;
    public final void onGlobalLayout() {
        switch (kind) {
            case 0:
                ((ScrollAffordanceState) target).scheduleUpdate(1);
                break;
            case 1:
                ((ChannelProgramBinder) target).updateTicking();
                break;
            case 2:
                ((FocusLock) target).postRestore();
                break;
            case 3:
                ((SearchFocusRestorer) target).scheduleRestore();
                break;
        }
    }

    public LayoutListener(Object target, int kind) {
        this.target = target; this.kind = kind;
    }
}
