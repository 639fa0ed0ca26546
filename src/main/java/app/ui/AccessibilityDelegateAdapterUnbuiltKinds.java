// Kinds of AccessibilityDelegateAdapter that nothing in this tree builds (no caller passes a mode above 3) and that cannot compile here (they use the library's package-private members); set apart as they are, out of the build.
package app.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.WeakHashMap;

/**
 * Mode 5 and the default node-info path cast the view to NestedScrollView, so that view must be one.
 */
public final class AccessibilityDelegateAdapterUnbuiltKinds extends w0.b_2 {
    /**
     * Selects the behaviour of every override below: mode 5 adds NestedScrollView event fields and
     * scroll actions, mode 4 changes only node info, and any other mode takes the superclass
     * paths, except node info, where every mode but 4 (5 included) takes the NestedScrollView
     * path.
     */
    public final int mode;

    public AccessibilityDelegateAdapterUnbuiltKinds(int mode) {
        this.mode = mode;
    }

    @Override
    public void c(View view, AccessibilityEvent accessibilityEvent) {
        switch (mode) {
            case 5:
                super.c(view, accessibilityEvent);
                // The cast throws ClassCastException for any other view, so mode 5 needs a
                // NestedScrollView.
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                accessibilityEvent.setClassName(ScrollView.class.getName());
                // The event is marked scrollable only when there is something to scroll (scroll
                // range above 0), and its maximum vertical scroll is that same range.
                accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
                accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
                accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
                return;
            default:
                super.c(view, accessibilityEvent);
                return;
        }
    }

    @Override
    public final void d(View view, x0.e_2 info) {
        int i = mode;
        View.AccessibilityDelegate accessibilityDelegate = this.a;
        switch (i) {
            case 4:
                AccessibilityNodeInfo accessibilityNodeInfo = info.a;
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                int[] attrs = DrawerLayout.N;
                WeakHashMap viewMap = w0.t0_2.a;
                // When the view's importance for accessibility is 2 or 4 (no, or no with hidden
                // descendants), the node's parent is cleared; otherwise the node stays as the
                // platform delegate filled it.
                if (view.getImportantForAccessibility() == 4 || view.getImportantForAccessibility() == 2) {
                    accessibilityNodeInfo.setParent(null);
                    return;
                }
                return;
            default:
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, info.a);
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                info.h(ScrollView.class.getName());
                // A disabled or unscrollable view gets only the ScrollView class name.
                if (nestedScrollView.isEnabled()) {
                    int scrollRange = nestedScrollView.getScrollRange();
                    if (scrollRange > 0) {
                        info.l(true);
                        // The first pair of actions is added only when the view is scrolled below
                        // the top, the second only while it is short of the range; with range 500
                        // and scrollY 0, only the second pair is added.
                        if (nestedScrollView.getScrollY() > 0) {
                            info.b(x0.d_2.i);
                            info.b(x0.d_2.m);
                        }
                        if (nestedScrollView.getScrollY() < scrollRange) {
                            info.b(x0.d_2.h);
                            info.b(x0.d_2.o);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final boolean g(View view, int i, Bundle bundle) {
        switch (mode) {
            case 5:
                // Superclass handling wins; scrolling is tried only for actions it did not
                // consume.
                boolean handled = super.g(view, i, bundle);
                if (handled) {
                    return handled;
                }
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                if (nestedScrollView.isEnabled()) {
                    int height = nestedScrollView.getHeight();
                    Rect rect = new Rect();
                    // With no transform and a visible view, the visible part's height replaces the
                    // full height, so a clipped view pages by what is on screen.
                    if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
                        height = rect.height();
                    }
                    // Action 4096 and accessibilityActionScrollDown fall through to the downward
                    // page below; 8192 and accessibilityActionScrollUp take the upward one; any
                    // other action returns false.
                    if (i != 4096) {
                        if (i == 8192 || i == android.R.id.accessibilityActionScrollUp) {
                            int viewportHeight = (height - nestedScrollView.getPaddingTop()) - nestedScrollView.getPaddingBottom();
                            // Pages up by one viewport, stopping at 0: height 1000 with padding 50
                            // and 50 gives a viewport of 900, so scrollY 1200 targets 300 and
                            // passes a delta of -900.
                            int max = Math.max(nestedScrollView.getScrollY() - viewportHeight, 0);
                            // Already at the target (scrollY 0) means nothing moves and the action
                            // is reported unhandled.
                            if (max != nestedScrollView.getScrollY()) {
                                nestedScrollView.u(0 - nestedScrollView.getScrollX(), max - nestedScrollView.getScrollY(), true);
                                return true;
                            }
                            return false;
                        }
                        if (i != android.R.id.accessibilityActionScrollDown) {
                            return false;
                        }
                    }
                    int viewportHeight = (height - nestedScrollView.getPaddingTop()) - nestedScrollView.getPaddingBottom();
                    // Pages down, capped at the scroll range: scrollY 1200 with viewport 900 and
                    // range 1500 targets 1500, a delta of +300; at 1500 the method returns false.
                    int min = Math.min(nestedScrollView.getScrollY() + viewportHeight, nestedScrollView.getScrollRange());
                    if (min != nestedScrollView.getScrollY()) {
                        nestedScrollView.u(0 - nestedScrollView.getScrollX(), min - nestedScrollView.getScrollY(), true);
                        return true;
                    }
                }
                return false;
            default:
                return super.g(view, i, bundle);
        }
    }
}
