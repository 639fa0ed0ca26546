package app.ui2;

import android.view.View;
import android.view.ViewTreeObserver;

import app.core.FocusLock;
import app.expand.SearchFocusRestorer;
import indicator.LoadingIndicator;
import app.epg3.ChannelProgramBinder;

/**
 * Target type depends on kind: 0 ScrollAffordanceState, 1 ChannelProgramBinder, 2
 * FocusLock, 3 SearchFocusRestorer, any other value LoadingIndicator.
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
            default:
                LoadingIndicator panel = (LoadingIndicator) target;
                // Only an open, settled panel that is not destroyed is checked. Layouts during an
                // animation are ignored.
                if (panel.open && !panel.animating && !panel.destroyed) {
                    View tab = panel.container.findViewById(LoadingIndicator.integrationIdFor(panel.activeIntegration));
                    // Hides the panel once its active tab is missing, not visible or disabled.
                    if (tab == null || tab.getVisibility() != View.VISIBLE || !tab.isEnabled()) {
                        panel.hide(false, true);
                    }
                }
                break;
        }
    }

    public LayoutListener(Object obj, int i) {
        this.target = obj; this.kind = i;
    }
}
