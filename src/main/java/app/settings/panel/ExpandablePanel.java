/*
 * Contract for a panel that reports whether it is expanded, animating or visible, and can
 * collapse.
 */
package app.settings.panel;

import android.view.View;

public interface ExpandablePanel {
    boolean isExpanded();

    boolean isAnimating();

    boolean isVisibleOnScreen();

    void collapse();

    View getView2();

    boolean isItemEnabled(int itemIndex);
}
