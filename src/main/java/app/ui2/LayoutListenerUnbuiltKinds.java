// Kinds of LayoutListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui2;

import android.view.View;
import android.view.ViewTreeObserver;

import indicator.LoadingIndicator;

/** The default kind (any value other than 0-3) of {@link LayoutListener}, same shape (see /work/cp/s9/w72-2-notes.md). */
public final class LayoutListenerUnbuiltKinds implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target; public final int kind;
    public final void onGlobalLayout() {
        switch (kind) {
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

    public LayoutListenerUnbuiltKinds(Object obj, int i) {
        this.target = obj; this.kind = i;
    }
}
